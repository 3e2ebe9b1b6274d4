/*
 * Shows a filter dialog with two radio buttons and three checkboxes, then reports the choice to a
 * listener. The radio buttons set an option of 0 or 1. Each checked box adds a type tag to an
 * ordered list. OK joins the tags with commas and passes them with the option to the listener.
 * show() replaces any dialog already open under the same tag. The option and the tag list are
 * saved in onSaveInstanceState and restored in onCreateDialog, so they survive recreation. A
 * recreated dialog finds its listener again among the fragment manager's fragments.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Toast;

import br.lanvevo.livecom.lib.R;
import br.lanvevo.utils.LogUtil;
import br.lanvevo.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class FiltrarArquivosDialogFragment extends DialogFragment {
    /**
     * Fragment tag under which show() looks up, removes and re-adds the dialog, so at most one is
     * open under this tag.
     */
    public static final String KEY = FiltrarArquivosDialogFragment.class.getSimpleName();

    public interface FiltrarArquivosDialogListener {
        void onDialogPositiveClick(DialogFragment dialog, int opcaoEscolhida, String tipoDeArquivo);
        void onDialogNegativeClick(DialogFragment dialog);
    }

    /**
     * Set only by show(). It is not put in any bundle, so it is null after the dialog is
     * recreated.
     */
    private FiltrarArquivosDialogListener mListener;
    private View view;
    /**
     * Only the radio listeners and onSingleChoice change it after onCreateDialog. The radio
     * listeners write only 0 or 1.
     */
    private int opcaoEscolhida;
    private String tipoDeArquivo = null;
    /**
     * The tags in the order the boxes were checked, for example ["video", "imagem"] if Videos was
     * checked before Images.
     */
    private List<String> checkBoxSelecionado;


    /**
     * The option is stored both in a field and in the arguments, because arguments survive
     * recreation and the field does not.
     */
    public static void show(FragmentManager fragmentManager, int proprietarioDosArquivos, FiltrarArquivosDialogListener listener) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment prev = fragmentManager.findFragmentByTag(KEY);
        if (prev != null) {
            // The old dialog is removed in the same transaction that shows the new one, so both
            // changes happen together.
            ft.remove(prev);
        }
        // Puts the transaction on the back stack, so Back undoes it and closes the dialog.
        ft.addToBackStack(null);

        FiltrarArquivosDialogFragment frag = new FiltrarArquivosDialogFragment();
        frag.mListener = listener;
        frag.opcaoEscolhida = proprietarioDosArquivos;

        Bundle bundleArguments = new Bundle();
        bundleArguments.putInt("proprietarioDosArquivos",proprietarioDosArquivos);
        frag.setArguments(bundleArguments);

        // show(ft, KEY) adds the dialog under KEY and commits the transaction.
        frag.show(ft, KEY);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Overrides the value set in show() with the argument, or with the choice saved before a
        // recreation. Values other than 0 or 1 leave both radio buttons unchecked.
        opcaoEscolhida = getArguments().getInt("proprietarioDosArquivos");

        // Holds the chosen type tags in click order. It is restored from the saved state so it
        // matches the restored checkboxes.
        checkBoxSelecionado = new ArrayList<>();
        if (savedInstanceState != null) {
            List<String> salvos = savedInstanceState.getStringArrayList("checkBoxSelecionado");
            if (salvos != null) {
                checkBoxSelecionado.addAll(salvos);
            }
            // If the key is missing, the value read from the arguments is kept.
            opcaoEscolhida = savedInstanceState.getInt("opcaoEscolhida", opcaoEscolhida);
        }

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with no parent, because the AlertDialog supplies the container through setView.
        view = inflater.inflate(R.layout.fragment_dialog_filtrar_arquivos, null);
        view.findViewById(R.id.rdTodosArquivos).setOnClickListener(onRadioButtonClickedListener());
        view.findViewById(R.id.rdMeusArquivos).setOnClickListener(onRadioButtonClickedListener());
        // For example, an option of 1 checks rdMeusArquivos. The same 0/1 mapping is used by the
        // radio listener.
        switch (opcaoEscolhida){
            case 0:
                ((RadioButton)view.findViewById(R.id.rdTodosArquivos)).setChecked(true);
                break;
            case 1:
                ((RadioButton)view.findViewById(R.id.rdMeusArquivos)).setChecked(true);
                break;
        }

        view.findViewById(R.id.checkBoxImg).setOnClickListener(onCheckBoxClickedListener());
        view.findViewById(R.id.checkBoxVideos).setOnClickListener(onCheckBoxClickedListener());
        view.findViewById(R.id.checkBoxDocumentos).setOnClickListener(onCheckBoxClickedListener());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setIcon(R.drawable.filtro_1)
               .setTitle(R.string.filtros)
               .setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        LogUtil.log("PositiveButton");
                        // Rebuilt from scratch on each OK, so tags from an earlier click are not
                        // carried over.
                        tipoDeArquivo = "";
                        // The test runs on the list's text, which is "[]" for an empty list. For
                        // an empty list the loop then runs zero times and tipoDeArquivo stays "".
                        if(StringUtils.isNotEmpty(checkBoxSelecionado.toString())){
                            for (int i = 0; i < checkBoxSelecionado.size(); i++) {
                                // Only the last tag gets no trailing comma: ["video", "imagem"]
                                // becomes "video,imagem".
                                if(i == (checkBoxSelecionado.size() - 1)){
                                    tipoDeArquivo = tipoDeArquivo + checkBoxSelecionado.get(i);
                                }else{
                                    tipoDeArquivo = tipoDeArquivo + checkBoxSelecionado.get(i) + ",";
                                }
                            }
                        }

                        // Send the positive button event back to the listener
                        // A recreated dialog has no listener field: the listening fragment now shown
                        // in the same host takes it.
                        if (mListener == null) {
                            // If several fragments implement the listener, the last one in the
                            // manager's list wins.
                            for (Fragment f : getFragmentManager().getFragments()) {
                                if (f instanceof FiltrarArquivosDialogListener) {
                                    mListener = (FiltrarArquivosDialogListener) f;
                                }
                            }
                        }
                        // With no listener found, no result is delivered, but the AlertDialog
                        // still closes after the click.
                        if (mListener != null) {
                            mListener.onDialogPositiveClick(FiltrarArquivosDialogFragment.this,
                                    opcaoEscolhida,
                                    tipoDeArquivo);
                        }
                    }
                })
                .setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                    // Only logs. onDialogNegativeClick is not called from here, and the dialog
                    // closes as with any AlertDialog button.
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                        LogUtil.log("NegativeButton");
                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Null when the state is saved before onCreateDialog has run.
        if (checkBoxSelecionado != null) {
            // Copied into an ArrayList because putStringArrayList takes that type.
            outState.putStringArrayList("checkBoxSelecionado", new ArrayList<>(checkBoxSelecionado));
        }
        outState.putInt("opcaoEscolhida", opcaoEscolhida);
    }

    private View.OnClickListener onCheckBoxClickedListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the click listener runs, the checkbox has already toggled, so this is its
                // new state.
                final boolean checked = ((CheckBox)view).isChecked();

                // library R.id values are not constants, so no switch here
                int viewId = view.getId();
                if (viewId == R.id.checkBoxImg) {
                        if(checked){
                            // Each check adds one entry, so check order decides where the tag
                            // appears in the joined string.
                            checkBoxSelecionado.add("imagem");
                        }else{
                            // Unchecking removes the tag, so it is dropped from the string built
                            // on OK.
                            for (int i = 0; i < checkBoxSelecionado.size(); i++) {
                                if(checkBoxSelecionado.get(i).equals("imagem")){
                                    checkBoxSelecionado.remove(i);
                                }
                            }
                        }
                } else if (viewId == R.id.checkBoxVideos) {
                        if(checked){
                            checkBoxSelecionado.add("video");
                        }else{
                            for (int i = 0; i < checkBoxSelecionado.size(); i++) {
                                if(checkBoxSelecionado.get(i).equals("video")){
                                    checkBoxSelecionado.remove(i);
                                }
                            }
                        }
                } else if (viewId == R.id.checkBoxDocumentos) {
                        if(checked){
                            checkBoxSelecionado.add("documento");
                        }else{
                            for (int i = 0; i < checkBoxSelecionado.size(); i++) {
                                if(checkBoxSelecionado.get(i).equals("documento")){
                                    checkBoxSelecionado.remove(i);
                                }
                            }
                        }
                }
            }
        };
    }

    private View.OnClickListener onRadioButtonClickedListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a button that is now checked changes the option, so clicking the selected
                // button changes nothing.
                final boolean checked = ((RadioButton)view).isChecked();
                int viewId = view.getId();
                if (viewId == R.id.rdTodosArquivos) {
                        if(checked){
                            // 0 maps to rdTodosArquivos, the same mapping onCreateDialog uses to
                            // restore the checked button.
                            opcaoEscolhida = 0;
                        }
                } else if (viewId == R.id.rdMeusArquivos) {
                        if(checked){
                            opcaoEscolhida = 1;
                        }
                }

            }
        };

    }

    /**
     * Stores the clicked item's index directly as the option and logs it. Nothing limits the index
     * to 0 or 1.
     */
    private DialogInterface.OnClickListener onSingleChoice() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                opcaoEscolhida = which;
                LogUtil.log("Selecionou " + which);
            }
        };
    }


    /**
     * Only shows a toast with the item index and changes no state.
     */
    private DialogInterface.OnMultiChoiceClickListener onMultiChoiceClick() {
        return new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                if(isChecked){
                    Toast.makeText(getActivity(),"selecionou"+which,Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(getActivity(),"DESelecionou"+which,Toast.LENGTH_SHORT).show();
                }

            }
        };

    }
}
