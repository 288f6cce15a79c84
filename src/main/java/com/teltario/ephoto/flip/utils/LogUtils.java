/*
 * Thin wrappers over the Android Log calls that add a fixed suffix to each tag, plus printf-style
 * formatting and stack-trace-to-text helpers. Every d/i/w/e overload with arguments sends its
 * message through format, which uses one ReusableFormatter per thread, so the formatting buffer is
 * never shared between threads. The Throwable overloads pass the error on, so its stack trace is
 * logged after the message.
 */
package com.teltario.ephoto.flip.utils;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Formatter;

public class LogUtils
{
    public static final boolean ENABLE_DEBUG = true;

    /**
     * When true, TAG is appended to the caller's tag, so a call with caller "Grid" logs under
     * "Grid ABu".
     */
    private static final boolean SHOW_ABU = true;
    private static final String TAG = " ABu";

    private LogUtils()
    {
    }

    /**
     * In order to avoid creating a new Formatter for every formatting request,
     * the same Formatter is reused and only its content buffer is cleared.
     */
    private static class ReusableFormatter
    {
        /**
         * Writes into mBuilder, so the formatted text is read from the builder rather than from
         * the Formatter.
         */
        private Formatter mFormatter;
        private StringBuilder mBuilder;

        public ReusableFormatter() {
            mBuilder = new StringBuilder();
            mFormatter = new Formatter(mBuilder);
        }

        public String format(String msg, Object... args) {
            mFormatter.format(msg, args);
            String s = mBuilder.toString();
            // Clears the shared builder so the next call starts empty instead of appending to this
            // result.
            mBuilder.setLength(0);
            return s;
        }
    }

    /**
     * Formatter and StringBuilder are not thread-safe, so each thread lazily gets its own instance
     * through initialValue.
     */
    private static final ThreadLocal<ReusableFormatter> mThreadLocalFormatter = new ThreadLocal<ReusableFormatter>() {
        protected ReusableFormatter initialValue() {
            return new ReusableFormatter();
        }
    };

    public static String format(String msg, Object... args) {
        ReusableFormatter formatter = mThreadLocalFormatter.get();
        return formatter.format(msg, args);
    }

    public static void d(String caller, String msg) {
        Log.d(caller + ((SHOW_ABU) ? TAG : ""), msg);
    }

    public static void d(String caller, String msg, Object... args) {
        Log.d(caller + ((SHOW_ABU) ? TAG : ""), format(msg, args));
    }

    public static void d(String caller, Throwable err, String msg,
                         Object... args) {
        Log.d(caller + ((SHOW_ABU) ? TAG : ""), format(msg, args), err);
    }

    public static void i(String caller, String msg) {
        Log.i(caller + ((SHOW_ABU) ? TAG : ""), msg);
    }

    public static void i(String caller, String msg, Object... args) {
        Log.i(caller + ((SHOW_ABU) ? TAG : ""), format(msg, args));
    }

    public static void i(String caller, Throwable err, String msg,
                         Object... args) {
        Log.i(caller + ((SHOW_ABU) ? TAG : ""), format(msg, args), err);
    }

    public static void w(String caller, String msg) {
        Log.w(caller + ((SHOW_ABU) ? TAG : ""), msg);
    }

    public static void w(String caller, String msg, Object... args) {
        Log.w(caller + ((SHOW_ABU) ? TAG : ""), format(msg, args));
    }

    public static void w(String caller, Throwable err, String msg,
                         Object... args) {
        Log.w(caller + ((SHOW_ABU) ? TAG : ""), format(msg, args), err);
    }

    public static void e(String caller, String msg) {
        Log.e(caller + ((SHOW_ABU) ? TAG : ""), msg);
    }

    public static void e(String caller, String msg, Object... args) {
        Log.e(caller + ((SHOW_ABU) ? TAG : ""), format(msg, args));
    }

    public static void e(String caller, Throwable err, String msg,
                         Object... args) {
        Log.e(caller + ((SHOW_ABU) ? TAG : ""), format(msg, args), err);
    }

    public static String callStackToString(String packageName) {
        // The new exception captures the current call stack, including this method's own frame,
        // without being thrown.
        String message = stackToString(new RuntimeException(), packageName);
        return message;
    }

    public static String stackToString(Throwable e, String packageName) {
        StringWriter sw = new StringWriter();
        BufferedWriter bw = new BufferedWriter(sw);
        PrintWriter pw = new PrintWriter(bw);
        e.printStackTrace(pw);
        pw.close();
        String text = sw.getBuffer().toString();
        // Drops the exception header line by starting just after the tab of the first "\tat "
        // frame, so the text begins with "at ".
        text = text.substring(text.indexOf("\tat ") + 1);
        int end = text.lastIndexOf(packageName);
        // Cuts just after the first ")" that follows the last frame mentioning packageName. Frames
        // below the caller's package code are dropped.
        text = text.substring(0, text.indexOf(")", end) + 1);
        return text;
    }

}
