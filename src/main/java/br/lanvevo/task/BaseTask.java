package br.lanvevo.task;

/**
 * Task with default hooks: nothing before or after, errors left to the default alert.
 * Subclasses override execute/updateView and, when needed, the other hooks.
 */
public abstract class BaseTask implements Task {

    @Override
    public void preExecute() throws Exception {
    }

    @Override
    public void execute() throws Exception {
    }

    @Override
    public void updateView() {
    }

    @Override
    public boolean onError(Throwable e) {
        return false;
    }

    @Override
    public boolean onErrorNetworkUnavailable() {
        return false;
    }
}
