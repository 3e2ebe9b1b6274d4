/*
 * Hosts UsersListFragment, giving it every intent extra as its arguments, and titles the toolbar
 * from the "title" extra or a default string. The static pickerUser helpers open it for a result
 * with request code 2 and set the picker flags, which the fragment reads.
 */
package br.lanvevo.livecom.activity;

import android.os.Bundle;

import br.lanvevo.livecom.fragment.UsersListFragment;
import br.lanvevo.livecom.lib.R;

public class UsersListActivity extends LivecomActivity {
    /**
     * Argument keys read from the extras passed to the fragment.
     */
    public static final String PARAM_PICKER_USERS = "PARAM_PICKER_USERS";
    public static final String PARAM_PICKER_USER = "PARAM_PICKER_USER";
    public static final String PARAM_PICKER_USER_WITH_BUS = "PARAM_PICKER_USER_WITH_BUS";
    public static final String PARAM_MARCACAO_MODE = "PARAM_MARCACAO_MODE";

	public static final String PARAM_HIGHLIGHT_MODE = "highlightMode";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_seleciona_participante);

        setupToolbar();

        setFragments();

        String title = getIntent().getStringExtra("title");
        getSupportActionBar().setTitle(title != null ? title : getString(R.string.usuarios));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void setFragments() {
        UsersListFragment frag = new UsersListFragment();
        Bundle args = getIntent().getExtras();

        if (args != null) {
            frag.setArguments(args);
        }

        // Replace keeps one fragment in the container, tagged with its simple class name.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, frag, UsersListFragment.class.getSimpleName()).commit();
    }

    @Override
    protected void onActionBarHomePressed() {
        super.onActionBarHomePressed();
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back only finishes, without calling super and without setting a result.
        finish();
    }

    public static void pickerUser(LivecomActivity activity, boolean withBus) {
        pickerUser(activity, withBus, new Bundle());
    }

    public static void pickerUser(LivecomActivity activity, boolean withBus, Bundle bundle) {
        // The flags are written into the caller's bundle, so that bundle is changed.
        bundle.putBoolean(PARAM_PICKER_USER, true);
        bundle.putBoolean(PARAM_PICKER_USER_WITH_BUS, withBus);
        activity.showForResult(UsersListActivity.class, bundle, 2);
    }
}
