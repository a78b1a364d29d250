package com.fenreria.sdk;

/**
 * Told once when an image request ends.
 */
public interface ImageCallback<T> {

    void onLoaded(T image);

    /**
     * This is called in place of onLoaded when the request ends without an image.
     */
    void onFailed();
}
