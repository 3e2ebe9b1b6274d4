/*
 * Shows a list dialog of actions on a chat member and passes the chosen action to a listener.
 * show() first removes any dialog under the same tag, then adds the transaction to the back stack.
 * It passes the user and two flags both as fields and as arguments. onCreateDialog reads them back
 * from the arguments and, if the listener field is empty, uses a target fragment that implements
 * the listener. Which actions appear depends on whether the member is the logged-in user and
 * whether that user is an admin. A click is matched back to its action by the item's text.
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

import br.lanvevo.livecom.domain.User;
import br.lanvevo.livecom.lib.R;

import java.util.ArrayList;

public class MembroDialogFragment extends DialogFragment {

	// Dialog Listener
	public interface MembroDialogFragmentListener {

		void onDialogVerContatoClick(User user);

		void onDialogConversarComContatoClick(User user);

		void onDialogLigarContatoClick(User user);

		void onDialogRemoverContatoClick(User user);

		void onDialogTornarAdminClick(User user);

		void onDialogRevogarAdminClick(User user);
	}

	/**
	 * Tag used to find and replace an earlier dialog of this class, so at most one is shown at a
	 * time.
	 */
	public static final String KEY = MembroDialogFragment.class.getSimpleName();

	private Resources mRes;
	private MembroDialogFragmentListener mListener;
	private User mUser;
	private boolean isUserLogadoAdmin;
	private boolean isSelf;

	public static void show(FragmentManager fragmentManager, User user, boolean isSelf, boolean isUserLogadoAdmin, MembroDialogFragmentListener listener) {
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		Fragment prev = fragmentManager.findFragmentByTag(KEY);
		if (prev != null) {
			fragmentTransaction.remove(prev);
		}
		// Adding to the back stack lets Back undo the whole transaction, including the removal of
		// the previous dialog.
		fragmentTransaction.addToBackStack(null);

		// Create and show the dialog.
		MembroDialogFragment membroDialogFragment = new MembroDialogFragment();
		// Listener and user go into fields. User and flags also go into the arguments, and a
		// fragment listener is kept as the target, so a recreated dialog has them too.
		membroDialogFragment.mListener = listener;
		if (listener instanceof Fragment) {
			membroDialogFragment.setTargetFragment((Fragment) listener, 0);
		}
		membroDialogFragment.mUser = user;
		membroDialogFragment.isUserLogadoAdmin = isUserLogadoAdmin;
		membroDialogFragment.isSelf = isSelf;
		Bundle args = new Bundle();
		args.putSerializable("user", user);
		args.putBoolean("isUserLogadoAdmin", isUserLogadoAdmin);
		args.putBoolean("isSelf", isSelf);
		membroDialogFragment.setArguments(args);
		membroDialogFragment.show(fragmentTransaction, KEY);
	}

	private String[] arrayMembroAcoes;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		mRes = getResources();
		// The arguments are the source of truth here, so a dialog the system recreates still has
		// the user and flags even though the fields set in show() are lost.
		mUser = (User) getArguments().getSerializable("user");
		isUserLogadoAdmin = getArguments().getBoolean("isUserLogadoAdmin");
		isSelf = getArguments().getBoolean("isSelf");
		if (mListener == null && getTargetFragment() instanceof MembroDialogFragmentListener) {
			mListener = (MembroDialogFragmentListener) getTargetFragment();
		}

		// Resulting items: another member seen by an admin gets view, chat, call and remove; seen
		// by a non-admin, view, chat and call; the member seen by himself gets only view.
		ArrayList<String> listMembroAcoes = new ArrayList<String>();
		listMembroAcoes.add(mRes.getString(R.string.ver_contato));
		if (!isSelf) {
			listMembroAcoes.add(mRes.getString(R.string.conversar_com_contato));
			listMembroAcoes.add(mRes.getString(R.string.ligar_para_contato));
		}

		if(isUserLogadoAdmin) {
			if(!isSelf) {
				listMembroAcoes.add(mRes.getString(R.string.remover_contato));
			}
			if(mUser.adminChat) {
			}
		}
		if (!isSelf && mUser.adminChat && isUserLogadoAdmin) {
		}

		arrayMembroAcoes = new String[listMembroAcoes.size()];
		arrayMembroAcoes = listMembroAcoes.toArray(arrayMembroAcoes);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setItems(arrayMembroAcoes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The 'which' argument contains the index position
				// of the selected item
				String opcaoEscolhida = arrayMembroAcoes[which];
				// Options are matched by text rather than by index because the list's order and
				// length depend on the flags. mListener is used as is and comes either from show()
				// or from the target fragment.
				if (opcaoEscolhida.equalsIgnoreCase(mRes.getString(R.string.ver_contato))) {
					mListener.onDialogVerContatoClick(mUser);
				} else if (opcaoEscolhida.equalsIgnoreCase(mRes.getString(R.string.conversar_com_contato))) {
					mListener.onDialogConversarComContatoClick(mUser);
				} else if (opcaoEscolhida.equalsIgnoreCase(mRes.getString(R.string.ligar_para_contato))) {
					mListener.onDialogLigarContatoClick(mUser);
				} else if (opcaoEscolhida.equalsIgnoreCase(mRes.getString(R.string.remover_contato))) {
					mListener.onDialogRemoverContatoClick(mUser);
				} else if (opcaoEscolhida.equalsIgnoreCase(mRes.getString(R.string.tornar_admin))) {
					mListener.onDialogTornarAdminClick(mUser);
				} else if (opcaoEscolhida.equalsIgnoreCase(mRes.getString(R.string.revogar_admin))) {
					mListener.onDialogRevogarAdminClick(mUser);
				}
			}
		});

		return builder.create();
	}

}
