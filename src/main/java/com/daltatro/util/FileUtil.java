/*
 * Holds the app's folders under external storage, with helpers that create them, name new captures
 * and recordings, and format sizes.
 */
package com.daltatro.util;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 文件路径
 */
public class FileUtil {

    /**
     * Every other path is this root plus a subfolder, and each ends in '/' so a file name can be
     * appended directly.
     */
    private static final String ROOT_PATH = Environment.getExternalStorageDirectory() + "/daltatro/";
    public static final String capturePath = ROOT_PATH + "capture/";
    public static final String recordPath = ROOT_PATH + "record/";
    public static final String presetPath = ROOT_PATH + "preset/";
    public static final String DEVICE_Thumbnail_PATH = ROOT_PATH + "thumbnail/";

    public static void CheckFilePath(String path) {
        File file = new File(path);
        if (!file.exists()) {
            // Any missing parent folders are created too.
            file.mkdirs();
        }
    }

    /**
     * A time-stamped name: .jpg for a snapshot, .avi for a recording.
     */
    public static String getFileName(boolean capture) {
        // Seventeen digits from year to millisecond, so two calls within the same millisecond give
        // the same name.
        String name = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
        return name + (capture ? ".jpg" : ".avi");
    }

    /**
     * Whole megabytes, e.g. 0 gives "0 MB".
     */
    public static String convertFileSizeForMb(long size) {
        // Integer division truncates: 3145728 gives "3 MB" and 1048575 gives "0 MB".
        return size / (1024 * 1024) + " MB";
    }
}
