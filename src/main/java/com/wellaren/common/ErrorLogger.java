/*
 * Logs a throwable at error level with its stack trace; a null message is logged as the text
 * "null".
 */
package com.wellaren.common;

import android.util.Log;

public final class ErrorLogger {

    private ErrorLogger() {
    }

    public static void log(Throwable ex) {
        Log.e("WellaRen", String.valueOf(ex.getMessage()), ex);
    }
}
