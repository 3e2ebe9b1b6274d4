/*
 * A user's presence record, with login and chat dates kept as raw strings.
 */
package br.lanvevo.livecom.domain;

public class StatusVO {
    public int id;
    public String nome;
    public String actorRef;
    public boolean away;//Se está inativo na tela do App
    public boolean chatOn;//Se está online
    public String dataLogin;
    public String dataLoginChat;
    public String dataUltChat;
    public String dataUltTransacao;
    public String tipo;
    public Long userId;

    public boolean isChatOnline() {
        return chatOn;
    }

    /**
     * Away only counts while online, so an offline user is never reported as away.
     */
    public boolean isChatAway() {
        return isChatOnline() && away;
    }
}
