/*
 * Edits the camera's mail settings. onCreate fills four fields from the camera's key=value reply,
 * and save writes them back in the same format through setLanSysInfo.
 */
package com.daltatro.cam.setting;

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
 * 邮箱设置
 */
public class SettingEmailActivity extends BaseActivity{

    private EditText smtpEdit;
    private EditText userEdit;
    private EditText pwdEdit;
    private EditText toEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_email);
        devInfo=(DevInfo)getIntent().getExtras().getSerializable("devInfo");
        ons=OnlineService.getInstance();
        smtpEdit=findViewById(R.id.smtp_edit);
        userEdit=findViewById(R.id.user_edit);
        pwdEdit=findViewById(R.id.pwd_edit);
        toEdit=findViewById(R.id.to_edit);
        try {
            // A null reply throws in formatData and leaves all four fields untouched.
            Map<String, String> mailData=DataUtil.formatData(ons.getLanSysInfo(204, devInfo.getDevid()));
            // A key missing from the reply gives null, and the field shows it as empty.
            smtpEdit.setText(mailData.get("smtp"));
            userEdit.setText(mailData.get("user"));
            pwdEdit.setText(mailData.get("pwd"));
            toEdit.setText(mailData.get("to"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存
     * @param v
     */
    public void save(View v){
        String to=toEdit.getText().toString();
        // Only the recipient is required; the server, user and password may be sent blank.
        if(to.length()==0){
            xToast.makeText(this, R.string.setting_email_empty).show();
            return;
        }
        // Fields holding a, b, c and d become "smtp=a;user=b;pwd=c;to=d", the form DataUtil reads.
        // A ';' typed into a field splits that item on the next read.
        String data="smtp="+smtpEdit.getText()+";user="+userEdit.getText()+";pwd="+pwdEdit.getText()+";to="+to;
        if(ons.setLanSysInfo(204, devInfo.getDevid(), data)==-1){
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
