/*
 * Edits the camera's wireless network name and password, reading them from the camera in onCreate
 * and writing them back in save.
 */
package com.daltatro.cam.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.daltatro.bean.DevInfo;
import com.daltatro.cam.BaseActivity;
import com.daltatro.cam.R;
import com.daltatro.ui.xToast;
import com.daltatro.util.DataUtil;

import java.util.Map;

import x1.Studio.Core.OnlineService;

/**
 * 无线连接: saving returns result 8 with the DevInfo.
 */
public class SettingWifiActivity extends BaseActivity{

    private EditText ssidEdit;
    private EditText pwdEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_wifi);
        devInfo=(DevInfo)getIntent().getExtras().getSerializable("devInfo");
        ons=OnlineService.getInstance();
        ssidEdit=findViewById(R.id.ssid_edit);
        pwdEdit=findViewById(R.id.pwd_edit);
        try {
            // A null reply throws inside the try and leaves both fields empty; a missing key also
            // shows as empty.
            Map<String, String> wifiData=DataUtil.formatData(ons.getLanSysInfo(203, devInfo.getDevid()));
            ssidEdit.setText(wifiData.get("ssid"));
            pwdEdit.setText(wifiData.get("pwd"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存
     * @param v
     */
    public void save(View v){
        String ssid=ssidEdit.getText().toString();
        // A blank ssid stops here with a toast, and the screen stays open; the password may be
        // blank.
        if(ssid.length()==0){
            xToast.makeText(this, R.string.setting_wifi_empty).show();
            return;
        }
        // An ssid of Home and a password of abc go out as "ssid=Home;pwd=abc", the same form
        // DataUtil reads back.
        ons.setLanSysInfo(203, devInfo.getDevid(), "ssid="+ssid+";pwd="+pwdEdit.getText());
        Intent intent = new Intent();
        Bundle mBundle = new Bundle();
        // The DevInfo goes back as it was received, so MainActivity finds the row by the same
        // devid.
        mBundle.putSerializable("devInfo", devInfo);
        intent.putExtras(mBundle);
        setResult(8, intent);
        finish();
    }

    /**
     * 返回
     * @param v
     */
    public void goBack(View v){
        finish();
    }
}
