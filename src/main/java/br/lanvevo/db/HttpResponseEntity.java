package br.lanvevo.db;

/**
 * Resposta HTTP guardada no SQLite (cache offline do HttpHelperOffline), chave method+url+params.
 * A classe precisa estar no getDomainClasses() do DatabaseHelper.
 */
public class HttpResponseEntity extends Entity {
    private static final long serialVersionUID = 1L;

    private Long id;
    private String method;
    private String url;
    private String params;
    private String response;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
