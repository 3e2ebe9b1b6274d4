/*
 * Lets the user edit one comment's text and hands the edited text back to the calling activity.
 * onCreate reads the Comment and its current text from the arguments, and onCreateView puts that
 * text in the edit box. The save button returns the text and the Comment as an OK result and
 * closes the activity. The cancel button only closes it. The fragment registers on the application
 * bus in onCreate and unregisters in onDestroy.
 */
package br.lanvevo.livecom.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import br.lanvevo.livecom.LivecomApplication;
import br.lanvevo.livecom.domain.Comment;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.utils.NetworkUtils;

public class EditarComentarioFragment extends LivecomFragment {

	private EditText text;
	private Comment comment;
	private View viewBase;
	String comentarioStr;
	boolean forceRefresh;
	private EditarComentarioFragment.EditarComentarioDelegate delegate;
	
	public interface EditarComentarioDelegate{
		void onComentEditado(String comentario);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LivecomApplication.getInstance().getBus().register(this);
		// getArguments() must be non-null here, because it is dereferenced with no check.
		comment    = (Comment) getArguments().getSerializable(Comment.KEY);
		comentarioStr = getArguments().getString("coment");
	}

	public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
		View view = paramLayoutInflater.inflate(R.layout.fragment_editar_comentario, paramViewGroup, false);
		// When no user is logged in, nothing is wired: text and viewBase stay null and both
		// buttons have no listeners.
		if (isUserLogado()) {
			text = (EditText) view.findViewById( R.id.editComentario );
			text.setText(comentarioStr);
			viewBase = view.findViewById( R.id.viewBase );
			getSupportActionBar().setHomeButtonEnabled(true);
	        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			  
			// The save listener reads the text from the view passed to it, not from the text
			// field.
			view.findViewById(R.id.tEnviarEdicaoComentario).setOnClickListener(onClickSalvar(view));
			view.findViewById(R.id.tCancelarEdicaoComentario).setOnClickListener(onClickCancelar());
		}
		// The instance is kept across configuration changes, so onCreate does not run again and
		// comment and comentarioStr keep their values.
		setRetainInstance(true);
		return view;
	}
	
	 @Override
	    public void onResume() {
	        super.onResume();
	        setTitle(getTitle());
	    }
	 
	private View.OnClickListener onClickCancelar(){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No setResult call is made here, so the caller gets Android's default
				// RESULT_CANCELED.
				getActivity().finish();
			}
		};
	}
	
	
	private View.OnClickListener onClickSalvar(final View view){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no network the click is ignored with no message: no result is set and the
				// activity stays open.
				if (!NetworkUtils.isNetworkAvailable(getContext())) {
					return;
				}
				
				Intent i = new Intent();
				// The caller reads the new text under "comentEditado" and the unchanged Comment
				// under Comment.KEY.
				i.putExtra("comentEditado", ((EditText)view.findViewById( R.id.editComentario )).getText().toString());
				i.putExtra(Comment.KEY, comment);
				getActivity().setResult(Activity.RESULT_OK, i);
				getActivity().finish();
			}
		};
	}

	public EditarComentarioFragment.EditarComentarioDelegate getDelegate() {
		return delegate;
	}

	public void setDelegate(EditarComentarioFragment.EditarComentarioDelegate delegate) {
		this.delegate = delegate;
	}
	 
	@Override
	public String getTitle() {
		return getContext().getString(R.string.editar_comentario);	
	 }
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate, so the bus drops this fragment once it is
		// destroyed.
		LivecomApplication.getInstance().getBus().unregister(this);
	}
}
