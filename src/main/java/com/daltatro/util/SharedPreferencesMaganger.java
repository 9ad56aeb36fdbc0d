/*
 * Stores per-camera choices in one private preferences file, keying each value by a prefix plus
 * the device id. Writes use commit, so they finish before the call returns.
 */
package com.daltatro.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 每个设备的本地设置
 */
public class SharedPreferencesMaganger {

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("device", Context.MODE_PRIVATE);
    }

    public static int getStream(Context context, String devid) {
        // Gives 0 for a camera whose stream was never set.
        return getPreferences(context).getInt("stream_" + devid, 0);
    }

    public static void setStream(Context context, String devid, int stream) {
        getPreferences(context).edit().putInt("stream_" + devid, stream).commit();
    }

    public static String getDevName(Context context, String devid) {
        // Gives null when no name was saved, and MainActivity then shows the id.
        return getPreferences(context).getString("name_" + devid, null);
    }

    public static void setDevName(Context context, String devid, String name) {
        getPreferences(context).edit().putString("name_" + devid, name).commit();
    }
}
