/*
 * Plain serializable pair of a message id and its app-side identifier.
 */
package br.lanvevo.livecom.chat.domain;

import java.io.Serializable;

public class MensagemIdentifiersWS implements Serializable {

    public Long msgId;
    public Long identifier;

}
