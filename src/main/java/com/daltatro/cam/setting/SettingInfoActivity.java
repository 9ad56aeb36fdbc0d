/*
 * Displays every key and value the camera reports, one "key: value" line each, in a read-only text
 * view.
 */
package com.daltatro.cam.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.daltatro.bean.DevInfo;
import com.daltatro.cam.BaseActivity;
import com.daltatro.cam.R;
import com.daltatro.util.DataUtil;

import java.util.Map;

import x1.Studio.Core.OnlineService;

/**
 * 设备信息
 */
public class SettingInfoActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_info);
        devInfo=(DevInfo)getIntent().getExtras().getSerializable("devInfo");
        ons=OnlineService.getInstance();
        // A null reply throws inside the try and leaves the text view as the layout set it.
        try {
            StringBuilder info=new StringBuilder();
            // Lines follow HashMap iteration order, not the camera's order; a reply "a=1;b=2"
            // gives the lines "a: 1" and "b: 2".
            for(Map.Entry<String, String> item:DataUtil.formatData(ons.getLanSysInfo(206, devInfo.getDevid())).entrySet()){
                info.append(item.getKey()).append(": ").append(item.getValue()).append("\n");
            }
            ((TextView)findViewById(R.id.info_tv)).setText(info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回
     * @param v
     */
    public void goBack(View v){
        finish();
    }
}
