package br.lanvevo.utils;

/**
 * Elapsed-time log for measuring work.
 */
public class TimeUtils {

    private static final String TAG = "TimeUtils";
    private static long start = System.currentTimeMillis();

    /**
     * Logs the time since the previous end() (or since the class was loaded) and starts a new
     * measurement.
     */
    public static synchronized void end() {
        long now = System.currentTimeMillis();
        LogUtil.log(TAG, "Tempo: " + (now - start) + " ms");
        start = now;
    }
}
