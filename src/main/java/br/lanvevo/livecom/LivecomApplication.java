/*
 * Base application class that wires app-wide services at startup and routes incoming push messages
 * to either a chat sync or a visible notification. It holds the logged-in user, reading it from
 * preferences whenever the in-memory field is empty. It also holds a shared cache, user and group
 * lists, and per-group color maps. Logout and connectivity changes open and close the shared chat
 * instance. Subclasses supply the build and push settings and a Config that builds the menu used
 * to pick the start screen.
 */
package br.lanvevo.livecom;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import br.lanvevo.BaseApplication;
import br.lanvevo.db.DatabaseHelper;
import br.lanvevo.livecom.activity.MainActivity;
import br.lanvevo.livecom.chat.LivecomChat;
import br.lanvevo.livecom.domain.Grupo;
import br.lanvevo.livecom.domain.NotificationVO;
import br.lanvevo.livecom.domain.User;
import br.lanvevo.livecom.domain.event.BusEvent;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.livecom.menu.MenuVO;
import br.lanvevo.livecom.utils.ImageUtil;
import br.lanvevo.livecom.utils.LivecomDebug;
import br.lanvevo.livecom.utils.LivecomPushHelper;
import br.lanvevo.push.GCM;
import br.lanvevo.push.PushNotificationVO;
import br.lanvevo.push.PushServer;
import br.lanvevo.utils.AndroidUtils;
import br.lanvevo.utils.BundleUtils;
import br.lanvevo.utils.Cache;
import br.lanvevo.utils.IntentUtils;
import br.lanvevo.utils.ListUtils;
import br.lanvevo.utils.LogUtil;
import br.lanvevo.utils.Pref;
import br.lanvevo.utils.StringUtils;

import com.google.android.gms.analytics.Tracker;
import com.squareup.otto.Bus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class LivecomApplication extends BaseApplication {
	/**
	 * In-memory copy of the logged-in user. When it is null, getUser_2 falls back to the JSON
	 * stored under "user".
	 */
	private User userLogado;

	/**
	 * Assigned in onCreate, so getCache returns null before the application has been created.
	 */
	private Cache cache;

	private List<User> usuarios;

	private List<Grupo> grupos;

	/**
	 * A value of -1 means no menu index has been chosen yet.
	 */
	private int navigateToItemMenu = -1;

	public static LivecomApplication getInstance() {
		return (LivecomApplication) BaseApplication.getInstance();
	}

	@Override
	public int getProgressId() {
		return R.id.progress;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		ImageUtil.startFresco(getContext());

		Tracker t = getGoogleAnalyticsTracker();

		// The three build values are joined for the analytics app-version field. For example, name
		// 2.1, code 15 and hash abc123 give "2.1-15-abc123".
		String h = getInstance().getBuildConfig_HASH_COMMIT();
		String vName = getInstance().getBuildConfig_VERSION_NAME();
		int vCode = getInstance().getBuildConfig_VERSION_CODE();

		if (t != null) {
			t.set("&av", vName + "-" + vCode + "-" + h);
		}

		// The cache must exist before any logout, because setUserLogado clears it when a user logs
		// out.
		cache = Cache.getInstance();
		AndroidUtils.setDefaultErrorHandler();

		PushServer.init(getPushProject(), getGCMProjectNumber());
	}

	public abstract String getBuildConfig_HASH_COMMIT();

	@Override
	public abstract String getBuildFlavor();

	@Override
	public abstract String getBuildType();

	public abstract int getBuildConfig_VERSION_CODE();

	public abstract String getBuildConfig_VERSION_NAME();

	/**
	 * GoogleAnalytics tracking id
	 */
	@Override
	public String getGoogleAnalyticsTrackingId() {
		return "UA-00000000-0";
	}

	// Map Grupo(long groupId), mapColorsUser(Map<Long userId, Color integer>
	// cor)
	// long grupoId, Map<Long Id, Integer cor>
	private Map<Long, Map<Long, Integer>> mapColorsGroups = new HashMap<Long, Map<Long, Integer>>();

	/**
	 * @return mapColorsUser (ex. mapColors.get(userId))
	 */
	public Map<Long, Integer> getColorsUserMap(long grupoId) {
		// Returns null both when no group has colors and when this group has no entry, so callers
		// must handle null.
		if (mapColorsGroups.size() > 0) {
			Map<Long, Integer> mapColorsUser = mapColorsGroups.get(grupoId);

			if (mapColorsUser != null) {
				return mapColorsUser;
			}
		}
		return null;
	}

	public Map<Long, Map<Long, Integer>> getMapColorsGroups() {
		return mapColorsGroups;
	}

	@Override
	public void onPushMessage(PushNotificationVO push) {
		try {
			// The whole handler is inside try/catch, so a malformed push is logged instead of
			// crashing the receiver.
			Bundle extras = push.extras;
			
			NotificationVO notification = new NotificationVO();
			notification.parsePush(extras);

			// Log push
			LivecomDebug.getInstance().log("push", extras.toString());
			
			// - Caso silent, não exibe msg, não dispara strack
			boolean silentPush = notification.firebaseSilent || "silent".equals(notification.tipo);

			if (silentPush) {
				// Reset cache de conversas aqui para ele buscar as novas
				// conversas novas ou conversas c/ push
				LivecomChat.getInstance().setConversas(null);

				// A silent push only resyncs chat. It shows no notification and does not call
				// pushReceived.
				syncChat(push, notification);

				// Log silent push
				String logMsg = notification.toString();
				LivecomDebug.getInstance().log("push", "onPushMessage -> silent push" + logMsg);

			} else {
				// Log push recebido
				if (isLogOn()) {
					BundleUtils.print(GCM.TAG, extras);
				}

				String markAllAsRead = extras.getString("markAllAsRead");
				// Boolean.parseBoolean is true only for "true", ignoring case. A missing or any
				// other value falls through to normal handling.
				if (Boolean.parseBoolean(markAllAsRead)) {
					NotificationManager notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					notifManager.cancelAll();
				} else {
					boolean chatPush = notification.isTipoChat();

					if (chatPush) {
						String logMsg = notification.toString();
						LivecomDebug.getInstance().log("push", "onPushMessage -> sync chat" + logMsg);

						syncChat(push, notification);

						// nao gera notificacao
					} else {
						// força atualizar o cache Mural
						getInstance().getCache().putAndExpiresSeconds("mural", null, 1);

						Livecom.createNotification(LivecomApplication.this, notification);

						BaseApplication.getInstance().getBus().post(new BusEvent.PushNotificationEvent(notification));
					}

					String push_id = notification.pushId;

					// Reached for both chat and non-chat pushes, but not after markAllAsRead.
					pushReceived(push_id);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	private void syncChat(PushNotificationVO push, NotificationVO notification) {
		// syncar o chat

		String pushId = push.pushId;
		// The push id comes from the raw push and the conversation id from the parsed
		// notification. The id is recorded on that conversation before the chat starts.
		Long conversaId = notification.conversaId;

		LivecomChat.getInstance().addPushIdToConversa(pushId, conversaId);

		// inicia o chat se houver rede
		if (AndroidUtils.isNetworkAvailable()) {
			// Without a network the id is still recorded, and onConnectionChanged starts the chat
			// later.
			LivecomChat.getInstance().start(getContext(), true);
		}
	}

	private void pushReceived(String pushId) {
		Context ctx = LivecomApplication.this.getBaseContext();
		LivecomPushHelper.startTaskClicouNotificacao(ctx, pushId, "1");
	}

	private void createStringNotification(Bundle extras) {
		String push_id = IntentUtils.getString(extras, "push_id", "-1");
		String titulo = IntentUtils.getString(extras, "title", "");
		String msg = IntentUtils.getString(extras, "msg", "");
		int badge = IntentUtils.getInt(extras, "badge", 0);

		if (StringUtils.isNotEmpty(titulo)) {
			Livecom.createNotification(LivecomApplication.this, push_id, titulo, msg, badge);
		}
	}

	public abstract String getGCMProjectNumber();

	public abstract String getPushProject();

	public boolean isDebug() {
		return "debug".equals(getBuildType());
	}

	public boolean isRelease() {
		return "release".equals(getBuildType());
	}

	@Override
	public void onTerminate() {
		super.onTerminate();

		logout();
	}

	public User getUser_2() {
		// When the field is null, the stored JSON is parsed again on every call; the result is not
		// written back to the field. If parsing fails, the stored value is logged and then
		// cleared, so later calls return null.
		if (userLogado != null) {
			return userLogado;
		}
		try {
			User o = Pref.getJson("user", User.class);
			return o;
		} catch (Exception e) {
			LogUtil.logError("LivecomApplication.getUser(): " + e.getMessage());
			LogUtil.log("User JSON: " + Pref.getJson("user", String.class));
			Pref.setJson("user", null);
		}
		return null;
	}

	@Override
	public Bus getBus() {
		return super.getBus();
	}

	public void logout() {
		// This must run before User.clearPrefs. setUserLogado detects the previous user through
		// getUser_2, and once the prefs are cleared it would find none and skip clearing the
		// cache.
		setUserLogado(null);

		User.clearPrefs();
		
		LivecomChat.getInstance().close();
	}

	public abstract Config getConfig();

	public Class<? extends Activity> getMainActivity() {
		return MainActivity.class;
	}

	public String[] getLoginPasswordFake(Context context) {
		return null;
	}

	public boolean isUserLogado() {
		User user = getUser_2();
		return user != null;
	}

	public void setUserLogado(User user) {
		// The previous user comes from memory or, failing that, from preferences, so a logout is
		// detected even after a restart.
		User anterior = this.userLogado != null ? this.userLogado : getUser_2();
		boolean logout = anterior != null && user == null;
		if (logout) {
			cache.clear();

			boolean modeLoginOffline = anterior.isParamentroOn("app.login.offline");
			// With offline login on, cached chat conversations are kept across logout. Otherwise
			// they are reset.
			if (!modeLoginOffline) {
				
				LivecomChat.getInstance().setConversas(null);
			}
		}
		this.userLogado = user;

		// Only a non-null user is saved. Passing null leaves the stored JSON in place, which is
		// why logout clears the prefs itself.
		if (user != null) {
			LogUtil.setCrashlyticsUser(user.login, user.nome, user.email);

			Pref.setJson("user", user);
		}
	}

	public Cache getCache() {
		return cache;
	}

	@Override
	public DatabaseHelper getDatabaseHelper() {
		return new LivecomDatabaseHelper();
	}

	public String getBuildId() {
		return "br.lanvevo.livecom.lib";
	}

	public boolean isBuildChat() {
		return false;
	}

	public static boolean getBool(int b) {
		Context context = AndroidUtils.getContext();
		return context.getResources().getBoolean(b);
	}

	@Override
	public boolean isLogExceptionsToCrashlyticsOn() {
		return true;
	}

	@Override
	public boolean isLogExceptionsToSdCardOn() {
		return true;
	}

	public void setUsuarios(List<User> usuarios) {
		this.usuarios = usuarios;
	}

	public List<User> getUsuarios() {
		return usuarios;
	}

	public void setGrupos(List<Grupo> grupos) {
		this.grupos = grupos;
	}

	public List<Grupo> getGrupos() {
		return grupos;
	}
	
	@Override
	public void onConnectionChanged(boolean cel3gOn, boolean wifiOn) {
		Livecom.log("LivecomApplication.onConnectionChanged cel3gOn: " + cel3gOn + ", wifiOn: " + wifiOn);
		
		// Either connection type starts the chat; losing both closes it.
		if (cel3gOn || wifiOn) {
			LivecomChat.getInstance().start(getContext(), true);
		} else {
			LivecomChat.getInstance().close();
		}
	}

	/**
	 * Seleciona o menu que o usuário deve navegar
	 */
	public void setNavigateToItemMenu(String menuItem) {
		List<MenuVO> itens;
		if (getConfig() != null) {
			itens = getConfig().createMenu(getContext());
		} else {
			itens = null;
		}

		// The fallback index is the last item flagged menuDefault that was scanned before a match,
		// or 0 if there is none. With items [A, B(default), C], "c" gives 2, "x" gives 1, and an
		// empty name gives 0 because the loop is skipped.
		int indexDefault = 0;
		// This local shadows the field, which is only updated through the int overload at the end.
		int navigateToItemMenu = -1;

		if (StringUtils.isNotEmpty(menuItem) && ListUtils.isNotEmpty(itens)) {
			for (int i = 0; i < itens.size(); i++) {
				MenuVO m = itens.get(i);

				boolean selected = StringUtils.equalsIgnoreCase(m.nome, menuItem);
				if (selected) {
					navigateToItemMenu = i;
					break;
				}

				if (m.menuDefault) {
					indexDefault = i;
				}
			}
		}

		if (navigateToItemMenu == -1) {
			navigateToItemMenu = indexDefault;
		}

		setNavigateToItemMenu(navigateToItemMenu);
	}

	public void setNavigateToItemMenu(int navigateToItemMenu) {
		this.navigateToItemMenu = navigateToItemMenu;
	}

	public int getNavigateToItemMenu() {
		return this.navigateToItemMenu;
	}

	public boolean isParamOn(String nomeParam) {
		User user = getInstance().getUser_2();
		// With no logged-in user, every parameter reads as off.
		if (user == null) {
			return false;
		}

		boolean b = user.isParamentroOn(nomeParam);
		return b;
	}

	public boolean isChatOn() {
		return isParamOn("app.chat.on");
	}
}
