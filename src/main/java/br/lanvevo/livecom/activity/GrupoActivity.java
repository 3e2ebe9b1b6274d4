/*
 * Opens a group's screen in a collapsing-toolbar layout and passes the intent extras on to
 * GrupoFragment as its arguments.
 */
package br.lanvevo.livecom.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.webkit.URLUtil;

import br.lanvevo.livecom.domain.Grupo;
import br.lanvevo.livecom.fragment.GrupoFragment;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.utils.StringUtils;

public class GrupoActivity extends CollapsingToolbarBaseActivity {

	@Override
	protected Fragment getFrament() {
		GrupoFragment f = new GrupoFragment();
		
		Bundle param = getIntent().getExtras();
		if(param != null){
			
			Grupo grupo = (Grupo) param.getSerializable("grupo");
			if(grupo != null){
				//Carregando image no topo com picasso
				if(StringUtils.isNotEmpty(grupo.urlFoto) == true && URLUtil.isValidUrl(grupo.urlFoto) == true){
					setAppBarImage(grupo.urlFoto);
				}else{
					setAppBarImage(R.drawable.placeholder_grupo);
				}
				
				//setando o nome do grupo
				setTitle(grupo.nome);
			}
			
		}

		f.setArguments(param);
		return f;
	}

}
