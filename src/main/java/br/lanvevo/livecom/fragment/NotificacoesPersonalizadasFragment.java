/*
 * Shows three switches (sound, vibration and notification) for one chat conversation and keeps
 * them in step with stored preferences. The fragment arguments supply a Conversa or a User. If
 * arguments exist but hold neither, an error dialog opens, and its OK button finishes the host
 * activity. With a Conversa, the switch states are read from ChatPrefs, each toggle is written
 * back at once, and onPause sends all three values to ChatUtils.setConfig on a background thread.
 * Without a Conversa the switches are shown but are neither loaded nor saved.
 */
package br.lanvevo.livecom.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import br.lanvevo.livecom.LivecomApplication;
import br.lanvevo.livecom.chat.ChatUtils;
import br.lanvevo.livecom.chat.domain.Conversa;
import br.lanvevo.livecom.chat.prefs.ChatPrefs;
import br.lanvevo.livecom.domain.User;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.utils.ThreadUtils;

public class NotificacoesPersonalizadasFragment extends LivecomFragment {

    public static final String TAG = NotificacoesPersonalizadasFragment.class.getSimpleName();

    private SwitchCompat switchNotificacaoSom;
    private SwitchCompat switchVibracao;
    private SwitchCompat switchNotificacao;

    /**
     * Set only from the arguments in onCreateView. When it is null, loading, per-toggle saving and
     * the onPause sync are all skipped.
     */
    private Conversa mConversa;
    private User mUser;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notificacoes_personalizadas, container, false);

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setTitle(getString(R.string.notificacoes));
        }

        Bundle arguments = getArguments();
        if (arguments != null) {
            mConversa = (Conversa) arguments.getSerializable(Conversa.KEY);
            mUser = (User) arguments.getSerializable("user");

            // This check runs only when arguments exist. A fragment created with no arguments gets
            // no dialog and just leaves both fields null.
            if (mConversa == null && mUser == null) {
                showDialogErro();
            }
        }

        switchNotificacaoSom = (SwitchCompat) view.findViewById(R.id.switchNotificacaoSom);
        switchVibracao = (SwitchCompat) view.findViewById(R.id.switchVibracao);
        switchNotificacao = (SwitchCompat) view.findViewById(R.id.switchNotificacao);
        // Runs before the listeners below are attached. Setting the saved states here therefore
        // does not fire onChangeSwith and write the same values back to ChatPrefs.
        loadConfiguracaoConversa();

        // tipos de preferencia: 1 = som, 2 = vibracao, 3 = notificacao
        switchNotificacaoSom.setOnCheckedChangeListener(onChangeSwith(1));
        switchVibracao.setOnCheckedChangeListener(onChangeSwith(2));
        switchNotificacao.setOnCheckedChangeListener(onChangeSwith(3));

        return view;
    }

    private void loadConfiguracaoConversa() {
        if (mConversa != null) {
            switchNotificacaoSom.setChecked(ChatPrefs.isBeepAtivo(mConversa));
            switchVibracao.setChecked(ChatPrefs.isVibracaoAtivo(mConversa));
            switchNotificacao.setChecked(ChatPrefs.isNotificacaoAtivo(mConversa));
        }
    }

    /**
     * Prefers the conversation's grupoId over the user's id, and returns null when neither was
     * passed in.
     */
    private Long getIdUser() {
        if (mConversa != null) {
            return mConversa.grupoId;
        }

        if (mUser != null) {
            return mUser.getId();
        }

        return null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The switch states are read here and copied into finals. The background Runnable then
        // sees only fixed values and never touches the views.
        final boolean sound = switchNotificacaoSom.isChecked();
        final boolean notification = switchNotificacao.isChecked();
        final boolean vib = switchVibracao.isChecked();
        final Conversa conversa = mConversa;
        if (conversa == null) {
            return;
        }
        ThreadUtils.start(new Runnable() {
            @Override
            public void run() {
                // The argument order is notification, sound, vibration, which differs from the
                // order the locals are read in above.
                ChatUtils.setConfig(conversa.getId(), notification, sound, vib);
            }
        });
    }

    /**
     * The type code is captured per listener, so one factory serves all three switches. Changes
     * are saved only when a Conversa is present.
     */
    private CompoundButton.OnCheckedChangeListener onChangeSwith(final int type) {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mConversa != null) {
                    ChatPrefs.setNotificationPref(isChecked, mConversa, type);
                }
            }
        };
    }

    private void showDialogErro() {
        int icon = LivecomApplication.getInstance().getLogoAlert();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(icon);
        builder.setTitle(R.string.app_name_alerta);
        builder.setMessage(R.string.erro_dados_conversa);

        final String finalizarLabel = "OK";

        // The positive button is added to the built dialog rather than through the builder.
        // Tapping OK finishes the hosting activity.
        AlertDialog dialog = builder.create();
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, finalizarLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().finish();
            }
        });
        dialog.show();
    }
}
