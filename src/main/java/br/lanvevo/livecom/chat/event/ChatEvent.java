/*
 * Groups the chat event payloads as static nested classes, each Serializable. ChatAttachHide has
 * no fields, and the attachment panel posts it on the application bus when its hide area is
 * tapped.
 */
package br.lanvevo.livecom.chat.event;

import android.widget.ImageView;

import br.lanvevo.livecom.chat.domain.Conversa;
import br.lanvevo.livecom.chat.domain.ItemAttach;
import br.lanvevo.livecom.chat.domain.Mensagem;

import java.io.Serializable;

public class ChatEvent {

	public static class ChatPickerCanceled implements Serializable {
	}
	
	public static class ChatSocketEvent implements Serializable {
		
	}
	
	public static class ChatAttachHide implements Serializable {
	}
	
	/**
	 * Wraps the attachment item that the event refers to.
	 */
	public static class ChatAttachAdapterEvent implements Serializable {

		public ItemAttach item;

		public ChatAttachAdapterEvent(ItemAttach item) {
			this.item = item;
		}

	}

	/**
	 * Receivers match code by its string value, so they compare against these constants' values,
	 * not their names.
	 */
	public static class UpdateUIEvent implements Serializable {
		public final static String NEW_CONVERSATION = "newConversation";
		public final static String REMOVE_CONVERSATION = "removeConversation";
		public final static String REMOVE_USER = "removerUser";
		public final static String RELOAD_LIST = "reloadList";
		public String code;
		public Long conversaId;
		public Long msgId;
		public boolean startTask;
		public boolean refresh;
		public Mensagem msg;
		public Conversa conversa;

		@Override
		public String toString() {
			// Only code, msg and conversa are printed; the two ids and the startTask and refresh
			// flags are left out.
			return "UpdateUIEvent{" +
					"code='" + code + '\'' +
					", msg=" + msg +
					", conversa=" + conversa +
					'}';
		}
	}

	public static class ShowUserPerfil implements Serializable {
		public ImageView imgUser;
		public long idUser;
	}
}
