/*
 * Wraps android.util.Log with a default "QCSDK" tag. String debug messages are printed only after
 * showDebugInfo clears the hide flag, while info, warning and exception-debug output is always
 * printed. Every method swallows any failure of the logging call itself.
 */
package com.privirix.sdk;

import android.util.Log;

public class QCLogger {

    /**
     * Static and one-way: nothing in this class sets it back to true.
     */
    private static boolean hideDebugInfo = true;

    public static void showDebugInfo() {
        hideDebugInfo = false;
    }

    public static void d(String info) {
        d(info, "QCSDK");
    }

    public static void d(String info, String tag) {
        try {
            if (!hideDebugInfo) {
                Log.d(tag, info);
            }
        } catch (Exception e) {
        }
    }

    public static void d(Exception err) {
        d(err, "QCSDK");
    }

    public static void d(Exception err, String tag) {
        try {
            // Unlike d(String, String), this method ignores hideDebugInfo.
            Log.d(tag, "catch error", err);
        } catch (Exception e) {
        }
    }

    public static void i(String info) {
        i(info, "QCSDK");
    }

    public static void i(String info, String tag) {
        try {
            Log.i(tag, info);
        } catch (Exception e) {
        }
    }

    public static void i(Exception err) {
        i(err, "QCSDK");
    }

    public static void i(Exception err, String tag) {
        try {
            Log.i(tag, "catch error", err);
            // Logs the message a second time at info level, under the default tag rather than the
            // tag that was passed in.
            i(err.getMessage());
        } catch (Exception e) {
        }
    }

    public static void w(String info) {
        w(info, "QCSDK");
    }

    public static void w(String info, String tag) {
        try {
            Log.w(tag, info);
        } catch (Exception e) {
        }
    }

    public static void w(Exception err) {
        w(err, "QCSDK");
    }

    public static void w(Exception err, String tag) {
        try {
            Log.w(tag, "catch error", err);
        } catch (Exception e) {
        }
    }
}
