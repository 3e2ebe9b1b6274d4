/*
 * Plain serializable holder for a post's title, author and counts, with no logic; its boxed Long
 * fields can be null.
 */
package br.lanvevo.livecom.domain;

import java.io.Serializable;

/**
 * class responsavel pela audiencia não lida
 */
public class AudienciaPost implements Serializable{

    public static final String KEY =AudienciaPost.class.getSimpleName();

    public Long postId;

    public String titulo;

    public String usuario;

    public Long usuarioId;

    public String fotoUser;

    public Long countComentarios;

    public Long countLikes;

    public Long countFavoritos;

    public boolean visualizado;

    public boolean lida;


}
