/*
 * Client-side gateway to the server's web service for login and logout, groups, users,
 * notifications, tags, categories, files, wall posts, comments, likes, chat groups and user
 * settings. Most calls build a parameter map and pass it to post(), which merges the session
 * parameters from getHttpParams (version, user ids, ws token, one-time password), sends the
 * request and decrypts the body when the response header asks for it; the JSON is then parsed into
 * a JSONResponse. Many list methods read the local SQL tables when the network is down and, when
 * online, rewrite those tables with the fresh result, and some also keep short-lived entries in
 * the application cache. The User held by LivecomApplication is shared state that supplies the
 * token, ids and feature flags, so a login must have run before calls that need a token. Wall
 * loading has two paths: a paged web path, and a sync path that tracks the last notification id
 * and the last stored post id.
 */
package br.lanvevo.livecom.domain.service;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.LongSparseArray;

import br.lanvevo.cript.CryptUtil;
import br.lanvevo.db.Entity;
import br.lanvevo.db.SqlUtils;
import br.lanvevo.exception.DomainException;
import br.lanvevo.http.HttpHelper;
import br.lanvevo.livecom.LivecomApplication;
import br.lanvevo.livecom.chat.LivecomChat;
import br.lanvevo.livecom.chat.domain.ChatDatabaseService;
import br.lanvevo.livecom.chat.domain.Conversa;
import br.lanvevo.livecom.chat.domain.Mensagem;
import br.lanvevo.livecom.chat.domain.MuralDatabaseService;
import br.lanvevo.livecom.chat.domain.PostDatabase;
import br.lanvevo.livecom.domain.Arquivo;
import br.lanvevo.livecom.domain.AudienciaPost;
import br.lanvevo.livecom.domain.Badges;
import br.lanvevo.livecom.domain.Categoria;
import br.lanvevo.livecom.domain.Comment;
import br.lanvevo.livecom.domain.Configuration;
import br.lanvevo.livecom.domain.Destaque;
import br.lanvevo.livecom.domain.Grupo;
import br.lanvevo.livecom.domain.LikeResponse;
import br.lanvevo.livecom.domain.MensagemResult;
import br.lanvevo.livecom.domain.Mural;
import br.lanvevo.livecom.domain.NotificationVO;
import br.lanvevo.livecom.domain.Notifications;
import br.lanvevo.livecom.domain.Permissao;
import br.lanvevo.livecom.domain.Post;
import br.lanvevo.livecom.domain.PostInfo;
import br.lanvevo.livecom.domain.StatusPost;
import br.lanvevo.livecom.domain.Sync;
import br.lanvevo.livecom.domain.Tag;
import br.lanvevo.livecom.domain.Thumb;
import br.lanvevo.livecom.domain.User;
import br.lanvevo.livecom.domain.bd.ArquivoPostBD;
import br.lanvevo.livecom.domain.exceptions.LoginOfflineException;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.push.GCM;
import br.lanvevo.push.PushServer;
import br.lanvevo.token.TokenHelper;
import br.lanvevo.token.TokenSecret;
import br.lanvevo.utils.AndroidUtils;
import br.lanvevo.utils.EncodeUtil;
import br.lanvevo.utils.FirstTime;
import br.lanvevo.utils.IOUtils;
import br.lanvevo.utils.JSONUtils;
import br.lanvevo.utils.ListUtils;
import br.lanvevo.utils.LogUtil;
import br.lanvevo.utils.NumberUtils;
import br.lanvevo.utils.Pref;
import br.lanvevo.utils.StringUtils;
import br.lanvevo.utils.ThreadUtils;
import br.lanvevo.utils.TimeUtils;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static-only service. URL_SERVER, FAKE_ON, getHttpHelper, get, log, isNetworkAvailable,
 * getUserId, getUserLogin, getUserIdString, findAllPosts, savePost(s) and onWebServiceError are
 * not declared here, so they come from the LivecomService hierarchy.
 */
public class LivecomServiceV2 extends LivecomService {
	/**
	 * Sent as wsVersion. getHttpParams already adds it, and post() merges that map last, so a
	 * caller's own wsVersion entry is overwritten with this value whenever the request goes
	 * through post().
	 */
	public static final int WS_VERSION = 4;
	/**
	 * Page size for both wall loaders and for the offline wall read in getMuralOffline.
	 */
	public static final int MAX_ROWS = 10;

	/**
	 * Lazily created cache of Categoria keyed by category id, shared by every call of
	 * getCategorias(List) and filled from PostDatabase. This class never clears it. The array is
	 * raw, so each read needs a cast to Categoria.
	 */
	private static LongSparseArray mapCategorias;

	/**
	 * Returns an empty string when no user is logged in. generateOtp treats that as "no OTP", and
	 * post() uses the result as the decryption key.
	 */
	public static String getWsToken() {
		User user = LivecomApplication.getInstance().getUser_2();
		if (user != null) {
			return user.wstoken;
		}
		return "";
	}

	/**
	 * Builds a new map on every call, so callers can add entries to it freely. With a logged user
	 * whose id is 42, both user_id and user_logado_id are "42", and timestampLogin, wstoken and,
	 * if one can be made, wsotp are added. Without a user (or with a null id), only user_logado_id
	 * is added from User.getUserId().
	 */
	public static Map<String, String> getHttpParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("form_name", "form");
		params.put("wsVersion", String.valueOf(WS_VERSION));
		params.put("mode", "json");

		String buildName = LivecomApplication.getInstance().getBuildType();
		params.put("buildType", buildName);

		User user = LivecomApplication.getInstance().getUser_2();
		if (user != null && user.id != null) {
			String usuarioId = user.id.toString();
			params.put("user_id", usuarioId);
			params.put("user_logado_id", usuarioId);
			params.put("timestampLogin", user.timestampLogin);
			params.put("wstoken", user.wstoken);
			// The OTP is added only when a ws token exists, because generateOtp returns null
			// otherwise.
			String otp = generateOtp();
			if (StringUtils.isNotEmpty(otp)) {
				params.put("wsotp", otp);
			}
		} else {
			String userId = String.valueOf(User.getUserId());
			if (StringUtils.isNotEmpty(userId)) {
				params.put("user_logado_id", userId);
			}
		}

		return params;
	}

	/**
	 * Gera o token OTP (one time password) para enviar por HTTP PARAM como
	 * OTP
	 */
	private static String generateOtp() {
		// The secret is derived from the ws token by TokenSecret.create. The token is then
		// computed from that secret, the current clock in milliseconds and 30, so its value
		// depends on the moment of the call.
		String wsToken = getWsToken();
		if (StringUtils.isEmpty(wsToken)) {
			return null;
		}
		String secret = TokenSecret.create(wsToken);

		long time = System.currentTimeMillis();
		String otp = TokenHelper.generateTimeToken(secret, time, 30L);

		return otp;
	}

	/**
	 * Mutates the caller's map. The session parameters are merged last, so any caller key that
	 * also appears in getHttpParams (user_id, user_logado_id, wsVersion, wstoken...) is replaced
	 * by the session value. Returns the raw body, decrypted if needed, without parsing it.
	 */
	public static String post(String pathWs, Map<String, String> params) throws DomainException, IOException {
		HttpHelper http = getHttpHelper();
		params.putAll(getHttpParams());
		http.doPost(URL_SERVER + pathWs, params);
		String json = http.getString();
		
		// The header is read after the body. Only the exact value "1" turns decryption on; a
		// missing header or any other value leaves the body as it is.
		String ws_crypt_on = http.getHeader("WS_CRYPT_ON");
		
		boolean crypt = "1".equals(ws_crypt_on);
		if (crypt) {
			String key = getWsToken();
			
			// The body is decrypted with the current user's ws token. If decryptAES returns null,
			// a DomainException is thrown instead of handing undecryptable text to the JSON
			// parser.
			json = CryptUtil.decryptAES(key, json);
			if (json == null) {
				throw new DomainException("Ocorreu um erro na critografia da mensagem");
			}
		}

		return json;
	}

	/**
	 * Same as post, but parses the body into a JSONResponse, so malformed JSON surfaces as the
	 * declared JSONException. The session parameters are merged here and again inside post(); both
	 * times they come from the same getHttpParams.
	 */
	public static JSONResponse postCompat(String pathWs, Map<String, String> params) throws IOException, DomainException, JSONException {
		getHttpHelper();
		params.putAll(getHttpParams());
		String json = post(pathWs, params);
		JSONResponse response = JSONResponse.create(json);
		return response;
	}

	/**
	 * Decision order: bypass is allowed only when the stored user may skip login and the app
	 * version code has not grown since the last successful web login. When offline, a
	 * LoginOfflineException is thrown unless offline login is permitted, and in that case the
	 * application's current user is returned, which may be null. When online, the work is
	 * delegated to loginWs.
	 */
	public static User login(String login, String password) throws Exception {

		boolean byPassLogin;
		
		if (User.isByPassLogin() && !AppUpdated()) {
			byPassLogin = true;
		} else {
			byPassLogin = false;
		}

		boolean offline = !AndroidUtils.isNetworkAvailable();
		boolean offlineLoginIsAllowed = User.isOffLineLoginAllowed();

		if (offline) {
			if (!offlineLoginIsAllowed) {
				throw new LoginOfflineException(AndroidUtils.getContext().getString(R.string.erro_sem_conexao_com_a_internet));
			}

			User user = loginFromPrefs();

			return user;
		}

		return loginWs(login, password, byPassLogin);
	}

	/**
	 * Compares the installed version code with the one saved by saveAppVersionCode, which defaults
	 * to 0. Example: stored 12 and current 13 gives true, so login does not bypass; stored 13 and
	 * current 13 gives false.
	 */
	private static boolean AppUpdated() {
		int currentVersionCode = AndroidUtils.getAppVersionCode();
		int lastVersionCode = Pref.getInt("last_version_code", 0);
		return currentVersionCode > lastVersionCode;
	}

	/**
	 * Called only at the end of a successful web login, so a bypass becomes possible again only
	 * after the server has accepted the new version once.
	 */
	private static void saveAppVersionCode() {
		int currentVersionCode = AndroidUtils.getAppVersionCode();
		Pref.setInt("last_version_code", currentVersionCode);
	}

	/**
	 * Either returns the stored user (bypass) or posts the credentials to login.htm, installs the
	 * returned user as the logged user and records the app version. Only a socket timeout is
	 * translated into a DomainException; other IO and parse errors propagate.
	 */
	public static User loginWs(String login, String password, boolean byPassLogin) throws Exception {

		try {

			// A version change reported by GCM also disables the bypass, in addition to the check
			// already made by the caller.
			boolean newVersion = GCM.isAppVersionChanged();
			if (!newVersion && byPassLogin) {
				User user = loginFromPrefs();
				if (user != null) {
					// The bypass applies only when the stored user's login matches the typed
					// login, ignoring case. Any other login falls through to a full server login.
					if (StringUtils.equalsIgnoreCase(user.login, login)) {

						// Makes sure PushServer has a user login. An IllegalArgumentException from
						// getUserLogin is handled the same way as an empty value.
						try {
							if (PushServer.getUserLogin().isEmpty()) {
								PushServer.setUserLogin(user.login);
							}
						} catch (IllegalArgumentException e) {
							PushServer.setUserLogin(user.login);
						}

						return user;
					}
				}
			}

			// Clears the whole application cache before the session changes, so lists cached for
			// the previous user are not served afterwards.
			LivecomApplication.getInstance().getCache().clear();

			// The push registration id and the sender project number are sent along with the
			// credentials, which binds this device's push registration to the login.
			String registrationId = PushServer.getRegistrationId(true);

			// cleanCipher runs before the new user is installed. post() later decrypts responses
			// keyed by whatever token getWsToken returns at that moment.
			CryptUtil.cleanCipher();

			PushServer.setUserLogin(login);
			
			HttpHelper http = getHttpHelper();

			// Built from whichever user the application holds at this point. With none, only the
			// fixed keys and user_logado_id are present besides the credentials.
			Map<String, String> params = getHttpParams();
			params.put("user", login);
			// The password is passed through EncodeUtil.encodeToUTF8 before it is placed in the
			// form.
			password = EncodeUtil.encodeToUTF8(password);
			params.put("password", password);
			params.put("device.registration_id", registrationId);
			params.put("gcm_sender_id", PushServer.getProjectNumber());

			// Loga os parametros sem a senha e os tokens
			Map<String, String> logParams = new HashMap<String, String>(params);
			logParams.remove("password");
			logParams.remove("wstoken");
			logParams.remove("wsotp");
			LogUtil.log("params", "login.htm : " + logParams.toString());

			// Posts directly through the helper rather than through post(), so the WS_CRYPT_ON
			// header is not checked for the login response.
			http.doPost(URL_SERVER + "/ws/login.htm", params);

			final String json = http.getString();
			final JSONResponse response = JSONResponse.create(json);
			User user = response.user;
			// A response without a user, for example when the server rejects the credentials,
			// becomes a DomainException carrying the resource message.
			if (user == null) {
				throw new DomainException(R.string.msg_erro_login_nulo);
			}

			// Gera a stringListaGruposNomes do usuario
			user.geraStringListaGruposNomes();

			// From here on, getHttpParams and getWsToken use this user's id and token.
			LivecomApplication.getInstance().setUserLogado(user);

			// Callers can then read permissions without a null check.
			if (user.permissao == null) {
				user.permissao = new Permissao();
			}

			// Recording the version here makes AppUpdated false on the next login, which allows
			// the bypass again.
			saveAppVersionCode();

			return user;
		} catch (SocketTimeoutException e) {
			LogUtil.logError(e.getMessage(), e);
			throw new DomainException(R.string.servidor_nao_respodeu_verifique_conexao);
		}
	}

	/**
	 * Faz o login no WS
	 */
	public static User clearLogin(String login, String password) throws Exception {

		// Same online, offline and bypass decision as login. The difference lies in the private
		// overload it delegates to.
		boolean byPassLogin;

		if (User.isByPassLogin() && !AppUpdated()) {
			byPassLogin = true;
		} else {
			byPassLogin = false;
		}

		boolean offline = !AndroidUtils.isNetworkAvailable();
		boolean offlineLoginIsAllowed = User.isOffLineLoginAllowed();

		if (offline) {
			if (!offlineLoginIsAllowed) {
				throw new LoginOfflineException(AndroidUtils.getContext().getString(R.string.erro_sem_conexao_com_a_internet));
			}

			User user = loginFromPrefs();

			return user;
		}

		return clearLogin(login, password, byPassLogin);
	}

	/**
	 * Differs from loginWs in three ways: the bypass ignores GCM.isAppVersionChanged, no
	 * registration id or gcm_sender_id is sent, and the parameters are not logged. The push
	 * registration is therefore not rebound by this login.
	 */
	private static User clearLogin(String login, String password, boolean byPassLogin) throws Exception {

		try {

			if (byPassLogin) {
				User user = loginFromPrefs();
				if (user != null) {
					if (StringUtils.equalsIgnoreCase(user.login, login)) {

						try {
							if (PushServer.getUserLogin().isEmpty()) {
								PushServer.setUserLogin(user.login);
							}
						} catch (IllegalArgumentException e) {
							PushServer.setUserLogin(user.login);
						}

						return user;
					}
				}
			}

			// The cache is cleared and the cipher is reset before the new session, just as in
			// loginWs.
			LivecomApplication.getInstance().getCache().clear();
			CryptUtil.cleanCipher();

			PushServer.setUserLogin(login);

			// params
			Map<String, String> params = getHttpParams();
			params.put("user", login);
			password = EncodeUtil.encodeToUTF8(password);
			params.put("password", password);

			HttpHelper http = getHttpHelper();
			http.doPost(URL_SERVER + "/ws/login.htm", params);

			final String json = http.getString();
			JSONResponse response = JSONResponse.create(json);
			User user = response.user;
			if (user == null) {
				throw new DomainException(R.string.msg_erro_login_nulo);
			}

			// Gera a stringListaGruposNomes do usuario
			user.geraStringListaGruposNomes();

			LivecomApplication.getInstance().setUserLogado(user);

			if (user.permissao == null) {
				user.permissao = new Permissao();
			}

			saveAppVersionCode();

			return user;
		} catch (SocketTimeoutException e) {
			LogUtil.logError(e.getMessage(), e);
			throw new DomainException(R.string.servidor_nao_respodeu_verifique_conexao);
		}
	}

	/**
	 * Returns the user held by the application. When it holds none, getUser_2 is read again and
	 * that value is set as the logged user and returned, so the caller may still receive null.
	 */
	public static User loginFromPrefs() {
		User user = LivecomApplication.getInstance().getUser_2();
		if (user != null) {
			return user;
		}

		User userPrefs = LivecomApplication.getInstance().getUser_2();
		LivecomApplication.getInstance().setUserLogado(userPrefs);

		return userPrefs;
	}

	/**
	 * Repeats a full web login with the password saved in preferences and the bypass forced off,
	 * which obtains a fresh wstoken. Returns null without any request when no user is held.
	 */
	public static User autoLogin() throws Exception {
		// Faz login por baixo dos panos para pegar o wstoken do usuario
		User user = LivecomApplication.getInstance().getUser_2();
		if (user != null) {

			String senha = User.getSenhaPrefs();
			user = loginWs(user.login, senha, false);

			if (user != null) {
				// loginWs has already set the logged user, so this repeats that step with the same
				// object.
				LivecomApplication.getInstance().setUserLogado(user);
			}
		}
		return user;
	}

	/**
	 * Logs out of chat first. When the user has the app.login.offline parameter on and sair is
	 * false, it returns true at once, so the session, the database and the device registration all
	 * stay. Otherwise it clears the session, rebuilds the local database and then tells the
	 * server.
	 */
	public static boolean logout(String login, boolean sair) throws Exception {
		LivecomChat.getInstance().logout();
		boolean logoutFechaApp;

		User user = LivecomApplication.getInstance().getUser_2();

		if (user != null && user.isParamentroOn("app.login.offline")) {
			logoutFechaApp = true;
		} else {
			logoutFechaApp = false;
		}

		if (logoutFechaApp && !sair) {
			return true; // faz logout apenas visualmente, nao deleta prefs e
							// nem desconecta o device
		}

		// The local wipe happens before the server call. If logout.htm fails, the exception
		// propagates with local data already erased.
		LivecomApplication.getInstance().logout();
		ChatDatabaseService.setLastSystemMensagemId(0l);

		// Drops and then recreates every table through SqlUtils, which leaves an empty schema for
		// the next user.
		List<String> sql = SqlUtils.getSqlDropDatabase();
		SqlUtils.execSQL(sql);

		sql = SqlUtils.getSqlCreateDatabase();
		SqlUtils.execSQL(sql);

		Map<String, String> params = new HashMap<String, String>();
		params.put("wsVersion", String.valueOf(WS_VERSION));
		params.put("user", login);
		// The registration id is sent so the server can detach this device's pushes from the
		// login.
		params.put("registrationId", PushServer.getRegistrationId(true));

		String json = post("/ws/logout.htm", params);

		JSONResponse response = JSONResponse.create(json);

		boolean ok = response.isOk();
		log("Logout: " + ok);

		return ok;
	}

	/**
	 * Returns true when the server's message is OK. An error message becomes a DomainException
	 * with the server's text, and any other message yields false. An empty body, or one that
	 * cannot be parsed into a message, throws DomainException.
	 */
	public static boolean esqueceuSenha(String loginDigitado) throws Exception {
		HttpHelper http = getHttpHelper();

		Map<String, String> params = getHttpParams();
		params.put("login", loginDigitado);

		// Direct doPost, so the body is not decrypted even if the server sets WS_CRYPT_ON.
		http.doPost(URL_SERVER + "/ws/esqueciSenha.htm", params);
		final String json = http.getString();

		if (!StringUtils.isNotEmpty(json)) {
			throw new DomainException("Ocorreu um erro na requisição");
		}

		MensagemResult.Mensagem mensagem = (MensagemResult.Mensagem) JSONResponse.fromJSON(json, MensagemResult.Mensagem.class);

		if (mensagem == null) {
			throw new DomainException("Ocorreu um erro na requisição");
		}

		if (mensagem.isOk()) {
			return true;
		} else if (mensagem.isError()) {
			throw new DomainException(mensagem.getMensagem());
		}

		return false;
	}

	/**
	 * Used at the start of both wall loaders. When the resource flag is set, it re-logs in once on
	 * the first access of each day to refresh the ws token. Failures from autoLogin propagate to
	 * the wall call.
	 */
	protected static void validateLogin() throws Exception {
		Context context = LivecomApplication.getInstance().getContext();
		final boolean validateFirstTime = context.getResources().getBoolean(R.bool.login_validate_first_time_day);

		// Faz login interno 1x por dia para pegar o WsToken.
		if (validateFirstTime && FirstTime.isFirstAccessToday()) {
			autoLogin();
			LogUtil.logError("validate first login - OK ");
		}
	}

	/*
	 * Enviar o token para /ws/registerDevice.htm
	 */
	public static String sendRegistrationIdToPushServer() throws Exception {
		// The server's reply is only logged. The registration id is returned and PushServer's
		// login is updated whatever the response says.
		Map<String, String> params = new HashMap<String, String>();
		String registrationId = br.lanvevo.push.PushServer.getRegistrationId(true);
		params.put("device.registration_id", registrationId);
		params.put("cod_user", getUserLogin());
		params.put("wsVersion", String.valueOf(WS_VERSION));
		final String json = post("/ws/registerDevice.htm", params);
		JSONResponse response = JSONResponse.create(json);

		br.lanvevo.push.PushServer.setUserLogin(getUserLogin());

		log("sendRegistrationIdToPushServer >> " + response);

		return registrationId;
	}

	public static List<Grupo> getGrupos(boolean refresh) throws Exception {
		return getGrupos(0, refresh, null);
	}

	public static List<Grupo> getGrupos(int page, boolean refresh) throws Exception {
		return getGrupos(page, refresh, null);
	}

	public static List<Grupo> getGrupos(boolean refresh, String query) throws Exception {
		return getGrupos(0, refresh, query);
	}

	/**
	 * page selects a block of 50 both online and offline. A non-empty query switches to search.
	 * Example: query "eng" offline runs a LIKE against "%eng%".
	 */
	public static List<Grupo> getGrupos(int page, boolean refresh, String query) throws Exception {
		final boolean search = StringUtils.isNotEmpty(query);

		boolean offline = !AndroidUtils.isNetworkAvailable();

		// refresh clears the entire application cache, not only group entries, and this happens
		// even when offline.
		if (refresh) {
			LivecomApplication.getInstance().getCache().clear();
		}

		if (offline) {
			if (search) {
				// Offline results come only from the local GRUPO table, so they reflect the last
				// successful online fetch.
				List<Grupo> grupos = SqlUtils.query(Grupo.class, "select * from GRUPO where NOME like ?", "%" + query + "%");
				return grupos;
			} else {
				List<Grupo> grupos = SqlUtils.findAllOrderBy(Grupo.class, "nome", page, 50);
				return grupos;
			}
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", String.valueOf(getUserId()));
		params.put("participo", "1");
		params.put("page", String.valueOf(page));
		params.put("maxRows", String.valueOf(50));
		params.put("wsVersion", String.valueOf(WS_VERSION));
		if (StringUtils.isNotEmpty(query)) {
			params.put("q", query);
		}

		String json = post("/ws/gruposAutoComplete.htm", params);

		JSONResponse response = JSONResponse.create(json);
		// May be null if the server omitted groups. The null check below and the return handle
		// that.
		List<Grupo> grupos = response.groups;

		// Salva os grupos no DB
		try {
			// The table is emptied only for a full refresh without a search, so a search never
			// wipes groups it did not return. The returned groups are then saved with saveInTx.
			if (refresh && !search) {
				SqlUtils.deleteAll(Grupo.class);
			}

			if (ListUtils.isNotEmpty(grupos)) {
				for (Grupo g : grupos) {
					// Push is treated as on when the group carries no membership record, or when
					// that record has push on.
					g.sendPush = g.grupoUsuarios == null || g.grupoUsuarios.pushOn;
				}

				SqlUtils.saveInTx(grupos);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return grupos;
	}

	public static List<Grupo> getGruposPostar(final boolean refresh, int grupoPadrao) throws Exception {
		return getGruposPostar(0, refresh, null, grupoPadrao, false);
	}

	public static List<Grupo> getGruposPostar(final boolean refresh, int grupoPadrao, boolean getLastPosts) throws Exception {
		return getGruposPostar(0, refresh, null, grupoPadrao, getLastPosts);
	}

	public static List<Grupo> getGruposPostar(final boolean refresh, String query) throws Exception {
		return getGruposPostar(0, refresh, query, -1, false);
	}
	public static List<Grupo> getGruposPostar(final boolean refresh, String query, boolean getLastPosts) throws Exception {
		return getGruposPostar(0, refresh, query, -1, getLastPosts);
	}

	public static List<Grupo> getGruposPostar(int page, final boolean refresh, String query) throws Exception {
		return getGruposPostar(page, refresh, query, -1, false);
	}

	/**
	 * pode_postar limits results to groups the user may post to. grupoPadrao -1 means no padrao
	 * parameter. With getLastPosts, the groups saved under last_selecteds_grupos are returned,
	 * marked padrao, without touching the network whenever that list is non-empty.
	 */
	public static List<Grupo> getGruposPostar(int page, final boolean refresh, String query, int grupoPadrao, boolean getLastPosts) throws Exception {
		final boolean search = StringUtils.isNotEmpty(query);

		boolean offline = !AndroidUtils.isNetworkAvailable();

		// A Gson TypeToken carries the generic List<Grupo> type for the preference JSON read
		// below.
		Type listType = new TypeToken<List<Grupo>>() {
		}.getType();

		if (getLastPosts) {

			List<Grupo> lastSelectedsGrupos = (List<Grupo>) br.lanvevo.livecom.utils.Pref.getJson("last_selecteds_grupos", listType);

			if (ListUtils.isNotEmpty(lastSelectedsGrupos)) {
				for (Grupo g : lastSelectedsGrupos) {
					g.padrao = true;
				}
				return lastSelectedsGrupos;
			}
		}

		if (offline) {
			if (search) {
				List<Grupo> grupos = SqlUtils.query(Grupo.class, "select * from GRUPO where NOME like ?", "%" + query + "%");
				return grupos;
			} else {
				List<Grupo> grupos = SqlUtils.findAllOrderBy(Grupo.class, "nome", page, 50);
				return grupos;
			}
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", String.valueOf(getUserId()));
		params.put("participo", "1");
		params.put("pode_postar", "1");
		params.put("page", String.valueOf(page));
		params.put("maxRows", String.valueOf(50));
		if (grupoPadrao != -1) {
			params.put("padrao", String.valueOf(grupoPadrao));
		}

		params.put("wsVersion", String.valueOf(WS_VERSION));
		if (StringUtils.isNotEmpty(query)) {
			params.put("q", query);
		}

		String json = post("/ws/gruposAutoComplete.htm", params);
		JSONResponse response = JSONResponse.create(json);
		List<Grupo> grupos = response.groups;

		// Unlike getGrupos, sendPush is not computed here and database errors propagate to the
		// caller.
		if (refresh && !search) {
			SqlUtils.deleteAll(Grupo.class);
		}

		if (ListUtils.isNotEmpty(grupos)) {
			SqlUtils.saveInTx(grupos);
		}

		return grupos;
	}

	/**
	 * Reuses the autocomplete endpoint filtered by grupo_id. Every returned group gets sendPush
	 * computed and is saved, and the first one is returned; null is returned when none come back.
	 * There is no offline branch.
	 */
	public static Grupo getGrupoById(long grupoId) throws DomainException, IOException, JSONException {

		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", String.valueOf(getUserId()));
		params.put("grupo_id", String.valueOf(grupoId));
		params.put("participo", "1");
		params.put("wsVersion", String.valueOf(WS_VERSION));
		String json = post("/ws/gruposAutoComplete.htm", params);

		JSONResponse response = JSONResponse.create(json);
		List<Grupo> grupos = response.groups;

		if (ListUtils.isNotEmpty(grupos)) {
			for (Grupo grupo : grupos) {
				grupo.sendPush = grupo.grupoUsuarios == null || grupo.grupoUsuarios.pushOn;
				grupo.save();
			}

			return grupos.get(0);
		}

		return null;
	}

	/**
	 * Caches a non-empty result for 2 minutes under a single fixed key. Every exception is logged
	 * and swallowed. If the failure happens before assignment, the initial empty list is returned;
	 * if the server sends no groups, the null from the response is returned.
	 */
	public static List<Grupo> getAllGrupos(boolean refresh) throws Exception {
		List<Grupo> listaGrupos = new ArrayList<Grupo>();

		try {
			String key = String.format("getGrupos()");
			if (!refresh) {
				@SuppressWarnings("unchecked")
				List<Grupo> g = (List<Grupo>) LivecomApplication.getInstance().getCache().get(key);
				if (g != null) {
					return g;
				}
			}

			Map<String, String> params = new HashMap<String, String>();
			params.put("user_id", String.valueOf(User.getUserId()));
			params.put("wsVersion", String.valueOf(WS_VERSION));
			final String json = post("/ws/grupos.htm", params);

			JSONResponse response = JSONResponse.create(json);
			listaGrupos = response.groups;
			if (ListUtils.isNotEmpty(listaGrupos)) {
				LivecomApplication.getInstance().getCache().putAndExpiresMinutes(key, listaGrupos, 2);
			}
		} catch (Exception ex) {
			LogUtil.logError("grupos: " + ex.getMessage() + " - " + ex.getClass());
		}

		return listaGrupos;
	}

	/**
	 * Synchronized on the class, so only one user query of this kind runs at a time. Returns null
	 * when offline. Pages hold 20 rows, and page -1 requests no paging. Results are cached for 5
	 * minutes.
	 */
	public synchronized static List<User> getUsersByGroup(final Long grupoId, String query, int page, boolean refresh) throws Exception {
		if (!isNetworkAvailable()) {
			return null;
		}

		query = query == null ? "" : query;
		// The key combines group, query (null becomes "") and page. Example: group 5, no query,
		// page 2 gives "getListUsers(grupo:5, query:, page:2)".
		String key = String.format("getListUsers(grupo:%d, query:%s, page:%d)", grupoId, query, page);
		if (!refresh) {
			@SuppressWarnings("unchecked")
			List<User> l = (List<User>) LivecomApplication.getInstance().getCache().get(key);
			if (l != null) {
				return l;
			}
		}

		// ======================================
		Map<String, String> params = new HashMap<String, String>();
		if (grupoId != null && grupoId != -1) {
			params.put("grupoId", grupoId.toString());
		}

		if (StringUtils.isNotEmpty(query)) {
			params.put("q", query);
		}

		if (page != -1) {
			params.put("maxRows", "20");
			params.put("page", String.valueOf(page));
		}
		params.put("wsVersion", String.valueOf(WS_VERSION));
		params.put("resumir", "1");

		String json = post("/ws/usuariosAutoComplete.htm", params);
		JSONResponse response = JSONResponse.create(json);
		List<User> users = response.users;

		// Cache
		if (users.size() > 0) {
			LivecomApplication.getInstance().getCache().putAndExpiresMinutes(key, users, 5);
		}

		return users;
	}

	/**
	 * Se grupId== null ou -1 retorna todos os usuarios.
	 */
	public synchronized static List<User> getUsers(Long grupoId, int page, boolean refresh) throws Exception {
		return getUsers(grupoId, page, refresh, null);
	}

	/**
	 * Offline: a LIKE search on NOME, or pages of 50 ordered by name. Online: refresh clears the
	 * whole cache, a non-empty cached list is reused otherwise, and fresh results are saved to the
	 * USER table and cached for 2 minutes.
	 */
	public synchronized static List<User> getUsers(final Long grupoId, int page, boolean refresh, String query) throws Exception {
		final boolean search = StringUtils.isNotEmpty(query);

		if (!AndroidUtils.isNetworkAvailable()) {
			if (search) {
				final List<User> users = SqlUtils.query(User.class, "select * from USER where NOME like ?", "%" + query + "%");
				return users;
			} else {
				// Names are ordered with SQLite's UNICODE collation so accented names sort by
				// letter.
				List<User> users = SqlUtils.findAllOrderBy(User.class, "nome COLLATE UNICODE", page, 50);
				return users;
			}
		}

		if (refresh) {
			LivecomApplication.getInstance().getCache().clear();
		}

		String key = String.format("getUsers(grupoId:%s,page:%s,query:%s)", grupoId, page, query);

		if (!refresh) {
			@SuppressWarnings("unchecked")
			List<User> users = (List<User>) LivecomApplication.getInstance().getCache().get(key);
			if (ListUtils.isNotEmpty(users)) {
				return users;
			}
		}

		// ======================================
		Map<String, String> params = new HashMap<String, String>();

		if (StringUtils.isNotEmpty(query)) {
			params.put("q", query);
		}

		if (grupoId != null && grupoId != -1) {
			params.put("grupoId", grupoId.toString());
		}

		if (page != -1) {
			params.put("maxRows", String.valueOf(50));
			params.put("page", String.valueOf(page));
		}

		params.put("resumir", "1");
		params.put("wsVersion", String.valueOf(WS_VERSION));

		String json = post("/ws/usuariosAutoComplete.htm", params);

		JSONResponse response = JSONResponse.create(json);
		List<User> users = response.users;

		// The USER table is replaced only on a full refresh without a search; search results are
		// added on top.
		if (refresh && !search) {
			SqlUtils.deleteAll(User.class);
		}

		if (ListUtils.isNotEmpty(users)) {
			// Cache
			SqlUtils.saveInTx(users);
			LivecomApplication.getInstance().getCache().putAndExpiresMinutes(key, users, 2);
		}

		return users;
	}

	/**
	 * Offline, returns the logged user when the login matches ignoring case, otherwise the local
	 * row with that login, which may be null. Online, the server's user gets its group-name string
	 * built.
	 */
	public synchronized static User getUser(final String login) throws Exception {

		if (!isNetworkAvailable()) {
			User userLogado = LivecomApplication.getInstance().getUser_2();
			if (userLogado != null && StringUtils.equalsIgnoreCase(userLogado.login, login)) {
				return userLogado;
			}

			User user = SqlUtils.findBy(User.class, "login", login);
			return user;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("user", login);
		params.put("wsVersion", String.valueOf(WS_VERSION));
		String json = post("/ws/usuario.htm", params);

		JSONResponse response = JSONResponse.create(json);
		User user = response.user;
		if (user != null) {
			user.geraStringListaGruposNomes();
		}

		return user;
	}

	/*
	 * Pegar lista de notificaçoes do Web Service
	 */
	public static List<NotificationVO> getNotifications(int page, boolean isbadges) throws Exception {

		// Page size 20. The id of the last notification seen, read from preferences, is sent when
		// positive so the server can relate the list to it.
		int maxRows = 20;
		Map<String, String> params = new HashMap<String, String>();
		params.put("list", "1");
		params.put("maxRows", String.valueOf(maxRows));
		params.put("page", String.valueOf(page));
		params.put("wsVersion", String.valueOf(WS_VERSION));
		long lastNotificationId = br.lanvevo.livecom.utils.Pref.getLong("lastNotificationId");

		if (lastNotificationId > 0) {
			params.put("notification_usuario_id", String.valueOf(lastNotificationId));
		}

		JSONResponse response = postCompat("/ws/notifications.htm", params);
		Notifications notifications = response.notifications;
		List<NotificationVO> listNotificacoes = notifications.list;
		Badges badges = notifications.badges;

		// On the first page with badges requested and unread messages present, a synthetic
		// MENSAGEM entry with id 0 is prepended. Example: 1 unread gives "Você possui 1 nova
		// mensagem"; 3 give "Você possui 3 novas mensagens".
		if (isbadges && page == 0 && badges != null && badges.mensagens > 0) {

			NotificationVO notificationVO = new NotificationVO();
			notificationVO.countMensagens = badges.mensagens;
			notificationVO.tipo = "MENSAGEM";
			String texto = "Você possui ";
			if (badges.mensagens > 1) {
				texto += badges.mensagens + " novas mensagens";
			} else {
				texto += badges.mensagens + " nova mensagem";
			}

			notificationVO.texto = texto;
			notificationVO.lida = false;
			notificationVO.id = 0l;
			listNotificacoes.add(0, notificationVO);
		}

		return listNotificacoes;
	}

	/*
	 * Pegar a contagem de mensagens do web service
	 */
	public static Notifications getNotificationsBadges() throws Exception {

		// Returns null when offline. With count=1, the server returns counts. lastNotificationId
		// is always sent, and it is 0 when none is stored.
		boolean offline = !isNetworkAvailable();
		if (offline) {
			return null;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", String.valueOf(User.getUserId()));
		params.put("count", "1");
		params.put("wsVersion", String.valueOf(WS_VERSION));
		params.put("notification_usuario_id", String.valueOf(br.lanvevo.livecom.utils.Pref.getLong("lastNotificationId", 0L)));

		JSONResponse response = postCompat("/ws/notifications.htm", params);
		Notifications notification = response.notifications;

		return notification;
	}

	/*
	 * Marcar como Lida a notificaçao passada.
	 */
	public static boolean markAllAsRead() throws Exception {
		return markAsRead(null, true);
	}

	public static boolean markAsRead(NotificationVO notificationVO) throws Exception {
		return markAsRead(notificationVO, false);
	}

	/**
	 * readAll sends markAllAsRead and ignores notificationVO, which may then be null. Otherwise
	 * the notification's id is required. Returns true only when the status is OK, ignoring case.
	 */
	private static boolean markAsRead(NotificationVO notificationVO, boolean readAll) throws Exception {

		Map<String, String> params = new HashMap<String, String>();

		if (readAll) {
			params.put("markAllAsRead", "1");
		} else {
			params.put("id_notification", Long.toString(notificationVO.id));
			params.put("markAsRead", "1");
		}

		params.put("wsVersion", String.valueOf(WS_VERSION));

		String json = post("/ws/notifications.htm", params);

		JSONResponse response = JSONResponse.create(json);
		if (StringUtils.equalsIgnoreCase(response.status, "OK")) {
			return true;
		}

		return false;
	}

	public static List<Tag> getTags(boolean refresh, String query) throws Exception {
		return getTags(0, refresh, query);
	}

	public static List<Tag> getTags(final int page, final boolean refresh) throws Exception {
		return getTags(page, refresh, null);
	}

	/**
	 * Offline with refresh returns an empty list. Offline without refresh returns every local tag,
	 * or an empty list when there are none. Online, page -1 means no paging and pages hold 20
	 * rows; refresh empties the tag table even when a query narrows the result.
	 */
	public static List<Tag> getTags(int page, final boolean refresh, String query) throws Exception {
		int maxRows = 20;
		if (!isNetworkAvailable()) {
			List<Tag> tags;
			if (refresh) {
				tags = null;
			} else {
				tags = SqlUtils.findAll(Tag.class);
			}
			if (ListUtils.isNotEmpty(tags)) {
				return tags;
			}
			return new ArrayList<Tag>();
		}

		Map<String, String> params = new HashMap<String, String>();
		if (StringUtils.isNotEmpty(query)) {
			params.put("nome", query);
		}
		if (page != -1) {
			params.put("page", String.valueOf(page));
			params.put("maxRows", String.valueOf(maxRows));
		}
		params.put("wsVersion", String.valueOf(WS_VERSION));
		String json = post("/ws/tags.htm", params);

		JSONResponse response = JSONResponse.create(json);
		List<Tag> tags = response.tags;

		if (refresh) {
			SqlUtils.deleteAll(Tag.class);
		}

		if (ListUtils.isNotEmpty(tags)) {
			SqlUtils.saveInTx(tags);
		}

		return tags;
	}

	/**
	 * Same pattern as getTags without paging or filtering. Offline returns a non-null list, while
	 * online may return null when the server sends no categories.
	 */
	public static List<Categoria> getCategorias(final boolean refresh) throws Exception {
		if (!isNetworkAvailable()) {
			List<Categoria> categorias;
			if (refresh) {
				categorias = null;
			} else {
				categorias = SqlUtils.findAll(Categoria.class);
			}

			if (ListUtils.isNotEmpty(categorias)) {
				return categorias;
			}
			return new ArrayList<Categoria>();
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("wsVersion", String.valueOf(WS_VERSION));
		String json = post("/ws/categorias.htm", params);

		JSONResponse response = JSONResponse.create(json);

		List<Categoria> categorias = response.categorias;

		if (refresh) {
			SqlUtils.deleteAll(Categoria.class);
		}

		if (ListUtils.isNotEmpty(categorias)) {
			SqlUtils.saveInTx(categorias);
		}

		return categorias;
	}

	/*
	 * Pegar lista de arquivos no servidor
	 */
	synchronized public static List<Arquivo> getArquivos(int proprietarioDosArquivos, String tipoDeArquivo, String query, int page, boolean refresh) throws Exception {

		// Offline reads 50 local files per page, unless refresh was asked, which returns an empty
		// list.
		if (!isNetworkAvailable()) {

			List<Arquivo> arquivos;
			if (refresh) {
				arquivos = null;
			} else {
				arquivos = SqlUtils.findAllByPage(Arquivo.class, page, 50);
			}
			if (ListUtils.isNotEmpty(arquivos)) {
				return arquivos;
			}
			return new ArrayList<Arquivo>();
		}

		Map<String, String> params = new HashMap<String, String>();

		User user = LivecomApplication.getInstance().getUser_2();
		if (user != null) {
			params.put("user_id", String.valueOf(user.id));
		}

		if (StringUtils.isNotEmpty(query)) {
			params.put("texto", query);
		}
		if (StringUtils.isNotEmpty(tipoDeArquivo)) {
			params.put("tipo arquivo", tipoDeArquivo);
		}
		params.put("maxRows", String.valueOf(50));
		params.put("page", String.valueOf(page));
		params.put("wsVersion", String.valueOf(WS_VERSION));
		// 0 selects every file, and any other value selects only the user's own files.
		params.put("modoBusca", proprietarioDosArquivos == 0 ? "todos" : "meusArquivos");

		final String json = post("/ws/arquivosFiltro.htm", params);
		JSONResponse response = JSONResponse.create(json);
		List<Arquivo> arquivos = response.listFiles;

		// refresh empties the Arquivo table before the new page is saved, so only the last
		// refreshed result stays local.
		if (refresh) {
			SqlUtils.deleteAll(Arquivo.class);
		}

		if (ListUtils.isNotEmpty(arquivos)) {
			SqlUtils.saveInTx(arquivos);
		}

		return arquivos;
	}

	/**
	 * Posta um comunicado.
	 * 
	 * @param post
	 * @return Novo post criado.
	 * @throws Exception
	 */
	public synchronized static Post postar(Context context, final Post post, boolean isEdicao) throws Exception {
		// Edits send post_id only when the post already has an id. Precondition: titulo and
		// mensagem are non-null, because URLEncoder.encode rejects null, and destaque and
		// destaque.tipo are non-null, because they are dereferenced.
		Map<String, String> params = getHttpParams();
		if (post.id != null && isEdicao) {
			params.put("post_id", post.id.toString()); // edição de post
		}
		// envia push
		params.put("push", String.valueOf(post.pushOn));
		// With no publication date, the passed post is modified to "Hoje" and that label is sent
		// instead of a date.
		if (StringUtils.isNotEmpty(post.dataPublicacao)) {
			params.put("dataPublicacao", post.dataPublicacao);
		} else {
			post.dataPubStr = "Hoje";
			params.put("dataPubStr", post.dataPubStr);
		}

		if (StringUtils.isNotEmpty(post.horaPublicacao)) {
			params.put("horaPublicacao", post.horaPublicacao);
		}

		if (StringUtils.isNotEmpty(post.dataExpiracao)) {
			params.put("dataExpiracao", post.dataExpiracao);
		}

		if (StringUtils.isNotEmpty(post.horaExpiracao)) {
			params.put("horaExpiracao", post.horaExpiracao);
		}

		params.put("user", getUserLogin());
		// titulo, mensagem and urlSite are URL-encoded as UTF-8 before being placed in the form.
		// The other text fields, such as the destaque title and description, go as they are.
		params.put("titulo", URLEncoder.encode(post.titulo, "UTF-8"));
		params.put("mensagem", URLEncoder.encode(post.mensagem, "UTF-8"));
		params.put("urlImagem", post.destaque.imageUrl);
		if (StringUtils.isNotEmpty(post.urlSite)) {
			params.put("urlSite", URLEncoder.encode(post.urlSite, "UTF-8"));
		}
		params.put("urlVideo", post.getUrlVideo());
		params.put("destaqueTituloUrl", post.destaque.title);
		params.put("destaqueDescricaoUrl", post.destaque.description);
		params.put("destaqueTipo", post.destaque.tipo.toString());
		params.put("tags", post.getTagsIds());
		params.put("grupo_ids", post.getGruposIds());
		params.put("arquivo_ids", post.getArquivosIds());
		params.put("categoria", post.getCategoriaId());

		LogUtil.log("uploadFoto", "MANDANDO ESSES IDS ->>> " + post.getArquivosIds());

		JSONResponse response = postCompat("/ws/postComunicado.htm", params);
		Post postRecebido = response.post;

		// A reply without a post becomes a DomainException with the localized message. The
		// returned post, not the argument, has its local data generated.
		if (postRecebido == null) {
			throw new DomainException(context.getString(R.string.erro_no_servidor_retorno_inesperado));
		}

		postRecebido.gerarDadosLocais();

		return postRecebido;
	}

	public synchronized static Post getPost(final String postId) throws Exception {

		boolean offline = !isNetworkAvailable();

		// Offline lookup by numeric id in the local post table. This may return null instead of
		// throwing.
		if (offline) {
			Post p = SqlUtils.get(Post.class, NumberUtils.toLong(postId));
			return p;
		}

		Map<String, String> params = getHttpParams();
		params.put("id", postId);
		// audiencia=1 registers the view on the server along with the fetch.
		params.put("audiencia", "1"); // visualizou o post
		JSONResponse response = postCompat("/ws/post.htm", params);
		Post post = response.post;

		// Some replies carry the post under result instead of post. Both are tried before
		// DomainException is thrown.
		if (post == null) {
			post = response.result;
		}

		if (post == null) {
			throw new DomainException("Post não encontrado.");
		}

		post.gerarDadosLocais();

		boolean useDatabase = AndroidUtils.getContext().getResources().getBoolean(R.bool.use_database_mural);

		// The post is stored locally only when the database-mural resource flag is on.
		if (useDatabase) {
			savePost(post);
		}

		return post;
	}

	/**
	 * Requires a logged user, since its parameters are read directly. The sync loader is used when
	 * the offline-mural parameter is on and the request is not an online search; otherwise the
	 * paged web loader is used.
	 */
	synchronized public static Mural getPosts(@NonNull final PostInfo postInfo, int page) throws Exception {
		boolean offlineMuralOn = LivecomApplication.getInstance().getUser_2().isParamentroOn("app.mural.offline.default", false);
		if (!postInfo.isOnLineSearch() && offlineMuralOn) {

			return getPostsSync(postInfo);

		} else {
			return getPostsWS(postInfo, page);
		}
	}

	/**
	 * Returns an empty list for null or empty input, and keeps the input order.
	 */
	public static List<Long> getIds(List<? extends Entity> entities) {
		List<Long> ids = new ArrayList<>();
		if (ListUtils.isNotEmpty(entities)) {
			for (Entity e : entities) {
				ids.add(e.getId());
			}
		}

		return ids;
	}

	/**
	 * Loads from the database only the category ids not already cached. Example: posts with
	 * categories 3, 3 and 7, where 3 is cached, query id 7 only. A category id that cannot be
	 * parsed becomes 0. Returns the shared map itself.
	 */
	static LongSparseArray getCategorias(List<Post> posts) {
		if (mapCategorias == null) {
			mapCategorias = new LongSparseArray();
		}

		List<Long> ids = new ArrayList<>();
		if (ListUtils.isNotEmpty(posts)) {
			for (Post p : posts) {
				Long categId = NumberUtils.toLong(p.getCategoriaId(), 0);
				Categoria c = (Categoria) mapCategorias.get(categId);
				if (c == null) {
					ids.add(categId);
				}
			}
		}

		if (ListUtils.isNotEmpty(ids)) {
			// db
			List<Categoria> categs = PostDatabase.getCategoriasById(ids);
			for (Categoria c : categs) {
				mapCategorias.put(c.id, c);
			}
		}

		return mapCategorias;
	}

	/**
	 * Unsent local posts come first, then the server page. useDatabase also requires an empty
	 * query, so searches never read from or write to the local wall.
	 */
	private static Mural getPostsWS(@NonNull final PostInfo postInfo, int page) throws Exception {

		validateLogin();

		User user = LivecomApplication.getInstance().getUser_2();

		boolean useDatabase = AndroidUtils.getContext().getResources().getBoolean(R.bool.use_database_mural);
		useDatabase = useDatabase && StringUtils.isEmpty(postInfo.query);

		final Mural mural = new Mural();
		List<Post> posts = new ArrayList<>();

		// Carrega primeiro os posts nao enviados que estao na tabela local.
		if (useDatabase) {

			// postsToSend
			List<Post> postToSend = getPostsToSend();

			if (ListUtils.isNotEmpty(postToSend)) {
				posts.addAll(postToSend);
			}

			// se está off line carrega do DB
			boolean offline = !isNetworkAvailable();
			// Offline with the database on returns the local wall, which may be null when nothing
			// is stored.
			if (offline) {

				return getMuralOffline(postInfo, user, posts);
			}
		}

		Map<String, String> params = getHttpParams();
		params.putAll(postInfo.getParamsPost());
		// page -1 leaves paging to the server.
		if (page != -1) {
			params.put("page", String.valueOf(page));
		}
		params.put("maxRows", String.valueOf(MAX_ROWS));
		params.put("wsVersion", String.valueOf(WS_VERSION));
		if (StringUtils.isNotEmpty(postInfo.tags)) {
			params.put("tagsCadastro", postInfo.tags);
		}

		final String json = post("/ws/mural.htm", params);
		JSONResponse response = JSONResponse.create(json);
		mural.badges = response.badges;

		posts.addAll(response.posts);

		for (final Post post : posts) {
			if (post == null) {
				continue;
			}

			post.gerarDadosLocais();

			// Pending local posts are always kept. Server posts are kept only when their status
			// exists and is not "expirado" in any case, so "Expirado" and null statuses are
			// dropped.
			if (post.showStatusNaoEnviado || (post.status != null && !post.status.equalsIgnoreCase("expirado"))) {
				mural.posts.add(post);
			}
		}

		final boolean useDb = useDatabase;
		// Database writes run on another thread after this method returns, so the local wall can
		// lag behind the returned mural. The thread reads mural.posts, which the caller also
		// receives.
		ThreadUtils.start(new Runnable() {
			@Override
			public void run() {
				// A refresh wipes stored posts before the new ones are saved, so the table then
				// holds only the latest page.
				if (postInfo.refresh && useDb) {
					deleteAllPosts();
				}

				if (ListUtils.isNotEmpty(mural.posts) && useDb) {
					savePosts(mural.posts);
				}
				TimeUtils.end();
			}
		});

		log("< Qtde posts: " + mural.posts.size());

		return mural;
	}

	/**
	 * Serves the local wall when possible, and otherwise asks mural.htm either for a page older
	 * than the last visible post or, with sync, for changes since the last notification and last
	 * stored post. Server-side notification progress is persisted to preferences.
	 */
	private static Mural getPostsSync(@NonNull final PostInfo postInfo) throws Exception {

		validateLogin();

		User user = LivecomApplication.getInstance().getUser_2();

		final Mural mural = new Mural();
		List<Post> posts = new ArrayList<>();

		final boolean useDatabase = AndroidUtils.getContext().getResources().getBoolean(R.bool.use_database_mural);

		boolean offline = !isNetworkAvailable();
		// Carrega primeiro os posts nao enviados que estao na tabela local.
		if (useDatabase) {

			// postsToSend
			List<Post> postToSend = getPostsToSend();

			if (ListUtils.isNotEmpty(postToSend)) {
				posts.addAll(postToSend);
			}
		}

		boolean offlineMuralOn = LivecomApplication.getInstance().getUser_2().isParamentroOn("app.mural.offline.default", false);

		// The local copy is used only when offline or in offline-mural mode, with neither refresh
		// nor sync asked and the database on. If it yields no posts, the request goes to the
		// network anyway.
		if ((offline || offlineMuralOn) && !postInfo.refresh && !postInfo.sync) {
			if (useDatabase) {
				Mural muralOffline = getMuralOffline(postInfo, user, posts);
				if (muralOffline != null && ListUtils.isNotEmpty(muralOffline.posts)) {
					return muralOffline;
				}
			}
		}

		Map<String, String> params = getHttpParams();
		params.putAll(postInfo.getParamsPost());
		// When paging, first_post_id anchors the next page at the last post on screen.
		if (!postInfo.refresh && !postInfo.sync && postInfo.lastPostVisible != null) {

			// está paginando
			params.put("first_post_id", String.valueOf(postInfo.lastPostVisible.getId()));
		}

		if (postInfo.sync) {
			long lastNotificationId = br.lanvevo.livecom.utils.Pref.getLong("lastNotificationId");
			if (lastNotificationId > 0) {
				params.put("notification_usuario_id", String.valueOf(lastNotificationId));
			}

			if (useDatabase) {
				// The last row in the local post table supplies last_post_id, so the server can
				// return only newer or changed posts.
				Post last = SqlUtils.last(Post.class);
				if (last != null) {
					params.put("last_post_id", String.valueOf(last.getId()));
				}
			}
		}

		params.put("maxRows", String.valueOf(MAX_ROWS));
		if (StringUtils.isNotEmpty(postInfo.tags)) {
			params.put("tagsCadastro", postInfo.tags);
		}

		final String json = post("/ws/mural.htm", params);
		JSONResponse response = JSONResponse.create(json);
		mural.badges = response.badges;

		// Only a positive id replaces the stored lastNotificationId, so a reply without one keeps
		// the previous progress.
		if (response.lastNotificationUsuarioId > 0) {
			Pref.setLong("lastNotificationId", response.lastNotificationUsuarioId);
		}

		final boolean cleanMural = response.cleanMural;
		// When the server asks for a clean mural, no Sync is built. The background task below then
		// wipes local posts instead.
		if (postInfo.sync && !cleanMural) {

			Sync syncObj = new Sync();

			if (response.lastNotificationUsuarioId > 0) {
				syncObj.lastNotificationUsuarioId = response.lastNotificationUsuarioId;
			}

			if (ListUtils.isNotEmpty(response.newPosts)) {
				syncObj.newPosts = response.newPosts;

				for (Post p : syncObj.newPosts) {
					p.gerarDadosLocais();
				}
			}

			if (ListUtils.isNotEmpty(response.updatedPosts)) {
				syncObj.updatedPosts = response.updatedPosts;

				for (Post p : syncObj.updatedPosts) {
					p.gerarDadosLocais();
				}
			}

			mural.sync = syncObj;
		}

		// result
		posts.addAll(response.posts);

		for (final Post post : posts) {
			if (post == null) {
				continue;
			}

			post.gerarDadosLocais();

			// contains skips posts already added, using Post's equality. Pending posts bypass that
			// check.
			if (post.showStatusNaoEnviado || (post.status != null && !post.status.equalsIgnoreCase("expirado") && !mural.posts.contains(post))) {
				mural.posts.add(post);
			}
		}

		ThreadUtils.start(new Runnable() {
			@Override
			public void run() {
				// Either a refresh or a clean-mural reply empties the local wall before the
				// current posts are saved.
				if ((postInfo.refresh || cleanMural) && useDatabase) {
					deleteAllPosts();
				}

				if (ListUtils.isNotEmpty(mural.posts) && useDatabase) {
					savePosts(mural.posts);
				}
				TimeUtils.end();
			}
		});

		log("< Qtde posts: " + mural.posts.size());

		return mural;
	}

	/**
	 * Requires a non-null user. Local posts after the last visible one, for the group and user,
	 * are appended to the caller's list, which is mutated, and that list becomes mural.posts.
	 * Returns null when the combined list is empty, so callers fall back to the network.
	 */
	private static Mural getMuralOffline(@NonNull final PostInfo postInfo, User user, List<Post> posts) {
		Mural mural = new Mural();
		List<Post> allPosts = findAllPosts(MAX_ROWS, postInfo.lastPostVisible, postInfo.grupoId, user.id);

		if (ListUtils.isNotEmpty(allPosts)) {
			posts.addAll(allPosts);
		}

		if (ListUtils.isNotEmpty(posts)) {
			mural.posts = posts;

			final LongSparseArray mapCategs = getCategorias(posts);

			// pega as categorias
			for (Post p : posts) {
				Long categId = NumberUtils.toLong(p.getCategoriaId(), 0);

				// Only positive category ids are looked up. A post without one keeps its current
				// categoria.
				if (categId > 0) {
					Categoria c = (Categoria) mapCategs.get(categId);

					p.categoria = c;
				}

				// seta o arquivo do post
				if (p.hasArquivos) {
					List<Arquivo> arquivos = SqlUtils.findAll(Arquivo.class, "id_post = ?", p.id);

					p.arquivos = arquivos;

					for (Arquivo a : arquivos) {
						if (a.hasThumbs) {
							List<Thumb> thumbs = SqlUtils.findAll(Thumb.class, "arquivo_id = ?", a.id);
							a.thumbs = thumbs;
						}
					}
				}

				// seta o destaque
				if (p.hasDestaque) {
					p.destaque = SqlUtils.find(Destaque.class, "id_post = ?", p.id);
				}
			}

			return mural;
		}
		return null;
	}

	/**
	 * Rebuilds unsent posts (to_upload = 1). Their group, tag and category ids are stored in
	 * preferences as comma lists keyed by post id and spliced into IN clauses. Example: post 15
	 * with grupos_15 set to "3,8" queries groups 3 and 8.
	 */
	private static List<Post> getPostsToSend() {
		List<Post> postToSend = SqlUtils.query(Post.class, "select * from post where to_upload = 1");

		if (ListUtils.isNotEmpty(postToSend)) {

			for (Post p : postToSend) {

				// seta o grupo do post
				String grupos = Pref.getString("grupos_" + p.getId());
				List<Grupo> groupBDList = SqlUtils.query(Grupo.class, "select * from grupo where id in (" + grupos + ")");

				if (groupBDList != null) {
					for (Grupo g : groupBDList) {
						p.grupos.add(g);
					}
				}

				// seta a tag do post
				String tagsStr = Pref.getString("tags_" + p.getId());
				List<Tag> tagBDList = SqlUtils.query(Tag.class, "select * from tag where id in (" + tagsStr + ")");

				if (tagBDList != null) {
					for (Tag t : tagBDList) {
						p.tagsList.add(t);
					}
				}

				// seta a categoria do post
				String categoriasStr = Pref.getString("categorias_" + p.getId());
				List<Categoria> categorias = SqlUtils.query(Categoria.class, "select * from categoria where id in (" + categoriasStr + ")");
				// When several categories match, the last non-null one wins.
				for (Categoria c : categorias) {
					if (c != null) {
						p.categoria = c;
					}
				}

				// seta o arquivo do post
				List<Arquivo> arquivos = SqlUtils.query(Arquivo.class, "select * from arquivo where id_post = ?", p.getId());
				if (ListUtils.isNotEmpty(arquivos)) {
					p.arquivos = arquivos;
				}
			}
		}
		return postToSend;
	}

	synchronized public static boolean favoritar(Context context, final Post post, boolean favorito) throws Exception {

		boolean useDatabase = AndroidUtils.getContext().getResources().getBoolean(R.bool.use_database_mural);

		// With FAKE_ON, no request is made and the toggled value is returned.
		if (FAKE_ON) {
			return !favorito;
		}

		Map<String, String> params = getHttpParams();

		params.put("post_id", String.valueOf(post.id));
		params.put("user_id", String.valueOf(User.getUserId()));
		// The flag asks for the opposite of the current state: a post that is currently a favorite
		// sends "0" to remove it. The new state is taken from the reply's favorito equal to "1".
		// Example: favorito false sends "1", and a reply of "1" returns true.
		params.put("favorito", favorito ? "0" : "1");
		final String json = post("/ws/favorito.htm", params);

		if (!StringUtils.isNotEmpty(json)) {
			throw new DomainException(context.getString(R.string.erro_no_servidor_retorno_inesperado));
		}

		LikeResponse likeResponse = (LikeResponse) JSONResponse.fromJSON(json, LikeResponse.class);
		boolean favoritado;
		post.isfavorito = favoritado = likeResponse != null && StringUtils.equalsIgnoreCase(likeResponse.favorito, "1");

		if (useDatabase) {
			post.save();
		}

		return favoritado;
	}

	/**
	 * Uses the same inverted favorito flag on like.htm. The post's like state then comes from the
	 * reply, and a missing or unparsable reply counts as not liked.
	 */
	synchronized public static boolean curtirPost(Context context, final Post post, boolean curtido) throws Exception {

		if (FAKE_ON) {
			return !curtido;
		}

		Map<String, String> params = getHttpParams();

		params.put("post_id", String.valueOf(post.id));
		params.put("user_id", String.valueOf(User.getUserId()));
		params.put("favorito", curtido ? "0" : "1");
		final String json = post("/ws/like.htm", params);

		if (!StringUtils.isNotEmpty(json)) {
			throw new DomainException(context.getString(R.string.erro_no_servidor_retorno_inesperado));
		}

		LikeResponse likeResponse = (LikeResponse) JSONResponse.fromJSON(json, LikeResponse.class);

		post.islike = likeResponse != null && StringUtils.equalsIgnoreCase(likeResponse.favorito, "1");
		// The count changes only when the server state differs from the previous one. Example:
		// liked before, reply "0", so islike becomes false and likeCount drops by 1. A reply that
		// repeats the old state leaves the count as it is.
		if (curtido != post.islike) {

			if (post.islike) {
				post.likeCount++;
			} else {
				post.likeCount--;
			}

		}

		boolean useDatabase = AndroidUtils.getContext().getResources().getBoolean(R.bool.use_database_mural);

		if (useDatabase) {
			post.save();
		}

		return post.islike;
	}

	/**
	 * Same toggle as curtirPost, keyed by comentario_id. Nothing local is changed; only the
	 * server's resulting state is returned.
	 */
	synchronized public static boolean curtirComentario(Context context, final Comment comentario, boolean curtido) throws Exception {
		if (FAKE_ON) {
			return !curtido;
		}

		Map<String, String> params = getHttpParams();

		params.put("comentario_id", String.valueOf(comentario.commentId));
		params.put("user_id", String.valueOf(User.getUserId()));
		params.put("favorito", curtido ? "0" : "1");
		final String json = post("/ws/like.htm", params);

		if (!StringUtils.isNotEmpty(json)) {
			throw new DomainException(context.getString(R.string.erro_no_servidor_retorno_inesperado));
		}

		LikeResponse likeResponse = (LikeResponse) JSONResponse.fromJSON(json, LikeResponse.class);

		return likeResponse != null && StringUtils.equalsIgnoreCase(likeResponse.favorito, "1");
	}

	/**
	 * Returns the server's list as given, which may be null.
	 */
	public synchronized static List<LikeResponse> getUsersLikedPost(Long postId) throws Exception {
		Map<String, String> params = getHttpParams();
		params.put("post_id", String.valueOf(postId));

		JSONResponse response = postCompat("/ws/buscaQuemCurtiu.htm", params);
		return response.likes;
	}

	/**
	 * Removes stored posts and their file links. File, thumbnail and highlight rows are not
	 * touched here.
	 */
	public static void deleteAllPosts() {
		SqlUtils.deleteAll(Post.class);
		SqlUtils.deleteAll(ArquivoPostBD.class);
	}

	/**
	 * Sends a request only when the author's login matches the current login ignoring case, or
	 * when the user holds the delete permission; otherwise it returns false. Local removal follows
	 * only an OK status. Requires a non-null usuarioLogin.
	 */
	public synchronized static boolean deletePost(Post post) throws Exception {
		boolean isUser = post.usuarioLogin.equalsIgnoreCase(getUserLogin());
		boolean hasPermission = User.hasPermissaoExcluir();

		if (isUser || hasPermission) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("id", String.valueOf(post.id));
			params.put("user_id", String.valueOf(User.getUserId()));
			params.put("tipo", "post");
			params.put("wsVersion", String.valueOf(WS_VERSION));

			String json = post("/ws/deletar.htm", params);
			JSONResponse response = JSONResponse.create(json);

			if (StringUtils.equalsIgnoreCase(response.status, "OK")) {
				MuralDatabaseService.deletePost(post);
				return true;
			}
		}

		return false;
	}

	public static List<Comment> getComentariosByNotification(Long postId) throws Exception {
		return getComentariosByNotification(postId, 0);
	}

	/**
	 * Pages of 20 comments, with null returned when offline. Each comment is validated before it
	 * is returned.
	 */
	public synchronized static List<Comment> getComentariosByNotification(Long postId, int page) throws Exception {
		int rows = 20;
		boolean offline = !isNetworkAvailable();
		if (offline) {
			return null;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", String.valueOf(User.getUserId()));
		params.put("post_id", String.valueOf(postId));
		params.put("page", String.valueOf(page));
		params.put("maxRows", String.valueOf(rows));
		params.put("wsVersion", String.valueOf(WS_VERSION));
		JSONResponse response = postCompat("/ws/comentarios.htm", params);
		List<Comment> comentarios = response.comentarios;

		if (comentarios != null) {
			for (Comment comentario : comentarios) {
				comentario.validate();
			}
		}

		return comentarios;
	}

	public static List<Comment> getComentarios(Long postId) throws Exception {
		return getComentarios(postId, 0, 5);
	}

	/**
	 * The single-argument form asks for the first 5 comments.
	 */
	public synchronized static List<Comment> getComentarios(Long postId, int page, int maxRows) throws Exception {
		boolean offline = !isNetworkAvailable();
		if (offline) {
			return null;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", String.valueOf(User.getUserId()));
		params.put("post_id", String.valueOf(postId));
		params.put("page", String.valueOf(page));
		params.put("maxRows", String.valueOf(maxRows));
		params.put("wsVersion", String.valueOf(WS_VERSION));
		JSONResponse response = postCompat("/ws/comentarios.htm", params);
		List<Comment> comentarios = response.comentarios;

		if (comentarios != null) {
			for (Comment comentario : comentarios) {
				comentario.validate();
			}
		}

		return comentarios;
	}

	synchronized public static Comment comentar(Post post, Comment comentario) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", String.valueOf(User.getUserId()));
		params.put("post_id", String.valueOf(post.id));
		// The text is URL-encoded as UTF-8 before being sent. Returns null when the server echoes
		// no comment.
		params.put("comentario", URLEncoder.encode(comentario.mensagem, "UTF-8"));
		params.put("wsVersion", String.valueOf(WS_VERSION));
		JSONResponse response = postCompat("/ws/comentar.htm", params);
		final Comment comentario1 = response.comentario;

		if (comentario1 != null) {
			comentario1.validate();
		}
		return comentario1;
	}

	/*
	 * Edita o comentario mudando a mensagem enviada do post passado como
	 * parametro.
	 */
	synchronized public static Comment editarComentario(final Comment comentario, final String msgNovoComentario) throws Exception {
		// Only the author, whose userId matches the current id as a string, gets a request. Anyone
		// else receives a new empty Comment rather than null. comment_id separates this call from
		// comentar, which uses the same endpoint. The new text is sent without URL encoding.
		Comment comentarioEditado = new Comment();
		if (comentario.userId.toString().equalsIgnoreCase(String.valueOf(User.getUserId()))) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("user_id", String.valueOf(comentario.userId));
			params.put("post_id", String.valueOf(comentario.postId));
			params.put("comment_id", String.valueOf(comentario.commentId));
			params.put("comentario", msgNovoComentario);
			params.put("wsVersion", String.valueOf(WS_VERSION));
			JSONResponse response = postCompat("/ws/comentar.htm", params);
			comentarioEditado = response.comentario;

			if (comentarioEditado != null) {
				comentarioEditado.validate();
			}
		}

		return comentarioEditado;
	}

	/**
	 * No author check is made here; the server's status alone decides the result.
	 */
	synchronized public static boolean apagarComentario(Comment comentario) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", String.valueOf(comentario.commentId));
		params.put("user_id", String.valueOf(User.getUserId()));
		params.put("tipo", "comentario");
		params.put("wsVersion", String.valueOf(WS_VERSION));

		String json = post("/ws/deletar.htm", params);
		JSONResponse response = JSONResponse.create(json);

		return StringUtils.equalsIgnoreCase(response.status, "OK");
	}

	synchronized public static boolean deleteMessage(Mensagem msg) throws Exception {

		// A queued unsent copy is removed first, even when the checks below then throw or return
		// false.
		if (msg.identifier > 0) {
			ChatDatabaseService.deleteMessageToSend(msg.identifier);
		}

		boolean fromMyId = StringUtils.equalsIgnoreCase(msg.fromId.toString(), String.valueOf(User.getUserId()));
		boolean toMyId = StringUtils.equalsIgnoreCase(msg.toId.toString(), String.valueOf(User.getUserId()));
		// Group messages, whose grupoId is not -1, are rejected outright. Only the sender or the
		// recipient may delete; anyone else gets false. A non-OK reply throws with the server's
		// status and message.
		if (msg.grupoId != -1l) {
			throw new DomainException("Ainda não é possível excluir mensagens de grupos.");
		} else if (fromMyId || toMyId) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("id", String.valueOf(msg.id));
			params.put("user_id", String.valueOf(User.getUserId()));
			params.put("tipo", "mensagem");
			params.put("wsVersion", String.valueOf(WS_VERSION));

			String json = post("/ws/deletar.htm", params);
			JSONResponse response = JSONResponse.create(json);

			String status = response.status;
			String mensagemRetorno = response.mensagem;

			if (!StringUtils.equalsIgnoreCase(status, "OK")) {
				throw new DomainException(status + ": " + mensagemRetorno);
			}

			return true;
		}

		return false;
	}

	/**
	 * Reads the audience report over the REST get helper. Always returns a list, which is empty
	 * when the report is empty.
	 */
	public static List<AudienciaPost> getAudienciaPost(Long postId) throws IOException, JSONException, DomainException {
		List<AudienciaPost> listaAudiencia = new ArrayList<>();

		JSONResponse response = get("/rest/v1/report/audiencia/detalhes/" + postId);

		if (ListUtils.isNotEmpty(response.relatorioAudiencia)) {
			listaAudiencia.addAll(response.relatorioAudiencia);
		}

		return listaAudiencia;
	}

	/*
	 * permite que o administrador altere a foto do grupo cadastrado
	 */
	synchronized public static boolean setFotoGrupo(Long grupoId, String fotoGrupoId) throws Exception {

		// fotoGrupo is sent only when non-empty. Any status other than ok, ignoring case, throws.
		Map<String, String> params = new HashMap<String, String>();
		params.put("grupo_id", String.valueOf(grupoId));
		if (StringUtils.isNotEmpty(fotoGrupoId)) {
			params.put("fotoGrupo", fotoGrupoId);
		}

		params.put("wsVersion", String.valueOf(WS_VERSION));

		String json = post("/ws/editarConversaEmGrupo.htm", params);

		JSONResponse response = JSONResponse.create(json);

		if (!StringUtils.equalsIgnoreCase(response.status, "ok")) {
			throw new DomainException(R.string.erro_no_servidor_retorno_inesperado);
		}

		return true;
	}

	/*
	 * permite que o administrador altere o nome do grupo cadastrado
	 */
	synchronized public static boolean setNomeGrupoConversa(Long grupoId, String nomeGrupo) throws Exception {

		// An empty name is left out of the request. A non-OK reply throws with the status and
		// message.
		Map<String, String> params = new HashMap<String, String>();
		params.put("grupo_id", String.valueOf(grupoId));
		if (StringUtils.isNotEmpty(nomeGrupo)) {
			params.put("nomeGrupo", nomeGrupo);
		}

		params.put("wsVersion", String.valueOf(WS_VERSION));

		String json = post("/ws/editarConversaEmGrupo.htm", params);

		JSONResponse response = JSONResponse.create(json);
		String status = response.status;
		String mensagemRetorno = response.mensagem;

		if (!StringUtils.equalsIgnoreCase(status, "OK")) {
			throw new DomainException(status + ": " + mensagemRetorno);
		}

		return true;
	}

	public synchronized static boolean addUsuarioGrupoConversa(Long grupoId, String stringIdsUsuariosNovos) throws Exception {
		return manageGrupoMensagem("adicionar", grupoId, stringIdsUsuariosNovos);
	}

	public synchronized static boolean removeUsuarioGrupoConversa(Long grupoId, String stringIdsUsuarios) throws Exception {
		return manageGrupoMensagem("remover", grupoId, stringIdsUsuarios);
	}

	/**
	 * acao is "adicionar" or "remover" from the two wrappers above. stringIdsUsuarios is forwarded
	 * unchanged, and empty values are omitted. Requires a logged user for user_admin_id.
	 */
	synchronized public static boolean manageGrupoMensagem(String acao, Long grupoId, String stringIdsUsuarios) throws Exception {

		User user = LivecomApplication.getInstance().getUser_2();

		Map<String, String> params = getHttpParams();
		params.put("user_admin_id", String.valueOf(user.id));
		params.put("grupo_id", String.valueOf(grupoId));
		if (StringUtils.isNotEmpty(stringIdsUsuarios)) {
			params.put("usuarios", stringIdsUsuarios);
		}

		if (StringUtils.isNotEmpty(acao)) {
			params.put("action", acao);
		}

		params.put("wsVersion", String.valueOf(WS_VERSION));
		String json = post("/ws/manageGrupoMensagem.htm", params);

		JSONResponse response = JSONResponse.create(json);

		String status = response.status;
		String mensagemRetorno = response.mensagem;

		if (!StringUtils.equalsIgnoreCase(status, "OK")) {
			throw new DomainException(status + ": " + mensagemRetorno);
		}

		return true;
	}

	/**
	 * Direct doPost, so the body is not decrypted. wsVersion is set to "3" after the session map,
	 * which overrides the value getHttpParams put there. The reply is a bare JSON array parsed one
	 * element at a time into User, and nulls are skipped; text that is not an array raises
	 * JSONException.
	 */
	synchronized public static List<User> getMembrosDoGrupoDeConversa(Long grupoId, String query, int maxRows, int page) throws Exception {
		List<User> listaUsuarios = new ArrayList<User>();
		Map<String, String> params = getHttpParams();

		HttpHelper http = getHttpHelper();

		User userLogado = LivecomApplication.getInstance().getUser_2();
		if (userLogado != null) {
			params.put("user", String.valueOf(userLogado.id));
		}
		if (StringUtils.isNotEmpty(query)) {
			params.put("texto", query);
		}

		params.put("grupo_id", String.valueOf(grupoId));
		if (page != -1) {
			params.put("maxRows", String.valueOf(maxRows));
			params.put("page", String.valueOf(page));
		}
		params.put("wsVersion", "3");
		http.doPost(URL_SERVER + "/ws/getUsersGrupoMensagem.htm", params);
		String json = http.getString();

		if (json == null) {
			throw new DomainException(R.string.erro_no_servidor_retorno_inesperado);
		}

		JSONArray array = new JSONArray(json);
		for (int i = 0; i < array.length(); i++) {
			JSONObject jsonAundiencia = array.getJSONObject(i);
			User user = (User) JSONUtils.fromJSON(jsonAundiencia.toString(), User.class);

			if (user != null) {
				listaUsuarios.add(user);
			}
		}

		return listaUsuarios;
	}

	/*
	 * permite que o administrador adicione administradores ao grupo de conversa
	 */
	synchronized public static boolean addAdminGrupoMensagem(Long grupoId, String stringIdsUsuarios) throws Exception {
		return manageAdminGrupoMensagem("adicionar", grupoId, stringIdsUsuarios);
	}

	synchronized public static boolean removeAdminGrupoMensagem(Long grupoId, String stringIdsUsuarios) throws Exception {
		return manageAdminGrupoMensagem("remover", grupoId, stringIdsUsuarios);
	}

	/**
	 * Uses the parameter names grupo and usuario, unlike manageGrupoMensagem, and omits empty
	 * values. A non-OK reply throws.
	 */
	synchronized public static boolean manageAdminGrupoMensagem(String acao, Long grupoId, String stringIdsUsuarios) throws Exception {

		Map<String, String> params = new HashMap<String, String>();
		params.put("grupo", String.valueOf(grupoId));
		if (StringUtils.isNotEmpty(stringIdsUsuarios)) {
			params.put("usuario", stringIdsUsuarios);
		}

		if (StringUtils.isNotEmpty(acao)) {
			params.put("action", acao);
		}

		params.put("wsVersion", String.valueOf(WS_VERSION));

		String json = post("/ws/manageAdminGrupoMensagem.htm", params);
		JSONResponse response = JSONResponse.create(json);

		String status = response.status;
		String mensagemRetorno = response.mensagem;

		if (!StringUtils.equalsIgnoreCase(status, "OK")) {
			throw new DomainException(status + ": " + mensagemRetorno);
		}

		return true;
	}

	/**
	 * Silenciar Post
	 * 
	 * @param context
	 * @param post
	 * @return boolean. O status de Notificar, se está ativo ou não.
	 * @throws Exception
	 */
	public static boolean silenciarPost(Context context, final Post post) throws Exception {
		// Asks for the opposite of the post's current push flag. The reply's entity.push becomes
		// the new flag and is saved when the database flag is on.
		boolean useDatabase = AndroidUtils.getContext().getResources().getBoolean(R.bool.use_database_mural);
		Map<String, String> params = getHttpParams();
		params.put("post", String.valueOf(post.id));
		params.put("user", String.valueOf(User.getUserId()));
		params.put("status", String.valueOf(!post.sendPush));

		String json = post("/rest/post/notification", params);

		if (StringUtils.isNotEmpty(json)) {
			JSONObject jObj = new JSONObject(json);
			JSONObject jsonEntity = jObj.optJSONObject("entity");

			if (jsonEntity != null) {
				boolean b;
				post.sendPush = b = jsonEntity.optBoolean("push");

				if (useDatabase) {
					post.save();
				}

				return b;
			} else {

				// A reply without entity is reported through onWebServiceError. If that returns,
				// execution falls through and sets push off.
				onWebServiceError(context, jObj);
			}
		}

		// An empty body, or an error that did not throw, leaves push off and returns false.
		post.sendPush = false;
		if (useDatabase) {
			post.save();
		}

		return false;
	}

	/**
	 * Silenciar Grupo
	 * 
	 * @param grupo
	 * @throws Exception
	 */
	public static void silenciarGrupo(Grupo grupo) throws Exception {
		// Sends the flipped flag as a JSON body with string values. Local state changes only when
		// the reply is ok, and a failing save is printed and ignored.
		boolean notificacaoAtiva = !grupo.sendPush;

		JSONObject params = new JSONObject();
		params.put("userId", String.valueOf(User.getUserId()));
		params.put("grupoId", String.valueOf(grupo.id));
		params.put("pushOn", String.valueOf(notificacaoAtiva));

		HttpHelper http = getHttpHelper();
		http.setContentType("application/json");
		http.doPost(URL_SERVER + "/rest/grupo/configuracoes", params.toString(), "UTF-8");
		String json = http.getString();

		JSONResponse response = JSONResponse.create(json);

		if (response.isOk()) {
			grupo.sendPush = notificacaoAtiva;
			try {
				grupo.save();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Retorna status do post
	 * 
	 * @throws DomainException
	 * @throws IOException
	 */
	public static List<StatusPost> getStatusPost() throws DomainException, IOException {

		List<StatusPost> statusPost = null;
		HttpHelper http = getHttpHelper();
		http.setAddDefaultHttpParams(false);
		http.doGet(URL_SERVER + "/rest/status?user_id=" + getUserIdString());
		String json = http.getString();

		if (StringUtils.isNotEmpty(json)) {
			JSONResponse response = JSONResponse.create(json);
			statusPost = response.statusPost;

			if (ListUtils.isNotEmpty(statusPost)) {
				StatusPost statusPostTodos = new StatusPost();
				statusPostTodos.nome = "Todos";
				statusPost.add(0, statusPostTodos);
			}
		}

		return statusPost;
	}

	/**
	 * Permite que usuário entre em um grupo através do Web service
	 * 
	 * @param grupo
	 * @param mParticipar
	 * @return message
	 * @throws IOException
	 * @throws DomainException
	 */
	public static String entrarNoGrupo(Grupo grupo, boolean mParticipar) throws IOException, DomainException {

		// A null group sends id 0 and changes nothing locally. The request is a form-encoded PUT
		// on its own Apache client that carries only wstoken from the session, and its reply is
		// never decrypted.
		long grupoId = grupo != null ? grupo.id : 0;
		String participar = mParticipar ? "true" : "false";
		final String URL = URL_SERVER + "/rest/grupo/participar";

		HttpPut httpPut = new HttpPut(URL);
		HttpClient client = new DefaultHttpClient();
		httpPut.addHeader("content-type", "application/x-www-form-urlencoded");

		List<NameValuePair> pairs = new ArrayList<>();
		pairs.add(new BasicNameValuePair("usuarioId", getUserIdString()));
		pairs.add(new BasicNameValuePair("grupoId", String.valueOf(grupoId)));
		pairs.add(new BasicNameValuePair("wstoken", getWsToken()));
		pairs.add(new BasicNameValuePair("participar", participar));

		httpPut.setEntity(new UrlEncodedFormEntity(pairs));
		String json;
		try {
			// The nested finally blocks close the stream and then shut down the connection
			// manager, even when the request or the read fails.
			HttpResponse response = client.execute(httpPut);
			InputStream content = response.getEntity().getContent();
			try {
				json = IOUtils.toString(content);
			} finally {
				content.close();
			}
		} finally {
			client.getConnectionManager().shutdown();
		}

		final JSONResponse jsonResponse = (JSONResponse) JSONUtils.fromJSON(json, JSONResponse.class);

		// On success the group is marked as joined or left with push on and saved. The server
		// message is returned in either case, and "" is returned when the reply cannot be parsed.
		if (jsonResponse != null && jsonResponse.isOk()) {
			if (grupo != null) {
				grupo.participa = mParticipar;
				grupo.sendPush = true;
				grupo.save();
			}
			return jsonResponse.message;
		}
		return jsonResponse != null ? jsonResponse.message : "";
	}

	/**
	 * Aprova a requisição de amizade através do Web service
	 * 
	 * @param notificationVO
	 * @param isAprovar
	 * @return message
	 * @throws DomainException
	 * @throws IOException
	 */
	public static String aceitarAmizade(NotificationVO notificationVO, boolean isAprovar) throws DomainException, IOException {

		// A null notification sends 0 as amigoId. No ws token is included. The message is returned
		// only on an ok reply; otherwise the result is "".
		long idUsuario = notificationVO != null ? notificationVO.idUsuario : 0;
		String aprovar = isAprovar ? "true" : "false";

		final String URL = URL_SERVER + "/rest/amizade/solicitacao/aprovar";

		HttpPut httpPut = new HttpPut(URL);
		HttpClient client = new DefaultHttpClient();
		httpPut.addHeader("content-type", "application/x-www-form-urlencoded");

		List<NameValuePair> pairs = new ArrayList<>();
		pairs.add(new BasicNameValuePair("usuarioId", getUserIdString()));
		pairs.add(new BasicNameValuePair("amigoId", String.valueOf(idUsuario)));
		pairs.add(new BasicNameValuePair("aprovar", aprovar));

		httpPut.setEntity(new UrlEncodedFormEntity(pairs));
		String json;
		try {
			HttpResponse response = client.execute(httpPut);
			InputStream content = response.getEntity().getContent();
			try {
				json = IOUtils.toString(content);
			} finally {
				content.close();
			}
		} finally {
			client.getConnectionManager().shutdown();
		}

		LogUtil.log("> " + json);

		if (StringUtils.isNotEmpty(json)) {
			final JSONResponse jsonResponse = (JSONResponse) JSONUtils.fromJSON(json, JSONResponse.class);

			return jsonResponse != null && jsonResponse.isOk() ? jsonResponse.message : "";
		} else {
			return "";
		}
	}

	/**
	 * Aprova a requisição de que o usuário participe de um determinado grupo
	 * através do Web service
	 * 
	 * @param notificationVO
	 * @param isAprovar
	 * @return message
	 * @throws DomainException
	 * @throws IOException
	 */
	public static String aceitarNoGrupo(NotificationVO notificationVO, boolean isAprovar) throws DomainException, IOException {

		// usuarioId here is the requester taken from the notification, not the current user. Both
		// ids fall back to 0 when the notification is null.
		long idUsuario = notificationVO != null ? notificationVO.idUsuario : 0;
		long grupoId = notificationVO != null ? notificationVO.grupoId : 0;
		String aprovar = isAprovar ? "true" : "false";

		final String URL = URL_SERVER + "/rest/grupo/participar/aprovar";

		HttpPut httpPut = new HttpPut(URL);
		HttpClient client = new DefaultHttpClient();
		httpPut.addHeader("content-type", "application/x-www-form-urlencoded");

		List<NameValuePair> pairs = new ArrayList<>();
		pairs.add(new BasicNameValuePair("usuarioId", String.valueOf(idUsuario)));
		pairs.add(new BasicNameValuePair("grupoId", String.valueOf(grupoId)));
		pairs.add(new BasicNameValuePair("aprovar", aprovar));
		pairs.add(new BasicNameValuePair("wstoken", getWsToken()));

		httpPut.setEntity(new UrlEncodedFormEntity(pairs));
		String json;
		try {
			HttpResponse response = client.execute(httpPut);
			InputStream content = response.getEntity().getContent();
			try {
				json = IOUtils.toString(content);
			} finally {
				content.close();
			}
		} finally {
			client.getConnectionManager().shutdown();
		}

		LogUtil.log("> " + json);

		if (StringUtils.isNotEmpty(json)) {
			final JSONResponse jsonResponse = (JSONResponse) JSONUtils.fromJSON(json, JSONResponse.class);

			return jsonResponse != null && jsonResponse.isOk() ? jsonResponse.message : "";
		} else {
			return "";
		}
	}

	/**
	 * Obtem informações atuais das configurações do usuário
	 * 
	 * @throws Exception
	 */
	public static Configuration getUserConfiguration() throws Exception {
		// Requires a logged user. Missing mural or chat notification flags in the reply raise
		// DomainException instead of returning a partial configuration.
		User user = LivecomApplication.getInstance().getUser_2();
		JSONResponse response = get("/rest/usuario/configuracoes/" + user.id, false);

		if (response.muralNotifications == null || response.chatNotifications == null) {
			throw new DomainException("Ocorreu um erro ao recuperar as suas configurações, tente novamente");
		}

		Configuration configuration = new Configuration();
		configuration.muralNotifications = response.muralNotifications;
		configuration.chatNotifications = response.chatNotifications;

		return configuration;
	}

	/**
	 * Altera informações das configurações do usuário através do Web Service
	 * 
	 * @param key
	 * @param prefsValue
	 * @throws Exception
	 */
	public static JSONResponse updateUserConfiguration(String key, boolean prefsValue) throws Exception {

		// Form-encoded PUT on its own Apache client. The reply is parsed without a status check
		// and returned.
		HttpPut httpPut = new HttpPut(URL_SERVER + "/rest/usuario/notificar");
		HttpClient client = new DefaultHttpClient();
		httpPut.addHeader("content-type", "application/x-www-form-urlencoded");

		List<NameValuePair> pairs = new ArrayList<>();
		pairs.add(new BasicNameValuePair("usuarioId", getUserIdString()));
		pairs.add(new BasicNameValuePair("notificar", String.valueOf(prefsValue)));

		// The key "PREF_NOTIFICACOES_MURAL", ignoring case, maps to mural; any other key maps to
		// chat.
		pairs.add(new BasicNameValuePair("tipo", key.equalsIgnoreCase("PREF_NOTIFICACOES_MURAL") ? "mural" : "chat"));

		httpPut.setEntity(new UrlEncodedFormEntity(pairs));
		String json;
		try {
			HttpResponse response = client.execute(httpPut);
			InputStream content = response.getEntity().getContent();
			try {
				json = IOUtils.toString(content);
			} finally {
				content.close();
			}
		} finally {
			client.getConnectionManager().shutdown();
		}

		final JSONResponse jsonResponse = JSONResponse.create(json);

		return jsonResponse;
	}

	/**
	 * Consulta e retorna as configuracoes do usuario indicado por idUserSilenciado
	 * 
	 * @param idUserSilenciado
	 * @throws Exception
	 */
	public static Configuration getUserSilenciado(Long idUserSilenciado) throws Exception {
		User user = LivecomApplication.getInstance().getUser_2();
		// Both ids travel inside the same path segment as usuarioId=…&usuarioSilenciadoId=….
		// Missing mostraMural or push raise DomainException.
		JSONResponse response = get("/rest/v1/usuarioSilenciado/usuarioId=" + user.id + "&usuarioSilenciadoId=" + idUserSilenciado, false);

		if (response.mostraMural == null || response.push == null) {
			throw new DomainException("Ocorreu um erro ao recuperar as suas configurações, tente novamente");
		}

		Configuration configuration = new Configuration();
		// mostraMural is stored in muralNotifications and push in chatNotifications, reusing the
		// Configuration fields.
		configuration.muralNotifications = response.mostraMural;
		configuration.chatNotifications = response.push;

		return configuration;
	}

	public static JSONResponse silenciarConversaUsuario(Conversa conversa, boolean status) throws Exception {
		Map<String, String> params = new HashMap<String, String>();

		params.put("conversationId", String.valueOf(conversa.getId()));
		params.put("tipo", "notification");
		params.put("status", String.valueOf(status));
		params.put("userId", String.valueOf(User.getUserId()));

		// Bypasses post(), so getHttpParams is not merged here and the WS_CRYPT_ON header is not
		// checked. The parsed reply is returned without a status check.
		HttpHelper http = getHttpHelper();
		http.setContentType("application/x-www-form-urlencoded");
		http.doPost(URL_SERVER + "/rest/chat/notifications", params, "UTF-8");
		String json = http.getString();

		JSONResponse response = JSONResponse.create(json);

		return response;
	}
}
