/*
 * Lets the user choose whether to record on alarm and hands that choice back to the caller as an
 * activity result. It never talks to the camera itself.
 */
package com.daltatro.cam.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.daltatro.cam.BaseActivity;
import com.daltatro.cam.R;

/**
 * 本地录像设置: returns TF_CODE with "result" "1" (record on alarm) or "0".
 */
public class SettingTFActivity extends BaseActivity{

    /**
     * The result code the caller must test for; it differs from the 2 and 8 that MainActivity
     * handles.
     */
    public static final int TF_CODE=3;
    private CheckBox recordCb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_tf);
        recordCb=findViewById(R.id.record_cb);
    }

    /**
     * 保存
     * @param v
     */
    public void save(View v){
        Intent intent=new Intent();
        intent.putExtra("result", recordCb.isChecked()?"1":"0");
        setResult(TF_CODE, intent);
        finish();
    }

    /**
     * 返回
     * @param v
     */
    public void goBack(View v){
        // Finishing this way sets no result, so the caller gets a cancel with no data.
        finish();
    }
}
