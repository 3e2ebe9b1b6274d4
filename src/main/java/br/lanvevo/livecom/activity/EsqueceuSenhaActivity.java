/*
 * Password-recovery screen with its action bar hidden. The user types a login and taps the send
 * text. The tap needs a network connection and a non-empty login, then runs a task that asks the
 * service to send a new password. The screen closes once the task's view update runs.
 */
package br.lanvevo.livecom.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import br.lanvevo.livecom.domain.service.LivecomServiceV2;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.livecom.task.LivecomTask;
import br.lanvevo.task.Task;
import br.lanvevo.utils.NetworkUtils;

public class EsqueceuSenhaActivity extends LivecomActivity {
    TextView tEnviarNovaSenha;
    EditText editLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_esqueceu_senha);
        setupToolbar();
        getSupportActionBar().hide();
        editLogin = (EditText) findViewById(R.id.editLogin);

        tEnviarNovaSenha = (TextView) findViewById(R.id.tEnviarNovaSenha);

        tEnviarNovaSenha.setOnClickListener(onClickEnviarNovaSenha());

    }

    private View.OnClickListener onClickEnviarNovaSenha() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, the tap returns silently with no message.
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    return;
                }

                final String loginString = editLogin.getText().toString();
                // Only an exactly empty field is rejected; a login of spaces still goes to the
                // service.
                if ("".equalsIgnoreCase(loginString)) {
                    editLogin.setError(getString(R.string.informe_nome_usuario_recuperar_senha));
                } else {
                    startTask(taskEsqueceuSenha(loginString), R.id.progressEsqueceu);
                }
            }
        };
    }

    private Task taskEsqueceuSenha(final String login) {
        return new LivecomTask() {
            @Override
            public void execute() throws Exception {
                super.execute();
                LivecomServiceV2.esqueceuSenha(login);
            }

            @Override
            public void updateView() {
                super.updateView();
                // The screen closes right after the request, with no confirmation shown here.
                finish();
            }
        };
    }
}
