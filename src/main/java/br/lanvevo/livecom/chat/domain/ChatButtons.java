/*
 * Labelled action button tied to a message through idMensagem and filled from JSON by parseBotao.
 * Gson reads the JSON key "label" into title, the same mapping parseBotao does by hand.
 */
package br.lanvevo.livecom.chat.domain;

import br.lanvevo.db.Entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONObject;

public class ChatButtons extends Entity implements Serializable {

    public String action;
    @SerializedName("label")
    public String title;
    public String value;

    public Long id;

    public Long idMensagem;

    public void parseBotao(JSONObject jsonBotao) {
        if (jsonBotao != null) {
            action = jsonBotao.optString("action");
            title = jsonBotao.optString("label");
            value = jsonBotao.optString("value");
            // A missing id becomes 0.
            id = jsonBotao.optLong("id");
        }
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }
}
