/*
 * Holds one decoded chat event from the server. The Gson @SerializedName annotations give the JSON
 * key where it differs from the field, such as gId, cId, date or i. fromJson keeps the raw text,
 * which toString returns, and getMensagem turns a message event into a Mensagem with its delivery
 * checks filled in. Several int fields are flags where 1 means true, read through the is helpers.
 */
package br.lanvevo.livecom.chat;

import br.lanvevo.db.Ignore;
import br.lanvevo.livecom.chat.domain.Card;
import br.lanvevo.livecom.chat.domain.ChatButtons;
import br.lanvevo.livecom.chat.domain.Location;
import br.lanvevo.livecom.chat.domain.Mensagem;
import br.lanvevo.livecom.domain.Arquivo;
import br.lanvevo.livecom.domain.bd.MensagemControleVersao;
import br.lanvevo.utils.JSONUtils;
import br.lanvevo.utils.ListUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatVO implements Serializable {

	public static final String KEY = "chat";

	public String code;

	public long from;
	@SerializedName("gId")
	public long grupoId;
	@SerializedName("cId")
	public long conversaId;

	public List<Long> cIds;

	public long to;

	/**
	 * Online and away user id lists, applied to conversations by ChatUtils.setOnlineAwayStatusOn.
	 */
	public List<Long> ids;

	public List<Long> idsAway;

	public String fromName;

	public String fromLogin;

	@SerializedName("date")
	public long data;

	public String msg;

	public long msgId;

	public List<String> msgs;

	@SerializedName("controleVersao")
	public MensagemControleVersao mensagemControleVersao;

	public List<Arquivo> files;

	public String status;

	@SerializedName("loc")
	public Location location;

	/**
	 * Client identifier of a message sent from this device, used to match it before it has a
	 * server id.
	 */
	public long identifier;

	public List<Long> identifiers;

	@SerializedName("dateOnlineChat")
	public long dateOnline;

	/**
	 * idx: Index de msg, nao de conversa.
	 */
	@SerializedName("i")
	public int idx;

	public Long id;
	
	//Cards do tipo link
	public Card card;

	//Cards do tipo link.
	public List<Card> cards;
	
	/**
	 * Starts as an empty list, so a JSON without buttons still gives getMensagem a list to copy.
	 */
	@SerializedName("buttons")
	@Ignore
	public List<ChatButtons> botoes = new ArrayList<>();

	public String action;

	@SerializedName("pId")
	public long postId;
	/**
	 * Raw source text, set only by fromJson.
	 */
	public String json;

	public boolean online;

	public boolean away;

	public int percent;

	@SerializedName("count")
	public int qtdeMsgs;

	public int badge;
	public List<ChatBadgeVO> badges;
	
	/**
	 * Mensagem gerada pelo administrador
	 */
	public int msgAdmin;


	@SerializedName("web")
	public int webInt;

	public int g2C;

	public int g2A;

	public boolean notification;

	public boolean sound;

	public boolean vib;

	public boolean hasMsgs() {
		return ListUtils.isNotEmpty(msgs);
	}

	/**
	 * Parses with JSONUtils and keeps the source text on the object.
	 */
	public static ChatVO fromJson(String json) {
		ChatVO chat = JSONUtils.fromJSON(json, ChatVO.class);
		chat.json = json;
		return chat;
	}

	/**
	 * Only the value 1 counts as true, so a missing key's 0 reads as false; the same holds for the
	 * three helpers below.
	 */
	public boolean isWeb() {
		return webInt == 1;
	}

	public boolean isg2C() {
		return g2C == 1;
	}

	public boolean isg2A() {
		return g2A == 1;
	}

	public boolean isMsgAdmin() {
		return msgAdmin == 1;
	}

	public Mensagem getMensagem() {
		Mensagem m = new Mensagem();
		m.id = msgId;
		m.msg = msg;
		m.grupoId = grupoId;
		m.conversaId = conversaId;
		m.isMsgAdmin = isMsgAdmin();
		m.fromId = this.from;
		m.fromLogin = this.fromLogin;
		m.fromNome = this.fromName;
		m.data = this.data;
		m.arquivos = files;

		// A single card takes priority; cards is copied only when card is null and the list is not
		// empty.
		if (card != null) {
			m.card = card;
		} else if(ListUtils.isNotEmpty(cards)){
			m.cards = cards;
		}

		// These three lines alone would set just one flag; the chain below makes them cumulative.
		// "2A" sets all three, "2C" sets both grey checks, "1C" sets only the first, and any other
		// status leaves all three false.
		m.status_check_1_cinza = "1C".equals(status);
		m.status_check_2_cinza = "2C".equals(status);
		m.status_check_2_azul = "2A".equals(status);

		if ("2A".equals(status)) {
			m.status_check_2_azul = true;
			m.status_check_2_cinza = true;
			m.status_check_1_cinza = true;
		} else if ("2C".equals(status)) {
			m.status_check_2_cinza = true;
			m.status_check_1_cinza = true;
		} else if ("1C".equals(status)) {
			m.status_check_1_cinza = true;
		}

		if (location != null) {
			m.latitude = location.latitude;
			m.longitude = location.longitude;
		}
		
		m.botoes = botoes;

		return m;
	}

	/**
	 * Returns null when the event has no loc, otherwise an Android Location with the "gps"
	 * provider.
	 */
	public android.location.Location getLocation() {
		if (location != null) {
			android.location.Location l = new android.location.Location("gps");
			l.setLatitude(location.latitude);
			l.setLongitude(location.longitude);
			return l;
		}
		return null;
	}

	public boolean isCodeReceivedMessage() {
		return "msg".equals(code);
	}

	/**
	 * False for a null id or a zero sender; otherwise the id is unboxed and compared with from.
	 */
	public boolean isFrom(Long id) {
		return id == null || from == 0 ? false : from == id;
	}

	/**
	 * True only when a conversation is open and its id equals this event's cId.
	 */
	public boolean isFromConversaOpen() {
		Long cOpen = LivecomChat.getInstance().getConversaId();
		return cOpen != null && cOpen == conversaId;
	}

	@Override
	public String toString() {
		return json;
	}

	/**
	 * Parses each element of the array under tag into a ChatVO. A missing tag or a malformed outer
	 * JSON, whose error is printed, yields an empty list.
	 */
	public static List<ChatVO> fromJson(String json, String tag) {
		List<ChatVO> list = new ArrayList<>();

		try {
			JSONObject jsonObject = new JSONObject(json);

			JSONArray msgs = jsonObject.optJSONArray(tag);

			if (msgs != null) {
				for (int i = 0; i < msgs.length(); i++) {
					JSONObject jsonChat = msgs.optJSONObject(i);
					ChatVO chatVO = ChatVO.fromJson(jsonChat.toString());
					list.add(chatVO);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}

}
