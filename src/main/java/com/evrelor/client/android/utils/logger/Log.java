package com.evrelor.client.android.utils.logger;

public abstract class Log {

    // #######################################################
    // Log level configs

    /**
     * Priority constant for the println method; use Log.d.
     */
    public static final int DEBUG = android.util.Log.DEBUG;

    /**
     * Priority constant for the println method; use Log.e.
     */
    public static final int ERROR = android.util.Log.ERROR;

    /**
     * Priority constant for the println method; use Log.i.
     */
    public static final int INFO = android.util.Log.INFO;

    /**
     * Priority constant for the println method; use Log.v.
     */
    public static final int VERBOSE = android.util.Log.VERBOSE;

    /**
     * Priority constant for the println method; use Log.w.
     */
    public static final int WARN = android.util.Log.WARN;

    /**
     * Priority constant for the println method.
     */
    public static final int ASSERT = android.util.Log.ASSERT;


    private static int sLogLevel = ERROR;

    // #######################################################
    // Public setter

    public static void setLogLevel(int logLevel) {
        sLogLevel = logLevel;
    }

    // #######################################################
    // Log functions

    public static int v(String tag, String msg) {
        return VERBOSE >= sLogLevel ? android.util.Log.v(tag, msg) : -1;
    }

    public static int v(String tag, String msg, Throwable tr) {
        return VERBOSE >= sLogLevel ? android.util.Log.v(tag, msg, tr) : -1;
    }

    public static int d(String tag, String msg) {
        return DEBUG >= sLogLevel ? android.util.Log.d(tag, msg) : -1;
    }

    public static int d(String tag, String msg, Throwable tr) {
        return DEBUG >= sLogLevel ? android.util.Log.d(tag, msg, tr) : -1;
    }

    public static int i(String tag, String msg) {
        return INFO >= sLogLevel ? android.util.Log.i(tag, msg) : -1;
    }

    public static int i(String tag, String msg, Throwable tr) {
        return INFO >= sLogLevel ? android.util.Log.i(tag, msg, tr) : -1;
    }

    public static int w(String tag, String msg) {
        return WARN >= sLogLevel ? android.util.Log.w(tag, msg) : -1;
    }

    public static int w(String tag, String msg, Throwable tr) {
        return WARN >= sLogLevel ? android.util.Log.w(tag, msg, tr) : -1;
    }

    public static int w(String tag, Throwable tr) {
        return WARN >= sLogLevel ? android.util.Log.w(tag, tr) : -1;
    }

    public static int e(String tag, String msg) {
        return ERROR >= sLogLevel ? android.util.Log.e(tag, msg) : -1;
    }

    public static int e(String tag, String msg, Throwable tr) {
        return ERROR >= sLogLevel ? android.util.Log.e(tag, msg, tr) : -1;
    }

}
