package com.quavitor.player.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapUtils {
    private static final String IMAGE_CACHE_DIR = "images";
    private static final int CROP_SIZE = 300;

    /**
     * Cached images and the files made from them; the whole directory is deleted on logout.
     */
    public static File getImageCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), IMAGE_CACHE_DIR);
        dir.mkdirs();
        return dir;
    }

    /**
     * Draws the view into a new bitmap. A view that was never laid out (inflated only for sharing)
     * is first measured at its wrapped size.
     */
    public static Bitmap loadBitmapFromView(View view) {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(unspecified, unspecified);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Written as PNG, replacing the file.
     */
    public static void saveBitmapToFile(Bitmap bitmap, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            BitmapUtils2x.saveToStream(bitmap, Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }

    /**
     * Null in, null out. A bitmap whose longer side exceeds maxSide is scaled down to it, keeping
     * the aspect ratio; a smaller one is returned as it is.
     */
    public static Bitmap scaleImage(Bitmap source, int maxSide) {
        if (source == null) {
            return null;
        }
        int longerSide = Math.max(source.getWidth(), source.getHeight());
        if (longerSide <= maxSide) {
            return source;
        }
        float scale = (float) maxSide / longerSide;
        return Bitmap.createScaledBitmap(source, Math.round(source.getWidth() * scale),
                Math.round(source.getHeight() * scale), true);
    }

    /**
     * Rotated clockwise by degrees; 0 (or a null bitmap) returns the bitmap as it is.
     */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (bitmap == null || degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * The image at uri, turned upright by its EXIF orientation.
     */
    public static Bitmap fixOrientation(Context context, Uri uri) throws IOException {
        return BitmapUtils2x.getBitmapConsiderOrientation(context, uri);
    }

    public static Intent createPickFromGalleryIntent() {
        return IntentsHelper.createPickFromGalleryIntent();
    }

    /**
     * The camera app returns a small bitmap in the "data" extra.
     */
    public static Intent createCameraIntent() {
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    }

    /**
     * A square crop returned as a bitmap in the "data" extra.
     */
    public static Intent createCropIntent(Uri imageUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(imageUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CROP_SIZE);
        intent.putExtra("outputY", CROP_SIZE);
        intent.putExtra("return-data", true);
        return intent;
    }
}
