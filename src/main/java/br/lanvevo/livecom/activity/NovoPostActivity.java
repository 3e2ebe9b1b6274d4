/*
 * Opens the new-post editor. On a fresh start with a logged-in user, it adds a NovoPostFragment
 * whose arguments are the intent extras. The post, edit flag, action and type are re-put under the
 * same keys. With no logged-in user, the container stays empty.
 */
package br.lanvevo.livecom.activity;

import android.os.Bundle;
import android.os.PersistableBundle;

import br.lanvevo.livecom.domain.Post;
import br.lanvevo.livecom.fragment.NovoPostFragment;
import br.lanvevo.livecom.lib.R;

public class NovoPostActivity extends LivecomActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_novo_post);

        setupToolbar();

        if (savedInstanceState == null) {
            if (isUserLogado()) {
                Post post = (Post) getIntent().getSerializableExtra(Post.KEY);
                boolean isEdicao = getIntent().getBooleanExtra("IS_EDICAO", false);
                String intentAcao = getIntent().getStringExtra("Acao");
                String intentTipo = getIntent().getStringExtra("tipo");

                NovoPostFragment frag = new NovoPostFragment();
                // The intent extras are reused when present, otherwise a new Bundle. Re-putting
                // sets every key even when the intent lacks it; for example, IS_EDICAO becomes
                // false and the post becomes null.
                Bundle bundle = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
                bundle.putSerializable(Post.KEY,post);
                bundle.putBoolean("IS_EDICAO",isEdicao);
                bundle.putString("Acao", intentAcao);
                bundle.putString("tipo",intentTipo);
                frag.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().add(R.id.fragNovoPost, frag).commit();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // Records in the saved state that this screen has already been created.
        outState.putBoolean("jahPassouAqui", true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onActionBarHomePressed() {
        // The base class handles the home press first, then the editor closes.
        super.onActionBarHomePressed();
        finish();
    }
}
