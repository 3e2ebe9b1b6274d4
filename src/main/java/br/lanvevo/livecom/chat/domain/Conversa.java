/*
 * Holds one chat conversation, either with a single friend or with a group, together with an
 * in-memory list of its messages. It is filled from a web-service JSON object by parseJson, from a
 * message by copyFrom, or field by field; setValues then copies group photo URLs and prepares each
 * message. The "friend" accessors compare the logged-in user's id with fromId: when they match,
 * the to* fields describe the friend, otherwise the from* fields do. The lookup, unread and
 * marking methods synchronize on the message list itself. mark_C2A_C2C sets message check flags,
 * can persist them through ChatDatabaseService, and resets the badge counter.
 */
package br.lanvevo.livecom.chat.domain;

import android.content.Context;

import br.lanvevo.db.Entity;
import br.lanvevo.db.Ignore;
import br.lanvevo.exception.DomainException;
import br.lanvevo.livecom.LivecomApplication;
import br.lanvevo.livecom.chat.ChatUtils;
import br.lanvevo.livecom.domain.User;
import br.lanvevo.livecom.domain.service.LivecomService;
import br.lanvevo.utils.AndroidUtils;
import br.lanvevo.utils.JSONUtils;
import br.lanvevo.utils.ListUtils;
import br.lanvevo.utils.NotificationUtil;
import br.lanvevo.utils.StringUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Conversa extends Entity implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String KEY = Conversa.class.getSimpleName();

	public Long id;

	/**
	 * Only read here by toStringDesc.
	 */
	public int idx;

	public Long fromId;

	public Long toId;

	public boolean initialized;

	@SerializedName(value = "from")
	public String fromLogin;

	public String fromNome;

	public String fromUrlFoto;

	public String fromUrlFotoThumb;

	@SerializedName(value = "to")
	public String toLogin;

	public boolean isAdmin;

	public String toNome;

	public String toUrlFoto;

	public String toUrlFotoThumb;

	public long data;

	public Long lastMsgId;

	/**
	 * When grupoId is positive, setValues copies this object's url and urlThumb into grupoFotoUrl
	 * and grupoFotoUrlThumb.
	 */
	@Ignore
	public FotoGrupo fotoGrupo;

	@Ignore
	public boolean online;

	public long dateOnline;

	@Ignore
	public boolean away;

	@Ignore
	public List<Mensagem> mensagens = new ArrayList<>();

	@SerializedName(value = "nomeGrupo")
	public String grupoNome;

	public String grupoFotoUrl;
	
	public String grupoFotoUrlThumb;

	/**
	 * A positive value marks a group conversation. parseJson stores -1 when the key is absent, and
	 * isGrupo treats both 0 and -1 as one-to-one.
	 */
	public long grupoId;
	
	public int grupoQtdeUsers;
	
	@Ignore	
	public String lastChatEvent;
	
	@Override
	public Long getId() {
		return id;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * When json is null, the whole response jObj goes to LivecomService.onWebServiceError and no
	 * field changes. Absent keys come back from the opt calls as 0, false or "", so fromId and
	 * toId become 0 rather than null. Parsed messages are appended to the existing list, so a
	 * second call adds them again.
	 */
	public void parseJson(Context context, JSONObject jObj, JSONObject json) throws JSONException, DomainException {
		if(json != null) {
			this.id = json.optLong("id");
			this.fromId = json.optLong("fromId");
			this.fromLogin = json.optString("from");
			this.fromNome = json.optString("fromNome");
			this.fromUrlFoto = json.optString("fromUrlFoto");
			this.fromUrlFotoThumb = json.optString("fromUrlFotoThumb");

			this.toId = json.optLong("toId");
			this.isAdmin = json.optBoolean("isAdmin");
			this.toLogin = json.optString("to");
			this.toNome = json.optString("toNome");
			this.toUrlFoto = json.optString("toUrlFoto");
			this.toUrlFotoThumb = json.optString("toUrlFotoThumb");

			this.data = json.optLong("data");

            // The -1 default lets the group block below run only when the key exists, even if its
            // value is 0.
            this.grupoId = json.optLong("grupoId",-1);

			if (grupoId != -1) {
				this.grupoNome = json.optString("nomeGrupo");
				JSONObject fotoGrupo = json.optJSONObject("fotoGrupo");
				if(fotoGrupo != null){
					this.grupoFotoUrlThumb = fotoGrupo.optString("urlThumb");
					this.grupoFotoUrl = fotoGrupo.optString("url");
				}
				this.grupoQtdeUsers = json.optInt("grupoQtdeUsers");
			}

			JSONArray arrayMensagens = json.optJSONArray("mensagens");
			if(arrayMensagens != null){
				for (int i=0; i < arrayMensagens.length(); i++) {
					// getJSONObject throws JSONException when an element is not an object, which
					// stops the loop with the earlier messages already added.
					JSONObject jsonMensagem = arrayMensagens.getJSONObject(i);

					Mensagem mensagem = new Mensagem();
					mensagem.parseJson(jsonMensagem);

					mensagens.add(mensagem);
				}
			}
		} else {
			LivecomService.onWebServiceError(context, jObj);
		}
	}

	/**
	 * Copies only the header fields; mensagens, badges, isAdmin and online keep their current
	 * values.
	 */
	public void copyFrom(Mensagem mensagem){
		this.id = mensagem.conversaId;
		this.data = mensagem.data;
		this.fromId = mensagem.fromId;
		this.fromLogin = mensagem.fromLogin;
		this.fromNome = mensagem.fromNome;
		this.fromUrlFoto = mensagem.fromUrlFoto;
		this.fromUrlFotoThumb = mensagem.fromUrlFotoThumb;

		this.toId = mensagem.toId;
		this.toLogin = mensagem.toLogin;
		this.toNome = mensagem.toNome;
		this.toUrlFoto = mensagem.toUrlFoto;
		this.toUrlFotoThumb = mensagem.toUrlFotoThumb;

		this.grupoId = mensagem.grupoId;
		this.grupoNome = mensagem.nomeGrupo;
		this.grupoFotoUrl = mensagem.fotoGrupoUrl;
		this.grupoFotoUrlThumb = mensagem.fotoGrupoUrlThumb;
		this.grupoQtdeUsers = mensagem.grupoQtdeUsers;
	}

	@Override
	public String toString() {
		return JSONUtils.toJSON(this);
	}

	/**
	 * Foto do friend (o que não é o usuário logado)
	 */
	public String getUrlFotoAmigo(){
		// For example, with logged-in id 7 and fromId 7 this returns the to photo; with fromId 9
		// it returns the from photo.
		User userLogado = LivecomApplication.getInstance().getUser_2();
		if(this.fromId == null || userLogado == null){
			return null;
		}

		String url = userLogado.id.longValue() == this.fromId.longValue() ? this.getToUrlFoto() : this.getFromUrlFoto();
		return url;
	}

	/**
	 * Foto do friend (o que não é o usuário logado)
	 */
	public String getUrlFotoThumbAmigo(){
		User userLogado = LivecomApplication.getInstance().getUser_2();
		if(this.fromId == null || userLogado == null){
			return null;
		}

		String url = userLogado.id.longValue() == this.fromId.longValue() ? this.getToUrlFotoThumb() : this.getFromUrlFotoThumb();
		return url;
	}

	/**
	 * Login do Friend (o que não é o usuário logado)
	 */
	public String getLoginAmigo(){
		User userLogado = LivecomApplication.getInstance().getUser_2();
		
		if (userLogado == null || userLogado.id == null) {
			return null;
		}
		
		// Returns null whenever either login is missing, even the one that would not be chosen.
		if (this.fromId == null || this.toLogin == null || this.fromLogin == null) {
			return null;
		}

		String login = userLogado.id.longValue() == this.fromId.longValue() ? this.toLogin : this.fromLogin;
		return login;
	}

	/**
	 * Nome Friend (o que não é o usuário logado)
	 */
	public String getNomeAmigo() {
		User userLogado = LivecomApplication.getInstance().getUser_2();
		if (this.fromId == null || userLogado == null) {
			// Returns "" rather than null here, so getTitulo gets an empty title instead of null
			// in this case.
			return "";
		}

		String nome = userLogado.id.longValue() == this.fromId.longValue() ? this.toNome : this.fromNome;
		return nome;
	}

	/**
	 * ID Friend (o que não é o usuário logado)
	 */
	public Long getIdAmigo(){
		// A group has no single friend, so 0 is returned instead of an id.
		if(isGrupo()){
			return 0L;
		}
		User userLogado = LivecomApplication.getInstance().getUser_2();
		if(this.fromId == null || userLogado == null){
			return 0L;
		}

		Long toId =  userLogado.id.longValue() == this.fromId.longValue() ? this.toId : this.fromId;
		return toId;
	}

	public Mensagem getMsgByIdenfier(Long identifier){
		if(identifier != null && ListUtils.isNotEmpty(this.mensagens)){
			// Se está lento, pode melhorar usando query direto (fazer ordenar por identifier)
			synchronized (mensagens){
				for(Mensagem m : mensagens) {
					Long i = m.identifier;
					// Compares unboxed values, because comparing two Long objects with == would
					// test identity.
					if(i != null && i.longValue() == identifier) {
						return m;
					}
				}
			}
		}
		return null;
	}

	public Mensagem getMsgById(Long msgId){
		if(msgId != null && ListUtils.isNotEmpty(this.mensagens)){
			synchronized (mensagens){
				for(Mensagem m : mensagens) {
					if(m.id != null && m.id.longValue() == msgId.longValue()) {
						return m;
					}
				}
			}
		}
		return null;
	}

	public boolean isGrupo() {
		return this.grupoId > 0;
	}

	public String getToUrlFoto() {
		// Each photo getter falls back to the other size when its own URL is empty, so callers get
		// a thumbnail rather than nothing.
		return StringUtils.isNotEmpty(toUrlFoto) ? toUrlFoto : toUrlFotoThumb;
	}

	public String getToUrlFotoThumb() {
		return StringUtils.isNotEmpty(toUrlFotoThumb) ? toUrlFotoThumb : toUrlFoto;
	}

	public String getFromUrlFoto() {
		return StringUtils.isNotEmpty(fromUrlFoto) ? fromUrlFoto : fromUrlFotoThumb;
	}

	public String getFromUrlFotoThumb() {
		return StringUtils.isNotEmpty(fromUrlFotoThumb) ? fromUrlFotoThumb : fromUrlFoto;
	}

	public Mensagem getLastMessage() {
		// Returns the last element of the list, which is the message appended most recently by
		// addMsg or novaMensagem.
		return ListUtils.last(mensagens);
	}

	public void addMsg(Mensagem msg) {
		// contains uses Mensagem.equals, so a message equal to one already in the list is not
		// added twice.
		if(this.mensagens != null && !this.mensagens.contains(msg)) {
			this.mensagens.add(msg);
		}
	}

	/**
	 * Ignores the isAdmin field parsed from JSON and only checks whether the user is on the from
	 * side.
	 */
	public boolean isAdmin(User userLogado) {
		return isFrom(userLogado);
	}

	public boolean isFrom(User userLogado) {
		if (userLogado == null) {
			return false;
		}
		boolean isFrom = userLogado.id.longValue() == this.fromId.longValue();
		return isFrom;
	}

	public boolean isTo(User userLogado) {
		if (userLogado == null) {
			return false;
		}
		boolean isTo = userLogado.id.longValue() == this.toId.longValue();
		return isTo;
	}

	/**
	 * Kept in memory. The one-argument setBadges also writes it to the database, but
	 * incrementBadges does not.
	 */
	private long badges;

	public long getBadges() {
		return badges;
	}

	public void setBadges(long qtde) {
		setBadges(qtde, true);
	}

	public void setBadges(long qtde, boolean updateDb) {
		// The database is written only when the count actually changes, so setting the same value
		// again causes no write.
		boolean different = qtde!=badges;
		badges = qtde;
		if(different && updateDb){
			ChatDatabaseService.updateBadge(getId(), qtde);
		}
	}

	public void incrementBadges(){
		badges++;
	}

	public boolean hasMensagens() {
		return this.mensagens != null && this.mensagens.size() > 0;
	}

	/**
	 * Walks backwards from the newest message and stops at the first one with the blue check, so
	 * the result is newest first. For flags [true, false, false] it returns the third message,
	 * then the second.
	 */
	public List<Mensagem> getMensagensNaoLidas() {
		List<Mensagem> list = new ArrayList<>();
		if (ListUtils.isNotEmpty(this.mensagens)) {
			synchronized (mensagens) {
				for(int i=mensagens.size()-1;i>=0;i--){
					Mensagem m = mensagens.get(i);
					boolean lida = m.status_check_2_azul;
					if (lida) {
						break;
					}
					list.add(m);
				}
			}
		}
		return list;
	}

    /**
     * // C2A - O remetente saberá que mensagem foi enviada (vendo que msg não tem progressbar) // C2C - O remetente saberá que mensagem
     * foi entregue (vendo que msg tem check cinza)
     *
     * @param userId1 id do usuario (C2Asend sera marcada para ele)
     * @param markOnDB true para atualizar DB. Pode ser false caso que não tenha que atualizar o DB (no caso de mandar pro WS)
     * @param fazerAcaoC2A true para marcar o C2A
     * @param fazerAcaoC2C true para marcar o C2C
     */
    void mark_C2A_C2C(Long userId1, boolean markOnDB, boolean fazerAcaoC2A, boolean fazerAcaoC2C) throws JSONException {
        User user = LivecomApplication.getInstance().getUser_2();
        if (user == null || userId1 == null) {
            return;
        }

        if (ListUtils.isNotEmpty(this.mensagens)) {

            // If userId1 is the logged-in user, the messages they received are marked. Otherwise
            // they were marked by the other side, so the messages the logged-in user sent are
            // marked.
            boolean isUserLogado = user.id.equals(userId1);

            synchronized (mensagens) {
                for(Mensagem msg: this.mensagens) {
                    // Se msg não teve C2A/C2C ainda ... muda o status

                    boolean flagSeNaoLidaC2A = false;
                    // When both actions are requested, only the blue flag decides whether a
                    // message is still pending.
                    if(fazerAcaoC2A) {
                        flagSeNaoLidaC2A = !msg.status_check_2_azul;
                    } else if(fazerAcaoC2C) {
                        flagSeNaoLidaC2A = !msg.status_check_2_cinza;
                    }

                    if (flagSeNaoLidaC2A) {

                        // Regro da marcacao da msg C2C/C2A
                        boolean deveMarcarComoC2A;
                        if (isUserLogado) {
                            deveMarcarComoC2A = msg.isRecebidaPorMim();  // Se o user logado for o 'to', marca como C2A/C2C por que foi ele que recebeu
                        } else {
                            deveMarcarComoC2A = msg.isEnviadaPorMim();
                        }

                        if (deveMarcarComoC2A) {
                            // Clearing progress makes the message stop showing as in transit once
                            // it is acknowledged.
                            msg.progress = 0;

                            // Atualiza C2A/C2C
                            if (fazerAcaoC2A) {
                                msg.status_check_2_azul = true;
                            }
                            if (fazerAcaoC2C) {
                                msg.status_check_2_cinza = true;
                            }
                            if (markOnDB) {
                                ChatDatabaseService.save(msg);
                            }
                        }
                    }
                }
            }

            // setBadges(0) writes the badge to the database if it changes, even when markOnDB is
            // false. An empty list returns before this point and leaves the badge unchanged.
            if (isUserLogado) {
                setBadges(0);
            }
            
            // Runs after the per-message saves and updates the conversation-level C2A or C2C state
            // by id.
            if (markOnDB) {
                if (fazerAcaoC2A) {
                    ChatDatabaseService.updateC2A(this.id);
                }
                if (fazerAcaoC2C) {
                    ChatDatabaseService.updateC2C(this.id);
                }
            }
        }
    }

    public void markAsRead(Long userId1, boolean markOnDB) throws JSONException {
        mark_C2A_C2C(userId1, markOnDB, true, false);
    }

    public void markAsReceived(Long userId1, boolean markOnDB) throws JSONException {
        mark_C2A_C2C(userId1, markOnDB, false, true);
    }

    /**
     * checkBeforeSend is passed on as markOnDB. The C2A is sent after local marking, whatever
     * markOnDB is.
     */
    public void sendMarkAsRead(Long userId1, boolean checkBeforeSend) throws JSONException {
        markAsRead(userId1, checkBeforeSend);

        ChatUtils.sendC2A(this);

        // Uses the conversation id, narrowed to int, as the notification id.
        NotificationUtil.cancell(AndroidUtils.getContext(),this.id.intValue());
    }

	@Override
	public boolean delete() {
		return super.delete();
	}

	public String getTitulo() {
		if(this.isGrupo()){
			return this.grupoNome;
		} else {
			return getNomeAmigo();
		}
	}

	public String getUrlFoto() {
		if(this.isGrupo()){
			// Groups prefer the thumbnail and fall back to the full URL.
			return StringUtils.isNotEmpty(this.grupoFotoUrlThumb) ? this.grupoFotoUrlThumb : this.grupoFotoUrl;
		} else {
			return getUrlFotoAmigo();
		}
	}

	/**
	 * Cria uma mensagem com dados iniciais (não é salvo no server)
	 */
	public Mensagem novaMensagem() {
		User user = LivecomApplication.getInstance().getUser_2();
		Long userId = user.id;
		Mensagem msg = new Mensagem();
		msg.conversaId = this.id;
		msg.grupoId = this.grupoId;
		msg.fromId = userId;
		msg.fromLogin = user.login;
		msg.fromNome = user.nome;
		msg.fromUrlFoto = user.urlFotoUsuario;
		msg.fromUrlFotoThumb = user.urlFotoUsuarioThumb;

		msg.toId = this.getIdAmigo();
		msg.toLogin = this.getLoginAmigo();
		msg.toNome = this.getNomeAmigo();
		msg.toUrlFoto = this.getUrlFotoAmigo();
		msg.toUrlFotoThumb = this.getUrlFotoThumbAmigo();

		// The timestamp is epoch milliseconds taken from the device clock.
		msg.data = (new Date()).getTime();

		mensagens.add(msg);

		return msg;
	}

	/**
	 * Substitui as mensagens em memória pela última mensagem
	 */
	public void replaceLastMsg(Mensagem lastMsg) {
		if(ListUtils.isNotEmpty(mensagens)){
			mensagens.clear();
			mensagens.add(lastMsg);
		}
	}

	public void setValues() {
		if(this.grupoId > 0 && this.fotoGrupo != null){
			this.grupoFotoUrlThumb = fotoGrupo.urlThumb;
			this.grupoFotoUrl = fotoGrupo.url;
		}

		if(ListUtils.isNotEmpty(mensagens)){
			// Each message is prepared by its own setValues after the group photo is copied.
			for(int i=0;i<mensagens.size();i++){
				Mensagem msg = mensagens.get(i);
				msg.setValues();
			}
		}
	}

    /**
     * Builds a one-line debug string with idx, id and the friend login, and adds the last
     * message's id and text when there is one.
     */
    public String toStringDesc() {
    	
        Mensagem msgFinal = getLastMessage();
        String msgStr = "";
        if (msgFinal != null) {
        	msgStr += "conversa idx[" + this.idx + "],id[" + this.id + "]: " + this.getLoginAmigo() + ", lastMsg id: " + msgFinal.id + "  -> " + msgFinal.msg;
        } else {
            msgStr += "conversa idx[" + this.idx + "],id[" + this.id + "]: " + this.getLoginAmigo();
        }
        return msgStr;
    }
}
