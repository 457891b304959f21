/*
 * Tells file-scheme Uris from content-scheme ones by comparing the scheme string; any other
 * scheme, or none, fails both.
 */
package com.quavitor.player.utils;

import android.content.ContentResolver;
import android.net.Uri;

public class UriHelper {

    public static boolean isFileURI(Uri uri) {
        return ContentResolver.SCHEME_FILE.equals(uri.getScheme());
    }

    public static boolean isContentUri(Uri uri) {
        return ContentResolver.SCHEME_CONTENT.equals(uri.getScheme());
    }
}
