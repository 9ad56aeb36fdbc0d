/*
 * Settings screen for a single camera, driven by the DevInfo passed in the launching intent.
 * onResume fetches the OnlineService singleton, registers this activity as its callback, and after
 * a short delay reads the SD card sizes and the motion-detection sensitivity from the device. Each
 * button handler opens a sub-screen and passes devInfo to it. onActivityResult then acts on the
 * returned result code: it applies a sensitivity or stream choice, or forwards an updated DevInfo
 * back to this screen's caller. goBack returns the device ID and current name with result 2, so a
 * rename made here reaches the caller.
 */
package com.daltatro.cam;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.daltatro.bean.DevInfo;
import com.daltatro.cam.setting.SettingAccpwdActivity;
import com.daltatro.cam.setting.SettingAlarmActivity;
import com.daltatro.cam.setting.SettingEmailActivity;
import com.daltatro.cam.setting.SettingInfoActivity;
import com.daltatro.cam.setting.SettingTFActivity;
import com.daltatro.cam.setting.SettingTFInfoActivity;
import com.daltatro.cam.setting.SettingWifiActivity;
import com.daltatro.db.Device;
import com.daltatro.ui.ViewOfSettingSelect;
import com.daltatro.ui.xLoadingDialog;
import com.daltatro.ui.xToast;
import com.daltatro.ui.xToastDialog;
import com.daltatro.ui.xToastEditDialog;
import com.daltatro.util.DataUtil;
import com.daltatro.util.FileUtil;
import com.daltatro.util.SharedPreferencesMaganger;

import java.nio.ByteBuffer;
import java.util.Map;

import x1.Studio.Core.IVideoDataCallBack;
import x1.Studio.Core.OnlineService;

public class SettingActivity extends BaseActivity implements IVideoDataCallBack{

    /**
     * Labels indexed directly by the device's sensitivity level: 0 close, 1 low, 2 medium, 3 high.
     * Device values are used as indexes with no mapping step.
     */
    private String[] sensLevel;
    private String sensValue;
    /**
     * Index 0 is normal and 1 is HD, matching the stream value stored per device in preferences.
     */
    private String[] streamLevel;
    private TextView sensTv;
    private TextView streamTv;
    private TextView nameTv;
    private Device device;
    private Dialog waitDialog;
    private Dialog updateNameDialog;
    private TextView tfInfoTv;
    /**
     * These stay null until getTFInfo reads a nonzero card size; goTfInfo treats null as "no
     * card".
     */
    private String totalSize,useSize,freeSize;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Requires extras holding a "devInfo" entry; without extras, getExtras() returns null and
        // this line throws.
        devInfo=(DevInfo)getIntent().getExtras().getSerializable("devInfo");
        // Array order must match the device's numeric sensitivity levels, because onActivityResult
        // and getAlarmSens index into it.
        sensLevel=new String[]{getString(R.string.setting_close),getString(R.string.setting_sens_l),getString(R.string.setting_sens_m),getString(R.string.setting_sens_h)};
        streamLevel=new String[]{getString(R.string.setting_video_normal),getString(R.string.setting_video_hd)};
        initView();
    }

    private void initView() {
        // Devices whose ID starts with either prefix have the mail settings row hidden.
        if(devInfo.getDevid().startsWith("powe")||devInfo.getDevid().startsWith("TRAX")){
            findViewById(R.id.mail_layout).setVisibility(View.GONE);
        }
        nameTv=findViewById(R.id.setting_name_tv);
        nameTv.setText(devInfo.getName());
        tfInfoTv=findViewById(R.id.tfinfo_tv);
        sensTv=findViewById(R.id.sens_tv);
        streamTv=findViewById(R.id.stream_tv);
        // A stored stream value of 1 shows the HD label; any other value shows normal.
        streamTv.setText(SharedPreferencesMaganger.getStream(this, devInfo.getDevid())==1?R.string.setting_video_hd:R.string.setting_video_normal);
        Log.e("getStream",""+devInfo.getDevid()+".."+SharedPreferencesMaganger.getStream(this, devInfo.getDevid()));
        // Both dialogs are built once here and reused each time their button is pressed.
        waitDialog=xLoadingDialog.createLoadingDialog(this);
        // On confirm, the typed name goes into the in-memory devInfo, the label and the per-device
        // preference; goBack later returns it as "newAlias".
        updateNameDialog=xToastEditDialog.createDialog(this, R.string.setting_name_input,new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                updateNameDialog.dismiss();
                device=new Device(SettingActivity.this);
                EditText e=updateNameDialog.findViewById(R.id.msg_edit);
                devInfo.setName(e.getText().toString());
                nameTv.setText(e.getText().toString());
                SharedPreferencesMaganger.setDevName(SettingActivity.this, devInfo.getDevid(), e.getText().toString());
            }
        });
    }
    /**
     * 更改摄像头名称
     * @param v
     */
    public void updateName(View v){
        updateNameDialog.show();
    }
    
    /**
     * 更改摄像头密码
     * @param v
     */
    public void updatePwd(View v){
        Intent intent = new Intent(this,SettingAccpwdActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("devInfo", devInfo);
        intent.putExtras(mBundle);
        startActivity(intent);
    }
    
    /**
     * TF卡信息
     * @param v
     */
    public void goTfInfo(View v){
        // totalSize is still null when the query has not run yet, threw, or reported a size of
        // "0".
        if(totalSize!=null){
            // A formatted total of exactly "0 MB" gets the same no-card toast as a missing card.
            if(totalSize.equals("0 MB")){
                xToast.makeText(SettingActivity.this, R.string.setting_tfinfo_noexist).show();
            }else{
                Intent intent = new Intent(this,SettingTFInfoActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("devInfo", devInfo);
                intent.putExtra("freeSize", freeSize);
                intent.putExtra("totalSize", totalSize);
                intent.putExtra("useSize", useSize);
                intent.putExtras(mBundle);
                // Request code 8; a child that finishes with result code 8 makes onActivityResult
                // forward its devInfo and close this screen too.
                startActivityForResult(intent, 8);
            }
        }else{
            xToast.makeText(SettingActivity.this, R.string.setting_tfinfo_noexist).show();
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through goBack, so the caller still gets result 2.
        boolean supRetVal = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            goBack(null);
            break;

        default:
            // Keys other than Back get the default handling and its return value.
            supRetVal = super.onKeyDown(keyCode, event);
            break;
        }

        return supRetVal;
    }
    
    /**
     * 返回
     * @param v
     */
    public void goBack(View v){
        // The extras carry the ID and the possibly renamed alias, so the caller can update its
        // entry for this device.
        Intent returnIn = new Intent();
        returnIn.putExtra("mDeviceId", devInfo.getDevid());
        returnIn.putExtra("newAlias", devInfo.getName());
        // Result code 2 is set both before and after finish().
        setResult(2, returnIn);
        finish();
        setResult(2, returnIn);

    }
    
    /**
     * 无线连接
     * @param v
     */
    public void goWifi(View v){
        // Net type 1 is the case that uses the Wan calls in syncTime; here it only shows a tip
        // instead of opening Wi-Fi settings.
        if(devInfo.getNetType()==1){
            xToastDialog.createDialog(this, R.string.tip, R.string.setting_wifi_tip).show();
        }else{
            Intent intent = new Intent(this,SettingWifiActivity.class);
            Bundle mBundle = new Bundle();
            mBundle.putSerializable("devInfo", devInfo);
            intent.putExtras(mBundle);
            startActivityForResult(intent, 8);
        }
    }
    
    /**
     * 移动侦测设置
     * @param v
     */
    public void goAlarm(View v){
        Intent intent = new Intent(this,SettingAlarmActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("devInfo", devInfo);
        intent.putExtras(mBundle);
        startActivity(intent);
    }
    
    /**
     * 灵敏度
     * @param v
     */
    public void goSens(View v){
        // The selector receives a function tag, the option labels and the current label;
        // onActivityResult reads a result code of 2 as the chosen sensitivity index.
        Intent intent=new Intent();
        intent.setClass(this, ViewOfSettingSelect.class);
        Bundle bundle=new Bundle();  
        bundle.putString("function", "sens");
        bundle.putStringArray("info", sensLevel);
        bundle.putString("name", sensTv.getText().toString());
        intent.putExtras(bundle);
        startActivityForResult(intent, 2);
    }
    /**
     * 流
     * @param v
     */
    public void goStream(View v){
        // Same selector as goSens, with the stream labels; onActivityResult reads a result code of
        // 1 as the chosen stream index.
        Intent intent=new Intent();
        intent.setClass(this, ViewOfSettingSelect.class);
        Bundle bundle=new Bundle();  
        bundle.putString("function", "stream");
        bundle.putStringArray("info", streamLevel);
        bundle.putString("name", streamTv.getText().toString());
        intent.putExtras(bundle);
        startActivityForResult(intent, 1);
    }
    /**
     * 邮箱设置
     * @param v
     */
    public void goEmail(View v){
        Intent intent = new Intent(this,SettingEmailActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("devInfo", devInfo);
        intent.putExtras(mBundle);
        startActivity(intent);
    }
    
    /**
     * 本地录像设置
     * @param v
     */
    public void goTf(View v){
        Intent intent = new Intent(this,SettingTFActivity.class);
        Bundle mBundle=new Bundle();
        mBundle.putSerializable("devInfo", devInfo);
        intent.putExtras(mBundle);
        // A child result equal to TF_CODE switches motion sensitivity fully on or off in
        // onActivityResult.
        startActivityForResult(intent, SettingTFActivity.TF_CODE);
    }
    
    /**
     * 高级设置
     * @param v
     */
    public void goInfo(View v){
        if(devInfo.getNetType()==1){
            xToastDialog.createDialog(this, R.string.tip, R.string.setting_info_tip).show();
        }else{
            Intent intent = new Intent(this,SettingInfoActivity.class);
            Bundle mBundle = new Bundle();
            mBundle.putSerializable("devInfo", devInfo);
            intent.putExtras(mBundle);
            startActivityForResult(intent, 8);
        }
    }
    
    /**
     * 同步时间
     * @param v
     */
    public void syncTime(View v){
        // The Wan call takes the device ID and the local call takes hkid; a return of -1 means
        // failure and any other value counts as success.
        int result;
        if(devInfo.getNetType()==1){
            result=ons.setWanDevTime(devInfo.getDevid());
        }else{
            result=ons.setLocalDevTime(devInfo.getHkid());
        }
        if(result==-1){
            xToast.makeText(this, R.string.setting_fail).show();
        }else {
            xToast.makeText(this, R.string.setting_success).show();
        }
    }
    
    private void getAlarmSens(){
        try {
            // Query 205 returns text that DataUtil turns into a map. For example "sens" = "2"
            // shows the medium label. A missing key, non-numeric text or a value above 3 throws,
            // and the catch leaves the label as it was.
            String data=ons.getLanSysInfo(205, devInfo.getDevid());
            Map<String, String> sensData;
            sensData = DataUtil.formatData(data);
            Log.e("移动侦测",sensData.get("sens").toString());
            sensValue=sensData.get("sens").toString();
            sensTv.setText(sensLevel[Integer.valueOf(sensValue)]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void getTFInfo(){
        try {
            // Query 202 supplies "size", "use" and "leftsize"; any parse failure is caught, and
            // the label and fields keep their earlier values.
            String data=ons.getLanSysInfo(202, devInfo.getDevid());
            Map<String, String> sdcardData;
            sdcardData = DataUtil.formatData(data);
            // A size of "0" means no card and leaves the size fields untouched. Sizes are in KB.
            if(!sdcardData.get("size").toString().equals("0")){
                
                tfInfoTv.setText(formatString(sdcardData.get("leftsize").toString()));
                // The KB count is parsed as int, then multiplied by 1024L so the byte count is a
                // long. For example 30000000 KB becomes 30,720,000,000 bytes, which exceeds the
                // int range.
                totalSize=FileUtil.convertFileSizeForMb(Integer.valueOf(sdcardData.get("size").toString())*1024L);
                useSize=FileUtil.convertFileSizeForMb(Integer.valueOf(sdcardData.get("use").toString())*1024L);
                freeSize=FileUtil.convertFileSizeForMb(Integer.valueOf(sdcardData.get("leftsize").toString())*1024L);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onResume() {
        // Registering on every resume makes this activity the callback receiver again after a
        // sub-screen has been on top.
        ons=OnlineService.getInstance();
        ons.setCallBackData(this);
        // The handler is created on the main thread, so both queries run there 500 ms later and
        // can set the TextViews directly.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                getTFInfo();
                getAlarmSens();
            }
        }, 500);
        super.onResume();
    }
    /**
     * The callback methods have empty bodies; this activity reads its device data through the
     * synchronous queries instead.
     */
    @Override
    public void OnCallbackFunForDataServer(String CallId, ByteBuffer Buf,
            int mFrameWidth, int mFrameHeight, int mEncode, int mTime) {
        
    }

    @Override
    public void OnCallbackFunForUnDecodeDataServer(String CallId, byte[] Buf,
            int mFrameWidth, int mFrameHeight, int mEncode, int mTime,
            int mFream) {
        
    }

    @Override
    public void OnCallbackFunForLanDate(String devid, String devType,
            int hkid, int channal, int stats, String audioType) {
        
    }

    @Override
    public void OnCallbackFunForRegionMonServer(int iFlag) {
        
    }

    @Override
    public void OnCallbackFunForComData(int Type, int Result,
            int AttachValueBufSize, String AttachValueBuf) {
        
    }

    @Override
    public void OnCallbackFunForGetItem(byte[] byteArray, int result) {
        
    }

    @Override
    public void OnCallbackFunForIPRateData(String Ip) {
        
    }
    
    private String formatString(String count){
        // count is in KB; for example "2048" becomes 2,097,152 bytes before being formatted into
        // the free-space string.
        long size = Integer.valueOf(count)*1024L;
        return String.format(getString(R.string.setting_tfinfo_space), FileUtil.convertFileSizeForMb(size));
    }
    
    /**
     * Branches depend on resultCode, not requestCode; a null data intent is ignored, as is a
     * result code outside TF_CODE, 2, 1 and 8.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(data!=null){
            Bundle bundle=data.getExtras();
            // A "result" of "1" sets the highest sensitivity (index 3) and any other value turns
            // detection off (index 0). The device is updated through the local call with hkid when
            // net type is 0, and through the Wan call otherwise.
            if(resultCode==SettingTFActivity.TF_CODE){
                if(bundle.getString("result").equals("1")){
                    sensTv.setText(sensLevel[3]);
                    if(devInfo.getNetType() == 0){
                        ons.setLanAlarmSensitivity(devInfo.getDevid(), devInfo.getHkid(), 3, 0);
                    }else{
                        ons.setWanAlarmSensitivity(devInfo.getDevid(), 3, 0);
                    }
                }else{
                    sensTv.setText(sensLevel[0]);
                    if(devInfo.getNetType() == 0){
                        ons.setLanAlarmSensitivity(devInfo.getDevid(), devInfo.getHkid(), 0, 0);
                    }else{
                        ons.setWanAlarmSensitivity(devInfo.getDevid(), 0, 0);
                    }
                }
            }
            // The chosen index goes to the device first and then to the label, so an index above 3
            // throws after the device call has been sent.
            if(resultCode==2){
                int result=bundle.getInt("result");
                if(devInfo.getNetType()==1){
                    ons.setWanAlarmSensitivity(devInfo.getDevid(), result, 0);
                }else{
                    ons.setLanAlarmSensitivity(devInfo.getDevid(), devInfo.getHkid(), result, 0);
                }
                sensTv.setText(sensLevel[result]);
            }
            // The stream choice is only stored locally per device ID; nothing is sent to the
            // device here.
            if(resultCode==1){
                int result=bundle.getInt("result");
                Log.e("setStream",""+devInfo.getDevid()+".."+result);
                SharedPreferencesMaganger.setStream(this, devInfo.getDevid(), result);
                streamTv.setText(streamLevel[result]);
            }
            // The local devInfo hides the field: the returned object is passed straight to this
            // screen's caller with result 8, and this screen closes.
            if(resultCode == 8){
                DevInfo devInfo = (DevInfo)data.getExtras().getSerializable("devInfo");
                Intent intent = new Intent();
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("devInfo", devInfo);
                intent.putExtras(mBundle);
                setResult(8, intent);
                finish();
            }
        }
    }
}
