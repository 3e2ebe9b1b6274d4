package br.lanvevo.db;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Anotação para um field que não deverá ser persistido em nenhuma hipótese.
 * 
 * @see Session
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Ignore {
}
