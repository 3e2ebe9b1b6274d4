/*
 * Post status option; PostInfo sends its id as the status_post filter.
 */
package br.lanvevo.livecom.domain;

import java.io.Serializable;

public class StatusPost implements Serializable {
	public Long id;
	public String nome;
	public String codigo;
	public String cor;
	public Long count;
}
