/*
 * Wraps an RxJava Disposable so that cancelling an image request disposes its subscription.
 */
package com.fenreria.sdk;

import io.reactivex.disposables.Disposable;

final class ImageLoadHandleImpl implements ImageLoadHandle {

    private final Disposable disposable;

    ImageLoadHandleImpl(Disposable disposable) {
        this.disposable = disposable;
    }

    @Override
    public void cancel() {
        disposable.dispose();
    }
}
