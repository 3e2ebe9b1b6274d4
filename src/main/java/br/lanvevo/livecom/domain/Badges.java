/*
 * Holds two home badge counters, which parse fills and clear resets.
 */
package br.lanvevo.livecom.domain;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Badges são numeros que aparecem na home para notificar ao usuário.
 *
 */
public class Badges implements Serializable {

	public static final String KEY = Badges.class.getSimpleName();

	public long total ;

	public long mensagens;

	@Override
	public String toString() {
		return "Badges [total=" + total + ", mensagens=" + mensagens + "]";
	}

	public void parse(JSONObject json) {
		// Missing keys yield 0, the same value that clear sets.
		total = json.optLong("total");
		mensagens = json.optLong("mensagens");
	}

	public void clear() {
		total = 0;
		mensagens = 0;
	}
}
