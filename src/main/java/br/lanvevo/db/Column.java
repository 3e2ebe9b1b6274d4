package br.lanvevo.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Mapeia um field para uma coluna com nome explícito (usado como escrito, sem toSQLName).
 *
 * @see SqlUtils#getSqlCreateTable(Class)
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {

    String name();

    boolean notNull() default false;

    boolean unique() default false;
}
