package br.lanvevo.livecom.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;

import br.lanvevo.livecom.domain.bd.MensagemControleVersao;
import br.lanvevo.livecom.lib.R;

public class AtualizarVersaoDialogFragment extends DialogFragment {

    private AtualizarVersaoDialogListener mListener;
    public static final String KEY = AtualizarVersaoDialogFragment.class.getSimpleName();
    private MensagemControleVersao mensagemLogin;

    /**
     * Shows the dialog only for a non-null message whose isError() is true, and otherwise does
     * nothing. Any dialog already tagged KEY is removed in the same transaction, so only one is
     * shown.
     */
    public static void show(FragmentManager fm, MensagemControleVersao mensagemLogin, AtualizarVersaoDialogListener listener) {

        if (mensagemLogin != null && mensagemLogin.isError()) {
            // DialogFragment.show() will take care of adding the fragment
            // in a transaction.  We also want to remove any currently showing
            // dialog, so make our own transaction and take care of that here.
            FragmentTransaction ft = fm.beginTransaction();
            Fragment prev = fm.findFragmentByTag(KEY);
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);

            // Create and show the dialog.
            AtualizarVersaoDialogFragment frag = new AtualizarVersaoDialogFragment();
            // The listener and message are set as fields, and the arguments bundle stays empty.
            // onCreateDialog and both buttons read these fields.
            frag.mListener = listener;
            frag.mensagemLogin = mensagemLogin;
            frag.setRetainInstance(true);
            Bundle args = new Bundle();
            frag.setArguments(args);
            frag.show(ft, KEY);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction

        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // 2. Configure the dialog according to the message type
        if (mensagemLogin.isImpeditivo()) {
            // Only the negative label differs: R.string.sair for impeditivo, R.string.agora_nao
            // for informativo. If neither is set, the builder gets no title, message or buttons.
            setBuilder(builder , R.string.sair);
        }else if (mensagemLogin.isInformativo()) {
            setBuilder(builder , R.string.agora_nao);
        }

        // 3. Get the AlertDialog from create()
        return builder.create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The retained listener may be the activity destroyed by a recreation; take the new one.
        if (context instanceof AtualizarVersaoDialogListener) {
            mListener = (AtualizarVersaoDialogListener) context;
        }
    }

    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    /**
     * The sair parameter is the negative button's label resource. Both buttons hand the same
     * mensagemLogin back to mListener.
     */
    private void setBuilder(AlertDialog.Builder builder,int sair) {
        builder.setTitle(R.string.atualizar_aplicativo)
                .setMessage(mensagemLogin.mensagem)
                .setPositiveButton(R.string.atualizar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        mListener.onAtualizarVersaoDialogPositiveClick(mensagemLogin);
                    }
                })
                .setNegativeButton(sair, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        mListener.onAtualizarVersaoDialogNegativeClick(mensagemLogin);
                    }
                });
    }


    public interface AtualizarVersaoDialogListener {
        public void onAtualizarVersaoDialogPositiveClick(MensagemControleVersao mensagemLogin);

        public void onAtualizarVersaoDialogNegativeClick(MensagemControleVersao mensagemLogin);
    }
}
