package br.lanvevo.livecom.chat;

import br.lanvevo.livecom.chat.domain.Card;
import br.lanvevo.livecom.chat.domain.MensagemIdentifiersWS;

import java.util.List;

/**
 * Frame sent to the chat server (see ChatUtils), serialised with Gson. Every field is boxed, so
 * the ones left null are not sent.
 */
public class ChatResponseVO {

	public String code;

	// login
	public String user;
	public String pass;
	public String so;
	public String version;
	public String versionCode;

	public Long from;
	public String fromLogin;
	public String fromName;
	public Long to;

	public Long cId;
	public Long gId;

	public Long msgId;
	public Long id;
	public Long identifier;
	public String status;
	public String action;
	public String msg;

	// getAllV2
	public Long lastMsgId;
	public Long lastSystemMsgId;
	public List<Long> msgIds;
	public List<Long> msgIdentifiers;
	public List<Long> cIds;

	// forward
	public List<MensagemIdentifiersWS> msgs;

	public Boolean away;
	public Boolean online;
	public Boolean typing;

	// config
	public Boolean vib;
	public Boolean sound;
	public Boolean notification;

	public ChatResponseLocationVO loc;
	public List<ChatResponseArquivoVO> files;
	public Card card;
}
