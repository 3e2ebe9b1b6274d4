package br.lanvevo.livecom.chat;

import java.io.Serializable;

/**
 * Unread count of one conversation, an entry of ChatVO.badges ({"cId":..,"count":..}).
 */
public class ChatBadgeVO implements Serializable {

	public long cId;
	public long count;
}
