/*
 * Shows a MessageInfoFragment under a toolbar titled with the message info string, passing it the
 * intent extras as arguments.
 */
package br.lanvevo.livecom.chat.activity;

import android.os.Bundle;

import br.lanvevo.livecom.activity.LivecomActivity;
import br.lanvevo.livecom.chat.fragment.MessageInfoFragment;
import br.lanvevo.livecom.lib.R;

public class MessageInfoActivity extends LivecomActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_activity_message_info);

        setupToolbar();
        
        getSupportActionBar().setTitle(R.string.message_info);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the existing one, so adding again would stack a duplicate.
        if(savedInstanceState== null){
            MessageInfoFragment frag = new MessageInfoFragment();
            frag.setArguments(getIntent().getExtras());
            addFragment(this, frag, R.id.container);
        }
    }

    @Override
    protected void onActionBarHomePressed() {
        finish();
    }
}
