/*
 * Holds a Context passed at construction and nothing else.
 */
package com.daltatro.db;

import android.content.Context;

/**
 * 设备
 */
public class Device {

    private Context context;

    public Device(Context context) {
        this.context = context;
    }
}
