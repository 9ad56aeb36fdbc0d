/*
 * Shows the card's total, used and free sizes exactly as the caller passed them in extras; a
 * missing extra leaves its field empty, and nothing is computed or fetched.
 */
package com.daltatro.cam.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.daltatro.cam.BaseActivity;
import com.daltatro.cam.R;

/**
 * TF卡信息
 */
public class SettingTFInfoActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_tfinfo);
        ((TextView)findViewById(R.id.total_tv)).setText(getIntent().getStringExtra("totalSize"));
        ((TextView)findViewById(R.id.use_tv)).setText(getIntent().getStringExtra("useSize"));
        ((TextView)findViewById(R.id.free_tv)).setText(getIntent().getStringExtra("freeSize"));
    }

    /**
     * 返回
     * @param v
     */
    public void goBack(View v){
        finish();
    }
}
