/*
 * Hosts a NovoGrupoFragment that receives the intent extras as arguments, and finishes on back or
 * on the toolbar home button.
 */
package br.lanvevo.livecom.chat.activity;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import br.lanvevo.livecom.activity.LivecomActivity;
import br.lanvevo.livecom.chat.fragment.NovoGrupoFragment;
import br.lanvevo.livecom.lib.R;

public class NovoGrupoActivity extends LivecomActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_activity_novo_grupo);
        setupToolbar();

        // The transaction runs only on first creation, so the restored fragment is not replaced
        // after recreation.
        if(savedInstanceState == null){
            NovoGrupoFragment novoGrupoFragment = new NovoGrupoFragment();
            novoGrupoFragment.setArguments(getIntent().getExtras());
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction t = fm.beginTransaction();
            // The tag novoGrupoFrag lets other code look the fragment up through the fragment
            // manager.
            t.replace(R.id.fragNovoGrupo, novoGrupoFragment, "novoGrupoFrag");
            t.commit();
        }
	}

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // Marks the outgoing state with jahPassouAqui set to true, alongside whatever the
        // superclass has saved.
        outState.putBoolean("jahPassouAqui", true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }

    @Override
    protected void onActionBarHomePressed() {
        super.onActionBarHomePressed();

        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
