package com.quavitor.player.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Intents for the photo flow: gallery pick, camera shot and the external crop app. The camera and
 * the crop app write to a Uri of ours, so every app that can handle the intent is granted access.
 */
public class IntentsHelper {
    private static final String ACTION_CROP = "com.android.camera.action.CROP";
    private static final int URI_PERMISSIONS = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;

    public static Intent createPickFromGalleryIntent() {
        return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*");
    }

    public static Intent createCameraIntent(Context context, Uri outputUri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.addFlags(URI_PERMISSIONS);
        grantToHandlers(context, intent, outputUri);
        return intent;
    }

    /**
     * Crops sourceUri to outputX by outputY pixels, in that aspect, written as JPEG to outputUri.
     */
    public static Intent createCropIntent(Context context, Uri sourceUri, Uri outputUri, int outputX, int outputY) {
        Intent intent = new Intent(ACTION_CROP);
        intent.setDataAndType(sourceUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", outputX);
        intent.putExtra("aspectY", outputY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.addFlags(URI_PERMISSIONS);
        grantToHandlers(context, intent, sourceUri);
        grantToHandlers(context, intent, outputUri);
        return intent;
    }

    private static void grantToHandlers(Context context, Intent intent, Uri uri) {
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
            context.grantUriPermission(info.activityInfo.packageName, uri, URI_PERMISSIONS);
        }
    }
}
