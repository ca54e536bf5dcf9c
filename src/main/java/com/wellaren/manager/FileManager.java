package com.wellaren.manager;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * The app's download folder and the names of the files downloaded into it.
 */
public final class FileManager {
    private final Context context;

    public FileManager(Context context) {
        this.context = context;
    }

    private File getDownloadDir() {
        return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    }

    public void ensureDownloadDir() {
        getDownloadDir().mkdirs();
    }

    /**
     * The last segment of the URL's path, with the MIME type's extension when it has none.
     */
    public String getDownloadFileName(String contentDisposition, String url, String mimeType) {
        String name = Uri.parse(url).getLastPathSegment();
        if (TextUtils.isEmpty(name)) {
            name = "download";
        }
        if (!name.contains(".")) {
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
            if (extension != null) {
                name += "." + extension;
            }
        }
        return name;
    }

    public Uri getDownloadUri(String fileName) {
        return Uri.fromFile(new File(getDownloadDir(), fileName));
    }
}
