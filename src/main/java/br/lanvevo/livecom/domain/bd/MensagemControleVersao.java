/*
 * Sorts the error code into blocking or informative by exact string match; a null or unknown code
 * makes all three checks false.
 */
package br.lanvevo.livecom.domain.bd;

public class MensagemControleVersao {
	public String mensagem;
	public String link;
	public String errorCode;

	public boolean isImpeditivo() {
		return "impeditivo".equals(errorCode) || "versaoImpeditivo".equals(errorCode);
	}

	public boolean isInformativo() {
		return "informativo".equals(errorCode) || "versaoInformativo".equals(errorCode);
	}

	public boolean isError() {
		return isImpeditivo() || isInformativo();
	}
}
