package com.wellaren.util;

import android.net.Uri;

import java.net.URLConnection;

public final class MimeUtils {

    private MimeUtils() {
    }

    /**
     * The MIME type guessed from the file name in the URL's path, or null when unknown.
     */
    public static String getMimeType(String url) {
        String path = Uri.parse(url).getPath();
        return path == null ? null : URLConnection.guessContentTypeFromName(path);
    }
}
