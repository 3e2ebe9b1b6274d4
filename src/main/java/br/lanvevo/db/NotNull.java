package br.lanvevo.db;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Define a obrigatoriedade de um campo ser salvo no banco.<br/>
 * E é não nulo.
 * 
 * @see Unique
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface NotNull {
}
