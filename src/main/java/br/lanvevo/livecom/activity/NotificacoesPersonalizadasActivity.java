/*
 * Hosts NotificacoesPersonalizadasFragment under a toolbar whose home button closes the screen.
 * The fragment receives the launching intent's extras as its arguments.
 */
package br.lanvevo.livecom.activity;

import android.os.Bundle;

import br.lanvevo.livecom.fragment.NotificacoesPersonalizadasFragment;
import br.lanvevo.livecom.lib.R;

public class NotificacoesPersonalizadasActivity extends LivecomActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Layout
        setContentView(R.layout.chat_activity_notificacoes_personalizadas);

        // Setup layout
        setupToolbar();

        // The fragment manager restores the tagged fragment after recreation, so a new one is
        // created only on a fresh start.
        if (savedInstanceState == null) {
            // Configura Fragment
            NotificacoesPersonalizadasFragment frag = new NotificacoesPersonalizadasFragment();
            frag.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.containerNotificacoesFrag, frag, NotificacoesPersonalizadasFragment.TAG).commit();
        }
    }

    @Override
    protected void onActionBarHomePressed() {
        finish();
    }
}
