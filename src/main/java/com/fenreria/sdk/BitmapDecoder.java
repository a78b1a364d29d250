package com.fenreria.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

/**
 * Decodes image files to bitmaps no larger than needed, and writes downloads to files.
 */
public class BitmapDecoder implements ImageDecoder<Bitmap> {

    /**
     * A Callable that copies the stream to the file at path, closes the stream and returns the file.
     */
    public static Callable<File> writeStream(final InputStream stream, final String path) {
        return () -> {
            File file = new File(path);
            // The stream is in the try list, so it is closed even if the copy fails; a partly
            // written file then stays at path.
            try (InputStream in = stream; OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            }
            return file;
        };
    }

    @Override
    public Bitmap decode(Context context, File file, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This reads only the size; outWidth and outHeight are -1 for an undecodable file, so the
        // loop below never runs.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);

        // The largest power of two that keeps both sides at least the requested size.
        int sampleSize = 1;
        // For example, a 4000x3000 image asked at 1000x700 gets sampleSize 4, since 1000x750 still
        // fits. A zero or negative side keeps full size.
        if (reqWidth > 0 && reqHeight > 0) {
            while (options.outWidth / (sampleSize * 2) >= reqWidth
                    && options.outHeight / (sampleSize * 2) >= reqHeight) {
                sampleSize *= 2;
            }
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        // This is null when the file can't be decoded.
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    @Override
    public void display(ImageView imageView, Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }
}
