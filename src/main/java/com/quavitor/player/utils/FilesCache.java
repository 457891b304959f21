/*
 * Writes bitmaps into the app cache directory and exposes cache files as content URIs. The URIs
 * come from a FileProvider whose authority is the package name plus .fileprovider.
 */
package com.quavitor.player.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FilesCache {
    public static Uri saveBitmap(Context context, String fileName, Bitmap b, Bitmap.CompressFormat format, int quality) throws IOException {
        File f = new File(context.getCacheDir(), fileName);
        // FileOutputStream without append replaces any existing file of the same name.
        OutputStream o = new BufferedOutputStream(new FileOutputStream(f));
        try {
            BitmapUtils2x.saveToStream(b, format, quality, o);
        } finally {
            o.close();
        }

        return getFileURI(context, fileName);
    }

    public static Uri getFileURI(Context context, File file) {
        // getUriForFile throws IllegalArgumentException unless a provider with this authority is
        // declared and its paths cover the file.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    public static Uri getFileURI(Context context, String fileName) {
        return getFileURI(context, new File(getCacheDir(context), fileName));
    }

    private static File getCacheDir(Context context) {
        return context.getCacheDir();
    }

    public static File getFile(Context context, String fileName) {
        return new File(getCacheDir(context), fileName);
    }
}
