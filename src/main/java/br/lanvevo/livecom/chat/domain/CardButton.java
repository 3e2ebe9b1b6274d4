/*
 * One action button of a card, filled from a JSON object by parseBotao. idCard links it to its
 * Card and is set by Card.saveBotoes, not by parsing.
 */
package br.lanvevo.livecom.chat.domain;

import br.lanvevo.db.Entity;
import br.lanvevo.db.Ignore;

import java.io.Serializable;

import org.json.JSONObject;

public class CardButton extends Entity implements Serializable {

    public Long id;

    public Long idCard;

    public String label;
    public String value;
    public String action;

    @Ignore
    public boolean added;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public void parseBotao(JSONObject jsonBotao) {
        if (jsonBotao != null) {
            // Absent keys give id 0 and empty strings.
            id = jsonBotao.optLong("id");
            action = jsonBotao.optString("action");
            label = jsonBotao.optString("label");
            value = jsonBotao.optString("value");
        }
    }

}
