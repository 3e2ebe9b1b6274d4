/*
 * Domain exception type that only forwards its detail message to DomainException.
 */
package br.lanvevo.livecom.domain.exceptions;

import br.lanvevo.exception.DomainException;

public class ForaHorarioException extends DomainException {

	public ForaHorarioException(String detailMessage) {
        super(detailMessage);
    }

}
