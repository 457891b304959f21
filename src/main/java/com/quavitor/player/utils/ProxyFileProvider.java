package com.quavitor.player.utils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.util.concurrent.TimeUnit;

/**
 * 'Proxy' provider for content URIs produced by another provider.
 * <p>
 * Each content URI passed to here is mapped to a new unique URI, which is what is returned.
 * Opening the new URI opens the original one for reading. Mappings older than five minutes
 * are removed when the provider is created.
 */
public class ProxyFileProvider extends ContentProvider {

    /**
     * This must match the authority the provider is registered under, because createProxyUri
     * reaches insert() through the content resolver.
     */
    private static final Uri BASE_URI = Uri.parse("content://com.quavitor.player.ProxyFileProvider");

    private static final String KEY_SOURCE_URI = "SOURCE_URI";

    /**
     * Create a proxy URI for a given content URI
     *
     * @return a proxy URI
     */
    public static Uri createProxyUri(Context context, Uri contentUri) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_SOURCE_URI, contentUri.toString());

        // The returned URI has the form BASE_URI/<id>, where id is the creation time in
        // milliseconds.
        return context.getContentResolver().insert(BASE_URI, contentValues);
    }

    @Override
    public boolean onCreate() {
        // delete old mappings
        long currentTime = System.currentTimeMillis();

        SharedPreferences prefs = getStorage();
        SharedPreferences.Editor editor = prefs.edit();

        // Keys are creation times in milliseconds, so each must parse as a long. For example, a
        // key of 1000 checked at 301001 has an age of 300001, which is over 300000, so it is
        // removed.
        for (String createTimestamp : prefs.getAll().keySet()) {
            if (currentTime - Long.valueOf(createTimestamp) > TimeUnit.MINUTES.toMillis(5)) {
                editor.remove(createTimestamp);
            }
        }
        // commit() is synchronous, so the cleanup is written before the provider serves requests.
        editor.commit();

        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        String sourceUri = (String) contentValues.get(KEY_SOURCE_URI);

        // create and store a mapping between a new id and the original URI
        String id = getNextFileID();
        // The synchronous commit means openFile can find the mapping as soon as the URI is
        // returned.
        getStorage().edit().putString(id, sourceUri).commit();

        return BASE_URI.buildUpon().appendPath(id).build();
    }

    @Override
    public int delete(Uri uri, String s, String[] strings) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] strings, String s, String[] strings1, String s1) {
        return null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The path is "/<id>", so the leading slash is stripped; for example, "/1234" becomes
        // "1234". A path of length 1 or less is looked up as it is.
        String id = uri.getPath();
        if (id.length() > 1) {
            id = id.substring(1);
        }

        String sourceUri = getStorage().getString(id, null);
        if (sourceUri == null) {
            throw new FileNotFoundException("No file with id: " + id);
        }

        // The source is always opened read-only, whatever mode was requested.
        return getContext().getContentResolver().openFileDescriptor(Uri.parse(sourceUri), "r");
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        return 0;
    }

    private static long lastFileID;

    /**
     * The millisecond timestamp doubles as the creation time that onCreate uses to age out
     * mappings. It is moved forward past the last id handed out so each id is unique.
     */
    private static synchronized String getNextFileID() {
        long id = Math.max(System.currentTimeMillis(), lastFileID + 1);
        lastFileID = id;
        return Long.toString(id);
    }

    private SharedPreferences getStorage() {
        return getContext().getSharedPreferences("proxyFileProviderData", Context.MODE_PRIVATE);
    }
}
