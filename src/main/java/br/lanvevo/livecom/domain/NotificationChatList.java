package br.lanvevo.livecom.domain;

import java.io.Serializable;

/**
 * Flags notification e som que serao usadas quando em uma dada notificacao é
 * um chat restrito
 */
public class NotificationChatList implements Serializable {
	/**
	 * Flag que guarda o status da flag de notificacao do usuario para o chat
	 */
	public boolean notification;
	/**
	 * Defaults to false, like the two documented flags, until set.
	 */
	public boolean sendPush;
	/**
	 * Flag que guarda o status da flag de sonoro do usuario para o chat
	 */
	public boolean sound;
}
