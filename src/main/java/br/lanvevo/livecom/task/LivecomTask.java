package br.lanvevo.livecom.task;

import br.lanvevo.task.BaseTask;
import br.lanvevo.utils.LogUtil;

import java.io.InterruptedIOException;

public class LivecomTask extends BaseTask {

    @Override
    public void execute() throws Exception {
    }

    @Override
    public void updateView() {
    }

    @Override
    public boolean onError(Throwable e) {
        // Logged before the type check, so every error reaches Crashlytics, including the
        // interruptions that are handled here.
        LogUtil.logCrashlytics(e);

        // Interrupções de I/O são tratadas aqui; os demais erros seguem adiante
        return e instanceof InterruptedIOException;

    }
}
