/*
 * Reads images from content URIs into bitmaps, turning them upright by their EXIF orientation, and
 * encodes bitmaps to bytes or streams. getBitmapConsiderOrientation opens the URI twice: once to
 * read the orientation tag and once to decode the pixels, because each pass consumes its stream. A
 * null stream from the content resolver and a failed compression are both reported as IOException.
 */
package com.quavitor.player.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapUtils2x {
    public static Bitmap getBitmapConsiderOrientation(Context context, Uri uri) throws IOException {
        int rotation = getBitmapRotation(context, uri);

        return BitmapUtils.rotate(getBitmapByUri(context, uri), rotation);
    }

    public static Bitmap getBitmapByUri(Context context, Uri uri) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        ensureStreamForUri(in, uri);

        try {
            // BitmapFactory returns null rather than throwing when the data cannot be decoded.
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }

    public static int getBitmapRotation(Context context, Uri uri) throws IOException {
        InputStream in;
        int orientation;
        in = context.getContentResolver().openInputStream(uri);
        ensureStreamForUri(in, uri);

        try {

            ExifInterface exifInterface = new ExifInterface(in);
            orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } finally {
            in.close();
        }

        // Only pure rotations are mapped. Mirrored or transposed EXIF values fall to the default
        // and yield 0, as does a missing tag, which reads as ORIENTATION_NORMAL.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            case ExifInterface.ORIENTATION_NORMAL:
            case ExifInterface.ORIENTATION_UNDEFINED:
            default:
                return 0;
        }
    }

    /**
     * openInputStream can return null, so this turns that case into an IOException naming the URI
     * path.
     */
    private static void ensureStreamForUri(InputStream in, Uri uri) throws IOException {
        ensureStream(in, "Can't get input stream for Uri: " + uri.getPath());
    }

    private static void ensureStream(InputStream in, String errorMessage)
            throws IOException {
        if (in == null) {
            throw new IOException(errorMessage);
        }
    }

    public static Bitmap scaleImage(Bitmap source, int maxSide) throws IOException {
        return BitmapUtils.scaleImage(source, maxSide);
    }

    public static byte[] getBytes(Bitmap b, Bitmap.CompressFormat format, int quality) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            try {
                saveToStream(b, format, quality, stream);
            } finally {
                // Closing a ByteArrayOutputStream leaves its buffer intact, so toByteArray still
                // returns the written bytes.
                stream.close();
            }
            return stream.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException("Can't save bitmap to bytes");
        }
    }

    public static void saveToStream(Bitmap bitmap, Bitmap.CompressFormat format,
                                    int quality, OutputStream stream) throws IOException {
        // compress reports failure by returning false, which becomes an IOException here.
        if (!bitmap.compress(format, quality, stream)) {
            throw new IOException("Can't save bitmap to file");
        }
    }
}
