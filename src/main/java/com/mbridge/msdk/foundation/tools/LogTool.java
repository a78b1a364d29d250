/*
 * Writes debug-level logcat lines; a null message is logged as the text "null".
 */
package com.mbridge.msdk.foundation.tools;

import android.util.Log;

public final class LogTool {

    private LogTool() {
    }

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
