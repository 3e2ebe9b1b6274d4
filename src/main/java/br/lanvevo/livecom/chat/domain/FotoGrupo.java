/*
 * Serializable holder for a group photo's file metadata, full and thumbnail URLs and thumbs;
 * Conversa copies url and urlThumb.
 */
package br.lanvevo.livecom.chat.domain;

import br.lanvevo.livecom.domain.Thumb;

import java.io.Serializable;
import java.util.List;

public class FotoGrupo implements Serializable {
	public Long id;
	public String file;
	public String extensao;
	public String width;
	public String height;
	public String length;
	public String data;
	public String url;
	public String urlThumb;
	
	public List<Thumb> thumbs;
}
