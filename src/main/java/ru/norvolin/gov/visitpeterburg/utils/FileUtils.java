package ru.norvolin.gov.visitpeterburg.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * The file behind a "file:" Uri, as CameraCapture keeps the photo it asked the camera to write.
 */
public class FileUtils {

    public static File getFile(Context context, Uri uri) {
        return new File(uri.getPath());
    }
}
