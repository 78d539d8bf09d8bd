/*
 * Stand-in for the USB pen SDK's bitmap helpers, which no registry serves; written from this app's
 * calls.
 */
package com.smart.pen.core.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {

    /**
     * Decodes the image at uri with the smallest power-of-two sample size that fits it into the
     * given bounds. Throws when the image cannot be opened or decoded.
     */
    public static Bitmap safeDecodeStream(Context context, Uri uri, int width, int height) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(context, uri, options);
        int sample = 1;
        while (options.outWidth / sample > width || options.outHeight / sample > height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = decode(context, uri, options);
        if (bitmap == null) {
            throw new IOException("cannot decode " + uri);
        }
        return bitmap;
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /**
     * Scales the bitmap down so that neither side is longer than size.
     */
    public static Bitmap zoomBitmap(Bitmap bitmap, int size) {
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest <= size) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * size / longest,
                bitmap.getHeight() * size / longest, true);
    }
}
