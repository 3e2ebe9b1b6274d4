/*
 * Supplies the profile fragment for a collapsing-toolbar screen, but only when a user is logged
 * in; otherwise it returns null. The login comes from the "login" extra or, failing that, from a
 * serialized User, whose name also becomes the app bar title.
 */
package br.lanvevo.livecom.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import br.lanvevo.livecom.chat.domain.Conversa;
import br.lanvevo.livecom.domain.User;
import br.lanvevo.livecom.fragment.UserFragment;

public class UserActivity extends CollapsingToolbarBaseActivity {

    @Override
    protected boolean isFabButtonVisible() {
        return false;
    }

    @Override
    protected Fragment getFrament() {
        if (isUserLogado()) {

            Bundle bundle = new Bundle();

            String login = getIntent().getStringExtra("login");
            Conversa conversa = (Conversa) getIntent().getSerializableExtra(Conversa.KEY);

            if (login == null) {
                User u = (User)  getIntent().getSerializableExtra("user");
                // With no User extra, login stays null and the title is empty.
                login = (u != null ? u.login : login);
                setAppBarTitle(u != null ? u.nome : "");
            }

            UserFragment frag = new UserFragment();
            bundle.putString("login", login);
            bundle.putSerializable(Conversa.KEY, conversa);
            // The intent extras are copied last, so any extra with the same key replaces the value
            // set above.
            bundle.putAll(getIntent().getExtras());
            frag.setArguments(bundle);
            return frag;
        } else {
            return null;
        }
    }
}
