/*
 * Serializable value for one menu entry: a display name with either a drawable resource id or an
 * icon URL, and optionally a Categoria. The ITEM_ constants are the fixed entry names. toString
 * returns the name, so views that render items through toString show it.
 */
package br.lanvevo.livecom.menu;

import br.lanvevo.livecom.domain.Categoria;

import java.io.Serializable;

public class MenuVO implements Serializable {

	private static final long serialVersionUID = -7872086446583462205L;
	
	public static final String 
		ITEM_MURAL = "Mural",
		ITEM_NOTIFICACOES = "Notificações",
		ITEM_GRUPOS = "Grupos",
		ITEM_USUARIOS = "Usuários",
		ITEM_ARQUIVOS = "Arquivos",
		ITEM_MEUS_DADOS = "Meus Dados",
		ITEM_CHAT = "Chat",
		ITEM_CHAT_WEB = "Chat Web",
		ITEM_FAVORITOS = "Meus Favoritos",
		ITEM_LINHA_DIVISORIA = "Linha Divisoria",
		ITEM_CONFIGURACOES = "Configurações",
		ITEM_CRIAR_PUBLICACAO = "Criar Publicação",
		ITEM_SAIR = "Sair";

	public String nome;
	public int icone;
	public String iconUrl;
	public Categoria categ;
	public boolean menuDefault;

	public MenuVO(String nome, int icone){
		this.nome = nome;
		this.icone = icone;
	}
	/**
	 * For URL-based entries: icone stays 0 and categ stays null.
	 */
	public MenuVO(String nome, String iconUrl, boolean menuDefault){
		this.nome = nome;
		this.iconUrl = iconUrl;
		this.menuDefault = menuDefault;
	}
	
	/**
	 * Takes the name from the category, so categ must not be null.
	 */
	public MenuVO(Categoria categ, int icone){
		this(categ.nome, icone);
		this.categ = categ;
	}

	/**
	 * icone stays 0, so this entry has neither a drawable id nor an icon URL.
	 */
	public MenuVO(Categoria categ) {
		this.nome = categ.nome;
		this.categ = categ;
	}
	
	@Override
	public String toString() {
		return nome;
	}
}
