/*
 * Writes a bitmap to the given path as PNG and creates missing parent folders; any failure is
 * printed and not reported to the caller.
 */
package com.daltatro.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片保存
 */
public class BitmapUtil {

    public static void saveBitmapToFile(Bitmap bitmap, String path) {
        try {
            File file = new File(path);
            // A path with no parent folder makes getParentFile null, which lands in the catch, and
            // nothing is written.
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
