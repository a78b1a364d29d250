package com.jalvivik.ok.gp.web;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

public final class JsExecutor {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private JsExecutor() {
    }

    /**
     * Evaluates the script in the web view on the main thread (at once when already there).
     */
    public static void execute(final WebView webView, final String js) {
        // Running at once on the main thread keeps the order of calls made there; a posted script
        // runs after work already queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // The null callback discards the script's result.
            webView.evaluateJavascript(js, null);
        } else {
            MAIN.post(() -> webView.evaluateJavascript(js, null));
        }
    }
}
