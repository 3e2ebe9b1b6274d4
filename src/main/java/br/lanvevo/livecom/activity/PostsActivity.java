package br.lanvevo.livecom.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;

import br.lanvevo.livecom.domain.PostInfo;
import br.lanvevo.livecom.fragment.MuralFragment;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.livecom.utils.Constantes;

/**
 * Mural filtered by the PostInfo passed under PostInfo.KEY (user, group, category or tag).
 * The older extras buscaPorUser/buscaPorUserNome (user id and name) are read as a user filter.
 */
public class PostsActivity extends LivecomActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_posts);

		ActionBar actionBar = setupToolbar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		// On recreation the fragment manager restores the fragment.
		if (savedInstanceState == null) {
			Intent intent = getIntent();
			if (intent.getSerializableExtra(PostInfo.KEY) == null && intent.hasExtra(Constantes.IS_FROM_USER)) {
				PostInfo postInfo = new PostInfo();
				postInfo.userId = intent.getLongExtra(Constantes.IS_FROM_USER, 0);
				postInfo.title = intent.getStringExtra(Constantes.IS_FROM_USER_NAME);
				intent.putExtra(PostInfo.KEY, postInfo);
			}
			// The fragment gets the intent extras as its arguments.
			addFragment(this, new MuralFragment(), R.id.container);
		}
	}
}
