/*
 * Changes the camera's password. save checks the two fields, sends "pwd=" plus the text through
 * setLanSysInfo, and reports the outcome in a toast while the screen stays open.
 */
package com.daltatro.cam.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.daltatro.bean.DevInfo;
import com.daltatro.cam.BaseActivity;
import com.daltatro.cam.R;
import com.daltatro.ui.xToast;

import x1.Studio.Core.OnlineService;

/**
 * 摄像头密码
 */
public class SettingAccpwdActivity extends BaseActivity{

    private EditText pwdEdit;
    private EditText confirmEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_accpwd);
        // Needs extras holding "devInfo"; started without extras, getExtras gives null and this
        // line throws.
        devInfo=(DevInfo)getIntent().getExtras().getSerializable("devInfo");
        ons=OnlineService.getInstance();
        pwdEdit=findViewById(R.id.pwd_edit);
        confirmEdit=findViewById(R.id.confirm_edit);
    }

    /**
     * 保存
     * @param v
     */
    public void save(View v){
        String pwd=pwdEdit.getText().toString();
        // Checked first, so two empty fields, which would otherwise match, never reach the camera.
        if(pwd.length()==0){
            xToast.makeText(this, R.string.setting_pwd_empty).show();
        }else if(!pwd.equals(confirmEdit.getText().toString())){
            xToast.makeText(this, R.string.setting_pwd_differ).show();
        }else if(ons.setLanSysInfo(201, devInfo.getDevid(), "pwd="+pwd)==-1){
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
