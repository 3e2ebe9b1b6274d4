package br.lanvevo.livecom.activity;

import android.os.Bundle;

import br.lanvevo.livecom.fragment.NotificationsFragment;
import br.lanvevo.livecom.lib.R;

/**
 * Activity para exibir a lista de notificacoes.
 * Basta colocar a {@link NotificationsFragment} em um container.
 */
public class NotificacaoActivity extends LivecomActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        setContentView(R.layout.activity_notificacao);

        setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only on first creation, because after recreation the fragment manager restores the
        // fragment and adding it again would duplicate it.
        if (savedInstanceState == null) {
            replaceFragment(R.id.frag, new NotificationsFragment());

        }
    }

    @Override
    protected void onActionBarHomePressed() {
        // Up behaves exactly like back.
        onBackPressed();
    }
}
