/*
 * Static helpers for the chat connection's JSON protocol and for the in-memory state that the
 * protocol's events update. Each outgoing request is built as a ChatResponseVO whose code field
 * names the request. It is filled from the current user and the given data, turned into JSON by
 * JSONUtils and written through the LivecomChat singleton. Incoming delivery statuses are applied
 * to messages held by a Conversa. A just-sent message is found by its client identifier until the
 * first grey check gives it a server id, and later checks look it up by that id, with an optional
 * save to ChatDatabaseService. Other methods format chat dates, set presence and typing text on
 * conversations, and build message identifiers.
 */
package br.lanvevo.livecom.chat;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import br.lanvevo.livecom.LivecomApplication;
import br.lanvevo.livecom.chat.domain.ChatDatabaseService;
import br.lanvevo.livecom.chat.domain.Conversa;
import br.lanvevo.livecom.chat.domain.Mensagem;
import br.lanvevo.livecom.chat.domain.MensagemIdentifiersWS;
import br.lanvevo.livecom.chat.domain.MessageToSend;
import br.lanvevo.livecom.domain.Arquivo;
import br.lanvevo.livecom.domain.User;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.utils.AndroidUtils;
import br.lanvevo.utils.DateUtils;
import br.lanvevo.utils.JSONUtils;
import br.lanvevo.utils.ListUtils;
import br.lanvevo.utils.NotificationUtil;
import br.lanvevo.utils.NumberUtils;
import br.lanvevo.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatUtils {

	public static final String PARAM_PICKER_CONVERSA_MODE = "pickerConversaMode";
	public static final String TAG = "livecom_chat";

	/**
	 * Applies the first grey check. At this point the message is known only by the client
	 * identifier it was sent with, so it is looked up by chat.identifier. It then takes the server
	 * msgId and date from the event, and the later check methods need that id to find it. Returns
	 * null when the conversation is null or no message has that identifier. The database is
	 * written only when updateDb is true.
	 */
	public static Mensagem setStatusCheck1Cinza(Conversa conversa, ChatVO chat, boolean updateDb) {
		if (conversa == null) {
			return null;
		}
		Long identifier = chat.identifier;
		Mensagem msg = conversa.getMsgByIdenfier(identifier);
		
		if (msg != null) {
			msg.id = chat.msgId;
			msg.data = chat.data;
			msg.status_check_1_cinza = true;
			msg.progress = 0;
			if (updateDb) {
				ChatDatabaseService.save(msg);
			}
		}
		return msg;
	}

	/**
	 * Marks a message, found by client identifier, as written to the socket (wasSend = 1). This
	 * changes memory only and nothing is saved here. sendMsg calls it after a successful write.
	 */
	public static Mensagem setChatStatusRelogioAzul(Conversa conversa, Long identifier) {
		if (conversa == null) {
			return null;
		}
		Mensagem mensagem = conversa.getMsgByIdenfier(identifier);
		
		if (mensagem != null) {
			mensagem.wasSend = 1;
		}
		return mensagem;
	}

	/**
	 * Unlike the first check, the message is looked up by server id, so it matches only after
	 * setStatusCheck1Cinza has copied that id in.
	 */
	public static Mensagem setStatusCheck2Cinza(Conversa conversa, Long msgId, boolean save) {
		if (conversa == null) {
			return null;
		}
		Mensagem msg = conversa.getMsgById(msgId);
		
		if (msg != null) {
			msg.status_check_2_cinza = true;
			msg.progress = 0;
			if (save) {
				ChatDatabaseService.save(msg);
			}
		}
		return msg;
	}

	/**
	 * A blue check implies the grey one, so both second-check flags are set even if no 2C event
	 * came first. It also raises animMessageReceived. Lookup by server id and the optional save
	 * work as in setStatusCheck2Cinza.
	 */
	public static Mensagem setStatusCheck2Azul(Conversa conversa, Long msgId, boolean save) {
		if (conversa == null) {
			return null;
		}
		Mensagem msg = conversa.getMsgById(msgId);
		
		if (msg != null) {
			msg.status_check_2_cinza = true;
			msg.status_check_2_azul = true;
			msg.animMessageReceived = true;
			msg.progress = 0;
			
			if (save) {
				ChatDatabaseService.save(msg);
			}
		}
		return msg;
	}

	/**
	 * A null conversation or id does nothing. Otherwise Conversa.markAsReceived does the work, and
	 * any JSONException it throws passes to the caller.
	 */
	public static void setChatStatus_C2C(Conversa conversa, Long C2C, boolean save) throws JSONException {
		if (conversa == null || C2C == null) {
			return;
		}
		conversa.markAsReceived(C2C, save);
	}

	/**
	 * Same guard as setChatStatus_C2C, delegating to markAsRead instead.
	 */
	public static void setChatStatus_C2A(Conversa conversa, Long C2A, boolean save) throws JSONException {
		if (conversa == null || C2A == null) {
			return;
		}
		conversa.markAsRead(C2A, save);
	}

	/**
	 * Shared serialization point for most requests here. The write result is dropped, whereas
	 * sendMsg keeps it.
	 */
	private static void send(ChatResponseVO chat) {
		String json = JSONUtils.toJSON(chat);
		LivecomChat.getInstance().write(json);
	}

	/**
	 * Sends the app version name and code along with the credentials. The away flag is set when
	 * the app is in the background at the moment of login.
	 */
	public static void sendLogin(String login, String pass) {
		ChatResponseVO chat = new ChatResponseVO();
		chat.code = "login";
		chat.user = login;
		chat.pass = pass;
		chat.so = "android";
		chat.version = AndroidUtils.getAppVersionName();
		chat.versionCode = String.valueOf(AndroidUtils.getAppVersionCode());
		boolean background = AndroidUtils.isAppOnBackground();

		if (background) {
			chat.away = true;
		}

		send(chat);
	}

	public static void sendPing() {
		User user = LivecomApplication.getInstance().getUser_2();
		ChatResponseVO chat = new ChatResponseVO();
		chat.code = "ping";
		chat.from = user.id;
		chat.fromLogin = user.login;
		send(chat);
	}

	/**
	 * getAllV2
	 * Envia a última mensagem/mensagem de sistema, as conversas não lidas e as
	 * mensagens que ainda aguardam status do servidor.
	 */
	public static void sendGetAll() {
		// Both last ids come from the local database. A message id of zero or less means nothing
		// has been synced yet, and then nothing is sent.
		long msgId = ChatDatabaseService.getLastMensagemId();
		long systemMsgId = ChatDatabaseService.getLastSystemMensagemId();

		// Nunca sincronizou
		if (msgId <= 0) {
			return;
		}

		LivecomChat.getInstance().lastMsgId = msgId;

		List<Long> cIds = ChatDatabaseService.getConversasIdsNaoLidas();
		List<Long> identifiers = new ArrayList<>();
		// Ids of messages still at one or two grey checks are merged into a single msgIds list,
		// e.g. msgs1c [10, 11] and msgs2c [12] give [10, 11, 12]. Messages still at the blue clock
		// have only a client identifier, so they travel separately in msgIdentifiers.
		List<Long> msgs1c = ChatDatabaseService.getMensagens1C();
		List<Long> msgs2c = ChatDatabaseService.getMensagens2C();
		List<Long> messagesIdentifiersWasSend = ChatDatabaseService.getMensagensRelogioAzul();

		User user = LivecomApplication.getInstance().getUser_2();

		ChatResponseVO chat = new ChatResponseVO();
		chat.code = "getAllV2";
		chat.from = user.id;
		chat.lastMsgId = msgId;
		chat.lastSystemMsgId = systemMsgId;

		/*
		 * Id==identifier (timestamp) para msg enviadas, mas nao recebeu o 1C.
		 * Aguardando status do servidor
		 */
		if (ListUtils.isNotEmpty(messagesIdentifiersWasSend)) {
			chat.msgIdentifiers = messagesIdentifiersWasSend;
		}

		if (ListUtils.isNotEmpty(msgs1c)) {
			identifiers.addAll(msgs1c);
		}

		if (ListUtils.isNotEmpty(msgs2c)) {
			identifiers.addAll(msgs2c);
		}

		// Empty lists are never attached; those fields stay as ChatResponseVO initialises them.
		if (ListUtils.isNotEmpty(identifiers)) {
			chat.msgIds = identifiers;
		}

		if (ListUtils.isNotEmpty(cIds)) {
			chat.cIds = cIds;
		}

		// The UI is told about the sync before the request is written, not when the reply arrives.
		updateUi();

		send(chat);
	}

	/**
	 * Local broadcast on CHAT_MESSAGE_ACTION with getAll set to true and an empty ChatVO under the
	 * chat extra. ChatVO being Serializable is what lets putExtra carry it.
	 */
	private static void updateUi() {
		Intent broadcastIntent = new Intent("CHAT_MESSAGE_ACTION");
		broadcastIntent.putExtra("getAll", true);
		broadcastIntent.putExtra("chat", new ChatVO());
		LocalBroadcastManager.getInstance(AndroidUtils.getContext()).sendBroadcast(broadcastIntent);
	}

	public static void sendKeepAliveOk() {
		User user = LivecomApplication.getInstance().getUser_2();
		ChatResponseVO chat = new ChatResponseVO();
		chat.code = "keepAliveOk";
		chat.from = user.id;
		send(chat);
	}

	/**
	 * With online false only away is set, and with online true only online is set; the other flag
	 * is left untouched. Nothing is sent when no user is logged in.
	 */
	public static void sendUserStatus(boolean online) {
		User user = LivecomApplication.getInstance().getUser_2();

		if (user == null) {
			return;
		}

		ChatResponseVO chat = new ChatResponseVO();
		chat.code = "userStatus";
		if (!online) {
			chat.away = true;
		} else {
			chat.online = true;
		}
		chat.from = user.id;
		send(chat);
	}

	/**
	 * The msg2C and msg2A acknowledgements write directly because their JSON is already built by
	 * getJsonMessage or getJsonMessages.
	 */
	static void sendMsg2C(Mensagem m) {
		String json = getJsonMessage("msg2C", m, "Ok");

		LivecomChat.getInstance().write(json);
	}

	static void sendMsg2Cs(List<Long> msgsIds) {
		String json = getJsonMessages("msg2C", msgsIds, "Ok");
		LivecomChat.getInstance().write(json);
	}

	static void sendMsg2A(Mensagem m) {
		String json = getJsonMessage("msg2A", m, "Ok");
		LivecomChat.getInstance().write(json);
	}

	/**
	 * Tells the server the conversation was read. gId is added only for group conversations.
	 */
	public static void sendC2A(Conversa c) {
		User user = LivecomApplication.getInstance().getUser_2();
		if (user == null) {
			return;
		}
		ChatResponseVO chat = new ChatResponseVO();
		chat.code = "c2A";
		chat.cId = c.id;
		chat.from = user.id;
		chat.status = "OK";

		if (c.isGrupo()) {
			chat.gId = c.grupoId;
		}

		send(chat);
	}

	/**
	 * List form of the acknowledgement. Only code, ids and status are set, with no sender or
	 * conversation.
	 */
	private static String getJsonMessages(String code, List<Long> msgsIds, String status) {
		User user = LivecomApplication.getInstance().getUser_2();
		Long id = user.id;

		ChatResponseVO chat = new ChatResponseVO();
		chat.code = code;
		chat.msgIds = msgsIds;
		chat.status = status;

		String json = JSONUtils.toJSON(chat);
		return json;
	}

	/**
	 * Builds an acknowledgement for a received message. Here from is the original sender and to is
	 * the current user, the reverse of the outgoing requests. gId is set only for a positive group
	 * id, so a message with group 0 leaves it unset.
	 */
	private static String getJsonMessage(String code, Mensagem m, String status) {
		User user = LivecomApplication.getInstance().getUser_2();
		Long iduser = user.id;
		Long conversaId = m.conversaId;
		Long grupoId = m.grupoId;
		Long msgId = m.id;
		Long from = m.fromId;

		ChatResponseVO chat = new ChatResponseVO();
		chat.code = code;
		chat.msgId = msgId;
		chat.cId = conversaId;

		if (grupoId > 0) {
			chat.gId = grupoId;
		}

		chat.from = from;
		chat.to = iduser;
		chat.status = status;

		String json = JSONUtils.toJSON(chat);
		return json;
	}

	/**
	 * Prepares a forward but does not send it: it returns the JSON, or "" for a null or empty
	 * list. Each message becomes a new MessageToSend whose identifier is copied to its attachments
	 * and back onto the source Mensagem. The copy is pointed at the target conversation, stamped
	 * and saved. The request pairs each new identifier with the original message id.
	 */
	static String sendMessageForwardMsg(List<Mensagem> mensagens, Conversa toC) throws IOException {
		if (ListUtils.isEmpty(mensagens)) {
			return "";
		}

		List<MessageToSend> msgs = new ArrayList<>();
		List<MensagemIdentifiersWS> msgIds = new ArrayList<>();

		for (Mensagem m : mensagens) {

			MessageToSend msgToSend = m.toMessageToSend();
			msgs.add(msgToSend);

			long identifier = msgToSend.identifier;

			if (msgToSend.hasArquivo()) {
				for (Arquivo a : msgToSend.arquivos) {
					// Attachments are re-keyed to the new identifier before they are saved.
					a.idMensagem = identifier;
					a.save();
				}
			}

			// Flags
			msgToSend.wasWrite = 1;
			// The time is in seconds, unlike getIdentifier's milliseconds, e.g. 1234567890123 ms
			// becomes 1234567890.
			msgToSend.dateSend = System.currentTimeMillis() / 1000;
			msgToSend.conversa = toC.id;
			msgToSend.save();

			MensagemIdentifiersWS msgId = new MensagemIdentifiersWS();
			msgId.identifier = identifier;
			msgId.msgId = m.id;

			m.identifier = identifier;

			msgIds.add(msgId);
		}

		ChatResponseVO chat = new ChatResponseVO();
		chat.code = "forward";
		chat.msgs = msgIds;

		long fromId = User.getUserId();
		long toId = toC.id;

		chat.from = fromId;
		chat.cId = toId;

		return JSONUtils.toJSON(chat);
	}

	/**
	 * Sends an outgoing message. When it has attachments, a msgFile request carrying the text but
	 * no file data is written first, and its result is ignored. The msg request then carries each
	 * file as base64 with its type and name. Returns false for null, otherwise the result of the
	 * final write. Only on success is the message given the blue clock, and only if LivecomChat
	 * holds its conversation.
	 */
	static boolean sendMsg(MessageToSend msg) throws IOException {
		if (msg == null) {
			return false;
		}
		
		boolean hasArquivos = msg.hasArquivos();
		if(hasArquivos){
			sendMessageFile(msg);
		}

		ChatResponseVO chat = new ChatResponseVO();
		chat.code = "msg";
		long identifier = msg.identifier;
		long conversaId = msg.conversa;
		chat.identifier = identifier;
		chat.cId = conversaId;

		if (msg.grupo > 0) {
			chat.gId = msg.grupo;
		}

		chat.from = User.getUserId();

		if (StringUtils.isNotEmpty(msg.texto)) {
			chat.msg = msg.texto;
		}
		
		List<ChatResponseArquivoVO> arquivoVOs = new ArrayList<>();
		
		if (msg.hasLocation()) {
			ChatResponseLocationVO cl = new ChatResponseLocationVO(msg.latitude, msg.longitude);
			chat.loc = cl;
		}

		if (hasArquivos) {
			for (Arquivo a : msg.arquivos) {
				String base64 = a.toBase64();
				ChatResponseArquivoVO ca = new ChatResponseArquivoVO(a.tipo, a.nome, base64);
				arquivoVOs.add(ca);

			}
		}
		
		if (msg.hasCardLink()) {
			chat.card = msg.card;
		}

		// files is set only when at least one attachment was encoded.
		if (arquivoVOs.size() > 0) {
			chat.files = arquivoVOs;
		}

		boolean ok =  LivecomChat.getInstance().write(JSONUtils.toJSON(chat));
		
		if(ok){
			Conversa conversa = LivecomChat.getInstance().getConversaById(conversaId);
			if (conversa != null) {
				ChatUtils.setChatStatusRelogioAzul(conversa, identifier);
			}
		}
		
		return ok;
	}
	
	/**
	 * Returns false without writing when there is no message or no attachment. Otherwise it
	 * returns true whatever the write did.
	 */
	private static boolean sendMessageFile(MessageToSend msg) throws IOException {
		if (msg == null) {
			return false;
		}
		boolean hasArquivos = msg.hasArquivos();
		if(!hasArquivos){
			return false;
		}
		
		ChatResponseVO chat = new ChatResponseVO();
		chat.code = "msgFile";
		chat.identifier = msg.identifier;
		chat.cId = msg.conversa;

		if (msg.grupo > 0) {
			chat.gId = msg.grupo;
		}

		chat.from = User.getUserId();

		if (StringUtils.isNotEmpty(msg.texto)) {
			chat.msg = msg.texto;
		}

		send(chat);
		
		return true;
	}

	/**
	 * The sender's name goes along with the flag; setTypingStatus builds group text from such a
	 * name.
	 */
	public static void typingStatus(Conversa conversa, boolean status) {
		User user = LivecomApplication.getInstance().getUser_2();

		if (user == null || conversa == null) {
			return;
		}

		ChatResponseVO chat = new ChatResponseVO();
		chat.code = "typing";
		chat.cId = conversa.id;
		chat.from = user.id;
		chat.fromName = user.nome;
		chat.typing = status;

		send(chat);
	}

	public static void send(JSONObject json) {
		LivecomChat.getInstance().write(json.toString());
	}

	public static void send(String json) {
		LivecomChat.getInstance().write(json);
	}

	/**
	 * Both log helpers print only while LivecomChat.LOG_ON is true.
	 */
	private static void log(String msg) {
		if (LivecomChat.LOG_ON) {
			Log.d(TAG, msg);
		}
	}

	private static void log(String msg, Exception e) {
		if (LivecomChat.LOG_ON) {
			Log.e(TAG, msg, e);
		}
	}

	/**
	 * Takes milliseconds, with 0 meaning now. Today gives "Hoje - HH:mm", yesterday gives "Ontem -
	 * HH:mm", and older dates give "dd/MMM - HH:mm".
	 */
	public static String getDataChat(long date) {
		long l = date == 0 ? new Date().getTime() : date;
		Date dt = new Date(l);
		String hora = DateUtils.toString(dt, "HH:mm");

		long timestamp = dt.getTime();
		if (DateUtils.isToday(timestamp)) {
			return "Hoje - " + hora;
		} else if (DateUtils.isYesterday(timestamp)) {
			return "Ontem - " + hora;
		} else {
			String dataStr = DateUtils.toString(dt, "dd/MMM");
			return dataStr + " - " + hora;
		}
	}

	/**
	 * Any presence change also clears lastChatEvent, so a typing text is dropped with it.
	 */
	public static void setUserStatus(Conversa c, boolean online, boolean away, long dateOnline) {
		if (c != null) {
			c.online = online;
			c.away = away;
			c.lastChatEvent = null;
			c.dateOnline = dateOnline;
		}
	}


	/**
	 * In a group the text is the first word of the sender's name plus the esta_digitando string,
	 * e.g. "First Last" contributes "First". In other conversations the digitando string is used
	 * alone.
	 */
	public static void setTypingStatus(Conversa c, String fromName) {
		if (c != null) {

			Context context = AndroidUtils.getContext();

			if (c.isGrupo()) {
				String[] split = StringUtils.split(fromName, " ");
				String primeiroNome = split[0];
				c.lastChatEvent = primeiroNome + context.getString(R.string.esta_digitando);
			} else {
				c.lastChatEvent = context.getString(R.string.digitando);
			}

		}
	}

	/**
	 * When both lists are empty or missing nothing changes, not even a reset. Otherwise every
	 * status is reset, then each conversation is marked online or away when its friend id is in
	 * the matching list. For example, ids [5] and idsAway [7] make friend 5 online, friend 7 away,
	 * and all others neither.
	 */
	public static void setOnlineAwayStatusOn(ChatVO chatVO) {
		List<Long> userIdsOnline = chatVO.ids;
		List<Long> userIdsAway = chatVO.idsAway;

		// Nenhum online
		if (ListUtils.isEmpty(userIdsOnline) && ListUtils.isEmpty(userIdsAway)) {
			return;
		}

		List<Conversa> conversas = LivecomChat.getInstance().getConversas();

		if (ListUtils.isNotEmpty(conversas)) {

			LivecomChat.getInstance().resetOnlineStatus();

			for (Conversa c : conversas) {
				Long idAmigo = c.getIdAmigo();
				
				c.online = userIdsOnline != null && userIdsOnline.contains(idAmigo);
				c.away = userIdsAway != null && userIdsAway.contains(idAmigo);
			}
		}
	}

	/**
	 * Ids usados para identificar a msg sincronizando (msg, status, rascunho,
	 * arquivos)
	 */
	public static Long getIdentifier() {
		// Concatenates the user id and the current millisecond time as decimal text and parses the
		// result. For example, user 42 at 1234567890123 ms gives 421234567890123, and 0 is the
		// fallback passed for text that doesn't parse. Two calls by the same user in the same
		// millisecond give the same value.
		return NumberUtils.toLong(User.getUserId() + "" + new Date().getTime(), 0l);
	}

	/**
	 * Marca todas as conversas como lidas, cancela as notificações delas e
	 * avisa o servidor.
	 */
	public static List<Conversa> markAllConversasAsRead() {
		// The database is updated first, and the conversation list is reloaded after it.
		ChatDatabaseService.updateC2A(null);

		LivecomChat.getInstance().loadConversas();

		List<Conversa> conversas = LivecomChat.getInstance().getConversas();
		if (ListUtils.isNotEmpty(conversas)) {
			Context c = AndroidUtils.getContext();
			for (Conversa conversa : conversas) {
				// Notification ids are the conversation ids narrowed to int.
				NotificationUtil.cancell(c, conversa.id.intValue());
			}
		}

		ChatResponseVO chat = new ChatResponseVO();
		chat.code = "allc2A";
		chat.from = User.getUserId();

		send(chat);

		return conversas;
	}

	/**
	 * Relays a meeting key to one user as a broadcast request with action webex, with the key
	 * carried in msg. Skipped when no user is logged in.
	 */
	public static void sendWebexMeetingId(Long userTo, String webexmeetingkey) {

		User user = LivecomApplication.getInstance().getUser_2();
		if (user == null) {
			return;
		}

		ChatResponseVO chat = new ChatResponseVO();
		chat.code = "broadcast";
		chat.from = user.id;
		chat.to = userTo;
		chat.action = "webex";
		chat.msg = webexmeetingkey;

		send(chat);
	}

	/**
	 * Acknowledges a system message by echoing its id and action back as msg2CSystem.
	 */
	public static void sendSystemMsgReceived(ChatVO chat) {
		User user = LivecomApplication.getInstance().getUser_2();
		if (user != null) {
			ChatResponseVO c = new ChatResponseVO();
			c.code = "msg2CSystem";
			c.id = chat.id;
			c.from = user.id;
			c.action = chat.action;
			send(c);
		}
	}

	/**
	 * The sender id is passed in here rather than read from the current user.
	 */
	public static void sendGetConfig(long conversaId, Long from) {
		ChatResponseVO c = new ChatResponseVO();
		c.code = "getConfig";
		c.cId = conversaId;
		c.from = from;
		send(c);
	}

	/**
	 * Sends the conversation's notification, sound and vibration flags. No sender id is set.
	 */
	public static void setConfig(Long id, boolean notification, boolean sound, boolean vib) {
		ChatResponseVO c = new ChatResponseVO();
		c.code = "config";
		c.cId = id;
		c.vib = vib;
		c.sound = sound;
		c.notification = notification;
		send(c);
	}

}
