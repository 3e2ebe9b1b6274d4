/*
 * Holds one user's profile and fills it from web-service JSON, with static helpers for lists of
 * users: selection through the checked flag, lookup by id and comma-joined ids or names. It stores
 * login, password, user id and an auto-login flag through Pref. getUserId and getUserLogin read
 * these back only when no logged-in user is held by LivecomApplication. Permission and
 * configuration questions come in two forms: static methods ask about the logged-in user, and
 * instance methods ask about this object's own permissao or livecomConfig.
 */
package br.lanvevo.livecom.domain;

import android.content.Context;
import android.support.annotation.Nullable;

import br.lanvevo.db.Entity;
import br.lanvevo.db.Ignore;
import br.lanvevo.exception.DomainException;
import br.lanvevo.livecom.LivecomApplication;
import br.lanvevo.livecom.domain.bd.MensagemControleVersao;
import br.lanvevo.livecom.domain.service.LivecomService;
import br.lanvevo.livecom.menu.MenuVO;
import br.lanvevo.utils.AndroidUtils;
import br.lanvevo.utils.ListUtils;
import br.lanvevo.utils.Pref;
import br.lanvevo.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model de usuario
 *
 */
public class User extends Entity implements Serializable {
	private static final long serialVersionUID = 4121571684937133506L;

	/**
	 * Preference key removed by clearPrefs together with the stored login, password and user id.
	 */
	public static final String KEY 						= "user";

	public static final String KEY_USER_LOGIN_OR_ID 	= "login";

	/**
	 * Preference key for the auto-login flag written by setLoginInfo; getUserId and getUserLogin
	 * fall back to stored values only while it is true.
	 */
	public static final String AUTO_LOGIN 				= "autoLogin";
	public static final String AUTO_LOGIN_OFF 			= "autoLoginOff";

	/**
	 * Index returned by both buscaId overloads when there is no match or the list or user is
	 * missing.
	 */
	public static final int POSICAO_NAO_EXISTENTE = -1;
	public static final long ID_NAO_HA_MAIS_MEMBROS = -1;

	public Long id;
	public String nome;

	public String login;

	public String cargo;
	public String setor;
	public String canal;
	public String email;
	public String status;
	public String unidade;
	public String cidade;
	public String telefoneFixo;

	public String corHeader;
	public String idGrupo;
	@Ignore
	public Grupo grupoOrigem;

	public boolean preCadastro;

	public String identificador;
	public String fixo;
	public boolean adminChat;
	@Ignore
	public boolean chatOn;
	public String genero;
	public String formacao;
	public String complemento;
	public String identificacao;
	public Long funcaoId;
	public String dataNasc;

	public String urlFotoUsuario;
	public String urlFotoUsuarioThumb;

	public String funcao;

	public String tipo;

	@Ignore
	public List<Campo> detalheValues;

	@Ignore
	public Profile profile;
	public String celular;

	@Ignore
	public List<Categoria> menuCategorias;

	@Ignore
	public Permissao permissao;

	@Ignore
	public List<Grupo> grupos = new ArrayList<Grupo>();

	public String grupoOrigemString;
	public String timestampLogin;

	@Ignore
	public MensagemControleVersao controleVersao;

	@Ignore
	public LivecomConfig livecomConfig;

	public String wstoken;

	public String telefoneCelular;

	public boolean checked; // Para marcar no contact picker

	/**
	 * Filled by geraStringListaGruposNomes and stays empty until that method is called.
	 */
	public String stringListaGruposNomes = "";

	/**
	 * optString gives an empty string for a missing key, so the backup key is tried then; with
	 * only "urlFotoUsuario":"x" present, asking for "urlThumbUsuario" first returns "x".
	 */
	public static String getCampo(JSONObject oGrupo, String nome,String nomeBackup) {
		String campo = oGrupo.optString(nome);
		if (StringUtils.isEmpty(campo)) {
			campo = oGrupo.optString(nomeBackup);
		}
		return campo;
	}

	// remove o usuário clicado da lista de usuários selecionados.
	public static boolean removeUsuarioDaLista(List<User> listaUsuariosSelecionados, User usuarioClicado) {
		// Only the first entry with the same id value is removed, and the method returns at once,
		// so the index shift caused by remove never affects the loop; a null list or user gives
		// false.
		if (listaUsuariosSelecionados != null && usuarioClicado != null) {
			// logica para remover usuario seleionado (clicou alguem)
			for (int i = 0; i < listaUsuariosSelecionados.size(); i++) {
				if (usuarioClicado.id.longValue() == listaUsuariosSelecionados.get(i).id.longValue()) {
					listaUsuariosSelecionados.remove(i);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Ids 5, 9 and 12 give "5,9,12" with no trailing comma; a null or empty list gives an empty
	 * string.
	 */
	public static String concatenaIds(List<User> listaUsuariosSelecionados) {
		String stringIdsUsuariosNovos = "";
		if (listaUsuariosSelecionados != null) {
			for (int i = 0; i < listaUsuariosSelecionados.size(); i++) {
				User usuario = listaUsuariosSelecionados.get(i);
				if (i == 0) {
					stringIdsUsuariosNovos = usuario.id.toString();
				} else {
					stringIdsUsuariosNovos = stringIdsUsuariosNovos + "," + usuario.id.toString();
				}
			}
		}
		return stringIdsUsuariosNovos;
	}

	/**
	 * Joins names the same way as concatenaIds, e.g. Ana and Rui give "Ana,Rui".
	 */
	public static String concatenaNomes(List<User> listaUsuariosSelecionados) {
		String stringIdsUsuariosNovos = "";
		if (listaUsuariosSelecionados != null) {
			for (int i = 0; i < listaUsuariosSelecionados.size(); i++) {
				User usuario = listaUsuariosSelecionados.get(i);
				if (i == 0) {
					stringIdsUsuariosNovos = usuario.nome;
				} else {
					stringIdsUsuariosNovos = stringIdsUsuariosNovos + "," + usuario.nome;
				}
			}
		}
		return stringIdsUsuariosNovos;
	}

	/**
	 * Keeps list order and returns the same User objects, so changes to them show in both lists.
	 */
	public static List<User> getSelectedUsers(List<User> listaUsuariosChat) {
		List<User> selecionados = new ArrayList<User>();
		for (User selecionado : listaUsuariosChat) {
			if (selecionado.checked) {
				selecionados.add(selecionado);
			}
		}
		return selecionados;
	}
	
	/**
	 * Resets the selection that getSelectedUsers reads.
	 */
	public static void desmarcaTodos(List<User> listaUsuariosChat) {
		for (User selecionado : listaUsuariosChat) {
			selecionado.checked = false;
		}
	}
	
	public static int buscaId(List<User> userlist, User usuario) {
		// A null user or null id returns POSICAO_NAO_EXISTENTE without scanning the list.
		if (usuario != null && usuario.id != null) {
			return buscaId(userlist, usuario.id);
		}
		
		return POSICAO_NAO_EXISTENTE;
	}

	public static int buscaId(List<User> userlist, Long idUsuario) {
		if (userlist == null) {
			return POSICAO_NAO_EXISTENTE;
		}
		// The position is counted by hand because the for-each loop has no index. Ids are compared
		// as unboxed longs, so two distinct Long objects with the same value still match.
		int i = 0;
		for (User mUserlist : userlist) {
			if (idUsuario.longValue() == mUserlist.id.longValue()) {
				return i;
			}
			i++;
		}
		return POSICAO_NAO_EXISTENTE;
	}

	public void geraStringListaGruposNomes() {
		// Groups named A and B give "A, B"; an empty list, or one whose first entry is null,
		// resets the text to empty.
		if (grupos.size() >0 && grupos.get(0) != null) {
			stringListaGruposNomes = grupos.get(0).nome;
			for(int i = 1; i < grupos.size();i++){
				stringListaGruposNomes += ", " + grupos.get(i).nome;	
			}
		}else{
			stringListaGruposNomes = "";
		}
	}
	
	public void parse(JSONObject jsonUsuario) {
		// optLong gives 0 when "id" is missing, so a user parsed from JSON never has a null id.
		id = jsonUsuario.optLong("id");
		nome = jsonUsuario.optString("nome");
		login = jsonUsuario.optString("login");
		telefoneCelular = jsonUsuario.optString("telefoneCelular");
		// The thumbnail key is preferred, with the full photo key as fallback.
		urlFotoUsuario = LivecomService.getCampo(jsonUsuario, "urlThumbUsuario","urlFotoUsuario");
		funcao = jsonUsuario.optString("funcao");
		adminChat = jsonUsuario.optBoolean("adminChat");

		JSONObject grupoOrigem = jsonUsuario.optJSONObject("grupoOrigem");
		// Without a grupoOrigem object, grupoOrigemString keeps its earlier value.
		if (grupoOrigem != null) {
			grupoOrigemString = grupoOrigem.optString("nome");

		}
	}
	
	public boolean equalsUserLogado() {
		User userlogado = LivecomApplication.getInstance().getUser_2();
		// Compares id values, so a copy of the logged-in user matches. The result is false when
		// there is no logged-in user or either id is null.
		return userlogado != null && userlogado.id!=null && id !=null && id.longValue() == userlogado.id.longValue();
	}

	public boolean toogleSelected() {
		// Flips checked and returns the new value, e.g. false becomes true and true is returned.
		return checked ^= true;
	}

	public void setJsonObject(Context context, JSONObject jObj, JSONObject jsonUser) throws JSONException, DomainException {
		// Reads the same fields as parse plus email, using this class's getCampo. When jsonUser is
		// null, nothing is changed and the whole response jObj goes to the service's error
		// handling instead.
		if (jsonUser != null) {
			id = jsonUser.optLong("id");
			login = jsonUser.optString("login");
			nome = jsonUser.optString("nome");
			urlFotoUsuario = getCampo(jsonUser,"urlThumbUsuario","urlFotoUsuario");
			adminChat = jsonUser.optBoolean("adminChat");
			funcao = jsonUser.optString("funcao");

			email = jsonUser.optString("email");
			login = jsonUser.optString("login");
			JSONObject grupoOrigem = jsonUser.optJSONObject("grupoOrigem");
			if(grupoOrigem !=null){
				grupoOrigemString = grupoOrigem.optString("nome");
			}
		} else {
			LivecomService.onWebServiceError(context, jObj);
		}
	}

	@Override
	public String toString() {
		return "User [id=" + id + ", login=" + login + ", nome=" + nome + "]";
	}

	@Override
	public Long getId() {
		// A null id reads as -1 rather than null.
		return id == null ? -1 : id;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}
	
	public String getUrlFotoUsuario() {
		// Each photo getter falls back to the other URL, so a user with only a thumbnail still
		// shows a picture.
		return StringUtils.isNotEmpty(urlFotoUsuario) ? urlFotoUsuario : urlFotoUsuarioThumb;
	}

	public String getUrlFotoUsuarioThumb() {
		return StringUtils.isNotEmpty(urlFotoUsuarioThumb) ? urlFotoUsuarioThumb : urlFotoUsuario;
	}

	/**
	 * Utilizam Pref
	 */
	public static void setLoginInfo(User user, String senha, boolean autoLogin) {
		// Without a user or login, no preference is written, and any earlier stored values remain.
		if(user == null || user.login == null){
			return;
		}
		Pref.setLong("prefs.userId", user.id);
		Pref.setString("prefs.login", user.login);
		Pref.setString("prefs.senha", senha);

		// This flag decides whether getUserId and getUserLogin may use the stored login and id
		// later.
		Pref.setBoolean(AUTO_LOGIN, autoLogin);
	}
	
	public static void setSenha(String senha) {
		Pref.setString("prefs.senha", senha);
	}

	public static String getLoginPrefs() {
		return Pref.getString("prefs.login");
	}

	public static Long getUserIdPrefs() {
		return Pref.getLong("prefs.userId");
	}

	public static String getSenhaPrefs() {
		return Pref.getString("prefs.senha");
	}

	public static void setSenhaPrefs(String senha) {
		Pref.setString("prefs.senha", senha);
	}
	
	public static void clearPrefs() {
		// Removes the user, login, password and id entries through the livecom Pref class; the
		// AUTO_LOGIN flag is left as it is.
		br.lanvevo.livecom.utils.Pref.remove(KEY);
		br.lanvevo.livecom.utils.Pref.remove("prefs.login");
		br.lanvevo.livecom.utils.Pref.remove("prefs.senha");
		br.lanvevo.livecom.utils.Pref.remove("prefs.userId");
	}

	public static boolean isAutoLogin() {
		return Pref.getBoolean(AUTO_LOGIN);
	}

	public static Long getUserId() {
		// The logged-in user wins. Otherwise the stored id is used only with auto-login on, else
		// 0.
		User user = LivecomApplication.getInstance().getUser_2();
		if (user != null) {
			return user.id;
		} else {
			Long id = getUserIdPrefs();

			boolean autoLogin = User.isAutoLogin();
			if (autoLogin) {
				return id;
			} else {
				return 0L;
			}
		}
	}

	public static String getUserLogin() {
		User user = LivecomApplication.getInstance().getUser_2();
		if (user != null) {
			// String.valueOf turns a null login into the text "null". Without a logged-in user,
			// the stored login is used only with auto-login on, else null.
			return String.valueOf(user.login);
		} else {
			String login = getLoginPrefs();

			boolean autoLogin = User.isAutoLogin();
			if (autoLogin) {
				return login;
			} else {
				return null;
			}
		}
	}

	public List<MenuVO> getMenuCategorias() {
		// Never returns null; each category is wrapped in a MenuVO with 0, and isMenuCategoriasOn
		// relies on this list being empty rather than null.
		List<MenuVO> list = new ArrayList<MenuVO>();
		if (ListUtils.isNotEmpty(menuCategorias)) {
			for (Categoria c : menuCategorias) {
				MenuVO m = new MenuVO(c,0);
				list.add(m);
			}
		}
		return list;
	}

	@Nullable
	private static Permissao getPermissao() {
		User userLogado = LivecomApplication.getInstance().getUser_2();
		return userLogado != null ? userLogado.permissao : null;
	}

	public static boolean hasPermissaoPublicar() {
		Permissao permissao = getPermissao();
		return permissao != null && permissao.publicar;
	}
	public static boolean hasPermissaoArquivos() {
		Permissao permissao = getPermissao();
		return  permissao != null && permissao.arquivos;
	}
	public static boolean hasPermissaoEditarExcluir() {
		// True when the logged-in user may edit or delete posts; the instance form below checks
		// this object's own permissao instead.
		return hasPermissaoEditar() || hasPermissaoExcluir();
	}
	public boolean hasPermissionEditarExcluir() {
		return hasPermissionEditar() || hasPermissionExcluir();
	}
	public static boolean hasPermissaoEditar() {
		Permissao permissao = getPermissao();
		return permissao != null && permissao.editarPostagem;
	}
	public boolean hasPermissionEditar(){
		return permissao != null && permissao.editarPostagem;
	}
	public static boolean hasPermissaoExcluir() {
		Permissao permissao = getPermissao();
		return permissao != null && permissao.excluirPostagem;
	}
	public boolean hasPermissionExcluir(){
		return permissao != null && permissao.excluirPostagem;
	}

	public static boolean hasPermissaoVisualizarComentario() {
		Permissao permissao = getPermissao();
		return permissao != null && permissao.visualizarComentario;
	}
	public boolean hasPermissionVisualizarComentario(){
		return permissao != null && permissao.visualizarComentario;
	}

	public static boolean hasPermissaoComentar() {
		Permissao permissao = getPermissao();
		return permissao != null && permissao.comentar;
	}
	public boolean hasPermissionComentar() {
		return permissao != null && permissao.comentar;
	}

	public static boolean hasPermissaoLike() {
		Permissao permissao = getPermissao();
		return permissao != null && permissao.curtir;
	}
	public boolean hasPermisionLike() {
		return permissao != null && permissao.curtir;
	}

	public MenuMobile getMenuMobile(String _case) {
		// Null when this user has no livecomConfig.
		MenuMobile menuMobile = null;
		if (livecomConfig != null) {
			menuMobile = livecomConfig.getMenu(_case);
		}
		return menuMobile;
	}

	public LivecomConfig getLivecomConfig() {
		return livecomConfig;
	}

	public boolean isParamentroOn(String key) {
		return isParamentroOn(key, false);
	}

	/**
	 * Returns mDefault when there is no configuration; the one-argument form defaults to false.
	 */
	public boolean isParamentroOn(String s, boolean mDefault) {
		boolean isAppMenuOn = mDefault;
		if (livecomConfig != null) {
			isAppMenuOn = livecomConfig.isParamentroOn(s, mDefault);
		}
		return isAppMenuOn;
	}
	
	public boolean isParametroUsuarioCampoEmail() {
		// Email is the default: true when the configured user field is empty or "email" in any
		// case. With no configuration the answer is false.
		return (livecomConfig != null) && (StringUtils.isEmpty(livecomConfig.getUsuarioCampo())
                                                    || livecomConfig.getUsuarioCampo().equalsIgnoreCase("email") );
	}
	
	public boolean isParametroUsuarioCampoCargo() {
		// Unlike the email check, cargo must be set explicitly.
		return livecomConfig != null && StringUtils.isNotEmpty(livecomConfig.getUsuarioCampo())
				&& livecomConfig.getUsuarioCampo().equalsIgnoreCase("cargo");
	}

	public boolean isCategoriaStatusPost(String s) {
		return livecomConfig != null && livecomConfig.isCategoriaStatusPost(s);
	}

	public boolean isMenuRootOn() {
		// The root menu shows only when the configuration turns the menu on and
		// "app.menu.categoria" is off.
		return livecomConfig != null && livecomConfig.isMenuOn() && !isParamentroOn("app.menu.categoria",false);
	}

	public boolean isMenuCategoriasOn() {
		return ListUtils.isNotEmpty(getMenuCategorias());
	}

	public static boolean isOffLineLoginAllowed(){
		// False when nobody is logged in; otherwise the logged-in user's "app.login.offline"
		// parameter decides.
		User user = getUser();
		if(user != null){
			return user.isParamentroOn("app.login.offline");
		}else{
			return false;
		}
	}
	public static boolean isByPassLogin(){
		User user = getUser();
		// Without a network, "app.login.offline" decides; online, "app.by.pass.login" decides.
		// Both default to false.
		boolean offline = !AndroidUtils.isNetworkAvailable();
		if(user!=null){
			if(offline){
				return user.isParamentroOn("app.login.offline");	
			}else{
				return user.isParamentroOn("app.by.pass.login");	
			}
		}else{
			return false;
		}
	}
	protected static User getUserLogado(){
		// Same lookup as getUser, but visible to subclasses and the package.
		return LivecomApplication.getInstance().getUser_2();
	}
	private static User getUser() {
		return LivecomApplication.getInstance().getUser_2();
	}
}
