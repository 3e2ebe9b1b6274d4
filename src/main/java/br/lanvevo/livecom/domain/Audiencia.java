/*
 * Holds iteracao, total and restante counters parsed from JSON.
 */
package br.lanvevo.livecom.domain;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * class responsavel pela audiencia não lida
 */
public class Audiencia implements Serializable {

    public int iteracao;

    public int total;

    public int restante;

    public void parser(JSONObject json) {
        // Missing keys default to 0 for iteracao and to 100 for total and restante.
        iteracao = json.optInt("iteracao", 0);
        total = json.optInt("total", 100);
        restante = json.optInt("restante", 100);
    }
}
