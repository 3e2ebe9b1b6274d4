/*
 * Pager base that reports POSITION_NONE for every page, so notifyDataSetChanged makes the pager
 * recreate all its fragments.
 */
package br.lanvevo.livecom.chat.adapters;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public abstract class MagicAdapter extends FragmentStatePagerAdapter {

    public MagicAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

}
