package br.lanvevo.livecom.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;

import br.lanvevo.livecom.lib.R;

/**
 * Classe que cria um Dialog para compartilhamento de posts, exibindo as opções para enviar um post para o Mural ou para o Chat.
 */
public class ShareDialogFragment extends DialogFragment {
    /**
     * The class name is used as the fragment tag, so show() can find and remove a dialog that is
     * already open.
     */
    public static final String KEY = ShareDialogFragment.class.getSimpleName();

    private ShareDialogFragmentListener mListener;

    private boolean removePost;

    public interface ShareDialogFragmentListener {
        public void onDialogShareWithPost();

        public void onDialogShareWithChat();
    }

    public static void show(FragmentManager fm, ShareDialogFragmentListener listener, boolean removePost) {
        // DialogFragment.show() will take care of adding the fragment
        // in a transaction.  We also want to remove any currently showing
        // dialog, so make our own transaction and take care of that here.
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag(KEY);
        if (prev != null) {
            ft.remove(prev);
        }
        // Adding to the back stack lets Back pop the dialog transaction.
        ft.addToBackStack(null);

        // Create and show the dialog.
        ShareDialogFragment frag = new ShareDialogFragment();
        // The listener and the flag are plain fields, not arguments, so only the instance created
        // here has them.
        frag.mListener = listener;
        frag.removePost = removePost;
        frag.show(ft, KEY);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // With removePost the list omits the Mural option, so any item tapped means chat.
        builder.setItems(removePost ? R.array.share_dialog_no_post_array : R.array.share_dialog_array, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (mListener == null) {
                    return;
                }
                if (removePost) {
                    mListener.onDialogShareWithChat();
                } else {
                    // The 'which' argument contains the index position
                    // of the selected item
                    switch (which) {
                        // Index 0 means share to the Mural and 1 means share to the Chat; any
                        // other index does nothing.
                        case 0:
                            mListener.onDialogShareWithPost();
                            break;
                        case 1:
                            mListener.onDialogShareWithChat();
                            break;
                    }
                }
            }
        });
        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Every dismissal finishes the host activity, whether after a choice, a Back press or a
        // tap outside.
        getActivity().finish();
    }
}
