/*
 * Domain exception type; its constructor forwards the detail message to DomainException unchanged.
 */
package br.lanvevo.livecom.domain.exceptions;

import br.lanvevo.exception.DomainException;

public class LogoutException extends DomainException {

	public LogoutException(String detailMessage) {
        super(detailMessage);
    }

}
