package com.fenreria.sdk;

public final class HttpHelper {

    private HttpHelper() {
    }

    /**
     * The status and, for status 200, the body: an open InputStream that the reader must close.
     */
    public static final class HttpResponse {
        public int statusCode;
        /**
         * This is typed Object, so readers cast it; it is an InputStream for status 200, else
         * null.
         */
        public Object body;
    }
}
