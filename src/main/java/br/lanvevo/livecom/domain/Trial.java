/*
 * Holds the reply to a trial activation request, where the URL may arrive in message when url is
 * absent.
 */
package br.lanvevo.livecom.domain;

import br.lanvevo.utils.JSONUtils;
import br.lanvevo.utils.StringUtils;
import br.lanvevo.utils.UrlUtils;

import java.io.Serializable;

@SuppressWarnings("serial")
public class Trial implements Serializable{

	private String status;
	private String message;
	private String url;
	private String empresa;// Nome da empresa

	public static final String KEY = "ativacao";

	/**
	 * Succeeds only when status is exactly "OK" and the url, or the message standing in for it, is
	 * non-empty.
	 */
	public boolean isOk() {
		return "OK".equals(status) && StringUtils.isNotEmpty(getUrl());
	}
	
	public String getUrl() {
		return url!=null?url:message;
	}

	@Override
	public String toString() {
		return JSONUtils.toJSON(this);
	}
	
	/**
	 * Validates the same fallback value that isOk checks.
	 */
	public boolean validateUrl() {
		return UrlUtils.isValid(getUrl());
	}

	public String getMessage() {
		return message;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	public String getEmpresa() {
		return empresa;
	}

	public void setEmpresa(String empresa) {
		this.empresa = empresa;
	}
}
