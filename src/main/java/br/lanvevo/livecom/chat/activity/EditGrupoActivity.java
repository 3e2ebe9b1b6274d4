/*
 * Hosts an EditGrupoFragment inside the collapsing-toolbar base screen, handing it the intent
 * extras as arguments and forwarding activity results to it.
 */
package br.lanvevo.livecom.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import br.lanvevo.livecom.activity.CollapsingToolbarBaseActivity;
import br.lanvevo.livecom.chat.fragment.EditGrupoFragment;

public class EditGrupoActivity extends CollapsingToolbarBaseActivity {

    public EditGrupoFragment editGrupoFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment getFrament() {
        editGrupoFragment = new EditGrupoFragment();
        editGrupoFragment.setArguments(getIntent().getExtras());
        return editGrupoFragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The field is assigned in getFrament; forwarding lets the fragment receive results for
        // requests routed through this activity.
        editGrupoFragment.onActivityResult(requestCode, resultCode, data);
    }
}
