package br.lanvevo.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Anotação de uma classe que será tabela no banco de dados.<br/>
 * 
 * <br/>
 * <br/>
 * <p>
 * <b>Exemplo:</b>
 * <br/>
 * <blockquote><pre>
 * &#064;Table(name="pais")
 * public class Pais {
 *   ...
 * }
 * </pre></blockquote>
 * </p>
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table  {
	
	/**
	 * Table name the annotated class maps to, such as "pais" in the example above.
	 */
	String name() default "";
	
}
