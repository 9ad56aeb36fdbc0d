/*
 * Lists the cameras found on the local network and opens live video, settings or a recorded file
 * for one of them. Discovery starts in onResume, and each reply arrives in
 * OnCallbackFunForLanDate, which appends a DevInfo to devices and rebuilds the adapter. The
 * adapter holds only display strings, in the same order as devices, so a list position is always
 * an index into devices. Results from the settings screen update a row in place, and every result
 * that carries data rebuilds the adapter.
 */
package com.daltatro.cam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.daltatro.bean.DevInfo;
import com.daltatro.ui.xToast;
import com.daltatro.util.DataUtil;
import com.daltatro.util.SharedPreferencesMaganger;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import x1.Studio.Core.IVideoDataCallBack;
import x1.Studio.Core.OnlineService;

/**
 * 摄像头列表
 */
public class MainActivity extends Activity implements IVideoDataCallBack {

    private OnlineService ons;
    /**
     * The rows' source of truth; devid is unique within it because every addition is first checked
     * with indexOf.
     */
    private List<DevInfo> devices = new ArrayList<DevInfo>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView list = findViewById(R.id.main_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MainActivity.this, VideoActivity.class);
                intent.putExtra("devInfo", devices.get(position));
                startActivity(intent);
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so the short-click listener does not
                // also fire.
                showMenu(devices.get(position));
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cameras found on the LAN come back through OnCallbackFunForLanDate.
        ons = OnlineService.getInstance();
        // Registered before refreshLanEX, so replies to that refresh reach this activity.
        ons.setCallBackData(this);
        ons.refreshLanEX();
    }

    /**
     * 设置或录像回放
     */
    private void showMenu(final DevInfo devInfo) {
        String[] items = new String[]{getString(R.string.main_setting), getString(R.string.main_record)};
        new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    Intent intent = new Intent(MainActivity.this, SettingActivity.class);
                    intent.putExtra("devInfo", devInfo);
                    // Request code 1 is never checked in onActivityResult; only the result code
                    // decides what happens.
                    startActivityForResult(intent, 1);
                } else {
                    showRecords(devInfo);
                }
            }
        }).show();
    }

    /**
     * TF卡录像列表
     */
    private void showRecords(final DevInfo devInfo) {
        // The reply becomes a map from file name to size text, so a reply of "rec1.avi=3145728"
        // gives one entry of 3 MB.
        final Map<String, String> files = DataUtil.formatData(ons.getLanSysInfo(207, devInfo.getDevid()));
        // An empty reply, or one with no key=value item, gives an empty map, which is reported as
        // having no card recordings.
        if (files.isEmpty()) {
            xToast.makeText(this, R.string.setting_tfinfo_noexist).show();
            return;
        }
        // The names are fixed in an array so that the dialog's which index maps back to the same
        // file; the order is that of the HashMap keys.
        final String[] names = files.keySet().toArray(new String[0]);
        new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(MainActivity.this, VideoActivity.class);
                intent.putExtra("devInfo", devInfo);
                // The card-file call is made only once a file is picked, and the id it returns
                // goes to the video screen.
                intent.putExtra("callid", ons.callLanSdFile(devInfo.getHkid(), names[which]));
                intent.putExtra("islive", false);
                // The size text must be a decimal integer, or parseInt throws before the screen
                // starts.
                intent.putExtra("filesize", Integer.parseInt(files.get(names[which])));
                startActivity(intent);
            }
        }).show();
    }

    private void refreshList() {
        adapter.clear();
        for (DevInfo devInfo : devices) {
            String name = devInfo.getName();
            // A null or empty name falls back to the id, so an unnamed camera shows RDM00012345
            // while one saved as Garden shows Garden.
            adapter.add(name == null || name.length() == 0 ? devInfo.getDevid() : name);
        }
    }

    /**
     * Linear search on the exact devid. The -1 result lets callers both skip duplicates and ignore
     * results for cameras that are not listed.
     */
    private int indexOf(String devid) {
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).getDevid().equals(devid)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Result 2 from the settings renames the row, and result 8 replaces its DevInfo.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result without data, such as a screen closed by back, changes nothing and skips the
        // rebuild.
        if (data == null) {
            return;
        }
        if (resultCode == 2) {
            // A missing or unknown mDeviceId gives -1, and the rename is dropped.
            int index = indexOf(data.getStringExtra("mDeviceId"));
            if (index >= 0) {
                devices.get(index).setName(data.getStringExtra("newAlias"));
            }
        } else if (resultCode == 8) {
            DevInfo devInfo = (DevInfo) data.getSerializableExtra("devInfo");
            // The returned object replaces the whole row, name included. So if a row was renamed
            // to Porch and then a result 8 arrives whose DevInfo has no name, the row shows its id
            // again.
            int index = indexOf(devInfo.getDevid());
            if (index >= 0) {
                devices.set(index, devInfo);
            }
        }
        // Runs for every result with data, including codes other than 2 and 8.
        refreshList();
    }

    @Override
    public void OnCallbackFunForLanDate(String devid, String devType, int hkid, int channal,
                                        int stats, String audioType) {
        // Repeat announcements of a known devid are ignored, so an existing row keeps its first
        // hkid and types.
        if (indexOf(devid) < 0) {
            // LAN cameras get netType 2, which sends SettingAlarmActivity down its LAN branch.
            DevInfo devInfo = new DevInfo(devid, hkid, devType, audioType, 2, 1);
            // Restores the name saved under this devid; when none is saved this is null, and the
            // row shows the id.
            devInfo.setName(SharedPreferencesMaganger.getDevName(this, devid));
            devices.add(devInfo);
            refreshList();
        }
    }

    /**
     * This screen only uses discovery; the frame, data and other callbacks are left empty.
     */
    @Override
    public void OnCallbackFunForDataServer(String CallId, ByteBuffer Buf, int mFrameWidth,
                                           int mFrameHeight, int mEncode, int mTime) {

    }

    @Override
    public void OnCallbackFunForUnDecodeDataServer(String CallId, byte[] Buf, int mFrameWidth,
                                                   int mFrameHeight, int mEncode, int mTime,
                                                   int mFream) {

    }

    @Override
    public void OnCallbackFunForRegionMonServer(int iFlag) {

    }

    @Override
    public void OnCallbackFunForComData(int Type, int Result, int AttachValueBufSize,
                                        String AttachValueBuf) {

    }

    @Override
    public void OnCallbackFunForGetItem(byte[] byteArray, int result) {

    }

    @Override
    public void OnCallbackFunForIPRateData(String Ip) {

    }
}
