package com.fenreria.sdk;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

public final class HttpDownloader {

    private static final int TIMEOUT_MS = 15000;

    private HttpDownloader() {
    }

    /**
     * A GET of the url, run when the Callable is called. Only status 200 keeps the connection and
     * hands its body on; otherwise the body is null.
     */
    public static Callable<HttpHelper.HttpResponse> get(final String url) {
        return () -> {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // The 15 seconds apply to connecting and, separately, to each read.
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            HttpHelper.HttpResponse response = new HttpHelper.HttpResponse();
            // This performs the request; an IOException from it is thrown out of call().
            response.statusCode = connection.getResponseCode();
            if (response.statusCode == HttpURLConnection.HTTP_OK) {
                response.body = connection.getInputStream();
            } else {
                // No body is handed on here, so the connection is closed at once.
                connection.disconnect();
            }
            return response;
        };
    }
}
