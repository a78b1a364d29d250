/*
 * Loads one image for a URL, trying the on-disk cache first and downloading only when the cache
 * gives nothing, then decodes it with the given ImageDecoder at the requested width and height and
 * hands it to an ImageView, a callback, or both. load concatenates the cache Maybe, whose errors
 * are turned into empty, with the download Maybe and takes the first element, so the download
 * starts only if the cache step completes without an image. Results and errors are delivered on
 * the Android main thread. The view and callback references are read when the result arrives, not
 * when load is called, and both are held weakly.
 */
package com.fenreria.sdk;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import io.reactivex.Maybe;
import io.reactivex.MaybeEmitter;
import io.reactivex.MaybeOnSubscribe;
import io.reactivex.MaybeSource;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class ImageRequest<T> {

    /**
     * Single shared thread where downloaded images are saved into the cache, so cache writes from
     * different requests run one at a time.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Process-wide counter used to build temporary file names.
     */
    private static int requestCount;
    private final Context appContext;
    private final int height;
    private final ImageDecoder<T> decoder;
    private final String imageUrl;
    private final int width;
    /**
     * Held weakly so a pending request does not keep the callback or view alive; if either has
     * been collected, delivery to it is skipped.
     */
    private WeakReference<ImageCallback<T>> callbackRef;
    private WeakReference<ImageView> imageViewRef;

    public ImageRequest(Context appContext, String imageUrl, int width, int height, ImageDecoder<T> decoder) {
        // Only the application context is kept, so the request does not hold on to an activity.
        this.appContext = appContext.getApplicationContext();
        this.imageUrl = imageUrl;
        this.width = width;
        this.height = height;
        this.decoder = decoder;
    }

    private Maybe<T> loadLocal(String imageUrl) {
        // Emits the cached file if it exists, then decodes it; both run on the io scheduler, and
        // an empty result lets load fall through to the download.
        return Maybe.<File>create(emitter -> lookupCache(imageUrl, emitter)).flatMap(this::decodeFile)
                .subscribeOn(Schedulers.io());
    }

    private MaybeOnSubscribe<T> decodeSource(final Context context, final File file, final int reqWidth, final int reqHeight) {
        return new MaybeOnSubscribe<T>() {
            @Override
            public void subscribe(MaybeEmitter<T> emitter) {
                // A null from the decoder completes the Maybe empty; when an image was emitted,
                // the following onComplete has no effect.
                T bitmap = decoder.decode(context, file, reqWidth, reqHeight);
                if (bitmap != null) {
                    emitter.onSuccess(bitmap);
                }
                emitter.onComplete();
            }
        };
    }

    private MaybeSource<T> decodeFile(File file) {
        return Maybe.create(decodeSource(appContext, file, width, height));
    }

    private static MaybeSource<File> decodeResponse(String fileName, HttpHelper.HttpResponse response) {
        int statusCode = response.statusCode;
        // Only HTTP 200 writes the body to the file; any other status gives an empty result, which
        // load reports as an IOException naming the URL.
        if (statusCode == HttpURLConnection.HTTP_OK) {
            return Single.fromCallable(BitmapDecoder.writeStream((InputStream) response.body, fileName))
                    .subscribeOn(Schedulers.io())
                    .toMaybe();
        }
        return Maybe.empty();
    }

    /**
     * Swallows the error, so a failing cache read or decode falls back to the download instead of
     * ending the chain.
     */
    private static <R> MaybeSource<R> emptyOnError(final Throwable e) {
        return Maybe.empty();
    }

    private void deliverResult(T t) {
        if (imageViewRef != null) {
            ImageView imageView = imageViewRef.get();
            if (imageView != null) {
                decoder.display(imageView, t);
            }
        }

        if (callbackRef != null) {
            ImageCallback<T> callback = callbackRef.get();
            if (callback != null) {
                callback.onLoaded(t);
            }
        }
    }

    private void saveToCache(String fileName, DiskCache diskCache, Object result) {
        File downloadFile = new File(fileName);
        // If the temporary download file is gone, the cache is left as it is.
        if (!downloadFile.exists()) {
            return;
        }

        // keep the cached copy if it has the same size, otherwise store the download
        File file = diskCache.getFile(imageUrl);
        // Size is the only test of sameness: a cached 20480-byte file and a 20480-byte download
        // count as the same image even if their bytes differ.
        if (file != null && file.length() == downloadFile.length()) {
            Log.w("FenreRia", "save image, already exists.");
            downloadFile.delete();
        } else {
            diskCache.put(imageUrl, new File(fileName));
        }
    }

    private void lookupCache(String url, MaybeEmitter<File> emitter) {
        DiskCache diskCache = DiskCache.getInstance(appContext);
        // The cache file name comes from DiskCache.keyFor, the same key that downloadTo puts in
        // front of its temporary names.
        String fileName = DiskCache.keyFor(url);
        File file = new File(diskCache.getDirectory(), fileName);
        if (file.exists()) {
            emitter.onSuccess(file);
        }
        emitter.onComplete();
    }

    private Maybe<T> downloadTo(String url) {
        DiskCache diskCache = DiskCache.getInstance(appContext);
        int requestCountGen;
        synchronized (ImageRequest.class) {
            // The increment runs under the class lock so requests started at the same time get
            // distinct numbers.
            requestCountGen = ++requestCount;
        }

        // temporary download file in the cache directory
        int fileIndex = requestCountGen % 100;
        // Locale.ENGLISH keeps the two digits ASCII whatever the device locale.
        String tmpName = String.format(Locale.ENGLISH, ".%02d.tmp", fileIndex);
        String fileName = DiskCache.keyFor(url) + tmpName;
        String filePath = new File(diskCache.getDirectory(), fileName).getAbsolutePath();

        // Fetches on io, writes the body to the temporary file, decodes that file, then switches
        // to the single executor to save the file into the cache before the image moves on to
        // delivery.
        return Single.fromCallable(HttpDownloader.get(imageUrl))
                .subscribeOn(Schedulers.io())
                .toMaybe()
                .flatMap(response -> decodeResponse(filePath, response))
                .flatMap(this::decodeFromFile)
                .observeOn(Schedulers.from(executor))
                .doOnSuccess(bitmap -> saveToCache(filePath, diskCache, bitmap));
    }

    private MaybeSource<T> decodeFromFile(File file) {
        return Maybe.create(decodeSource(appContext, file, width, height));
    }

    private void deliverError(final Throwable e) {
        // Errors are printed and reported only to the callback; the ImageView is left unchanged.
        e.printStackTrace();
        if (callbackRef != null) {
            ImageCallback<T> callback = callbackRef.get();
            if (callback != null) {
                callback.onFailed();
            }
        }
    }

    public ImageLoadHandle load() {
        // Three outcomes reach the main thread: an image goes to deliverResult, an error from the
        // download path goes to deliverError, and an empty result from both sources goes to
        // deliverError with an IOException naming the URL.
        Disposable subscription = Maybe.concat(
                loadLocal(imageUrl).onErrorResumeNext((Throwable e) -> emptyOnError(e)),
                downloadTo(imageUrl)
        ).firstElement()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::deliverResult, this::deliverError,
                        () -> deliverError(new IOException("no image for " + imageUrl)));
        return new ImageLoadHandleImpl(subscription);
    }

    public void setTarget(ImageView imageView) {
        this.imageViewRef = new WeakReference<>(imageView);
    }

    public void setCallback(ImageCallback<T> callback) {
        this.callbackRef = new WeakReference<>(callback);
    }
}
