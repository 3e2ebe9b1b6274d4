package br.com.lanvevo.adamainternational;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** Runs the main looper while background work (Rx io threads, AsyncTasks) finishes. */
public final class Await {

    public static <T> T until(Callable<T> probe) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            idle();
            T value = probe.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting");
    }

    /** Runs the main looper's due tasks, a bounded number: a screen that asks for a new frame on every frame does not hold the test. */
    public static void idle() {
        for (int i = 0; i < 2000 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) shadowOf(Looper.getMainLooper()).runOneTask();
    }

    /** Room refuses the main thread: runs a database read on another thread. */
    public static <T> T background(Callable<T> work) throws Exception {
        return java.util.concurrent.Executors.newSingleThreadExecutor().submit(work).get();
    }

    public static Intent nextStartedActivity() throws Exception {
        return until(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
