/*
 * Holds a user's permission flags as public booleans that Gson reads and writes by field name, so
 * renaming a field changes the JSON key it maps to.
 */
package br.lanvevo.livecom.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings("serial")
public class Permissao implements Serializable {
	public static final long serialVersionUID = 1L;

	private class Permissoes implements Serializable {
		public boolean acesso_cadastros = false;
		public boolean cadastrar_grupos;
		public boolean configuracoes_avancadas;
		public boolean enviar_email;
		public boolean importacao ;
		public boolean visualizar_conteudo;
	}

	public boolean arquivos= false;
	public boolean comentar= false;
	public boolean curtir= false;
	public boolean publicar= false;
	public boolean visualizarRelatorio= false;
	public boolean editarPostagem= false;
	public boolean excluirPostagem= false;
	public boolean cadastrarUsuarios= false;
	public boolean cadastrarTabelas = false;
	public boolean visualizarComentario;
	public boolean enviarMensagem;

	/**
	 * Gson reads and writes this flag under the JSON key "codigo" instead of the field name.
	 */
	@SerializedName("codigo")
	public boolean cadastrarCodigo;
}
