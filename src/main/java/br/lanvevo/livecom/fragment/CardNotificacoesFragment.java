/*
 * Shows a chat's notification card with a mute switch and a link to custom notification settings.
 * The switch starts checked when ChatPrefs reports beep, vibration and notification all off for
 * the conversation. Turning it on asks whether notifications should still be shown and silences
 * the conversation with that choice; turning it off re-enables the conversation. The link opens
 * NotificacoesPersonalizadasActivity with the conversation, or with the user when there is no
 * conversation. When no Conversa argument is given, the card is hidden on resume.
 */
package br.lanvevo.livecom.fragment;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import br.lanvevo.livecom.activity.NotificacoesPersonalizadasActivity;
import br.lanvevo.livecom.chat.domain.Conversa;
import br.lanvevo.livecom.chat.prefs.ChatPrefs;
import br.lanvevo.livecom.domain.User;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.utils.DialogUtis;

public class CardNotificacoesFragment extends LivecomFragment {

    private Conversa mConversa;
    private SwitchCompat switchSilenciar;
    private User mUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mConversa = (Conversa) bundle.getSerializable(Conversa.KEY);
            mUser = (User) bundle.getSerializable("user");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.chat_fragment_card_notificacoes, container, false);
        switchSilenciar = (SwitchCompat) view.findViewById(R.id.switchSilenciar);
        // The initial state is set before the listener is attached, so showing the saved state
        // does not open the confirm dialog.
        switchSilenciar.setChecked(isSilenciado());
        switchSilenciar.setOnCheckedChangeListener(onChangeSilenciar());
        TextView tNotificacoesPersonalizadas = (TextView) view.findViewById(R.id.tNotificacoesPersonalizadas);
        tNotificacoesPersonalizadas.setOnClickListener(onClickNotificacoesPersonalizadas());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mConversa == null) {
            // Without a conversation the card is hidden, but its views are still inflated and
            // wired in onCreateView.
            goneView(R.id.cardNotificacoes);
        }
    }

    private boolean isSilenciado() {
        boolean beepAtivo = ChatPrefs.isBeepAtivo(mConversa);
        boolean vibracaoAtivo = ChatPrefs.isVibracaoAtivo(mConversa);
        boolean notificacaoAtivo = ChatPrefs.isNotificacaoAtivo(mConversa);
        // Counts as silenced only when all three flags are off; any one active flag leaves the
        // switch unchecked.
        return !beepAtivo && !vibracaoAtivo && !notificacaoAtivo ? true : false;
    }

    private CompoundButton.OnCheckedChangeListener onChangeSilenciar() {
        CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Turning the switch on does not silence anything by itself. The dialog's Sim
                    // button calls silenciarConversa(true) and its Não button calls
                    // silenciarConversa(false).
                    DialogUtis.alertDialogConfirm(getActivity(), 0, getString(R.string.app_name_alerta), getString(R.string.exibir_notificacoes), getString(R.string.sim), onClickSim(), getString(R.string.nao), onClickNao());
                } else {
                    // Turning the switch off re-enables the conversation straight away, with no
                    // confirmation.
                    ChatPrefs.rehabilitarConversa(mConversa);
                }
            }
        };
        return onCheckedChangeListener;
    }

    private Runnable onClickSim() {
        return new Runnable() {
            @Override
            public void run() {
                silenciarConversa(true);
            }
        };
    }

    private Runnable onClickNao() {
        return new Runnable() {
            @Override
            public void run() {
                silenciarConversa(false);
            }
        };
    }

    private void silenciarConversa(boolean exibirNotificacao) {
        // exibirNotificacao is passed through to ChatPrefs, which decides how silencing differs
        // when notifications should still be shown.
        ChatPrefs.silenciarConversa(mConversa, exibirNotificacao);
    }

    private View.OnClickListener onClickNotificacoesPersonalizadas() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The conversation takes precedence; the user is sent only when there is no
                // conversation. If both are null, the activity opens with an empty bundle.
                if (mConversa != null) {
                    bundle.putSerializable(Conversa.KEY, mConversa);
                } else if (mUser != null) {
                    bundle.putSerializable("user", mUser);
                }
                show(NotificacoesPersonalizadasActivity.class, bundle);
            }
        };
        return onClickListener;
    }
}
