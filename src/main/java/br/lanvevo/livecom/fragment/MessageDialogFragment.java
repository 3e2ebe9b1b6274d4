/*
 * Shows a list dialog for the sender of a chat message with three actions: view contact, chat and
 * call. show() removes any dialog under the same tag, adds the transaction to the back stack, and
 * builds a User from the sender's id and login. The listener and that user are stored only in
 * fields, not in arguments. A click is matched to its action by the item's text and passed to the
 * listener with that user.
 */
package br.lanvevo.livecom.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;

import br.lanvevo.livecom.chat.domain.Mensagem;
import br.lanvevo.livecom.domain.User;
import br.lanvevo.livecom.lib.R;

import java.util.ArrayList;

public class MessageDialogFragment extends DialogFragment {

	// Dialog Listener
	public interface MessageDialogFragmentListener {
		void onDialogVerContatoClick(User user);
		void onDialogConversarComContatoClick(User user);
		void onDialogLigarContatoClick(User user);
	}

	/**
	 * Tag used to find and replace an earlier dialog of this class.
	 */
	public static final String KEY = MessageDialogFragment.class.getSimpleName();

	private Resources mRes;
	private MessageDialogFragmentListener mListener;
	private User mUser;

	public static void show(FragmentManager fragmentManager, Mensagem msg, MessageDialogFragmentListener listener) {
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		Fragment prev = fragmentManager.findFragmentByTag(KEY);
		if (prev != null) {
			fragmentTransaction.remove(prev);
		}
		fragmentTransaction.addToBackStack(null);

		// Create and show the dialog.
		MessageDialogFragment messageDialogFragment = new MessageDialogFragment();
		messageDialogFragment.mListener = listener;

		// Only id and login are copied from the message; every other User field keeps its default,
		// so listeners receive a partial user.
		messageDialogFragment.mUser = new User();
		messageDialogFragment.mUser.id = msg.fromId;
		messageDialogFragment.mUser.login = msg.fromLogin;

		messageDialogFragment.show(fragmentTransaction, KEY);
	}

	private String[] arrayMessageAcoes;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		mRes = getResources();

		ArrayList<String> listMessageAcoes = new ArrayList<String>();
		// The list is fixed at three items, so here the text and the index would identify the same
		// action.
		listMessageAcoes.add(mRes.getString(R.string.ver_contato));
		listMessageAcoes.add(mRes.getString(R.string.conversar_com_contato));
		listMessageAcoes.add(mRes.getString(R.string.ligar_para_contato));

		arrayMessageAcoes = new String[listMessageAcoes.size()];
		arrayMessageAcoes = listMessageAcoes.toArray(arrayMessageAcoes);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setItems(arrayMessageAcoes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The 'which' argument contains the index position
				// of the selected item
				if (mListener == null || mUser == null) {
					return;
				}
				String opcaoEscolhida = arrayMessageAcoes[which];
				if (opcaoEscolhida.equalsIgnoreCase(mRes.getString(R.string.ver_contato))) {
					mListener.onDialogVerContatoClick(mUser);
				} else if (opcaoEscolhida.equalsIgnoreCase(mRes.getString(R.string.conversar_com_contato))) {
					mListener.onDialogConversarComContatoClick(mUser);
				} else if (opcaoEscolhida.equalsIgnoreCase(mRes.getString(R.string.ligar_para_contato))) {
					mListener.onDialogLigarContatoClick(mUser);
				}
			}
		});

		return builder.create();
	}

}
