/*
 * Reads one HTML meta tag from JSON and copies its content into a Destaque preview.
 */
package br.lanvevo.livecom.domain;

import br.lanvevo.livecom.utils.ImageUtil;
import br.lanvevo.utils.StringUtils;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class Meta implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String KEY = Meta.class.getSimpleName();
	public String property;
	public String name;
	public String content;
	public String itemprop;
	
	/**
	 * og tags always overwrite, so a later og:title replaces an earlier one. A plain description
	 * and an itemprop image only fill empty fields.
	 */
	public void parseJSON(JSONObject jsonMeta,Destaque destaque,String url, String urlEscapada) throws MalformedURLException {
		// optString returns an empty string for an absent key, so these fields are never null.
		property = jsonMeta.optString("property");
		name = jsonMeta.optString("name");
		content = jsonMeta.optString("content");
		itemprop = jsonMeta.optString("itemprop");

		// OG
		if(StringUtils.isNotEmpty(property)){
			if("og:title".equalsIgnoreCase(property)){
				destaque.title = content;
			}else if("og:description".equalsIgnoreCase(property)){
				destaque.description = content;
			}else if("og:image".equalsIgnoreCase(property)){
				destaque.imageUrl = content;
			}
		} // NAO OG
        else if (StringUtils.isEmpty(destaque.description) && StringUtils.isNotEmpty(name)) {
			if("description".equalsIgnoreCase(name)){
				destaque.description = content;
			}
		}
		else if (StringUtils.isNotEmpty(itemprop)) {
			// IMAGE:
			if("image".equalsIgnoreCase(itemprop) && StringUtils.isEmpty(destaque.imageUrl)){
				if (StringUtils.isNotEmpty(urlEscapada)) {
					// Lanca MalformedURLException se a url for invalida
					new URL(url);
					destaque.imageUrl = ImageUtil.fixImageUrl(url, content);
				}
			}
		}
	}
}
