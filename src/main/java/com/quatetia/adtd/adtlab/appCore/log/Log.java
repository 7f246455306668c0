/*
 * Logging helper whose d, e and i methods discard their arguments, so calls through it write
 * nothing.
 */
package com.quatetia.adtd.adtlab.appCore.log;

public class Log {

    private static final boolean is_debug = false;

    public static void d(String TAG, String text) {
    }

    public static void e(String TAG, String text) {
    }

    public static void i(String TAG, String text) {
    }
}
