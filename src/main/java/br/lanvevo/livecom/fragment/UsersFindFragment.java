/*
 * Inflates the fragment_users_find layout without attaching it and adds no logic of its own; other
 * behavior comes from LivecomFragment.
 */
package br.lanvevo.livecom.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.lanvevo.livecom.lib.R;

/**
 * Fragment da busca de usuarios.
 *
 * @see LivecomFragment
 */
public class UsersFindFragment extends LivecomFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_users_find, container, false);

        return view;
    }

}
