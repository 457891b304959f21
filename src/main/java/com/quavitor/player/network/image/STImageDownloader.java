/*
 * Loads remote images into ImageViews through Glide, using a shared instance whose per-URL
 * timestamps decide when Glide's cached copy may be reused. Each load resolves a relative path to
 * a server URL and asks getSignature for a cache signature. It then builds a plain drawable or
 * bitmap request, a circular bitmap request, or a fragment-bound circular request. The timestamps
 * live in a GlideSignatures object that the constructor reads from a file in the image cache
 * directory and persistState writes back, so new timestamps survive a restart only after
 * persistState is called.
 */
package com.quavitor.player.network.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.load.resource.bitmap.StreamBitmapDecoder;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.file.FileToStreamDecoder;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.crashlytics.android.Crashlytics;
import com.quavitor.player.R;
import com.quavitor.player.utils.BitmapUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class STImageDownloader {

    /**
     * Name of the file in the image cache directory that holds the serialized signatures between
     * runs.
     */
    private static final String GLIDE_SIGNATURES = "glide_signatures.ser";

    /**
     * 3,600,000 ms; getSignature keeps a stored timestamp younger than this.
     */
    private static final int ONE_HOUR = 60 * 60 * 1000;

    // last load time per url hash, persisted between app runs
    private GlideSignatures signatures;

    /**
     * Always the application context, so the shared instance does not keep an Activity alive.
     */
    private Context context;

    private static STImageDownloader instance;

    /**
     * Writes the whole signatures object with Java serialization; an IOException is logged to
     * Crashlytics and not thrown, so a failed save only loses the newest timestamps.
     */
    public void persistState() {
        try (FileOutputStream fileOut = new FileOutputStream(BitmapUtils.getImageCacheDir(context) + File.separator + GLIDE_SIGNATURES);
             ObjectOutputStream out = new ObjectOutputStream(fileOut)) {
            out.writeObject(signatures);
        } catch (IOException e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Created on the first call; only the context passed then is used, and later contexts are
     * ignored.
     */
    public static STImageDownloader getInstance(Context context) {
        if (instance == null) {
            instance = new STImageDownloader(context);
        }
        return instance;
    }

    public STImageDownloader(Context context) {
        this.context = context.getApplicationContext();
        signatures = new GlideSignatures();
        // A missing, unreadable or incompatible file leaves the empty set, so every URL starts
        // with no stored timestamp.
        try (FileInputStream fileIn = new FileInputStream(BitmapUtils.getImageCacheDir(context) + File.separator + GLIDE_SIGNATURES);
             ObjectInputStream in = new ObjectInputStream(fileIn)) {
            signatures = (GlideSignatures) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            signatures = new GlideSignatures();
        }
    }

    public void loadImageByPath(String path, ImageView imageView, ProgressBar progressBar) {
        loadImageByPath(path, imageView, progressBar, null, false, false);
    }

    /**
     * forceUpdate true gives the URL a fresh timestamp and so bypasses Glide's cached copy.
     */
    public void loadImageByPath(String path, ImageView imageView, ProgressBar progressBar, boolean forceUpdate) {
        loadImageByPath(path, imageView, progressBar, null, forceUpdate, false);
    }

    public void loadImageByPath(String path, ImageView imageView, ProgressBar progressBar, boolean forceUpdate, boolean isBitmap) {
        loadImageByPath(path, imageView, progressBar, null, forceUpdate, isBitmap);
    }

    /**
     * progressBar may be null; the listener, if given, runs only after a successful load and never
     * on failure.
     */
    public void loadImageByPath(String path, ImageView imageView, ProgressBar progressBar, final OnImageLoadCompleteListener listener, boolean forceUpdate, boolean isBitmap) {

        // A null path shows no_photo and hides the progress bar without starting any request.
        if (path == null) {
            if (imageView != null) {
                imageView.setImageResource(R.drawable.no_photo);
            }
            hideProgress(progressBar);
            return;
        }

        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        path = resolveUrl(path);

        // Taken before the request starts, so a forced or expired entry stores a new timestamp
        // even if the load later fails.
        MediaStoreSignature cacheSignature = getSignature(path, forceUpdate);
        DrawableTypeRequest<String> glide = Glide.with(context)
                .load(path);

        if (isBitmap) {
            // asIs keeps the source format, and the cache decoder reads the disk-cached file with
            // Downsampler.NONE, so cached bitmaps come back at full size.
            BitmapRequestBuilder<String, Bitmap> builder = glide.asBitmap()
                    .asIs()
                    .cacheDecoder(new FileToStreamDecoder<Bitmap>(
                            new StreamBitmapDecoder(Downsampler.NONE, Glide.get(context).getBitmapPool(), DecodeFormat.DEFAULT)))
                    .listener(new RequestListener<String, Bitmap>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                            // Returning false lets Glide set the bitmap or the error drawable
                            // itself; the callback only hides the progress bar.
                            hideProgress(progressBar);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            hideProgress(progressBar);
                            return false;
                        }
                    })
                    .signature(cacheSignature)
                    .error(R.drawable.no_photo);
            if (listener != null) {
                // Calling super first puts the bitmap into the view before onImageLoaded runs.
                builder.into(new BitmapImageViewTarget(imageView) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        super.onResourceReady(resource, glideAnimation);
                        listener.onImageLoaded();
                    }
                });
            } else {
                builder.into(imageView);
            }
        } else {
            glide.listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    hideProgress(progressBar);
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    hideProgress(progressBar);
                    return false;
                }
            }).signature(cacheSignature).error(R.drawable.no_photo);

            if (listener != null) {
                // A custom target notifies the listener and sets the drawable itself; on failure
                // it shows the error drawable without calling the listener.
                glide.into(new ViewTarget<ImageView, GlideDrawable>(imageView) {
                    @Override
                    public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        view.setImageDrawable(drawable);
                        listener.onImageLoaded();
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        view.setImageDrawable(errorDrawable);
                    }
                });
            } else {
                glide.into(imageView);
            }

        }
    }

    /**
     * Crops the bitmap to a circle through RoundedBitmapDrawable, with the same null and progress
     * handling as loadImageByPath, and never forces an update.
     */
    public void loadImageByPathWithRoundedCorners(String path, ImageView imageView, ProgressBar progressBar) {

        if (path == null) {
            if (imageView != null) {
                imageView.setImageResource(R.drawable.no_photo);
            }
            hideProgress(progressBar);
            return;
        }

        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        path = resolveUrl(path);

        MediaStoreSignature cacheSignature = getSignature(path, false);
        BitmapTypeRequest<String> glide = Glide.with(context)
                .load(path)
                .asBitmap();
        glide.listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                        hideProgress(progressBar);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        hideProgress(progressBar);
                        return false;
                    }
                })
                .signature(cacheSignature)
                .error(R.drawable.no_photo);
        glide.transform(new BitmapTransformation(context) {
                    @Override
                    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
                        // setCircular uses half the smaller side as the radius; drawableToBitmap
                        // then draws it into a new bitmap, because RoundedBitmapDrawable is not a
                        // BitmapDrawable.
                        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), toTransform);
                        roundedBitmapDrawable.setCircular(true);
                        return drawableToBitmap(roundedBitmapDrawable);
                    }

                    @Override
                    public String getId() {
                        // A constant id, so Glide reuses a cached circular result for the same URL
                        // and signature across calls.
                        return getClass().getName();
                    }
                })
                .into(imageView);
    }

    /**
     * Bound to the fragment's lifecycle through Glide.with(fragment), with no progress bar and
     * no_photo as both placeholder and error image.
     */
    public void loadImageByPathWithRoundedCornersViaFragment(String path, ImageView imageView, Fragment fragment) {

        if (path == null) {
            if (imageView != null) {
                imageView.setImageResource(R.drawable.no_photo);
            }
            return;
        }

        path = resolveUrl(path);

        MediaStoreSignature cacheSignature = getSignature(path, false);
        BitmapTypeRequest<String> glide = Glide.with(fragment)
                .load(path)
                .asBitmap();
        // Both callbacks do nothing and return false, so Glide handles success and failure as if
        // no listener were set.
        glide.listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        return false;
                    }
                })
                .signature(cacheSignature)
                .error(R.drawable.no_photo)
                .placeholder(R.drawable.no_photo);
        glide.transform(new BitmapTransformation(context) {
                    @Override
                    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
                        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), toTransform);
                        roundedBitmapDrawable.setCircular(true);
                        return drawableToBitmap(roundedBitmapDrawable);
                    }

                    @Override
                    public String getId() {
                        return getClass().getName();
                    }
                })
                .into(imageView);
    }

    /**
     * A BitmapDrawable that holds a bitmap returns that bitmap as it is; any other drawable is
     * drawn into a new ARGB_8888 bitmap of its intrinsic size.
     */
    private static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }
        Bitmap bitmap;
        // Drawables with no intrinsic size report zero or a negative value, so they are drawn onto
        // a 1x1 bitmap.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    private void hideProgress(ProgressBar progressBar) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Full http or https URLs pass through unchanged; other paths are formatted into the
     * request_download_profile_photo string and prefixed with WEB_SERVICE_PATH. The path must not
     * be null.
     */
    public String resolveUrl(String path) {
        if (!(path.startsWith("http://") || path.startsWith("https://"))) {
            path = com.quavitor.player.BuildConfig.WEB_SERVICE_PATH + context.getString(R.string.request_download_profile_photo, path);
        }
        return path;
    }

    /**
     * Synchronized because it reads and updates the shared signatures. Keys are the URL's
     * hashCode, so URLs with equal hash codes share one timestamp.
     */
    private synchronized MediaStoreSignature getSignature(String path, boolean forceUpdate) {
        int hashCode = path.hashCode();
        Long timestampWhenCached = System.currentTimeMillis();
        Long value = signatures.get(hashCode);
        // The stored time is reused only if it is non-zero, no update is forced and it is at most
        // an hour old. For example, a stored value of 1,000,000 at time 2,000,000 differs by
        // 1,000,000 ms, so it is kept and the cached image is reused. At time 5,000,000 the
        // difference is 4,000,000 ms, so the new time is stored and the image is fetched again.
        if (value != 0 && !forceUpdate && ((timestampWhenCached - value) <= ONE_HOUR)) {
            timestampWhenCached = value;
        } else {
            signatures.put(hashCode, timestampWhenCached);
        }

        // The mime type and orientation are constants, so only a new timestamp changes the cache
        // key.
        return new MediaStoreSignature("image/jpeg", timestampWhenCached, 0);
    }

    /**
     * Called after a successful load has set the image into the view.
     */
    public static interface OnImageLoadCompleteListener {
        public void onImageLoaded();
    }
}
