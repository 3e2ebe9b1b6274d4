/*
 * Inflates the include_sem_conexao layout without attaching it to the container and adds no logic
 * of its own; everything else comes from LivecomFragment.
 */
package br.lanvevo.livecom.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.lanvevo.livecom.lib.R;

/**
 * Fragment exibido quando o App não tem conexão.
 */
public class SemConexaoFragment extends LivecomFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.include_sem_conexao, container, false);

        return view;
    }
}
