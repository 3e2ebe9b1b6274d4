package br.lanvevo.exception;

import br.lanvevo.utils.AndroidUtils;

/**
 * Erro de negócio, com mensagem para mostrar ao usuário.
 */
public class DomainException extends Exception {
    private static final long serialVersionUID = 1L;

    public DomainException(String msg) {
        super(msg);
    }

    /**
     * A mensagem é o texto do recurso de string, lido do contexto da aplicação.
     */
    public DomainException(int msgResId) {
        super(AndroidUtils.getContext().getString(msgResId));
    }
}
