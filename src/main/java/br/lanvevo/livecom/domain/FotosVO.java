/*
 * Holds a photo path with an optional file id and position. Only the one-argument constructor sets
 * name, taking it from the path.
 */
package br.lanvevo.livecom.domain;

import br.lanvevo.utils.FileUtils;

import java.io.Serializable;

public class FotosVO implements Serializable {

	public static final String KEY = FotosVO.class.getSimpleName();
	public Long arquivoId;
	public String path;
	public Integer pos;
	private String name;

	public FotosVO(String path) {
		this.name = FileUtils.getFileNameFromURL(path);
		this.path = path;
	}

	/**
	 * name is not set here, so getName() returns null for objects built this way.
	 */
	public FotosVO(String path, Long arquivoId) {
		this.path = path;
		this.arquivoId = arquivoId;
	}

	public String getName(){
		return name;
	}

}
