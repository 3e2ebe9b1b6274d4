/*
 * Domain exception whose constructor just passes its message to DomainException.
 */
package br.lanvevo.livecom.domain.exceptions;

import br.lanvevo.exception.DomainException;

public class LoginOfflineException extends DomainException{

	public LoginOfflineException(String msg) {
		super(msg);
	}

}
