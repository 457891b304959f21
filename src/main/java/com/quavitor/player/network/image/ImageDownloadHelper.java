/*
 * Static helpers that load profile and home-court images through Glide from a server path or a
 * full URL. Profile loads go through load, which cuts the bitmap into an outlined circle and picks
 * a placeholder, while the home-court load keeps the original size and toggles a progress view.
 * Each request is tagged by enableCache with a signature built from the current clock hour and a
 * version, so Glide reuses its cached copy within the hour and fetches again after it or when the
 * version changes.
 */
package com.quavitor.player.network.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.StringSignature;
import com.quavitor.player.R;
import com.quavitor.player.model.User;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ImageDownloadHelper {

    /**
     * Formatted values change only when the clock hour changes, which bounds how long a cached
     * image keeps the same signature.
     */
    private static final SimpleDateFormat dateSignatureFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH");

    /**
     * Uses the someGray outline colour and the user's photo version, and keeps the view's current
     * image as the placeholder.
     */
    public static void loadProfilePhoto(Fragment fragment, User user, ImageView imageProfile) {
        int color = ResourcesCompat.getColor(fragment.getResources(), R.color.someGray, null);
        load(fragment, user.getImageProfilePath(), imageProfile, false, user.getProfilePhotoVersion(), color);
    }

    public static void loadProfilePhoto(Fragment fragment, User user, ImageView imageProfile, @ColorRes int colorRes) {
        int color = ResourcesCompat.getColor(fragment.getResources(), colorRes, null);
        load(fragment, user.getImageProfilePath(), imageProfile, false, user.getProfilePhotoVersion(), color);
    }

    /**
     * Uses version 0 and always shows no_photo while loading, rather than the view's previous
     * image.
     */
    public static void loadWithFragment(Fragment fragment, String path, ImageView imageProfile) {
        int color = ResourcesCompat.getColor(fragment.getResources(), R.color.someGray, null);
        load(fragment, path, imageProfile, true, 0, color);
    }

    public static void loadHomeCourtImageWithPlaceholder(Context context, String path, ImageView imageView, View progressBar) {
        // A null path shows the placeholder at once and leaves the progress view untouched.
        if (path == null) {
            imageView.setImageResource(R.drawable.placeholder_home_court);
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        path = resolveUrl(path);
        BitmapTypeRequest<String> glide = Glide.with(context)
                .load(path)
                .asBitmap();
        enableCache(glide);
        // Decodes at full size as ARGB_8888 with no transformation, so the image keeps its
        // resolution; SOURCE keeps only the downloaded data in the disk cache.
        glide.error(R.drawable.placeholder_home_court)
                .format(DecodeFormat.PREFER_ARGB_8888)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .dontTransform()
                .listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String path, Target<Bitmap> target, boolean b) {
                        progressBar.setVisibility(View.GONE);
                        // Returning false lets Glide still set the error drawable or the bitmap
                        // after the progress view is hidden.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap bitmap, String path, Target<Bitmap> target, boolean b, boolean b1) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(imageView);
    }

    private static void load(Fragment fragment, String path, ImageView imageProfile, boolean setPlaceholdersToNoPhoto, int version, @ColorInt int color) {
        if (path == null) {
            imageProfile.setImageResource(R.drawable.no_photo);
            return;
        }
        Context context = fragment.getContext();
        path = resolveUrl(path);
        BitmapTypeRequest<String> glide = Glide.with(fragment)
                .load(path)
                .asBitmap();
        enableCache(version, glide);
        glide.error(R.drawable.no_photo)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .transform(new RoundBitmapTransformation(context, color));
        // Reusing the drawable already in the view avoids a flash of no_photo on a reload; an
        // empty view or the forced flag falls back to no_photo.
        if (setPlaceholdersToNoPhoto || imageProfile.getDrawable() == null) {
            glide.placeholder(R.drawable.no_photo);
        } else {
            glide.placeholder(imageProfile.getDrawable());
        }
        glide.into(imageProfile);
    }

    /**
     * Full http or https URLs pass through unchanged; "abc" becomes WEB_SERVICE_PATH +
     * "imageservice/abc/". The path must not be null.
     */
    public static String resolveUrl(@NonNull String path) {
        if (!(path.startsWith("http://") || path.startsWith("https://"))) {
            path = com.quavitor.player.BuildConfig.WEB_SERVICE_PATH + String.format(Locale.US, "imageservice/%1$s/", path);
        }
        return path;
    }

    /**
     * Joins the hour stamp and the version with '#', so version 3 yields "<hour stamp>#3".
     */
    private static String generateSignatureString(int version) {
        return String.format("%s#%d", dateSignatureFormat.format(new Date()), version);
    }

    /**
     * The same version within the same clock hour gives an equal StringSignature, and so a Glide
     * cache hit.
     */
    public static <TranscodeType> void enableCache(int version, GenericRequestBuilder<?, ?, ?, TranscodeType> requestBuilder) {
        requestBuilder.signature(new StringSignature(generateSignatureString(version)));
    }

    public static <TranscodeType> void enableCache(GenericRequestBuilder<?, ?, ?, TranscodeType> requestBuilder) {
        enableCache(0, requestBuilder);
    }

    /**
     * The output is sized by the input's smaller side through RoundUtil, not by outWidth or
     * outHeight.
     */
    public static class RoundBitmapTransformation extends BitmapTransformation {

        private final int outLineColor;

        public RoundBitmapTransformation(Context context, @ColorInt int color) {
            super(context);
            outLineColor = color;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            return RoundUtil.transformToRoundedBitmap(toTransform, outLineColor);
        }

        /**
         * The colour is part of the id, so Glide caches results with different outline colours
         * separately.
         */
        @Override
        public String getId() {
            return getClass().getName() + "#" + outLineColor;
        }
    }
}
