/*
 * Task data for a post, holding an expiration text, a user and a notification flag.
 */
package br.lanvevo.livecom.domain;

import java.io.Serializable;

@SuppressWarnings("serial")
public class PostTask implements Serializable {
	public Long id;
	public Long postId;
	public String expiracao;
	public Long usuarioId;
	public String usuarioNome;
	public boolean notification;
	
	PostTask(){
		
	}
	
}
