/*
 * Static helpers that log every plug-in message through android.util.Log under the PluginCenter
 * tag, at info, debug or verbose level, or at error level with a Throwable and its stack trace.
 */
package com.lantevik.plugin;

import android.util.Log;

/**
 * The plug-in's log, all under one tag.
 */
public class b {

    public static final String TAG = "PluginCenter";

    public static void a(String msg) {
        Log.i(TAG, msg);
    }

    public static void b(String msg) {
        Log.d(TAG, msg);
    }

    public static void c(String msg) {
        Log.v(TAG, msg);
    }

    /**
     * A format that does not match its arguments throws here instead of logging.
     */
    public static void a(String format, Object... args) {
        a(String.format(format, args));
    }

    public static void b(String format, Object... args) {
        b(String.format(format, args));
    }

    public static void a(Throwable e, String msg) {
        Log.e(TAG, msg, e);
    }

    public static void a(Throwable e) {
        Log.e(TAG, e.toString(), e);
    }
}
