/*
 * Tracks one recipient's delivery and read state for a message; parse fills it from JSON, and the
 * two status checks read the resulting dates.
 */
package br.lanvevo.livecom.domain;

import br.lanvevo.utils.StringUtils;

import org.json.JSONObject;

public class StatusMensagemUsuario {
    public Long id;
    public String dataEntregue;
    public String dataEntregueString;
    public String dataLida;
    public String dataLidaString;
    public String userNome;
    public String userId;
    public String userLogin;
    public String userUrlFoto;

    public StatusMensagemUsuario() {

    }

    /**
     * optString and optLong turn missing keys into an empty string and 0, so the status checks
     * treat absent dates as empty; a null object leaves every field as it was.
     */
    public void parse(JSONObject jsonObject) {
        if (jsonObject != null) {
            id = jsonObject.optLong("id");
            dataLida = jsonObject.optString("dataLida");
            dataLidaString = jsonObject.optString("dataLidaString");
            dataEntregue = jsonObject.optString("dataEntregue");
            dataEntregueString = jsonObject.optString("dataEntregueString");
            userId = jsonObject.optString("userId");
            userLogin = jsonObject.optString("userLogin");
            userNome = jsonObject.optString("userNome");
            userUrlFoto = jsonObject.optString("userUrlFoto");
        }
    }

    public boolean isStatus3Lida() {
        return StringUtils.isNotEmpty(dataLida);
    }

    /**
     * Counts as delivered only while not yet read, so a read message reports read but not
     * delivered.
     */
    public boolean isStatus2Entregue() {
        return !isStatus3Lida() && StringUtils.isNotEmpty(dataEntregue);
    }
}
