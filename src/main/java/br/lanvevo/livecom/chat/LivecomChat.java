/*
 * Keeps one chat socket connection to the server and the in-memory list of conversations that the
 * screens read. start loads conversations and connects on a background thread, serialized by
 * SEMAFORO. run then logs in on its own reader thread and feeds each incoming JSON line to read,
 * which dispatches on the message code, updates both the list entry and the open conversation, and
 * broadcasts the parsed ChatVO locally. When the loop ends, close resets the socket state and,
 * unless close(true) was called, start is called again to reconnect. Outgoing JSON goes through
 * write, and queued index updates are flushed on a thread pool after each non-low-priority
 * message.
 */
package br.lanvevo.livecom.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import br.lanvevo.BaseApplication;
import br.lanvevo.db.SqlUtils;
import br.lanvevo.exception.DomainException;
import br.lanvevo.livecom.Livecom;
import br.lanvevo.livecom.LivecomApplication;
import br.lanvevo.livecom.chat.domain.Card;
import br.lanvevo.livecom.chat.domain.ChatDatabaseService;
import br.lanvevo.livecom.chat.domain.ChatString;
import br.lanvevo.livecom.chat.domain.Conversa;
import br.lanvevo.livecom.chat.domain.Mensagem;
import br.lanvevo.livecom.chat.domain.MessageToSend;
import br.lanvevo.livecom.chat.event.ChatEvent;
import br.lanvevo.livecom.chat.prefs.ChatPrefs;
import br.lanvevo.livecom.domain.Arquivo;
import br.lanvevo.livecom.domain.User;
import br.lanvevo.livecom.domain.event.BusEvent;
import br.lanvevo.livecom.domain.service.LivecomChatService;
import br.lanvevo.livecom.domain.service.LivecomServiceV2;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.livecom.receiver.WakeUpAlarmReceiver;
import br.lanvevo.livecom.utils.LivecomDebug;
import br.lanvevo.utils.AndroidUtils;
import br.lanvevo.utils.JSONUtils;
import br.lanvevo.utils.ListUtils;
import br.lanvevo.utils.LogUtil;
import br.lanvevo.utils.NotificationUtil;
import br.lanvevo.utils.StringUtils;
import br.lanvevo.utils.ThreadUtils;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class LivecomChat implements Runnable {

	/**
	 * Evaluated once when the class loads, so BaseApplication must already be initialized the
	 * first time this class is touched.
	 */
	public static final boolean LOG_ON = BaseApplication.getInstance().isLogOn() || AndroidUtils.isDevelopmentDevice();
	public static final String TAG = BaseApplication.getInstance().getTag() + "_chat";
	public static final String TAG_SOCKET = BaseApplication.getInstance().getTag() + "_chat_json";
	public static final long TYPING_STATUS_TIMEOUT_IN_SECONDS = 3;

	private static final boolean LOG_ALL = false;

	public static final String PARAM_CHAT_ON = "app.chat.on";
	public static final String PARAM_CHAT_BOT_ON = "app.chat.bot.on";
	public static final String PARAM_WEBEX_ON = "app.chat.webex.on";
    public static final String PARAM_DELETAR_CONVERSA_ON = "app.chat.apagarConversa.on";

	/**
	 * Keyed by conversation id; a second put for the same id replaces the earlier push id.
	 */
	private HashMap<Long, String> mapPushIdByConversa = new HashMap<Long, String>();

	public static enum Status {
		EMPTY, CONNECTING, CONNECTED, LOGIN_OK, LOGIN_ERROR, CLOSED, ERROR;
	}

	/**
	 * Created lazily by the first getInstance call and then reused by every caller.
	 */
	private static LivecomChat instance;

	/**
	 * The three maps are rebuilt together by setConversas. The two user maps hold only one-to-one
	 * conversations (grupoId <= 0), keyed by fromId and toId, and a later conversation with the
	 * same user id overwrites an earlier one.
	 */
	private HashMap<Long, Conversa> mapByUserFrom;

	private HashMap<Long, Conversa> mapByConversaId;

	private HashMap<Long, Conversa> mapByUserTo;
	private boolean chatListOpen;
	/**
	 * Set only through close(boolean). While true, postStatus posts no event and the reader
	 * thread's finally block does not reconnect; run resets it to false once the next connection
	 * is up.
	 */
	private boolean closedByUser;
	/**
	 * True from a successful socket connect until loginResponse or close clears it; start and
	 * connect skip new attempts while it is set.
	 */
	private boolean logging;
	/**
	 * Loop condition of the reader thread, and one of the four conditions isChatConnected
	 * requires.
	 */
	private boolean running;
    /**
     * Time in ms of the last getAll request, used by initChat to throttle repeats; close(boolean)
     * resets it to 0.
     */
    public long lastGetAll;

    private String login;
	/**
	 * Held by the startup thread spawned in start, so only one of them loads conversations or
	 * connects at a time.
	 */
	private Object SEMAFORO = new Object();
	/**
	 * Each executeOperatios call submits one batch, so batches from successive messages can run on
	 * different threads at the same time.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(5);

	private Socket socket;
	private StringInputStream in;
	private StringOutputStream out;
	private Status status = Status.EMPTY;

	/**
	 * Todas conversas, já organizadas por idx
	 */
	private List<Conversa> conversas;
	/**
	 * Database updates queued by moveConversaToFirstPosition and drained by executeOperatios.
	 */
	private Vector<Runnable> operations = new Vector<Runnable>();

	/**
	 * Conversa selecionada
	 */
	private Conversa conversa;
	/**
	 * Stored by connect and used by notifications, broadcasts and reconnection, so it is null
	 * until the first connection attempt.
	 */
	private Context context;

    long lastMsgId;

    /**
     * A null pushId or id is ignored, so this can never clear an entry; removePushId does that.
     */
    public void addPushIdToConversa(String pushId, Long conversaId){
		if(pushId==null || conversaId==null){
			return;
		}
		mapPushIdByConversa.put(conversaId, pushId);
	}

	public String getPushIdByConversa(Long conversaId){
		return mapPushIdByConversa.get(conversaId);
	}

	public void removePushId(long conversaId){
		mapPushIdByConversa.remove(conversaId);
	}

	public Status getStatus() {
		return status;
	}

	/**
	 * The argument must be non-null, because equals is called on it.
	 */
	public boolean isStatus(Status status) {
		return status.equals(this.status);
	}

	private LivecomChat() {
	}

	public static LivecomChat getInstance() {
		if (instance == null) {
			instance = new LivecomChat();
		}
		return instance;
	}

	void loadConversas() {
		// The open conversation stays (not clearConversas): a chat started from it would lose its frames.
		setConversas(null);
		LivecomChatService.getConversasFromDb(0);
	}

	/**
	 * Synchronized on the instance, so overlapping callers run this check one at a time, but the
	 * connection itself happens on the spawned thread after this method returns.
	 */
	synchronized public void start(final Context context, final boolean getAll) {
		try {
			logDev("LivecomChat:start() getAll: " + getAll);
			// Fast path: conversations are in memory and the socket is already logged in, so
			// initChat only refreshes and returns.
			if(!ListUtils.isEmpty(getInstance().getConversas())) {
				boolean ok = initChat(getAll);
				if(ok) {
					// minha conexao ja foi iniciada, e ja listou todas minhas conversas
					return;
				}
			}

			if (isChatConnecting() || isLogging()) {
				logDev("   >> isChatConnecting("+isChatConnecting()+") || isLogging("+isLogging()+")");
				return;
			}

			ThreadUtils.start(new Runnable() {
				@Override
				public void run() {
					logDev("   >> begin - Thread run()");
					synchronized (SEMAFORO) {
						// Conversations and the login are loaded only when the list is still
						// empty, for example on a cold start from a push or alarm.
						if(ListUtils.isEmpty(LivecomChat.getInstance().getConversas())) {
							log("Carregando conversas em memoria...");
							LivecomServiceV2.loginFromPrefs();
							LivecomChat.getInstance().loadConversas();
						}
						// Checked again inside the lock because another startup thread may have
						// connected while this one waited.
						boolean ok = initChat(getAll);
						if(!ok) {
							if (!isChatConnected()) {
								if (!isChatConnecting()) {
									boolean connected = connect(context);
									if(!connected) {
										// Retries only when connect failed with an IOException
										// (status ERROR) and the network is up. The recursive
										// start spawns a new thread that waits on SEMAFORO until
										// this one returns.
										if(isStatus(Status.ERROR) && AndroidUtils.isNetworkAvailable()) {
											int delay = 5;
											log("Erro ao conectar, tentando novamente em " + delay + " segundos...");
											ThreadUtils.sleep(delay * 1000);
											log("Tentando conectar novamente...");
											start(context, getAll);
										}
									}
								}
							}
						}
					}
					logDev("   << end - Thread run()");
				}
			});
		} catch (Throwable e) {
			LogUtil.logError(TAG, "LivecomChat.start() error : " + e.getMessage(), e);
		}
	}

	private void logDev(String msg){
		LivecomDebug.getInstance().log("chat", msg);
	}

	/**
	 * Returns true only when isChatConnected holds. The throttle uses whole seconds: 1999 ms after
	 * lastGetAll gives t = 1 and no request, 2000 ms gives t = 2 and sends getAll. It also
	 * restarts ChatSendMessagesService so queued outgoing messages are sent.
	 */
	private boolean initChat(boolean getAll) {
		logDev("   >> initChat, getAll: " + getAll);

		if (isChatConnected()) {
			logDev("   >> initChat, isChatConnected: " + isChatConnected());

			if(getAll) {
				long now = System.currentTimeMillis();
				long t = (now - lastGetAll)/1000;
				if(t > 1) {
					ChatUtils.sendGetAll();
					lastGetAll = System.currentTimeMillis();
				}
			}
			ChatSendMessagesService.start(context);
			logDev("   < initChat");
			return true;
		}
		logDev("   << initChat");
		return false;
	}

	/**
	 * Returns true when already connected or logging, or when a new socket connects within the
	 * 10000 ms timeout. It returns false with no user, no network, or an IOException. On success
	 * it stores the socket and its streams and starts this object's run on a thread named after
	 * the login.
	 */
	private boolean connect(Context context) {
		User user = getUser();
		if (user != null) {
			if (isChatConnected() || isLogging()) {
				return true;
			}

			// Só tentar se internet estiver ligada
			if (!AndroidUtils.isNetworkAvailable()) {
				return false;
			}

			// Stored before connecting so the reader thread, broadcasts and reconnects all use
			// this context.
			this.context = context;

			try {
				postStatus(Status.CONNECTING);
				String ip = LivecomApplication.getInstance().getConfig().getServerIP();
				Socket socket = new Socket();
				int port = LivecomApplication.getInstance().getConfig().getChatPort();
				if (LOG_ON)
					log(Thread.currentThread().getName() + " Socket Connect to " + LivecomApplication.getInstance().getConfig().getServerIP() + ":" + port);

				socket.connect(new InetSocketAddress(ip, port), 10000);

				boolean connected = socket.isConnected();

				if (LOG_ON)
					log("Socket Connect OK: " + connected);

				if (connected) {
					postStatus(Status.CONNECTED);
					this.login = user.login;
					this.socket = socket;
					this.in = new StringInputStream(socket.getInputStream());
					this.out = new StringOutputStream(socket.getOutputStream());
					// Set before the reader thread starts, so a start call made during login sees
					// isLogging and returns.
					logging = true;
					new Thread(this, "Chat:" + this.login).start();

					return true;
				}
			} catch (IOException e) {

				// ERROR is recorded only when the user did not close the chat, and start's retry
				// depends on that status.
				if (!closedByUser) {
					LogUtil.logError(TAG, e.getMessage(), e);
					postStatus(Status.ERROR);
				}
			}
		}
		return false;
	}

	@Override
	public void run() {
		String jsonMsg = null;
		Throwable error = null;
		try {
			// out is null only when connect did not finish, and then the method goes straight to
			// the finally block.
			if (out != null) {
				login();

				ChatDatabaseService.clearMsgsTimeout();

				// running is set only after the login is sent, but the loginResponse is read
				// inside the loop, so initChat sees running as true when the reply arrives.
				running = true;
				closedByUser = false;
				while (running) {
					try {
						jsonMsg = in.readUTF();
						if (jsonMsg != null) {
							read(jsonMsg);
						} else {
							log("read: JSON NULO " + running);
							break;
						}

					} catch (JSONException e) {
						error = e;
						LogUtil.logError(TAG, "JSONException: " + jsonMsg);
						LogUtil.logError(TAG, "JSONException: " + e.getMessage(), e);

						running = false;

					} catch (SocketException e) {
						error = e;
						if (running) {
							LogUtil.logError(TAG, "SocketException chat: " + e.getMessage());
						} else {
							LogUtil.logError(TAG, "SocketException running = false, was stoped!");
						}
						running = false;

					} catch (IOException e) {
						error = e;
						running = false;
						LogUtil.logError(TAG, "IOException chat: " + e.getMessage());

					} catch (Throwable e) {
						error = e;
						running = false;
						LogUtil.logError(TAG, e.getMessage(), e);
					}
				}
			}

		} catch (Exception e) {
			error = e;
			LogUtil.logError(TAG, e.getMessage(), e);
		} finally {

			// Passing the error makes close post ERROR instead of CLOSED, unless the user closed
			// the chat.
			close(error);

			running = false;
			logging = false;
			
			// Only close(true) suppresses this. A reader ended by close() or close(false) leaves
			// closedByUser false and still calls start when the network is available.
			if (!closedByUser) {
				boolean connected = AndroidUtils.isNetworkAvailable();
				if(connected) {
					log("Tentando reconectar depois de erro...");
					
					LivecomChat.getInstance().start(context, true);
				}
			}
		}
	}

	/**
	 * The server's reply arrives later as a loginResponse message and is handled in read.
	 */
	private void login() throws IOException, JSONException {
		String senha = User.getSenhaPrefs();
		ChatUtils.sendLogin(login,senha);
	}

	/**
	 * "ok", in any case, posts LOGIN_OK, schedules the wake-up alarm and calls initChat(true),
	 * which requests getAll now that the status allows it. Any other reply clears running so the
	 * reader loop ends after this message. logging is cleared in both cases.
	 */
	private boolean loginResponse(String msg) throws IOException, JSONException {

		try {
			boolean loginOk = "ok".equalsIgnoreCase(msg);
			if (loginOk) {
				if (LOG_ON)
					log("Login Chat OK.");

				postStatus(Status.LOGIN_OK);
				WakeUpAlarmReceiver.schedule(context);
				
				initChat(true);
				return true;
			}
			// Login error
			if (LOG_ON)
				log("Login Chat Error");

			running = false;
			postStatus(Status.LOGIN_ERROR);
		} finally {
			logging = false;
		}
		return false;
	}

	/**
	 * Parses one server message into a ChatVO and dispatches on its code. Except for loginResponse
	 * and the two ignored codes, every message is then broadcast, subject to its priority.
	 */
	private void read(String json) throws JSONException, IOException {

		// Só loga sendo dev
		if (LOG_ON) {
			logJson("<< " + json);
		}

		ChatVO chat = ChatVO.fromJson(json);

		String code = chat.code;

		// Handled before any conversation lookup and never broadcast.
		if ("loginResponse".equals(code)) {

			String status = chat.status;
			loginResponse(status);

			// Não processa o resto
			return;
		}

		
		// cList is the entry in the conversation list and cUser is the conversation open on screen
		// when its id matches. Both can be non-null at once and are updated separately.
		Conversa cList = getConversaList(chat);
		Conversa cUser = getConversaUser(chat);

		// When neither is found, c2A and typing are dropped with no broadcast. Any other code
		// fetches the conversation from the web service, and cList stays null when conversaId <= 0
		// or the fetch fails.
		if ((cList == null && cUser == null)) {
			if (code.equals("c2A")) {
				return;
			}

			if (code.equals("typing")) {
				return;
			}

			// Não encontrou a conversa, chama o ws
			cList = novaConversa(chat.conversaId);

		}

		if(conversas != null) {
			if (cList != null && !conversas.contains(cList)) {
				addNewConversa(cList);
			}
			if (cUser != null && !conversas.contains(cUser)) {
				addNewConversa(cUser);
			}
		}

		boolean lowPriority = false;

		boolean isChatUserOpen = cUser != null;
		// With the conversation open, updates to cUser are persisted and the list copy is not;
		// with it closed, the flags flip and the list copy is persisted.
		boolean save = isChatUserOpen;
		boolean isFromMySelf = chat.isFrom(User.getUserId());
		Long msgId = chat.msgId;

		if ("msgs".equalsIgnoreCase(code)) {

			boolean syncing = chat.hasMsgs(); // se houver msgs = sincronizando, se nao retornar no nReadAll ou toast

			if (syncing) {
                sync(chat);
			} else {
				// Não há mensagens, pode remover o popup de "Sincronizando"
				LivecomApplication.getInstance().getBus().post(new BusEvent.SyncChat(BusEvent.SyncChat.SyncStatus.FINISH));
				LivecomDebug.getInstance().log("push", "chat run, code msgs -> " + chat);
				showAllNotifications(true);
			}
		} else if ("msg".equalsIgnoreCase(code)) {
		    
			Mensagem msg = chat.getMensagem();
			msg(chat, msg, cList, cUser);

		} else if ("msg0C".equalsIgnoreCase(code)) {
			// Clears the timeout only for the identifiers listed in the message, then restarts the
			// sender so those messages are sent again.
			ChatDatabaseService.clearMsgsTimeout(chat.identifiers);
			ChatSendMessagesService.start(AndroidUtils.getContext());
		} else if ("msg1C".equalsIgnoreCase(code)) {

			setMsg1C(chat, cList, cUser, save, msgId);

		} else if ("msg1Cs".equalsIgnoreCase(code)) {

			// The raw JSON is parsed again for its "msgs" array. Every item uses the cList and
			// cUser found for the outer message, not lookups of its own.
			List<ChatVO> chatVOList = ChatVO.fromJson(json, "msgs");
			if (ListUtils.isNotEmpty(chatVOList)) {
				for (ChatVO chatVO : chatVOList) {
					setMsg1C(chatVO, cList, cUser, save, chatVO.msgId);
				}
			}

		} else if ("msg2C".equals(code) || ("msg2A".equals(code) && chat.isg2C() && !chat.isg2A()) ) {

			setMsg2C(chat, cList, cUser, save, msgId);

		} else if ("msg2A".equals(code)) {

			setMsg2A(chat, cList, cUser, save, msgId);

		} else if ("c2A".equals(code)) {

			setC2A(chat, cList, cUser, save, isFromMySelf);

		} else if ("c2C".equals(code)) {

			Long fromUserID = chat.from;

			boolean allReceived = true;
			// In a group (grupoId > 0) the status changes only when isg2C reports it for everyone;
			// one-to-one chats always update.
			if(chat.grupoId > 0) {
				allReceived = chat.isg2C();
			}
			if(allReceived) {
                ChatUtils.setChatStatus_C2C(cUser, fromUserID, save);
                ChatUtils.setChatStatus_C2C(cList, fromUserID, !save);
            }
			
		} else if ("userStatus".equals(code)) {
			
			// Low-priority codes are broadcast only when their conversation or the list is open,
			// and they do not flush queued operations.
			lowPriority = true;

			boolean online = chat.online;
			boolean away = chat.away;
			long dateOnline = chat.dateOnline;
			ChatUtils.setUserStatus(cUser, online, away, dateOnline);
			ChatUtils.setUserStatus(cList, online, away, dateOnline);

		} else if ("typing".equals(code)) {
			lowPriority = true;
			String fromName = chat.fromName;
			ChatUtils.setTypingStatus(cUser, fromName);
			ChatUtils.setTypingStatus(cList, fromName);
		} else if ("keepAlive".equalsIgnoreCase(code)) {
			
			lowPriority = true;
			ChatUtils.sendKeepAliveOk();
		} else if ("location".equalsIgnoreCase(code) || "toast".equalsIgnoreCase(code) || "progress".equalsIgnoreCase(code) ) {

			// nada a fazer aqui

		} else if ("online".equalsIgnoreCase(code)) {
			
			ChatUtils.setOnlineAwayStatusOn(chat);
			lowPriority = true;
		} else 	if("refresh".equalsIgnoreCase(code)){

			// nada a fazer aqui

		} else if ("nRead".equals(code)) {
			lowPriority = true;
			// postId is cast to int and used as the notification id, the same id scheme as the
			// conversation-id cancels elsewhere.
			int conversaId = (int) chat.postId;
            NotificationUtil.cancell(context, conversaId);
		} else if ("nReadAll".equals(code)) {		// Remove notificacoes e exibe notifications das conversas nao lidas

			lowPriority = true;
			LivecomDebug.getInstance().log("push", "chat run, code nReadAll -> " + chat);
			showAllNotifications(true);
		} else if ("broadcast".equals(code)) {
			// nada a fazer aqui
		}  else if ("systemMsg".equalsIgnoreCase(code)) {

			Long cId = chat.conversaId;
			String action = chat.action;

			// Whatever the action, the system message is acknowledged and its id stored as the
			// last one handled.
			if("deleteConversa".equals(action)) {
				Conversa c = deleteConversa(cId); // => apagando essa conversa localmente
			    if(c != null) {
			        LivecomApplication.getInstance().getBus().post(new BusEvent.ChatSystemEvent(action, c));
			    }
				
			} else if("config".equals(action)) {
				ChatUtils.sendGetConfig(chat.conversaId, User.getUserId());
			}
			
			ChatUtils.sendSystemMsgReceived(chat);
			
			ChatDatabaseService.setLastSystemMensagemId(chat.id);
		
		} else if ("config".equals(code)) {

				// Applied only when the conversation is in the list; the sound, vibration and
				// notification settings are stored under kinds 1, 2 and 3.
				if (cList != null) {
					// List
					ChatPrefs.setNotificationPref(chat.sound, cList, 1);
					ChatPrefs.setNotificationPref(chat.vib, cList, 2);
					ChatPrefs.setNotificationPref(chat.notification, cList, 3);
				} 
		}

		postBus(chat, lowPriority);
		
		// Database index updates queued during this message run only after non-low-priority
		// messages, so presence and typing traffic never triggers a flush.
		if(!lowPriority) {
            executeOperatios();
        }
	}

    /**
     * On "ok" the queued MessageToSend with this identifier is deleted and both copies are
     * updated, with save choosing which is persisted. The server's msgId is then stored on the
     * attachment rows. For msg1Cs, msgId is each item's own id.
     */
    private void setMsg1C(ChatVO chat, Conversa cList, Conversa cUser, boolean save, Long msgId) {
        boolean ok = "ok".equalsIgnoreCase(chat.status);
		Long identifier = chat.identifier;

        if (ok) {
		    ChatDatabaseService.deleteMessageToSend(identifier);
            ChatUtils.setStatusCheck1Cinza(cUser, chat, save);
            ChatUtils.setStatusCheck1Cinza(cList, chat, !save);

            Long msgIdServer = chat.msgId;
            lastMsgId = msgId;

            ChatDatabaseService.updateMensagemIdArquivo(cList, identifier, msgIdServer);
            
        } else {
        	LogUtil.logError(TAG, "");
        }
    }

    /**
     * In groups the change waits until isg2C is true; one-to-one conversations always update.
     */
    private void setMsg2C(ChatVO chat, Conversa cList, Conversa cUser, boolean save, Long msgId) {
        boolean allRead = true;
        if(chat.grupoId > 0) {
            allRead = chat.isg2C();
        }
        if(allRead) {
            ChatUtils.setStatusCheck2Cinza(cUser, msgId, save);
            ChatUtils.setStatusCheck2Cinza(cList, msgId, !save);
        }
    }

    /**
     * Same rule as setMsg2C, but gated on isg2A.
     */
    private void setMsg2A(ChatVO chat, Conversa cList, Conversa cUser, boolean save, Long msgId) {
        boolean allRead = true;
        if(chat.grupoId > 0) {
            allRead = chat.isg2A();
        }
        if(allRead) {
            ChatUtils.setStatusCheck2Azul(cUser, msgId, save);
            ChatUtils.setStatusCheck2Azul(cList, msgId, !save);
        }
    }

    /**
     * A read made by the current user applies even when the group is not fully read, and it also
     * cancels that conversation's notification, using the conversation id cast to int.
     */
    private void setC2A(ChatVO chat, Conversa cList, Conversa cUser, boolean save, boolean isFromMySelf) throws JSONException {
        Long fromUserID = chat.from;

        boolean allRead = true;
        if(chat.grupoId > 0) {
            allRead = chat.isg2A();
        }
        if(allRead || isFromMySelf) {
            ChatUtils.setChatStatus_C2A(cUser, fromUserID, save);
            ChatUtils.setChatStatus_C2A(cList, fromUserID, !save);
        }
        // Cancela a notificação se eu li em outra tela e no list.
        if(isFromMySelf){
            NotificationUtil.cancell(context, (int) chat.conversaId);
        }
    }

    /**
     * START is posted with the total count, and the messages are then handled on a new thread. It
     * saves them all in one call, applies the server badges, and reloads the list from the
     * database. It then sends one 2C batch for messages carrying neither 2C nor 2A flags, rebuilds
     * the notifications and posts FINISH_AND_REFRESH.
     */
    private void sync(final ChatVO chat) {
        LivecomApplication.getInstance().getBus().post(new BusEvent.SyncChat(BusEvent.SyncChat.SyncStatus.START, 0, chat.qtdeMsgs));

        if (ListUtils.isNotEmpty(chat.msgs)) {
            Thread t = new Thread(new Runnable() {
                public void run() {
                    /**
                     * Salva TODAS msgs
                     * Envia 2C para as msgs novas
                     */
                    List<Mensagem> msgsToSave = new ArrayList<Mensagem>();
                    List<Long> msgIds = new ArrayList<Long>();

                    for (int i = 0; i < chat.msgs.size(); i++) {
                        String msgJson = chat.msgs.get(i);
                        Mensagem msg = (Mensagem) JSONUtils.fromJSON(msgJson, Mensagem.class);
                        msg.updateBoolStatus();
                        msgsToSave.add(msg);

                        // novaConversa adds the fetched conversation to the list and rebuilds the
                        // maps, so later messages of the same conversation find it.
                        Conversa cList = getConversaList(msg.conversaId);
                        if (cList == null) {
                            novaConversa(msg.conversaId);
                        }

                        // A message is new when it has neither status_check_2_cinza nor
                        // status_check_2_azul; only those get a 2C.
                        boolean isNova = !(msg.status_check_2_cinza || msg.status_check_2_azul);

                        if(isNova) {
                            msgIds.add(msg.id);
                        }

                        // Progress carries the message index i, counted from 0.
                        LivecomApplication.getInstance().getBus().post(new BusEvent.SyncChat(BusEvent.SyncChat.SyncStatus.UPDATE, i, 0));
                    }
                    Mensagem.saveAll(msgsToSave);

                    if (ListUtils.isNotEmpty(chat.badges)) {
                        for (ChatBadgeVO badge : chat.badges) {
                            long cId = badge.cId;
                            ChatDatabaseService.updateBadge(cId, badge.count);
                        }
                    }
                    LivecomChat.getInstance().loadConversas();

                    ChatUtils.sendMsg2Cs(msgIds);
                    LivecomDebug.getInstance().log("push", "sync -> " + String.valueOf(chat));
                    LivecomChat.this.showAllNotifications(true);
                    LivecomApplication.getInstance().getBus().post(new BusEvent.SyncChat(BusEvent.SyncChat.SyncStatus.FINISH_AND_REFRESH));

                }
            });
            t.start();
        }
    }

    /**
     * The snapshot and clear happen under the Vector's own lock, so a task added by another thread
     * is either in this batch or left for the next one. The batch runs in insertion order on the
     * pool.
     */
    private void executeOperatios() {
        if(ListUtils.isNotEmpty(operations)) {
            final List<Runnable> newList;
            synchronized (operations) {
                newList = new ArrayList<Runnable>(operations);
                operations.clear();
            }

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    for (Runnable runnable : newList) {
                        runnable.run();
                    }
                    newList.clear();
                }
            });
        }
    }

    /**
     * Broadcasts the ChatVO under CHAT_MESSAGE_ACTION through LocalBroadcastManager, using the
     * context stored by connect.
     */
    private void postBus(ChatVO chat, boolean lowPriority) {

		boolean sendBus = true;
		if(lowPriority) {
			// eventos de baixa prioridade só são enviados se a conversa ou a lista estiver aberta
			boolean b1 = chat.isFromConversaOpen();
			boolean b2 = isChatListOpen();
			sendBus =  b1 || b2;
		}

		if(sendBus) {
			Intent intent = new Intent(CHAT_MESSAGE_ACTION);
			intent.putExtra("chat", chat);
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
	}

	public static final String CHAT_MESSAGE_ACTION = "CHAT_MESSAGE_ACTION";

	/**
	 * Handles one incoming message. It returns without doing anything when there is no message or
	 * no known conversation.
	 */
	private void msg(ChatVO chat, Mensagem msg, Conversa cList, Conversa cUser) throws JSONException {
		if (msg == null || (cList == null && cUser == null)) {
			return;
		}

		User me = getUser();
		boolean isFromMySelf = msg.isFrom(me);
		boolean isChatUserOpen = cUser != null;
		boolean save = isChatUserOpen;
		boolean background = AndroidUtils.isAppOnBackground();
		boolean silent = false;

		boolean lida = msg.status_check_2_azul;
		// Web não gera NOTIFICACAO
		boolean semNotificao = chat.isWeb();

		// The current user's own message, possibly sent from another device, only gets
		// status_check_1_cinza. No receipt is sent, the badge is unchanged and no notification is
		// shown.
		if (isFromMySelf) {
			// Pode ser a mensagem de outro aparelho ou eu mesmo

			msg.status_check_1_cinza = true;

		} else if (isChatUserOpen && !background) { // se conversa está aberta e usuário online, marca como lida (2A)

			ChatUtils.sendMsg2A(msg);

			Long fromUserID = msg.fromId;
			if(!cUser.isGrupo()) {
				ChatUtils.setChatStatus_C2A(cUser, fromUserID, save);
				ChatUtils.setChatStatus_C2A(cList, fromUserID, !save);
			}

			msg.status_check_2_cinza = true;
			msg.status_check_2_azul = true;

		} else if (!lida) {

			// Nao enviar 2C se estiver lida em outra instancia
			ChatUtils.sendMsg2C(msg);

		}

        // Saved after the flags are set, so the stored row carries them.
        ChatDatabaseService.save(msg);

		{
			if (cUser != null) {
				cUser.addMsg(msg);
			}

			if (cList != null) {
				// Example: another user's message, not yet read elsewhere, in a closed
				// conversation increments the badge by 1. The conversation moves to the top and a
				// notification is shown.
				if (!isFromMySelf) {
					// incrementa badges somente se a conversa não estiver diretamente aberta
					if(!lida) {
						if (!isChatUserOpen) {
                            cList.incrementBadges();
						}
					}
				}

				cList.addMsg(msg);

				moveConversaToFirstPosition(cList);
                cList.lastChatEvent = null;
			}

			// Notifies only for another user's unread message that is not from the web, and only
			// when the conversation is closed or the app is in the background. The open copy is
			// used when the app is in the background.
			if (!isFromMySelf && !lida && !semNotificao) {
				if (!isChatUserOpen || background) {
					if(cUser==null){ // a conversa que chegou a msg, não é a que está aberta na tela.
						showNotification(cList, silent);
					}else{
						showNotification(cUser, silent);
					}
				}
			}
		}

	}

	private void showNotification(Conversa c, boolean silent) {
		ChatNotificationUtils.show(c, silent);
	}

	/**
	 * Cancels every notification and shows them again, one per unread conversation as
	 * ChatNotificationUtils decides.
	 */
	private void showAllNotifications(boolean silent) {
		LivecomDebug.getInstance().log("push", "showAllNotifications -> silent=" + silent);
		// Remove tudo e recoloca
		NotificationUtil.cancellAll(context);
		ChatNotificationUtils.showAll(silent);
	}

	/**
	 * Fetches an unknown conversation from the web service, saves it and its last message, and
	 * adds it to the front of the list. When that last message is not marked read, badges are set
	 * to 0. Returns null for ids <= 0 or when the fetch throws.
	 */
	private Conversa novaConversa(long conversaId) {

		if (conversaId <= 0) {
			return null;
		}

		try {
			log("Conversa nao encontrada, buscando no ws.");

			Conversa c = LivecomChatService.getConversaById(context, conversaId, 0, true);
			if (c != null) {

				log("Nova Conversa buscada do ws: " + c);

				Long newId = c.save();

				Mensagem msg = c.getLastMessage();
				if (msg != null) {
					ChatDatabaseService.save(msg);

					boolean lida = msg.status_check_2_azul;
					if(!lida) {
                        c.setBadges(0L);
					}
				}
				log("conversa Id " + newId);

				addNewConversa(c);

				return c;
			}
		} catch (Exception e) {
			Log.e(TAG, "novaConversa Conversa [" + conversaId + "] " + e.getMessage(), e);
		}
		return null;
	}

	/**
	 * When no list is loaded yet, it is loaded from the database first, falling back to an empty
	 * list. The conversation goes to index 0 only when the list does not already contain it. Each
	 * add rebuilds all three maps.
	 */
	public void addNewConversa(Conversa c) {
		if(conversas == null) {
			loadConversas();
			if (conversas == null) {
				conversas = new ArrayList<Conversa>();
				setConversas(conversas);
			}
		}

		if(!conversas.contains(c)) {
			// Add the new in the first position
			conversas.add(0, c);
			setConversas(conversas);
		}
	}

	private User getUser() {
		return LivecomApplication.getInstance().getUser_2();
	}

	/**
	 * A map lookup by id; returns null while no list is loaded.
	 */
	private Conversa getConversaList(Long conversaId) {
		if (conversas == null) {
			return null;
		}

		Conversa c = getConversaById(conversaId);
		if (c != null) {
			return c;
		}

		return c;
	}

	/**
	 * Pode vir null
	 */
	private Conversa getConversaList(ChatVO chat) {
		if (conversas == null) {
			return null;
		}

		// ID da conversa explicito
		if (chat.conversaId > 0) {
			Conversa c = getConversaById(chat.conversaId);
			if (c != null) {
				return c;
			}
		} else {
			if (("userStatus").equals(chat.code) && chat.grupoId <= 0) { // somente user
				Long fromUserID = chat.from;

				Conversa c = getConversaByUserId(fromUserID);
				if (c != null) {
					chat.conversaId = c.id;
				}
				return c;
			}
		}

		return null;
	}

	/**
	 * Returns the open conversation only when its id matches the message, or when a userStatus
	 * without an id resolves to it by user. Every other case returns null.
	 */
	private Conversa getConversaUser(ChatVO chat) {
		if (conversa == null) {
			return null;
		}

		// ID da conversa explicito
		if (chat.conversaId > 0) {
			if (getInstance().isChatUserOpen(chat.conversaId)) {
				return conversa;
			}
			
			if(conversa.isGrupo()) {
			    return null; 
			}
			
		} else {
			if (("userStatus").equals(chat.code)) { // somente user
				Long fromUserID = chat.from;
				Conversa c = getConversaByUserId(fromUserID);
				if (c != null && getInstance().isChatUserOpen(c.id)) {
					chat.conversaId = c.id;
					return conversa; // a conversa selecionada na tela
				}
			}
		}

		return null;
	}

	public void logJson(String s) {
		if (LOG_ON) {
			if (s != null) {
				LogUtil.log(TAG_SOCKET, s);
				LivecomDebug.getInstance().log("chat_json", s);
			}
		}
	}

	public void log(String msg) {
		if (LOG_ON) {
			LogUtil.log(TAG, msg);
			logDev("LivecomChat.log: " + msg);
		}
	}

	/**
	 * Does nothing when chat is off; otherwise closes the socket and clears conversations from
	 * both memory and the database.
	 */
	public void logout() {
		if (!LivecomApplication.getInstance().isChatOn()) {
			return;
		}
		
		close();
		clearConversas();
		clearConversasFromDb();
	}

    private void clearConversasFromDb() {
        ChatDatabaseService.deleteAllConversas();
    }

    private void clearConversas() {
		setConversa(null);
		setConversas(null);
	}

	public void close() {
		close(false);
	}

	/**
	 * backPressed becomes closedByUser, which decides whether status events are posted and whether
	 * the reader thread reconnects. The throttle and lastMsgId are reset for the next session.
	 */
	public void close(boolean backPressed) {
		if (LOG_ON) {
			log("LivecomChat.close() ");
		}

		this.closedByUser = backPressed;
        this.lastMsgId = 0L;
        this.lastGetAll = 0L;
		close(null);
	}

	/**
	 * Streams and socket are closed, and status posted, only when both in and socket exist. The
	 * finally block always nulls them and sets status to EMPTY. Any caller reading getStatus
	 * afterwards sees EMPTY, not the ERROR or CLOSED posted here.
	 */
	private void close(Throwable exception) {
		try {
			if (in != null && socket != null) {

				if (exception != null && !closedByUser) {
					postStatus(Status.ERROR);
				} else {
					postStatus(Status.CLOSED);
				}

				resetOnlineStatus();

				if (in != null) {
					in.close();
					in = null;
				}

				if (out != null) {
					out.close();
					out = null;
				}

				if (socket != null) {
					try {
                        socket.close();
					} catch (IOException e) {
						log("LivecomChat.close(), ex: " + e.getMessage());
					}
					socket = null;
				}

				if (LOG_ON) {
					if (exception != null) {
						log("LivecomChat.close() exception: " + exception);
					} else {
						log("LivecomChat.close()");
					}
				}
			}
		} finally {
			socket = null;
			in = null;
			out = null;
			running = false;
			logging = false;
			status = Status.EMPTY;
		}
	}

	/**
	 * Clears online and away on every conversation, since no presence updates arrive without a
	 * connection.
	 */
	public void resetOnlineStatus() {
		// mantém a luz dos users desligada
		if (ListUtils.isNotEmpty(conversas)) {
			for (Conversa c : conversas) {
				c.online = false;
				c.away = false;
			}
		}
	}

	/**
	 * The status field always changes; only the event is skipped when the user closed the chat.
	 */
	private void postStatus(Status status) {
		this.status = status;
		if (!closedByUser) {
			LivecomApplication.getInstance().getBus().post(new ChatEvent.ChatSocketEvent());
		}
	}

	public boolean write(JSONObject obj) {
		if (obj != null) {
			write(obj.toString());
			return true;
		}
		return false;
	}

	/**
	 * The stream is copied to a local so a concurrent close that nulls out does not affect this
	 * write. On the main thread the write runs on a new thread and true is returned before it
	 * finishes, with errors only logged. Elsewhere an IOException closes the chat and returns
	 * false. With no stream the JSON is saved through ChatString and false is returned.
	 */
	public boolean write(final String json) {
		if (json == null) {
			return false;
		}
		final StringOutputStream outStream = out;
		if (outStream != null) {
			boolean mainThread = Looper.myLooper() == Looper.getMainLooper();

			if (mainThread) {

				new Thread() {
					@Override
					public void run() {
						try {
							outStream.writeUTF(json != null ? json : "");

							if (LOG_ON) {
								logJson(">> " + json);
							}

						} catch (IOException e) {
							LogUtil.logError(TAG, "write: " + e.getMessage(), e);
						}
					}
				}.start();
			} else {
				try {
					outStream.writeUTF(json != null ? json : "");

					if (LOG_ON) {
						logJson(">> " + json);
					}

				} catch (IOException e) {
					LogUtil.logError(TAG, e.getMessage(), e);

					close();
					return false;
				}
			}

			return true;

		} else {
			LogUtil.logError(TAG,"LivecomChat.write CHAT CLOSED, salvando json: " +json);
			ChatString.save(json);
		}
		return false;
	}

	private boolean isLogging() {
		return logging;
	}

	/**
	 * Side effect: a missing network closes the chat. True needs chat enabled, network, a socket,
	 * a running reader and LOGIN_OK, all at once.
	 */
	public boolean isChatConnected() {
		if (!LivecomApplication.getInstance().isChatOn()) {
			return false;
		}

		boolean registered = AndroidUtils.isNetworkAvailable();
		if(!registered) {
			close();
		}

		boolean socketOk = socket != null;
		return registered && socketOk && running && isStatus(Status.LOGIN_OK);
	}

	private boolean isChatConnecting() {
		return isStatus(Status.CONNECTING);
	}

	/**
	 * Setting the open conversation also brings its last message into the list copy through
	 * fixLastMsg.
	 */
	public void setConversa(Conversa conversa) {
		this.conversa = conversa;

		fixLastMsg(conversa);
	}

	/**
	 * The list entry's last message is replaced by the open conversation's last one when the
	 * list's is still isRelogio and the open one's is not, or when the open one has the larger id,
	 * e.g. 12 over 10.
	 */
	private void fixLastMsg(Conversa conversa) {
		if(conversa != null && ListUtils.isNotEmpty(conversa.mensagens)){
			Mensagem last = ListUtils.last(conversa.mensagens);
			Conversa cList = getConversaById(conversa.id);
			if(cList != null && ListUtils.isNotEmpty(cList.mensagens)) {
				Mensagem lastList = ListUtils.last(cList.mensagens);

				boolean relogio = last.isRelogio();
				boolean relogioList = lastList.isRelogio();

				if (relogioList && !relogio) {

					cList.replaceLastMsg(last);

				} else if (last.id != null && lastList.id != null && last.id > lastList.id) {

					cList.replaceLastMsg(last);

				}
			}
		}
	}

	public Long getConversaId() {
		return conversa != null ? conversa.id : null;
	}

	public Conversa getConversa() {
		return conversa;
	}

	public Socket getSocket() {
		return socket;
	}

	public boolean isChatOpen() {
		if (!LivecomApplication.getInstance().isChatOn()) {
			return false;
		}

		boolean list = isChatListOpen();
		boolean user = isChatUserOpen();
		return user || list;
	}

	/**
	 * True only when an open conversation exists and its id equals conversaId.
	 */
	public boolean isChatUserOpen(Long conversaId) {
		if (conversaId == null) {
			return false;
		}

		Long chatId = getInstance().getConversaId();
		return chatId != null && conversaId.equals(chatId);
	}

	public boolean isChatUserOpen() {
		Conversa c = getInstance().getConversa();
		return c != null && c.id != null;
	}

	/**
	 *
	 * Salva a mensagem em uma LIST independente e alimenta a tela
	 *
	 */
	public void addMsgToConversa(Conversa cScreen, Mensagem msg) {
		if (msg == null) {
			return;
		}

		Conversa c = getConversaById(msg.conversaId);
		if (c == null) {
			this.addNewConversa(cScreen);

			c = getConversaById(msg.conversaId);
		}
		if (c != null) {
			// Adiciona na List, cScreen poderia ser uma conversa de start
			c.addMsg(msg);
			moveConversaToFirstPosition(c);
		}
	}

	/**
	 * Matches by id and removes only the first match. The maps are not rebuilt here, so
	 * getConversaById can still return the removed conversation.
	 */
	public boolean removeFromList(Conversa conversa) {
		if(conversas == null || conversa == null) {
			return false;
		}

		for (int i = 0; i < conversas.size(); i++) {
			Conversa c = conversas.get(i);
			if (c.id.longValue() == conversa.id.longValue()) {
				conversas.remove(i);
				return true;
			}
		}
		return false;
	}

	/**
	 * Moves the matching conversation to index 0 and queues its database update. Every entry whose
	 * idx differs from its position then gets an index update queued. Example: [A,B,C] with idx
	 * 0,1,2, moving C, gives [C,A,B]: C.idx becomes 0 and updates are queued for A at 1 and B at
	 * 2. The queue runs only when executeOperatios flushes it.
	 */
	private void moveConversaToFirstPosition(Conversa conversa) {

		if(conversas == null || conversa == null) {
			return;
		}

		int i;
		for (i = 0; i < conversas.size(); i++) {
			final Conversa c = conversas.get(i);
			if (c.id.equals(conversa.id)) {
				if (i != 0) {
					conversas.remove(i);
					conversas.add(0, c);
				}

				c.idx = 0;
				operations.add(new Runnable() {
					@Override
					public void run() {
						ChatDatabaseService.updateConversa(c, 0);
					}
				});
				break;
			}
		}


		for (i = 0; i < conversas.size(); i++) {
			Conversa c = conversas.get(i);
			if (i != c.idx) {
				final Conversa finalC = c;
				final int finalI = i;
				operations.add(new Runnable() {
					@Override
					public void run() {
						ChatDatabaseService.updateIdxConversa(finalC, finalI);
					}
				});
			}
		}
	}

	/** Cria um Map com cada conversa da lista */
	public void setConversas(List<Conversa> conversas) {
		// Each call, including every add and delete, replaces the maps and resends a 2C for the
		// last message of each conversation with badges whose last message has
		// status_check_1_cinza.
		this.conversas = conversas;

		mapByConversaId = new HashMap<Long, Conversa>();
		mapByUserFrom = new HashMap<Long, Conversa>();
		mapByUserTo = new HashMap<Long, Conversa>();

		if (ListUtils.isNotEmpty(conversas)) {
			if(conversas.size() < 5) {
				Livecom.debug("****** CONVERSAS BUG " +  conversas.size());
			}
			for (Conversa c : conversas) {
				mapByConversaId.put(c.id, c);

				if (c.grupoId <= 0) { // soh user
					mapByUserFrom.put(c.fromId, c);
					mapByUserTo.put(c.toId, c);
				}
			}

            // Envia 2C da ultima msg das conversas com badges
            for (Conversa c : conversas) {
                Mensagem lastMessage = c.getLastMessage();
                if(lastMessage != null && c.getBadges() > 0) {
                    boolean b = lastMessage.isStatusCheck1Cinza();
                    if(b) {
                        ChatUtils.sendMsg2C(lastMessage);
                    }
                }
			}
		}
	}

	public List<Conversa> getConversas() {
		return conversas;
	}

	/**
	 * fromId matches are checked before toId matches.
	 */
	private Conversa getConversaByUserId(Long userId) {

		if (userId != null && mapByUserFrom != null) {
			Conversa c = mapByUserFrom.get(userId);
			if (c != null) {
				return c;
			}
		}

		if (userId != null && mapByUserTo != null) {
			Conversa c = mapByUserTo.get(userId);
			if (c != null) {
				return c;
			}
		}
		return null;
	}

	public Conversa getConversaById(Long conversaId) {
		if (conversaId != null && mapByConversaId != null) {
			Conversa c = mapByConversaId.get(conversaId);
			return c;
		}
		return null;
	}

	public boolean isChatListOpen() {
		return chatListOpen;
	}

	public void setChatListOpen(boolean chatListOpen) {
		this.chatListOpen = chatListOpen;
	}

    /**
     * Deletes from the database and cancels the notification before touching memory. Returns the
     * removed conversation, or null when the list is not loaded or has no such id.
     */
    public Conversa deleteConversa(Long conversaId) {
        if(conversaId == null || conversaId <= 0) {
            return null;
        }

        ChatDatabaseService.deleteConversa(conversaId);
        NotificationUtil.cancell(SqlUtils.getContext(), conversaId.intValue());

        if (conversas != null) {
            Conversa c = getConversaById(conversaId);
            if(c != null){
                conversas.remove(c);
                setConversas(conversas);
            }
            return c;
        }

        return null;
    }

	/**
	 * LOGIN_ERROR, CLOSED and ERROR all fall through to the offline color.
	 */
	public int getStatusColor() {
		int c;
		if (isStatus(Status.EMPTY)) {
			c = R.color.primaryDark;
		} else if (isStatus(Status.CONNECTING)) {
			c = R.color.chat_socket_status_2_conectando;
		} else if (isStatus(Status.CONNECTED)) {
			c = R.color.chat_socket_status_3_conectado;
		} else if (isStatus(Status.LOGIN_OK)) {
			c = R.color.chat_socket_status_4_logado;
		} else {
			c = R.color.chat_socket_status_1_offline;
		}
		return c;
	}

    /**
     * The message is persisted in the outgoing queue before anything else, and a failed save
     * throws DomainException. The send service then picks it up, and the message is added to the
     * list copy of the conversation. Returns null when the conversation has no id.
     */
    public Mensagem enviarMensagem(Conversa conversa, String msgText, File file, Place place, Card cardLink) throws IOException, DomainException {

        if (conversa == null || conversa.id == null) {
            return null;
        }

        //Cria a msg offline a ser enviada
        Mensagem msg = conversa.novaMensagem();
        msg.msg = msgText;

        if(cardLink != null) {
            msg.card = cardLink;
        }

        //Cria e adiciona um arquivo a lista de arquivos para ser enviado
        if(file!=null) {
            Arquivo arquivo = new Arquivo();
            arquivo.setFile(file);

            msg.arquivos = new ArrayList<>();
            msg.arquivos.add(arquivo);
        }

        // Add location to the Message
        if (place != null) {
            LatLng latLng = place.getLatLng();
            msg.latitude = latLng.latitude;
            msg.longitude = latLng.longitude;
        }

        MessageToSend msgBd = ChatDatabaseService.saveMessageToSend(msg);

        if (msgBd == null || msgBd.getId() == null) {
            throw new DomainException("Erro ao salvar a mensagem");
        }

        // Colocar na fila de envio
        ChatSendMessagesService.start(SqlUtils.getContext());

        // Add mensagem na conversa!
        getInstance().addMsgToConversa(conversa, msg);

        return msg;
    }

	/**
	 * Identifier 0 means no queued entry and returns false. The result is true only when the
	 * message was removed from c and, if a list copy exists, from that copy as well.
	 */
	public boolean deleteMensagemLocal(Conversa c, Mensagem msg) {
		if(msg.identifier == 0L) {
			return false;
		}

		// Não fica poluindo o BD
		ChatDatabaseService.deleteMessageToSend(msg.identifier);

		boolean deletou = c.mensagens.remove(msg);

		Conversa cList = LivecomChat.getInstance().getConversaById(c.id);
		if(cList != null) {
			deletou &= cList.mensagens.remove(msg);
		}
		return deletou;
	}

	/**
	 * The conversation passed in is sent as read with true, and the list copy is updated with
	 * false. Neither happens without a logged-in user.
	 */
	public void markAsRead(Conversa c) throws JSONException {
		User user = LivecomApplication.getInstance().getUser_2();

		if(user != null) { // quem marcou como lida, o proprio user
			c.sendMarkAsRead(user.id, true);
		}

        Conversa cList = LivecomChat.getInstance().getConversaById(c.id);
        if(cList != null && user != null) {
            cList.markAsRead(user.id, false);
        }
	}

	/**
	 * The forward JSON is built before the ids and flags are cleared, so it uses the messages as
	 * they were.
	 */
	public void forward(Conversa c, final List<Mensagem> msgs) {
		try {
			if(ListUtils.isEmpty(msgs)) {
				return;
			}
			String jsonForward = ChatUtils.sendMessageForwardMsg(msgs, c);

			// Possibilita reencaminhar a mesma mensagem sem problemas de identifier
			for (Mensagem mensagem : msgs) {
				mensagem.id = null;
				mensagem.wasSend = 0; // possibilita aparecer o relógio.
				mensagem.status_check_1_cinza = false;
				mensagem.status_check_2_cinza = false;
				mensagem.status_check_2_azul = false;
			}

			// After the loop every id is null, so compare always returns 0 and the stable sort
			// leaves the order unchanged.
			Collections.sort(msgs, new Comparator<Mensagem>() {
				@Override
				public int compare(Mensagem mensagem, Mensagem t1) {
					if (mensagem.id != null && t1.id != null) {
						return mensagem.id.compareTo(t1.id);
					}
					return 0;
				}
			});

			Conversa cList = LivecomChat.getInstance().getConversaById(c.id);
			if (cList != null) {
				// Replace da última mensagem reenviada pois é a nova mensagem
				Mensagem last = ListUtils.last(msgs);
				cList.replaceLastMsg(last);
			}

			// Colocar a conversa no topo da lista
			LivecomChat.getInstance().moveConversaToFirstPosition(c);

			if (StringUtils.isNotEmpty(jsonForward)) {
				LivecomChat.getInstance().write(jsonForward);
			}
		} catch (IOException e) {
			LogUtil.logError(e.getMessage(), e);
		}
	}
}
