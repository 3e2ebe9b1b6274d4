/*
 * Serializable description of one mobile menu entry, with its code, label, icon, description,
 * parameter, sort order and default flag. The lowercase constants are fixed menu identifiers. Note
 * that LivecomConfig.getMenu compares a name against label.
 */
package br.lanvevo.livecom.domain;

import java.io.Serializable;

public class MenuMobile  implements Serializable {
	public Long id;
	public String codigo;
    public String label;
    public String icone;
    public String descricao;
    public String parametro;
    public Long ordem;
    public boolean menuDefault;
    
	public static final String GRUPOS = "grupos";
	public static final String CATEGORIA = "categoria";
	public static final String MURAL = "mural";
	public static final String USUARIOS = "usuarios";
	public static final String CHAT = "chat";
	public static final String NOTIFICACOES = "notificacoes";
	public static final String RASCUNHOS = "rascunhos";
	public static final String MEUS_DADOS = "meus_dados";
	public static final String MEUS_POSTS = "meus_posts";
	public static final String SAIR = "sair";
	public static final String CHAT_WEB = "chat_web";
	public static final String PRIORITARIOS = "prioritarios";
	public static final String DIVISORIA = "divider";
	public static final String FAVORITOS = "meus_favoritos";
	public static final String CONFIGURACOES = "configuracoes";
	public static final String ARQUIVOS = "arquivos";
	public static final String TASKS = "tarefas";

	/**
	 * Simple class name, following the same KEY pattern as Link and Meta.
	 */
	public static final String KEY = MenuMobile.class.getSimpleName();
}
