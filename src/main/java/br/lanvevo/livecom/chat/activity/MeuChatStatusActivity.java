/*
 * Hosts a MeuChatStatusFragment, with no arguments, below a toolbar titled with the chat status
 * string.
 */
package br.lanvevo.livecom.chat.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;

import br.lanvevo.livecom.activity.LivecomActivity;
import br.lanvevo.livecom.chat.fragment.MeuChatStatusFragment;
import br.lanvevo.livecom.lib.R;

public class MeuChatStatusActivity extends LivecomActivity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_activity_meu_status);
        setupToolbar();
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar can return null, in which case the title and up button are skipped.
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.status_chat));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Added once; a recreated activity gets the restored fragment.
        if (savedInstanceState == null) {
			MeuChatStatusFragment frag = new MeuChatStatusFragment();

            addFragment(this, frag, R.id.container);
		}
	}
}
