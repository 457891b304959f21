/*
 * Turns a picked profile image, given as a bitmap or a media URI, into a JPEG temp file on a
 * background thread. doInBackground uses the bitmap if one was set, otherwise loads the URI
 * through BitmapUtils.fixOrientation. Both paths then share prepareBitmapForProfile, which scales
 * and writes the file. The File, or null on failure, is the task's result.
 */
package com.quavitor.player.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.quavitor.player.utils.log.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class PrepareProfileImageTask extends AsyncTask<Void, Void, File> {

    private Context context;
    private Bitmap sourceBitmap;
    private Uri sourceImageMediaUri;

    public PrepareProfileImageTask(Context context, Bitmap pickedImageBitmap) {
        this.context = context;
        this.sourceBitmap = pickedImageBitmap;
    }

    protected PrepareProfileImageTask(Context context, Uri pickedImageMediaUri) {
        this.context = context;
        this.sourceImageMediaUri = pickedImageMediaUri;
    }

    @Override
    protected File doInBackground(Void... params) {
        File result = null;
        try {

            if (sourceBitmap != null) {
                result = prepareBitmapForProfile(sourceBitmap);
            } else if (sourceImageMediaUri != null) {
                result = prepareImageFromUriForProfile(sourceImageMediaUri);
            } else {
                throw new IllegalArgumentException("No image data to prepare!");
            }
        } catch (IOException e) {
            Log.e("Error preparing file", "", e);
        }
        return result;
    }

    private File prepareBitmapForProfile(Bitmap imageBitmap) throws IOException {
        Bitmap bitmap = BitmapUtils.scaleImage(imageBitmap, 300);
        if (bitmap == null) {
            // A null from scaling yields no file and a null task result.
            return null;
        }
        File tempFile = new File(BitmapUtils.getImageCacheDir(context),
                "IMG" + System.currentTimeMillis() + ".tmp");
        FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
        fileOutputStream.close();

        return tempFile;
    }

    private File prepareImageFromUriForProfile(Uri mediaUri) throws IOException {
        Bitmap bitmap = BitmapUtils.fixOrientation(context, mediaUri);
        return prepareBitmapForProfile(bitmap);
    }
}
