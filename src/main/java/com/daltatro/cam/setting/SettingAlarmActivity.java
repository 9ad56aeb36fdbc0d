/*
 * Shows motion-alarm sensitivity as an on/off box. onCreate reads "sens" from the camera, and save
 * writes 3 or 0 back.
 */
package com.daltatro.cam.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.daltatro.bean.DevInfo;
import com.daltatro.cam.BaseActivity;
import com.daltatro.cam.R;
import com.daltatro.ui.xToast;
import com.daltatro.util.DataUtil;

import x1.Studio.Core.OnlineService;

/**
 * 移动侦测
 */
public class SettingAlarmActivity extends BaseActivity{

    private CheckBox alarmCb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_alarm);
        devInfo=(DevInfo)getIntent().getExtras().getSerializable("devInfo");
        ons=OnlineService.getInstance();
        alarmCb=findViewById(R.id.alarm_cb);
        try {
            String data=ons.getLanSysInfo(205, devInfo.getDevid());
            // Any sens above 0 ticks the box. A null reply or a missing sens throws here, which
            // leaves the box unticked.
            alarmCb.setChecked(Integer.valueOf(DataUtil.formatData(data).get("sens"))>0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存
     * @param v
     */
    public void save(View v){
        // Only 3 and 0 are ever sent, so a camera level of 1 reads as on but is saved back as 3.
        int sens=alarmCb.isChecked()?3:0;
        int result;
        // netType 1 uses the WAN call keyed by devid alone; any other type, such as 2 from
        // MainActivity, uses the LAN call, which also needs hkid.
        if(devInfo.getNetType()==1){
            result=ons.setWanAlarmSensitivity(devInfo.getDevid(), sens, 0);
        }else{
            result=ons.setLanAlarmSensitivity(devInfo.getDevid(), devInfo.getHkid(), sens, 0);
        }
        if(result==-1){
            xToast.makeText(this, R.string.setting_fail).show();
        }else{
            xToast.makeText(this, R.string.setting_success).show();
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
