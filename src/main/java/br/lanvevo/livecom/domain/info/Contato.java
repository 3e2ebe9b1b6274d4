/*
 * Holds one contact entry: a public integer type code, meant to be one of the constants below, and
 * its text value.
 */
package br.lanvevo.livecom.domain.info;

import java.io.Serializable;

public class Contato implements Serializable {
	
	
	public static final int TELEFONE_CEL = 1;
	public static final int TELEFONE_FIXO = 2;
	public static final int EMAIL = 3;
	public static final int CARGO = 4;
	public static final int GRUPOS = 5;
	public static final int WHATS_APP = 6;
	
	public int tipo;
	public String desc;
	
	
	
	/**
	 * Maps tipo to its display label; an unknown code, including the default 0, returns an empty
	 * string.
	 */
	public String getTipo() {
		
		String tipoDesc ="";
		
		
		if(tipo == TELEFONE_CEL)
			
			 tipoDesc = "Celular";
		else if(tipo == TELEFONE_FIXO)
			
			tipoDesc = "Fixo";
		else if(tipo == EMAIL)
			
			 tipoDesc = "Email";
		else if(tipo == CARGO)
			
			 tipoDesc = "Cargo";
		else if(tipo == GRUPOS)
			 
			 tipoDesc = "Grupos";
		else if(tipo == WHATS_APP)
			
			tipoDesc = "WhatsApp";
		return tipoDesc;
	}
	
	

}
