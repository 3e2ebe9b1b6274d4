/*
 * Groups plain event payload classes as static nested types of one holder class, each carrying
 * only the fields a receiver reads. Most nested types implement Serializable; UpdateFotoUsuario
 * and LogoutEvent do not, and neither does the holder. Constructors only assign fields, so any
 * field not passed stays at its Java default of null, 0 or false. No type here publishes or
 * handles events.
 */
package br.lanvevo.livecom.domain.event;

import br.lanvevo.livecom.chat.domain.Conversa;
import br.lanvevo.livecom.domain.Grupo;
import br.lanvevo.livecom.domain.NotificationVO;
import br.lanvevo.livecom.domain.Post;
import br.lanvevo.livecom.domain.User;

import java.io.Serializable;
import java.util.List;

public class BusEvent {
	/**
	 * Envia apenas a URL da foto.
	 *
	 */
	public static class UpdateFotoUsuario {
		public String url;
	}

	public static class SyncChat implements Serializable {
		public enum SyncStatus {
			START, UPDATE, FINISH, FINISH_AND_REFRESH
		}

		/**
		 * idx and max are set only here; the status-only constructor leaves both at 0.
		 */
		public SyncChat(SyncStatus status, int idx, int max) {
			this.status = status;
			this.idx = idx;
			this.max = max;
		}

		public SyncChat(SyncStatus status) {
			this.status = status;
		}

		public SyncStatus status;
		public int idx;
		public int max;
	}

	/**
	 * GoToChat, SendForward, GruposUIEvent and LogoutEvent have no fields, so the event's type is
	 * the whole signal.
	 */
	public static class GoToChat implements Serializable {
	}

	public static class ChatSystemEvent implements Serializable {
		/**
		 * action is final and fixed at construction, while conversa can still be reassigned later.
		 */
		public final String action;
		public Conversa conversa;

		public ChatSystemEvent(String action, Conversa c) {
			this.action = action;
			this.conversa = c;
		}
	}

	public static class UpdateDate implements Serializable {
		public String dataPublicacao;
	}

	public static class SendForward implements Serializable {
	}

	public static class PostEvent implements Serializable {
		public String action;
		public Post post;

		public PostEvent(String action, Post post) {
			this.action = action;
			this.post = post;
		}
	}

	public static class BadgesEvent implements Serializable {
		public Long countMural;
		public Long countChat;

		public BadgesEvent(Long countMural, Long countChat) {
			this.countMural = countMural;
			this.countChat = countChat;
		}

		@Override
		public String toString() {
			// Both counts are boxed Longs and may be null; string concatenation prints them as
			// "null" rather than throwing.
			return "BadgesEvent{" +
					"countMural=" + countMural +
					", countChat=" + countChat +
					'}';
		}
	}

	public static class PickerGrupoEvent implements Serializable {
		public Grupo grupo;
		public List<Grupo> grupos;

		/**
		 * Each constructor sets only one of grupo or grupos and leaves the other null, so a
		 * receiver must check which one is present.
		 */
		public PickerGrupoEvent(Grupo grupo) {
			this.grupo = grupo;
		}

		public PickerGrupoEvent(List<Grupo> grupos) {
			this.grupos = grupos;
		}
	}

	public static class GruposUIEvent implements Serializable {
	}

	public static class PushNotificationEvent implements Serializable {
		public NotificationVO notification;

		public PushNotificationEvent(NotificationVO notification) {
			this.notification = notification;
		}
	}

	public static class UpdateUIEvent implements Serializable {
		/**
		 * The defined codes are 1, 3 and 4; constructors without a code leave code at 0, which
		 * matches none of them.
		 */
		public static final int SET_BADGES_TO_ZERO = 1;
		public static final int UPDATE_COMENT = 3;
		public static final int UPDATE_BADGES = 4;
		public int code;
		public NotificationVO notification;
		public Post post;

		public UpdateUIEvent(int code) {
			this.code = code;
		}
		public UpdateUIEvent(Post post) {
			this.post = post;
		}
		public UpdateUIEvent(NotificationVO notification) {
			this.notification = notification;
		}
		public UpdateUIEvent(Post post, int code) {
			this.post = post;
			this.code = code;
		}
		public UpdateUIEvent(NotificationVO notification, int code) {
			this.notification = notification;
			this.code = code;
		}
	}

	// EVENTS DE ATUALIZAÇÃO DE UI MURAL
	public static class PostListUpdateStatusEvent implements Serializable {
		/**
		 * These strings are the values defined for code; with no constructor, every field is
		 * assigned directly after creation, and the int counters start at 0.
		 */
		public static final String NEW_POST = "newPost";
		public static final String POST_EDITED = "post_edited";
		public static final String POST_ENVIADO = "post_enviado";
		public static final String FOTO_ENVIADA = "foto_enviada";
		public static final String FOTOS_ENVIADAS = "fotos_enviadas";
		public String code;
		public Post post;
		public int fotoTotal;
		public int fotoValue;
		public Long idPostWS;
	}
	
	// AO ESCOLHER USUARIO NA TELA USER MENTION PICKER
		public static class UserPickerSelectedEvent implements Serializable {
			public User user;
			public boolean fromShare;

			/**
			 * This constructor leaves fromShare at false.
			 */
			public UserPickerSelectedEvent(User user) {
				this.user = user;
			}

			public UserPickerSelectedEvent(User user, boolean fromShare) {
				this.user = user;
				this.fromShare = fromShare;
			}
		}

	public static class LogoutEvent {

	}
}
