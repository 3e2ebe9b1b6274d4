package br.lanvevo.task;

/**
 * Unit of work run by TaskManager/BaseAsyncTask: preExecute on the caller's thread, execute in
 * the background, then updateView (success) or onError (failure) on the UI thread.
 */
public interface Task {

    /**
     * Runs on the caller's thread just before the background work starts.
     */
    void preExecute() throws Exception;

    /**
     * Background work. Must not touch views.
     */
    void execute() throws Exception;

    /**
     * UI thread, after execute returned normally.
     */
    void updateView();

    /**
     * UI thread, after execute threw. Returning true means the error was handled here, and the
     * default error alert is not shown.
     */
    boolean onError(Throwable e);

    /**
     * Called instead of starting an online task when there is no network. Returning true means
     * the task dealt with it, and the default "no network" alert is not shown.
     */
    boolean onErrorNetworkUnavailable();
}
