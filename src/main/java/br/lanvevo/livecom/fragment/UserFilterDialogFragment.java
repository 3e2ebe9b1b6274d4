/*
 * Single-choice dialog over group names, used to filter users. Callers go through show(), which
 * removes any dialog already tagged KEY and puts the groups, preselected index and listener
 * straight into fields. It then shows the new instance. onCreateDialog builds the choice list from
 * those fields: each tap records the index, and the positive button reports the last recorded
 * index to the listener. When the group list is null, the dialog shows only a message and has no
 * buttons.
 */
package br.lanvevo.livecom.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import br.lanvevo.fragment.BaseDialogFragment;
import br.lanvevo.livecom.domain.Grupo;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.utils.LogUtil;

import java.util.List;

/**
 * Dialog para filtrar usuários por grupo.
 *
 * @see BaseDialogFragment
 */
public class UserFilterDialogFragment extends BaseDialogFragment {
    public static final String KEY = UserFilterDialogFragment.class.getSimpleName();
    public static final String OPCAO_ESCOLHIDA = "opcao_escolhida_filtrar_participantes";

    /**
     * Index of the selected row. It starts as the caller's value, changes on each tap, and is read
     * by the positive button. As with setSingleChoiceItems, -1 preselects nothing.
     */
    private int opcaoEscolhida;
    /**
     * Must be non-null whenever listaGrupos is, because the positive button calls it without
     * checking.
     */
    public OnClickListener mListener;
    public List<Grupo> listaGrupos;
    
    public static void show(FragmentManager fm, List<Grupo> listaGrupos, int opcao, OnClickListener listener) {
        // DialogFragment.show() will take care of adding the fragment
        // in a transaction.  We also want to remove any currently showing
        // dialog, so make our own transaction and take care of that here.
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag(KEY);
        if (prev != null) {
            ft.remove(prev);
        }
        // The back stack entry lets Back reverse this transaction along with the dialog.
        ft.addToBackStack(null);

        // Create and show the dialog.
        UserFilterDialogFragment frag = new UserFilterDialogFragment();
        // For example, an opcao of 2 preselects the third label.
        frag.opcaoEscolhida = opcao;
        frag.mListener = listener;
        frag.listaGrupos = listaGrupos;
        // Commits the transaction under the tag KEY, so the next show() call can find and remove
        // this dialog.
        frag.show(ft, KEY);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] arrayGrupo;
        AlertDialog.Builder builder = null;

        // Only a null list falls to the message branch; an empty list still gets a choice dialog
        // with no rows.
        if (listaGrupos != null) {
            // The indices the listener later receives are positions in this label array.
            arrayGrupo = Grupo.ArrayList2Array(listaGrupos);

            // Use the Builder class for convenient dialog construction
            builder = new AlertDialog.Builder(getActivity());
            builder.setIcon(R.drawable.ic_filter_list_white)
                    .setTitle(R.string.filtrar_por_grupo)
                    .setSingleChoiceItems(arrayGrupo, opcaoEscolhida, onSingleChoice())
                    .setPositiveButton(R.string.filtrar, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            LogUtil.log("PositiveButton");
                            // Reports the last tapped index. If nothing was tapped, it reports the
                            // index the caller passed to show().
                            mListener.onDialogPositiveClick(UserFilterDialogFragment.this, opcaoEscolhida);
                        }
                    })
                    .setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Only logs; the AlertDialog button dismisses the dialog with no
                            // callback.
                            LogUtil.log("NegativeButton");
                        }
                    });
        } else {
            // Use the Builder class for convenient dialog construction
            builder = new AlertDialog.Builder(getActivity());
            // With no buttons, this variant can only be closed by cancelling it, for example with
            // Back.
            builder.setIcon(R.drawable.ic_filter_list_white)
                    .setTitle(R.string.filtrar_por_grupo)
                    .setMessage("Nao h\u00e1 grupos para filtragem!");
        }

        // Create the AlertDialog object and return it
        return builder.create();
    }

    private DialogInterface.OnClickListener onSingleChoice() {
        return new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                LogUtil.log("Selecionou " + which);
                // A tap only records the index. Single-choice rows do not dismiss the dialog, so
                // the choice is applied only through the positive button.
                opcaoEscolhida = which;
            }
        };
    }

    private DialogInterface.OnMultiChoiceClickListener onMultiChoiceClick() {
        return new DialogInterface.OnMultiChoiceClickListener() {
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                if (isChecked) {
                    Toast.makeText(getActivity(), "selecionou" + which, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "Deselecionou" + which, Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    /**
     * Implemented by the caller to receive the chosen index along with this dialog.
     */
    public interface OnClickListener {
        public void onDialogPositiveClick(DialogFragment dialog, int opcaoEscolhida);
    }

}
