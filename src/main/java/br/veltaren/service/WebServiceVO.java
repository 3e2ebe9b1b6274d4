package br.veltaren.service;

import java.io.Serializable;

/**
 * Webservice guardado para envio posterior (tabela webservice do HttpHelperDB).
 */
public class WebServiceVO implements Serializable {
    private static final long serialVersionUID = 1L;

    public long id;
    public String tipo;
    public String url;
    public String param;
    public int enviado;
}
