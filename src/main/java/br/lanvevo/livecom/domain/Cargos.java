/*
 * Id and name pair filled from JSON.
 */
package br.lanvevo.livecom.domain;

import java.io.Serializable;

import org.json.JSONObject;

public class Cargos implements Serializable {

	public static final String KEY = Cargos.class.getSimpleName();
	
	public Long id;
	public String nome;

	public void setJsonObject(JSONObject jsonObject) {
		// A null object changes nothing; missing keys give id 0 and an empty nome.
		if (jsonObject !=  null) {
			id = jsonObject.optLong("id");
			nome = jsonObject.optString("nome");
		}
	}
}
