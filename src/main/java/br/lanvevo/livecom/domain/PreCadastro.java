/*
 * Holds a pre-registration form's contact data as plain public fields, with cargo kept as a Long.
 */
package br.lanvevo.livecom.domain;

import java.io.Serializable;

public class PreCadastro implements Serializable {

    public static final String KEY = PreCadastro.class.getSimpleName();
    public String nome;
    public String email;
    public String fixo;
    public String celular;
    public Long cargo;
    public String genero;
}
