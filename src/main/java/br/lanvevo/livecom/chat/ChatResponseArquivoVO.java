package br.lanvevo.livecom.chat;

/**
 * File inside a "msg" frame: type, name and content in base64.
 */
public class ChatResponseArquivoVO {

	public String tipo;
	public String nome;
	public String base64;

	public ChatResponseArquivoVO(String tipo, String nome, String base64) {
		this.tipo = tipo;
		this.nome = nome;
		this.base64 = base64;
	}
}
