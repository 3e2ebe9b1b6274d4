/*
 * Hosts EditarComentarioFragment, copying the comment text ("coment") and the Comment object
 * (Comment.KEY) from the launching intent into the fragment's arguments. Both the up button and
 * back close the screen.
 */
package br.lanvevo.livecom.activity;

import android.os.Bundle;

import br.lanvevo.livecom.domain.Comment;
import br.lanvevo.livecom.fragment.EditarComentarioFragment;
import br.lanvevo.livecom.lib.R;

public class EditarComentarioActivity extends LivecomActivity{
	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.activity_editar_comentario);
		setupToolbar();

		// The launching intent must carry extras; otherwise getExtras() returns null and this line
		// throws.
		String comentario = getIntent().getExtras().getString("coment");

		Comment c = (Comment) getIntent().getExtras().getSerializable(Comment.KEY);
		
		Bundle args = new Bundle();
		args.putString("coment", comentario);
		args.putSerializable(Comment.KEY, c);


		EditarComentarioFragment f = new EditarComentarioFragment();
		f.setArguments(args);
		getSupportFragmentManager().beginTransaction().add(R.id.fragEditarComentario, f, "fragEditarComentario").commit();
	}

	@Override
	protected void onActionBarHomePressed() {
		super.onActionBarHomePressed();
		finish();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
