package com.daltatro.util;

import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

/**
 * 全局数据
 */
public class Global {

    // The first frame of each device, shown as the placeholder the next time its video opens.
    public static Map<String, Drawable> devicePreMap = new HashMap<String, Drawable>();
}
