/*
 * A dialog for renaming a group. It shows an edit box prefilled with the current name. On the
 * positive button it passes the typed name to the listener and sets the app bar title of the host
 * EditGrupoActivity. Callers use the static show, which replaces any dialog tagged KEY, stores the
 * listener directly and also as the target fragment when it is a Fragment, and sets the initial
 * name.
 */
package br.lanvevo.livecom.chat.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import br.lanvevo.livecom.chat.activity.EditGrupoActivity;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.utils.LogUtil;

public class NomeGrupoConversaDialogFragment extends DialogFragment {

	public static final String KEY = NomeGrupoConversaDialogFragment.class.getSimpleName();
	private String mNomeDoGrupo;
	private EditText mEditNomeDoGrupo;
	private NomeGrupoConversaDialogListener mListener;
	private View mView;

	@Override
	@NonNull
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// The parent is null because the AlertDialog supplies the container through setView.
		mView = inflater.inflate(R.layout.chat_fragment_dialog_nome_grupo_conversa, null);
		mEditNomeDoGrupo = (EditText) mView.findViewById(R.id.editNomeDoGrupo);
		// The text comes from the field that show sets, not from the arguments bundle.
		mEditNomeDoGrupo.setText(mNomeDoGrupo);
		builder.setTitle(R.string.nome_do_grupo).setView(mView)
		       .setPositiveButton(R.string.renomear, new DialogInterface.OnClickListener() {
			       public void onClick(DialogInterface dialog, int id) {
				       LogUtil.log("PositiveButton");
				       // The name is read from the edit box at click time, so it holds whatever
				       // the user typed.
				       mNomeDoGrupo = ((EditText) mView.findViewById(R.id.editNomeDoGrupo)).getText().toString();
				       // When mListener is null, such as after the system recreates the dialog,
				       // the listener is recovered from the target fragment.
				       if (mListener == null && getTargetFragment() instanceof NomeGrupoConversaDialogListener) {
					       mListener = (NomeGrupoConversaDialogListener) getTargetFragment();
				       }
				       if (mListener != null) {
					       mListener.onDialogMudarNomeDoGrupoClick(NomeGrupoConversaDialogFragment.this, mNomeDoGrupo);
				       }
				       ((EditGrupoActivity) getActivity()).setAppBarTitle(mNomeDoGrupo);
			       }
		       })
		       .setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
			       public void onClick(DialogInterface dialog, int id) {
				       LogUtil.log("NegativeButton");
			       }
		       });
		return builder.create();
	}

	public static void show(FragmentManager fm, String nomeDoGrupo, NomeGrupoConversaDialogListener listener) {
		FragmentTransaction ft = fm.beginTransaction();
		// Remove the dialog already being shown.
		final Fragment prev = fm.findFragmentByTag(KEY);

		if (prev != null) {
			ft.remove(prev);
		}

		// With the transaction on the back stack, pressing back pops it, dismissing this dialog
		// and restoring any removed one.
		ft.addToBackStack(null);

		// Create and show the dialog.
		NomeGrupoConversaDialogFragment frag = new NomeGrupoConversaDialogFragment();
		frag.mListener = listener;
		// A fragment listener is also kept as the target, which the fragment manager restores.
		if (listener instanceof Fragment) {
			frag.setTargetFragment((Fragment) listener, 0);
		}
		frag.mNomeDoGrupo = nomeDoGrupo;
		Bundle args = new Bundle();
		// The name is also stored in the arguments under "nomeDoGrupo".
		args.putString("nomeDoGrupo", nomeDoGrupo);
		frag.setArguments(args);
		// Commits the transaction with tag KEY, so the next call to show finds and removes this
		// instance.
		frag.show(ft, KEY);
	}

	public interface NomeGrupoConversaDialogListener {
		void onDialogMudarNomeDoGrupoClick(DialogFragment dialog, String nomeDoGrupo);
	}
}
