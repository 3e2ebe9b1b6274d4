/*
 * Hosts GruposFragment under a toolbar titled with the groups string; showPicker opens this screen
 * with a post and two picker flags.
 */
package br.lanvevo.livecom.activity;

import android.os.Bundle;

import br.lanvevo.activity.BaseActivity;
import br.lanvevo.livecom.domain.Post;
import br.lanvevo.livecom.fragment.GruposFragment;
import br.lanvevo.livecom.lib.R;

public class GruposActivity extends LivecomActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grupos);

		setupToolbar(R.string.grupos);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Runs only on first creation, so a recreated activity does not add a second copy of the
		// fragment.
		if (savedInstanceState == null) {
			GruposFragment frag = new GruposFragment();
			// The fragment receives the intent extras as its arguments.
			frag.setArguments(getIntent().getExtras());

			addFragment(this, frag, R.id.container);
		}
	}

	/**
	 * Exibe a activity
	 * 
	 * @param activity
	 *            A Activity pai
	 */
	public static void showPicker(BaseActivity activity, Post post, boolean pickerMode, boolean pickerMultipleSelection) {
		Bundle params = new Bundle();
		params.putSerializable(Post.KEY, post);
		params.putBoolean("pickerMode", pickerMode);
		params.putBoolean("pickerMultipleSelection", pickerMultipleSelection);
		activity.show(GruposActivity.class, params);
	}

}
