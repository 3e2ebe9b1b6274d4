package br.lanvevo.db;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Anotação para definir uma CONSTRAINT com Unique.<br/>
 * Usada como check antes de um insert ou update.
 * 
 * @see NotNull
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Unique {
}
