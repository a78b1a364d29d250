package com.fenreria.sdk;

/**
 * A running image request; cancel stops it and drops its result.
 */
public interface ImageLoadHandle {

    void cancel();
}
