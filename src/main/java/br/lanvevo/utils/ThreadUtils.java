package br.lanvevo.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {

    /**
     * Runs the runnable in a new background thread.
     */
    public static void start(Runnable r) {
        new Thread(r).start();
    }

    /**
     * Posts the runnable to the main (UI) thread; works without an Activity.
     */
    public static void postToUIThread(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * Thread.sleep without the checked exception; an interrupt ends the sleep and keeps the
     * thread's interrupted flag.
     */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
