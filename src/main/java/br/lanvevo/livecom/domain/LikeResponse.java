/*
 * Plain serializable data holder tying a post and a comment to a user's login, name, role and
 * photo URL, with no methods.
 */
package br.lanvevo.livecom.domain;

import java.io.Serializable;

public class LikeResponse implements Serializable {
	public String comentario;
	public Long postId;
	public String postTitulo;
	public Long userId;
	public String userLogin;
	public Long comentarioId;
	public String data;
	public String favorito;
	public Boolean lidaNotification;
	public String userNome;
	public String userCargo;
	public String urlFotoUsuario;
}
