package br.lanvevo.livecom.domain;

import br.lanvevo.utils.StringUtils;

import java.io.Serializable;

public class MensagemResult implements Serializable {
	/*
	 * { "status": "NOK", "mensagem": "Seu password não confere. Não pode
	 * passar." } ou { "status": "OK", "mensagem": null }
	 */
	public static class Mensagem implements Serializable {
		public String status;
		public String mensagem;
		/**
		 * Both isOk and isError are false for a null or unknown status, so callers must handle
		 * that third case.
		 */
		public boolean isOk() {
			return StringUtils.equalsIgnoreCase(status, "ok");
		}
		public boolean isError() {
			return StringUtils.equalsIgnoreCase(status, "NOK") || StringUtils.equalsIgnoreCase(status, "ERROR") || StringUtils.equalsIgnoreCase(status, "ERRO");
		}
		public String getMensagem() {
			return mensagem;
		}
	}
}
