package com.fenreria.sdk;

import android.content.Context;
import android.widget.ImageView;

import java.io.File;

/**
 * Turns a downloaded image file into T and shows T on a view.
 */
public interface ImageDecoder<T> {

    /**
     * Returns the decoded image, scaled for the requested size, or null if the file can't be read.
     */
    T decode(Context context, File file, int reqWidth, int reqHeight);

    /**
     * BitmapDecoder only sets the image as the view's bitmap.
     */
    void display(ImageView imageView, T image);
}
