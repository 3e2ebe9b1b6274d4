/*
 * Renders a throwable as text: either the full printed stack trace with its causes, or a one-line
 * prefixed summary.
 */
package br.lanvevo.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionUtils {

    /**
     * The full stack trace as text ("" for null).
     */
    public static String getStackTrace(Throwable t) {
        if (t == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        // Flushing first makes sure all buffered output is in the StringWriter.
        pw.flush();
        return sw.toString();
    }

    /**
     * "prefix: ExceptionClass - message".
     */
    public static String getMessage(String prefix, Throwable t) {
        // A null t throws NullPointerException; a null message appears as "null".
        return prefix + ": " + t.getClass().getName() + " - " + t.getMessage();
    }
}
