package br.lanvevo.livecom.domain;

import android.content.Context;

import br.lanvevo.db.Entity;
import br.lanvevo.db.Ignore;
import br.lanvevo.db.SqlUtils;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.utils.JSONUtils;
import br.lanvevo.utils.ListUtils;
import br.lanvevo.utils.StringUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Entity holding a group. Its static selectedGrupos list is shared across every instance and
 * screen.
 */
public class Grupo extends Entity implements Serializable {
	@Ignore
	public static String VER_GRUPO = "Ver grupo";
	@Ignore
	public static String REMOVER_RECENTES = "Remover dos recentes";
	@Ignore
	public static String SILENCIAR = "Silenciar";
	@Ignore
	public static String ATIVAR_NOTIFICACAO = "Ativar notificações";
	@Ignore
	public static final String GRUPOS = "Grupos";

	public Long id;
	
	public String nome;
	
	public boolean selected;
	
	public boolean sendPush;
	
	public String urlFoto, urlFotoThumb;
	
	public Long idPost;
	public boolean padrao; // se eh grupo padrao
	
	@SerializedName("postar")
	public boolean postar; // se o usuario tem permissao para postar nesse grupo
	
	@SerializedName("participa")
	public boolean participa; // se o usuario participa desse grupo
	
	@SerializedName("tipo")
	public String tipo; // ex.: PRIVADO
	
	public int countUsers;
	
	@Ignore
	public GrupoUsuarios grupoUsuarios;
	
	public class GrupoUsuarios implements Serializable {
		public Long id;
		public Long grupoId;
		public Long usuarioId;
		@SerializedName("push")
		public boolean pushOn;
		public boolean mostraMural;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

	@Override
	public Long getId() {
		return id;
	}
	
	@Override
	public String toString() {
        // Serializes the whole object, including selected, grupoUsuarios and the static-free
        // public fields, so output can be long.
        return JSONUtils.toJSON(this);
	}

	public Grupo() {
	}
	
	/**
	 * Construtor serve para clonar o objeto...
	 */
	public Grupo(Grupo g) {
		this(g, false);
	}
	
	/**
	 * Clone
	 */
	public Grupo(Grupo g, boolean newId) {
		// Only id and nome are copied. All other fields keep their defaults, and a null source
		// yields an empty Grupo.
		if(g != null) {
			if(!newId) {
				this.id = g.id;
			}
			this.nome = g.nome;
		}
	}

	/*
	 * Retorna um array de String com os nomes dos grupos da lista
	 */
	public static String[] ArrayList2Array(List<Grupo> listaGrupos) {
		// Preenche array dinamicamente
		String[] arrayGrupo = new String[listaGrupos.size()];
		// cont advances only for non-null names. Null names leave null slots at the end; for
		// example, names [A, null, B] give [A, B, null].
		int cont = 0;
		for (Grupo grupo : listaGrupos) {
			// Adicionando todos grupos
			String nome = grupo.nome;
			if (grupo.nome != null) {
				arrayGrupo[cont] = nome;
				cont++;
			}
		}
		return arrayGrupo;
	}

	public static boolean addTodos(Context context, List<Grupo> listaGrupos) {
		if(listaGrupos == null) {
			listaGrupos = new ArrayList<Grupo>();
		}

		// Only the first item is checked for the -1 entry, so an existing -1 entry elsewhere does
		// not prevent inserting another at index 0.
		if (listaGrupos.size() > 0) {
			// Verifica se o primeiro item da lista já é TODOS
			boolean jaExiste = false;
			Grupo tmpGrupo = listaGrupos.get(0);
			// Compares the unboxed value.
			if(tmpGrupo.id != null && tmpGrupo.id == ID_TODOS_OS_GRUPOS) {
				jaExiste = true;
			}

			if (jaExiste) {
				return false;
			}
		}

		Grupo grupoTodos = new Grupo();
		grupoTodos.id = ID_TODOS_OS_GRUPOS;

		grupoTodos.nome = context.getString(R.string.todos_os_grupos);

		// Adiciona GRUPOTODOS na lista com id -1

		listaGrupos.add(0, grupoTodos);

		return true;
	}

	// Verifica se o grupo esta na lista, comparando pelo id
	public static boolean findOnList(Grupo queryGrupo, List<Grupo> listaGrupos) {

		for (Grupo grupo : listaGrupos) {
			if (queryGrupo.id != null && queryGrupo.id.equals(grupo.id)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Realiza busca por nome do grupo no banco de dados. Se nao encontrado
	 * retorna a lista recebida por parametro
	 */
	public static List<Grupo> busca(List<Grupo> grupoList, String query) {
		// An empty query or a null list returns the input as is, with no database access.
		if (StringUtils.isEmpty(query) || grupoList == null) {
			return grupoList;
		}

		// Busca os grupos que ainda nao estao na lista e sim no banco de dados
		List<Grupo> grupos = SqlUtils.query(Grupo.class, "select * from GRUPO where NOME like '%" + query.replace("'", "''") + "%'");

		// Verificar se retornou algo
		if (ListUtils.isNotEmpty(grupos)) {
			return grupos;
		}

		// When the database has no match, the original list is returned, not an empty one.
		return grupoList;
	}

	public boolean toogleSelected() {
		selected = !selected;
		return selected;
	}

	// Compartilhando constantes
	public static final long ID_TODOS_OS_GRUPOS = -1L;

	public static final String ID_KEY = "grupoId";

	public static final String KEY = "grupo";

	@Ignore
	public static List<Grupo> selectedGrupos = new ArrayList<>();

	public static List<Grupo> getSelectedGrupos() {
		return selectedGrupos;
	}

	public static void clearSelectedGrupos() {
		selectedGrupos.clear();
	}

	// Retorna se o grupo em uso esta na lista de selecionados
	public boolean isSelected() {
		if (ListUtils.isNotEmpty(selectedGrupos)) {
			// Membership relies on contains, so it follows the equals behaviour of this class.
			return selectedGrupos.contains(this);
		}
		return false;
	}

	// Altera grupo selecionado
	public static void changeSelectedGrupo(Grupo grupo) {

		if (selectedGrupos != null) {
			// Toggles membership: absent groups are added and present ones removed.
			boolean addGrupo = !selectedGrupos.contains(grupo);
			if (addGrupo) {
				selectedGrupos.add(grupo);
			}else{
				selectedGrupos.remove(grupo);
			}
		}
	}

	// Recupera nomes dos grupos selecionados
	public static String getSelectedGruposNomes() {

		String gruposNomes = "";

		if (ListUtils.isNotEmpty(selectedGrupos)) {

			// Inicia com o 1 Nome
			gruposNomes = selectedGrupos.get(0).nome;

			for (int i = 1; i < selectedGrupos.size(); i++) {
				gruposNomes = gruposNomes + ", " + selectedGrupos.get(i).nome;
			}
		}

		return gruposNomes;
	}

	public boolean isPrivado() {
		return StringUtils.equalsIgnoreCase(tipo, "PRIVADO");
	}

	public String[] getItensClickDialog(Context context) {
		return getItensClickDialog(context, false);
	}

	public String[] getItensClickDialog(Context context, boolean addRemove) {
		String pushOptions = "";

		if (sendPush) {
			pushOptions = SILENCIAR;
		} else {
			pushOptions = ATIVAR_NOTIFICACAO;
		}

		// The result depends on participa and this resource flag. For example, with participa
		// true, the flag off and addRemove true, the result is [VER_GRUPO, push option,
		// REMOVER_RECENTES].
		boolean isGrupoPreferenceOn = context.getResources().getBoolean(R.bool.show_grupos_from_preferences);

		int size = addRemove?1:0;

		String[] strings;

		if(participa && isGrupoPreferenceOn) {
			strings = new String[1 + size];
			strings[0] = pushOptions;
			if (addRemove) {
				strings[1] = REMOVER_RECENTES;
			}
		}else if(!participa && !isGrupoPreferenceOn){
			strings = new String[1 + size];
			strings[0] = VER_GRUPO;
			if (addRemove) {
				strings[1] = REMOVER_RECENTES;
			}
		}else if(participa){
			strings = new String[2 + size];
			strings[0] = VER_GRUPO;
			strings[1] = pushOptions;
			if (addRemove) {
				strings[2] = REMOVER_RECENTES;
			}
		}else{
			// Reached only when the group is not joined and the preference flag is on. Callers get
			// null, not an empty array.
			strings = null;
		}

		return strings;
	}

	public static List<Grupo> getGruposParticipa(List<Grupo> grupos) {
		List<Grupo> gruposParticipa = new ArrayList<>();

		if(ListUtils.isNotEmpty(grupos)){
			for(Grupo grupo : grupos){
				if(grupo.participa){
					gruposParticipa.add(grupo);
				}
			}
		}

		return gruposParticipa;
	}
}
