/*
 * Shared fields for screens that need a camera; those screens fill devInfo and ons in onCreate.
 */
package com.daltatro.cam;

import android.app.Activity;

import com.daltatro.bean.DevInfo;

import x1.Studio.Core.OnlineService;

/**
 * 界面基类
 */
public class BaseActivity extends Activity {

    protected DevInfo devInfo;
    protected OnlineService ons;
}
