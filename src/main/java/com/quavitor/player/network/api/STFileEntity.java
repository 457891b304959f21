/*
 * Uploads the file returned by getData as a multipart form with one part named "file-data". The
 * part keeps the file's own name and is always declared as image/jpeg.
 */
package com.quavitor.player.network.api;

import android.content.Context;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public abstract class STFileEntity implements STRequestEntity {

    public abstract File getData(Context context);

    @Override
    public RequestBody getHttpEntity(Context context) {
        File imageFile = getData(context);
        return new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file-data", imageFile.getName(),
                        RequestBody.create(MediaType.parse("image/jpeg"), imageFile))
                .build();
    }

    @Override
    public String getContentType(Context context) {
        // Returning null means the POST and PUT builders add no Content-Type header. The multipart
        // body carries its own form type together with its boundary.
        return null;
    }
}
