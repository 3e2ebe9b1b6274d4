/*
 * Holds the server-delivered parameter list and mobile menu entries, and answers lookups over
 * them. Each lookup walks its list in order and stops at the first entry whose name or label
 * matches ignoring case, so with duplicate names the earliest entry wins. A missing or empty list,
 * or no match, falls back to null, false or a caller-given default.
 */
package br.lanvevo.livecom.domain;

import br.lanvevo.utils.ListUtils;
import br.lanvevo.utils.StringUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LivecomConfig implements Serializable{

    public List<Parametros> parametros = new ArrayList<>();

    /**
     * Gson fills this list from the menuMobile key, not from menus.
     */
    @SerializedName("menuMobile")
	public List<MenuMobile> menus = new ArrayList<>();
    
    /**
     * Matches against label, not codigo, so the caller's name must equal the displayed label
     * ignoring case.
     */
    public MenuMobile getMenu(String name){
    	if(ListUtils.isNotEmpty(menus)){
    		for(MenuMobile m : menus){
    			if(StringUtils.equalsIgnoreCase(m.label, name)){
    				return m;
    			}
    		}
    	}
    	return null;
    }
    
    /**
     * A parameter counts as on only when its value is "1"; "true" or "0" both give false, and
     * mDefault is used only when no parameter has that name.
     */
    public boolean isParamentroOn(String name, boolean mDefault){
    	if(ListUtils.isNotEmpty(parametros)){
    		for(Parametros p : parametros){
    			if(StringUtils.equalsIgnoreCase(p.nome, name)){
    				return StringUtils.equalsIgnoreCase(p.valor, "1");
    			}
    		}
    	}
    	return mDefault;
    }

	public String getUsuarioCampo(){
		if(ListUtils.isNotEmpty(parametros)){
			for(Parametros p : parametros){
				if(StringUtils.equalsIgnoreCase(p.nome, "app.usuario.campo")){
					return p.valor;
				}
			}
		}
		return null;
	}

    /**
     * An empty or null label gives false without scanning the parameters.
     */
    public boolean isCategoriaStatusPost(String label){

		if(ListUtils.isNotEmpty(parametros) && StringUtils.isNotEmpty(label)){
			for(Parametros parametro : parametros){
				// Values are split on commas and each entry is trimmed before matching. For example,
				// "a, b" yields " b", which matches label "b".
				if(StringUtils.equalsIgnoreCase(parametro.nome, "app.codigos_categoria_com_status")){
					String[] valores = null;
					String valor = parametro.valor;
					if(StringUtils.isNotEmpty(parametro.valor)){
						valor = parametro.valor.toLowerCase();
						valores = valor.split(",");
					}

					if(valores != null){
						for(String categoria : valores){
							if(StringUtils.equalsIgnoreCase(categoria.trim().toLowerCase(), label.toLowerCase())){
								return true;
							}
						}
					}else{
						// Reached when the value is null or empty. Null gives false, and the
						// method returns here even on false, so later parameters with the same
						// name are never checked.
						return parametro.valor != null && StringUtils.equalsIgnoreCase(label.toLowerCase(), parametro.valor.toLowerCase());
					}
				}
			}
		}

		return false;
	}

    /**
     * Menus count as enabled whenever at least one entry arrived.
     */
    public boolean isMenuOn(){
    	return ListUtils.isNotEmpty(menus);
    }
}
