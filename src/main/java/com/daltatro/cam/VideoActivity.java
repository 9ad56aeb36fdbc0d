/*
 * Plays one camera stream, either live or from a recorded file, and gives the user talk, listen,
 * snapshot, recording, flip, pan-tilt swipes and eight preset slots. All of it goes through the
 * OnlineService singleton. Frames arrive in OnCallbackFunForDataServer. Each non-negative frame
 * pushes a 5 s timeout forward and is drawn into the single DisplayManagerView. The first frame
 * also becomes an RGB_565 bitmap, which is saved as a PNG thumbnail and cached in
 * Global.devicePreMap. Five Handlers on the main thread share the activity's fields: one for
 * timeouts and reconnects, one for hiding bars and progress, one for the clocks, one for pan-tilt
 * and one for preset setup. The lifecycle order matters. onCreate reads the intent and arms a 10 s
 * failure message, onResume gets the service and starts the call, and onPause cancels timers and
 * leaves through goBack.
 */
package com.daltatro.cam;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.microembed.displaymodule.DisplayManagerView;
import com.microembed.displaymodule.DisplayView;
import com.daltatro.bean.DevInfo;
import com.daltatro.ui.xToast;
import com.daltatro.ui.xToastDialog;
import com.daltatro.ui.xToastPresetDialog;
import com.daltatro.util.BitmapUtil;
import com.daltatro.util.CueTone;
import com.daltatro.util.FileUtil;
import com.daltatro.util.Global;
import com.daltatro.util.SharedPreferencesMaganger;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;

import x1.Studio.Core.IVideoDataCallBack;
import x1.Studio.Core.OnlineService;

/**
 * 视频播放界面
 */
public class VideoActivity extends Activity implements IVideoDataCallBack, DisplayManagerView.OnDisplayManagerViewListener {

    private ImageView speakBtn, listenBtn, presetBtn;
    private ImageView captureBtn, recordBtn, flipBtn;
    private LinearLayout recordFlag;
    private TextView recordTimeTv, idTitle, viewTimeTv;
    private LinearLayout subPanelOfPresetposition;// 操作栏
    private ProgressBar recordPb, loadPb;
    /**
     * Set to show exactly one exclusive display in initView; every frame is drawn into its
     * currentDisplay().
     */
    public DisplayManagerView _displayManager;
    private boolean isSpeak = false;
    /**
     * speak() and listen() each close the other before toggling, so at most one of isSpeak and
     * isListen is true after a button press. isRecord guards stopRecord and decides whether audio
     * is added to the recording.
     */
    private boolean isListen = false, isRecord = false, IsPresetCall = true;
    /**
     * One-shot flags set by the long-press dialog. The next PresetClickListener call reads them
     * and clears them, so each applies to a single slot action.
     */
    private boolean IsReplacePostion = false, IsDeletePostion = false;
    private OnlineService ons;
    public Dialog dialog;
    private Dialog presetDialog;
    /**
     * A null id means no session of that kind is open. The close methods check for null and then
     * reset to null, so calling them more than once sends nothing extra.
     */
    private String callID, audioSayID, audioCallID;
    private DevInfo devInfo;
    private CueTone cueTone;
    /**
     * Holds the opposite of the bars' visibility: showUI(true) sets it false and showUI(false)
     * sets it true. It is read only by the log line in onTouchStart.
     */
    private boolean isShowUI = true;
    private boolean isLive;
    /**
     * In playback, fileSize becomes the progress bar maximum. playSize sums the Size of every
     * frame callback and is sent to the bar as the current progress.
     */
    private int fileSize = 0, playSize = 0;
    private ImageView thumImg;
    /**
     * recordTime counts seconds up while recording. viewTime is a playback countdown starting at
     * 180 seconds; when it reaches 0 the screen closes.
     */
    private int recordTime = 0, viewTime = 180;// 点播播放时间
    private boolean VideoInited = false;
    /**
     * Filled by initPlayer from the first frame; YUV2RGB sizes its output from these two values.
     */
    private int FrameWidth = 0, FrameHeight = 0;
    private Buffer ThumbnailBuffer;
    /**
     * RGB_565 bitmap of the first decoded frame. Its pixels are saved to the thumbnail file and
     * wrapped in the cached drawable.
     */
    private Bitmap VideoBit;
    private boolean countThreadBreak = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        // The intent must carry extras. devInfo and callid are read unconditionally, and callid
        // may be null here until onResume starts a call.
        devInfo = (DevInfo) getIntent().getExtras().getSerializable("devInfo");
        callID = getIntent().getExtras().getString("callid");
        // A missing islive flag means live view; a missing filesize gives 0, which makes the
        // playback progress bar maximum 0.
        isLive = getIntent().getExtras().getBoolean("islive", true);
        fileSize = getIntent().getExtras().getInt("filesize");
        System.out.println("isLive................." + isLive);
        cueTone = new CueTone(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initView();
        // Message 0 shows the failure toast and leaves through goBack if no frame arrives within
        // 10 s. The first frame removes it, and so does onPause.
        handler.sendEmptyMessageDelayed(0, 10 * 1000);
    }

    private void initView() {
        try {
            // Only the visible branch of showUI runs here, so the preset panel field, which is not
            // assigned yet, is not touched. The hide that fires 3 s later does use it.
            showUI(true);
            thumImg = findViewById(R.id.thum_img);
            idTitle = findViewById(R.id.video_idtitle);
            recordTimeTv = findViewById(R.id.recordflag_tv);
            viewTimeTv = findViewById(R.id.viewtime_tv);
            recordPb = findViewById(R.id.record_pb);
            recordPb.setMax(fileSize);
            loadPb = findViewById(R.id.load_pb);
            recordFlag = findViewById(R.id.recordflag_ll);
            _displayManager = findViewById(R.id.displayManagerView);
            _displayManager.setDisplayNum(1);
            _displayManager.setLayout(1);
            _displayManager.setOnDisplayManagerViewListener(this);
            _displayManager.setExclusive(true);
            listenBtn = findViewById(R.id.video_listen_icon);
            speakBtn = findViewById(R.id.video_speak_icon);
            captureBtn = findViewById(R.id.video_capture_icon);
            recordBtn = findViewById(R.id.video_record_icon);
            flipBtn = findViewById(R.id.video_flip_icon);
            presetBtn = findViewById(R.id.video_preset_icon);
            subPanelOfPresetposition = this.findViewById(R.id.SubPanelOfPresetposition);
            // Both messages are queued on the main looper and run after onCreate returns, in
            // order. Thumbnails are loaded first, then the tap and long-press listeners are bound
            // to the same eight views.
            presetHandler.sendEmptyMessage(0);
            presetHandler.sendEmptyMessage(1);
            // Playback hides talk, listen, flip and preset, titles the screen with the device id
            // instead of its name, and starts the countdown clock (message 1).
            if (!isLive) {
                recordPb.setVisibility(View.VISIBLE);
                findViewById(R.id.speak_btn).setVisibility(View.GONE);
                findViewById(R.id.listen_btn).setVisibility(View.GONE);
                findViewById(R.id.filp_btn).setVisibility(View.GONE);
                findViewById(R.id.preset_btn).setVisibility(View.GONE);
                idTitle.setText(devInfo.getDevid());
                countTimeHandler.sendEmptyMessage(1);
            } else {
                idTitle.setText(devInfo.getName());
                // Only device ids with these prefixes show the stream label. A saved stream value
                // of 1 reads 1080P; any other value reads 720P.
                if (devInfo.getDevid().startsWith("RDM") || devInfo.getDevid().startsWith("HC")) {
                    findViewById(R.id.stearm_layout).setVisibility(View.VISIBLE);
                    TextView streamText = findViewById(R.id.stearm_text);
                    if (SharedPreferencesMaganger.getStream(this, devInfo.getDevid()) == 1) {
                        streamText.setText("1080P");
                    } else {
                        streamText.setText("720P");
                    }
                }
            }
            // Shows the thumbnail cached by an earlier session until the first frame arrives;
            // uiHandler message 2 then clears and hides it.
            if (Global.devicePreMap.get(devInfo.getDevid()) != null) {
                thumImg.setImageDrawable(Global.devicePreMap.get(devInfo.getDevid()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 截图
     *
     * @param v
     */
    public void capture(View v) {
        cueTone.playKeySound(1);
        showUI(true);
        // Makes sure the capture folder exists before the service writes the snapshot, named by
        // getFileName(true).
        FileUtil.CheckFilePath(FileUtil.capturePath);
        ons.capture(FileUtil.capturePath, FileUtil.getFileName(true));
    }

    /**
     * 讲话
     *
     * @param v
     */
    public void speak(View v) {
        showUI(true);
        // Turning talk on or off always ends listening first.
        if (isListen) {
            closeListen();
        }
        if (isSpeak) {
            closeSpeak();
        } else {
            openSpeak();
        }

    }

    /**
     * 打开讲话
     */
    private void openSpeak() {
        isSpeak = true;
        speakBtn.setBackgroundResource(R.drawable.video_speak_s);
        // regionVideoDataServer is called before each audio open and close, on both the talk and
        // listen paths.
        ons.regionVideoDataServer();
        // netType 1 addresses the device over WAN by devid; any other value uses LAN by hkid. The
        // returned id is kept so the matching close call can be made later.
        if (devInfo.getNetType() == 1) {
            audioSayID = ons.callWanAudioSay(devInfo.getDevid(), devInfo.getAudioType());
        } else {
            audioSayID = ons.callLanAudioSay(devInfo.getHkid(), devInfo.getAudioType());
        }
    }

    /**
     * 关闭讲话
     */
    private void closeSpeak() {
        isSpeak = false;
        speakBtn.setBackgroundResource(R.drawable.video_speak);
        ons.regionVideoDataServer();
        // Only a session that returned an id is closed. Clearing the id lets goBack call
        // closeSpeak again without a second close.
        if (audioSayID != null) {
            if (devInfo.getNetType() == 1) {
                ons.closeWanAudioSay(devInfo.getDevid(), audioSayID);
            } else {
                ons.closeLanAudioSay(audioSayID);
            }
            audioSayID = null;
        }
    }

    /**
     * 收听
     *
     * @param v
     */
    public void listen(View v) {
        showUI(true);
        // Mirror of speak(): talk is ended before listening is toggled.
        if (isSpeak) {
            closeSpeak();
        }
        if (isListen) {
            closeListen();
        } else {
            openListen();
        }
    }

    /**
     * 打开收听
     */
    private void openListen() {
        isListen = true;
        listenBtn.setBackgroundResource(R.drawable.video_listen_s);
        ons.regionVideoDataServer();
        if (devInfo.getNetType() == 1) {
            audioCallID = ons.callWanAudioListen(devInfo.getDevid(), devInfo.getAudioType());
        } else {
            // On LAN only, an active recording gets its audio track started before the listen
            // call. On WAN the audio track is added only when recording starts while already
            // listening.
            if (isRecord) {
                ons.aviRecordAudio();
            }
            audioCallID = ons.callLanAudioListen(devInfo.getHkid(), devInfo.getAudioType());
        }
    }

    /**
     * 关闭收听
     */
    private void closeListen() {
        isListen = false;
        listenBtn.setBackgroundResource(R.drawable.video_listen);
        ons.regionVideoDataServer();
        // Playback audio was enabled by setPlayAudio(true) in onResume, and is switched off here.
        if (!isLive) {
            ons.setPlayAudio(false);
        }
        if (audioCallID != null) {
            if (devInfo.getNetType() == 1) {
                ons.closeWanAudio(devInfo.getDevid(), audioCallID);
            } else {
                ons.closeLanAudio(audioCallID);
            }
            audioCallID = null;
        }
    }

    /**
     * 关闭视频
     */
    private void closeVideo() {
        if (callID != null) {
            if (devInfo.getNetType() == 1) {
                ons.closeWanVideo(devInfo.getDevid(), callID);
            } else {
                ons.closeLanVideo(callID);
            }
        }
        // Cleared even when it was already null. startRecord then refuses to run, and
        // OnCallbackFunForLanDate may start a new call because callID is null.
        callID = null;
    }

    /**
     * 录像
     *
     * @param v
     */
    public void record(View v) {
        showUI(true);
        if (!isRecord) {
            startRecord();
        } else {
            stopRecord();
        }
    }

    /**
     * 启动录像
     */
    private void startRecord() {
        // Recording needs an open video call; without one, pressing record does nothing and
        // isRecord stays false.
        if (callID == null) {
            return;
        }
        isRecord = true;
        recordFlag.setVisibility(View.VISIBLE);
        String path = FileUtil.recordPath;
        FileUtil.CheckFilePath(path);
        // Starts the record clock: message 0 shows recordTime, increments it and posts itself
        // again every second until stopRecord removes it.
        countTimeHandler.sendEmptyMessage(0);
        String fileName = FileUtil.getFileName(false);
        // Codec codes sent to initAviInfo: video is 1 for MJPEG and 0 for anything else; audio is
        // 4 for G711 and 3 for anything else. The 12 is passed as a fixed value.
        int m_videoType = 0, m_audioType = 3;
        if (callID != null) {
            if (devInfo.getVideotype().equals("MJPEG")) {
                m_videoType = 1;
            } else {
                m_videoType = 0;
            }
            if (devInfo.getAudioType().equals("G711")) {
                m_audioType = 4;
            } else {
                m_audioType = 3;
            }

            ons.initAviInfo(m_videoType, 12, m_audioType, path, fileName);
            ons.aviRecordVideo();
            recordBtn.setBackgroundResource(R.drawable.video_record_s);
            // When already listening, the audio track is started 1 s after video recording. The
            // runnable sits on uiHandler, so a long press on a preset within that second, which
            // clears uiHandler, drops it.
            if (isListen) {
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ons.aviRecordAudio();
                    }
                }, 1000);
            }
        }
    }

    /**
     * 停止录像
     */
    private void stopRecord() {
        // Guarded by isRecord, so goBack can call this every time. The success toast and
        // stopRecordClose only happen when a recording is running.
        if (isRecord) {
            isRecord = false;
            recordFlag.setVisibility(View.GONE);
            xToast.makeText(this, R.string.video_record_success).show();
            ons.stopRecordClose();
            recordBtn.setBackgroundResource(R.drawable.video_record);
            // Stops the record clock and resets it, so the next recording shows 00:00 again.
            countTimeHandler.removeMessages(0);
            recordTime = 0;
        }
    }

    /**
     * Formats seconds as mm:ss, or hh:mm:ss from one hour up, zero-padding each part below 10. For
     * example, 125 gives h=0, m=2, s=5, so "02:05"; 3725 gives h=1, m=2, s=5, so "01:02:05".
     */
    public String convertTime(int time) {
        long h = time / 3600;
        long m = (time % 3600) / 60;
        long s = time % 60;
        String mp = "", hp = "", sp = "";
        if (s < 10) {
            sp = "0";
        }
        if (m < 10) {
            mp = "0";
        }
        if (h < 10) {
            hp = "0";
        }
        if (h >= 1) {
            return hp + h + ":" + mp + m + ":" + sp + s;
        } else {
            return mp + m + ":" + sp + s;
        }
    }

    /**
     * 视频翻转
     *
     * @param v
     */
    public void filp(View v) {
        // Sends reversal code 1 and then code 2 straight after it, over WAN by devid or LAN by
        // hkid, the same way as the other device calls.
        if (devInfo.getNetType() == 1) {
            ons.doWanVideoReversal(devInfo.getDevid(), (short) 1);
            ons.doWanVideoReversal(devInfo.getDevid(), (short) 2);
        } else {
            ons.doLanVideoReversal(devInfo.getHkid(), (short) 1);
            ons.doLanVideoReversal(devInfo.getHkid(), (short) 2);
        }
    }

    /**
     * 预置点
     *
     * @param v
     */
    public void preset(View v) {
        showUI(true);
        // Toggles the preset panel. Any later showUI(false), which runs 3 s after showUI(true),
        // hides it again.
        if (subPanelOfPresetposition.getVisibility() == View.GONE) {
            subPanelOfPresetposition.setVisibility(View.VISIBLE);
        } else {
            subPanelOfPresetposition.setVisibility(View.GONE);
        }
    }

    /**
     * 获取预置位图片
     */
    private void getPostionPoint() {
        // One options object is shared by all eight decodes; getImageThumbnail overwrites its
        // inSampleSize and out fields on each call.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inJustDecodeBounds = false;
        // Slots 1 to 8. The file for a slot is presetPath plus devid, "_" and the slot number, the
        // same name PresetClickListener saves and deletes.
        for (int i = 1; i < 9; i++) {
            int id = getPostionId(i);
            Bitmap VideoBitmap;
            try {
                File file = new File(FileUtil.presetPath + devInfo.getDevid() + "_" + i);
                if (file.exists()) {
                    VideoBitmap = this.getImageThumbnail(file + "", 160, 120, options);
                } else {
                    VideoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fs_player_postion);
                }
                ImageView iv = this.findViewById(id);
                iv.setImageBitmap(VideoBitmap);
            } catch (Exception e) {
                VideoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fs_player_postion);
                ImageView iv = this.findViewById(id);
                iv.setImageBitmap(VideoBitmap);
            }

        }

    }

    private Bitmap getImageThumbnail(String imagePath, int width, int height,
                                     BitmapFactory.Options options) {
        // The first decode fills outWidth and outHeight, which give the sample size for the second
        // decode.
        BitmapFactory.decodeFile(imagePath, options);
        int h = options.outHeight;
        int w = options.outWidth;
        // The sample factor is the smaller of the integer width and height ratios, with a minimum
        // of 1. For a 1280x720 file at 160x120: beWidth=8 and beHeight=6, so be=6 and about
        // 213x120 is decoded. extractThumbnail then centre-crops and scales that to 160x120 and
        // recycles the intermediate bitmap.
        int beWidth = w / width;
        int beHeight = h / height;
        int be;
        if (beWidth < beHeight) {
            be = beWidth;
        } else {
            be = beHeight;
        }
        if (be <= 0) {
            be = 1;
        }
        options.inSampleSize = be;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    /**
     * Maps slot 1 to 8 to its ImageView id; any other index returns 0.
     */
    private int getPostionId(int index) {
        int id = 0;
        switch (index) {
            case 1:
                id = R.id.BtnPosition1;
                break;
            case 2:
                id = R.id.BtnPosition2;
                break;
            case 3:
                id = R.id.BtnPosition3;
                break;
            case 4:
                id = R.id.BtnPosition4;
                break;
            case 5:
                id = R.id.BtnPosition5;
                break;
            case 6:
                id = R.id.BtnPosition6;
                break;
            case 7:
                id = R.id.BtnPosition7;
                break;
            case 8:
                id = R.id.BtnPosition8;
                break;
        }
        return id;
    }

    Handler presetHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Message 0 loads the slot images, message 1 binds the slot listeners; initView sends
            // both once, in that order.
            switch (msg.what) {
                case 0:
                    getPostionPoint();
                    break;
                case 1:
                    bindPresetEvent();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Every slot gets a tap handler that runs PresetClickListener, and a long-press handler that
     * opens the replace/delete dialog for that same view.
     */
    private void bindPresetEvent() {

        ImageView PostionBtn = findViewById(R.id.BtnPosition1);
        PostionBtn.setOnClickListener(new onPostionClickListener());
        PostionBtn.setOnLongClickListener(new OnLongPostionClickListener());

        ImageView PostionBtn1 = findViewById(R.id.BtnPosition2);
        PostionBtn1.setOnClickListener(new onPostionClickListener());
        PostionBtn1.setOnLongClickListener(new OnLongPostionClickListener());

        ImageView PostionBtn2 = findViewById(R.id.BtnPosition3);
        PostionBtn2.setOnClickListener(new onPostionClickListener());
        PostionBtn2.setOnLongClickListener(new OnLongPostionClickListener());

        ImageView PostionBtn3 = findViewById(R.id.BtnPosition4);
        PostionBtn3.setOnClickListener(new onPostionClickListener());
        PostionBtn3.setOnLongClickListener(new OnLongPostionClickListener());

        ImageView PostionBtn4 = findViewById(R.id.BtnPosition5);
        PostionBtn4.setOnClickListener(new onPostionClickListener());
        PostionBtn4.setOnLongClickListener(new OnLongPostionClickListener());

        ImageView PostionBtn5 = findViewById(R.id.BtnPosition6);
        PostionBtn5.setOnClickListener(new onPostionClickListener());
        PostionBtn5.setOnLongClickListener(new OnLongPostionClickListener());

        ImageView PostionBtn6 = findViewById(R.id.BtnPosition7);
        PostionBtn6.setOnClickListener(new onPostionClickListener());
        PostionBtn6.setOnLongClickListener(new OnLongPostionClickListener());

        ImageView PostionBtn7 = findViewById(R.id.BtnPosition8);
        PostionBtn7.setOnClickListener(new onPostionClickListener());
        PostionBtn7.setOnLongClickListener(new OnLongPostionClickListener());
    }

    class onPostionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            PresetClickListener(v);
        }

    }

    /**
     * 预置点单击事件
     *
     * @param target
     */
    public void PresetClickListener(View target) {
        // Maps the tapped view back to its slot number; an unknown view leaves 0, which names the
        // file devid_0.
        int postionNum = 0;
        int postionId = target.getId();
        switch (postionId) {
            case R.id.BtnPosition1:
                postionNum = 1;
                break;
            case R.id.BtnPosition2:
                postionNum = 2;
                break;
            case R.id.BtnPosition3:
                postionNum = 3;
                break;
            case R.id.BtnPosition4:
                postionNum = 4;
                break;
            case R.id.BtnPosition5:
                postionNum = 5;
                break;
            case R.id.BtnPosition6:
                postionNum = 6;
                break;
            case R.id.BtnPosition7:
                postionNum = 7;
                break;
            case R.id.BtnPosition8:
                postionNum = 8;
                break;
        }
        String postionName = devInfo.getDevid() + "_" + postionNum;
        FileUtil.CheckFilePath(FileUtil.presetPath);
        File postionFile = new File(FileUtil.presetPath, postionName);
        // Three cases. In delete mode, the slot's file is removed and the default image restored.
        // If the file exists and replace was not asked for, the slot is recalled with command 2.
        // Otherwise a new snapshot is saved under the slot's name and stored on the device with
        // command 1.
        if (IsDeletePostion) {
            if (postionFile.exists()) {
                postionFile.delete();
            }
            IsDeletePostion = false;
            ImageView iv = findViewById(postionId);
            iv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.fs_player_postion));
        } else if (postionFile.exists() && !IsReplacePostion) {
            setPreset(postionNum, 2);
        } else {
            // The replace flag is cleared before the snapshot. If captruePreset returns null, no
            // toast is shown, the image stays unchanged and no preset is sent.
            IsReplacePostion = false;
            Bitmap bitmap = ons.captruePreset(FileUtil.presetPath, postionName);
            if (bitmap != null) {
                xToast.makeText(this, R.string.video_preset_success).show();
                ImageView iv = findViewById(postionId);
                iv.setImageBitmap(bitmap);
                setPreset(postionNum, 1);
            }
        }
    }

    /**
     * 预置点操作
     *
     * @param postion 预置点位置
     * @param value   操作类型
     */
    private void setPreset(int postion, int value) {
        // Sends the slot and command to the device over WAN by devid or LAN by hkid; value is 1
        // after a new snapshot and 2 when an existing slot is tapped.
        showUI(true);
        if (devInfo.getNetType() == 1) {
            ons.setWanPreset(devInfo.getDevid(), postion, value);
        } else {
            ons.setLanPreset(devInfo.getHkid(), postion, value);
        }
    }

    public void goBack(View v) {
        // Ends the video, listen, talk and recording sessions in that order, then finishes. Each
        // close checks its own id or flag, so calling goBack again after a session has ended sends
        // no second close.
        closeVideo();
        closeListen();
        closeSpeak();
        stopRecord();
        finish();
    }

    @Override
    protected void onPause() {
        // Pending timeouts are cancelled, and the activity leaves through goBack whenever it is
        // paused unless it is already finishing.
        handler.removeCallbacksAndMessages(null);
        // Stops the record clock and the playback countdown, so neither can call goBack or update
        // views after the pause.
        countTimeHandler.removeCallbacksAndMessages(null);
        countThreadBreak = true;
        if (!isFinishing()) {
            goBack(null);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The service is fetched and this activity registered for its callbacks before any call
        // starts. The registration is repeated once 500 ms later.
        ons = OnlineService.getInstance();
        ons.setCallBackData(this);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ons = OnlineService.getInstance();
                ons.setCallBackData(VideoActivity.this);
            }
        }, 500);
        // Playback only enables audio and starts no call here. Live view opens the video call,
        // which sets callID.
        if (!isLive) {
            ons.setPlayAudio(true);
        } else {
            playVideo();

        }
        super.onResume();
    }

    private void playVideo() {
        if (devInfo != null) {
            if (devInfo.getNetType() == 1) {
                System.out.println("互联网");
                // The stream argument is the saved stream choice for H264_2 devices and 1 for
                // every other video type.
                callID = ons.callWanVideo(devInfo.getDevid(), devInfo.getVideotype(), 0,
                        devInfo.getVideotype()
                                .equals("H264_2") ? SharedPreferencesMaganger.getStream(this,
                                devInfo.getDevid()) : 1, devInfo.getAudioType());
                devInfo.setNetType(1);
            } else {
                callID = ons.callLanVideo(devInfo.getDevid(), devInfo.getHkid(),
                        devInfo.getVideotype(), 0,
                        devInfo.getVideotype()
                                .equals("H264_2") ? SharedPreferencesMaganger.getStream(this,
                                devInfo.getDevid()) : 1, devInfo.getAudioType());
            }
            // With no call id, a one-shot Timer asks for a LAN refresh 500 ms later and then
            // cancels itself. A matching OnCallbackFunForLanDate report then retries through
            // message 3.
            if (callID == null) {
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        ons.refreshLanEX();
                        timer.cancel();
                    }
                }, 500);

            }
        }
    }

    Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Message 0 is the delayed hide from showUI. Message 1 carries playback progress from
            // sendMsg. Message 2 removes the spinner and the cached thumbnail when the first frame
            // arrives.
            switch (msg.what) {
                case 0:
                    showUI(false);
                    break;
                case 1:
                    // msg.obj is the Integer boxed by sendMsg, holding the running playSize total.
                    int completeSize = (Integer) msg.obj;
                    recordPb.setProgress(completeSize);
                    break;
                case 2:
                    loadPb.setVisibility(View.GONE);
                    thumImg.setImageDrawable(null);
                    thumImg.setVisibility(View.GONE);
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Message 3 retries the call after LAN discovery. Message 0 is the 10 s failure from
            // onCreate. Message 4 is the frame timeout armed by each frame. Message 10 copies
            // ThumbnailBuffer into VideoBit when it is set.
            switch (msg.what) {
                case 3:
                    ons.regionVideoDataServer();
                    playVideo();
                    break;
                case 0:
                    xToast.makeText(VideoActivity.this, R.string.video_fail).show();
                    goBack(null);
                    break;
                case 4:
                    // In live view the call is closed and the LAN refreshed every 7 s until frames
                    // return. A rediscovered device then starts a new call through
                    // OnCallbackFunForLanDate and message 3, and its first frame clears this loop.
                    // Playback simply finishes.
                    if (isLive) {
                        if (callID != null) {
                            Log.e("Timeout", "关闭视频...");
                            closeVideo();
                        }
                        ons.refreshLanEX();
                        handler.sendEmptyMessageDelayed(4, 1000 * 7);
                    } else {
                        finish();
                    }
                    break;
                case 10:
                    if (ThumbnailBuffer != null) {
                        try {
                            VideoBit.copyPixelsFromBuffer(ThumbnailBuffer);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Used by the playback-finished dialog: dismisses it and finishes directly rather than through
     * goBack.
     */
    class onClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            finish();
        }

    }

    Handler countTimeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Message 0 counts recording time up. Message 1 counts playback time down from 180:
            // the value is shown before it is decremented, so the last text is 00:01, after which
            // viewTime becomes 0 and goBack runs.
            switch (msg.what) {
                case 0:
                    recordTimeTv.setText(convertTime(recordTime));
                    recordTime++;
                    countTimeHandler.sendEmptyMessageDelayed(0, 1000);
                    break;
                case 1:
                    viewTimeTv.setText(convertTime(viewTime));
                    viewTime--;
                    countTimeHandler.sendEmptyMessageDelayed(1, 1000);
                    if (viewTime == 0) {
                        goBack(null);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onDestroy() {
        // Drops any pending bar hide, progress update or delayed record-audio runnable so none
        // touches views after destruction.
        uiHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Back runs goBack; other keys go to the system.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for Back keeps the default handling from running, so goBack alone ends
        // the sessions and finishes.
        boolean supRetVal = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                goBack(null);
                break;
            default:
                supRetVal = super.onKeyDown(keyCode, event);
                break;
        }
        return supRetVal;
    }

    private class OnLongPostionClickListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {
            // The dialog's replace and delete actions are bound to the long-pressed slot view, not
            // to the dialog button that is later clicked.
            presetDialog = xToastPresetDialog.createDialog(VideoActivity.this,
                    new ReplacePresetOnClickListener(v),
                    new DeletePresetOnClickListener(v));
            // Clears every pending uiHandler message so the bars do not hide while the dialog is
            // open. This also drops queued progress updates and a pending record-audio start.
            uiHandler.removeCallbacksAndMessages(null);
            presetDialog.show();
            return true;
        }
    }

    private class ReplacePresetOnClickListener implements
            android.view.View.OnClickListener {

        View view;

        public ReplacePresetOnClickListener(View v) {
            view = v;
        }

        @Override
        public void onClick(View v) {
            // Forces the tap path to take a fresh snapshot even though the slot's file already
            // exists.
            IsReplacePostion = true;
            PresetClickListener(view);

        }

    }

    private class DeletePresetOnClickListener implements
            android.view.View.OnClickListener {
        View view;

        public DeletePresetOnClickListener(View v) {
            view = v;
        }

        @Override
        public void onClick(View v) {
            // The dialog is dismissed first, then the tap path deletes the slot's file and
            // restores the default image.
            IsDeletePostion = true;
            presetDialog.dismiss();
            PresetClickListener(view);
        }

    }

    /**
     * 显示操作栏，三秒后自动隐藏
     */
    private void showUI(boolean isShowUI) {
        // Any earlier hide is cancelled on every call, so the bars stay visible for 3 s after the
        // latest touch or button. For example, a touch at 0 s and another at 2 s hide them at 5 s.
        uiHandler.removeMessages(0);
        if (isShowUI) {
            this.isShowUI = false;
            this.findViewById(R.id.buttom_ll).setVisibility(View.VISIBLE);
            this.findViewById(R.id.video_topbar).setVisibility(View.VISIBLE);
            uiHandler.sendEmptyMessageDelayed(0, 3000);
        } else {
            this.isShowUI = true;
            subPanelOfPresetposition.setVisibility(View.GONE);
            this.findViewById(R.id.video_topbar).setVisibility(View.INVISIBLE);
            this.findViewById(R.id.buttom_ll).setVisibility(View.GONE);
        }
    }

    /**
     * Boxes the running byte total into msg.obj for uiHandler message 1, which sets the playback
     * progress bar.
     */
    private void sendMsg(int size) {
        Message msg = new Message();
        msg.what = 1;
        msg.obj = size;
        uiHandler.sendMessage(msg);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void OnCallbackFunForComData(int arg0, int arg1, int arg2, String arg3) {

    }

    @Override
    public void OnCallbackFunForDataServer(String devid, ByteBuffer Buf,
                                           int mFrameWidth, int mFrameHeight, int Size, int flag) {
        // A negative Size marks the end of a playback file. The finish dialog is built on the UI
        // thread, and no timeout is re-armed for that frame.
        if (Size < 0) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    dialog = xToastDialog.createDialog(VideoActivity.this, 0,
                            R.string.sdfile_play_finish, new onClickListener());
                    dialog.show();
                }
            });
        } else {
            // Clears all pending handler messages, including the 10 s failure, a queued retry and
            // the previous timeout, then arms a new 5 s timeout. Frames arriving at least every 5
            // s keep the call alive.
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessageDelayed(4, 5000);
            // First frame only. The frame size must be stored by initPlayer before YUV2RGB runs,
            // because its output size comes from those fields. The converted pixels are then saved
            // as the thumbnail PNG and cached for the next visit.
            if (!VideoInited) {
                uiHandler.sendEmptyMessage(2);
                initPlayer(mFrameWidth, mFrameHeight);
                VideoBit.copyPixelsFromBuffer(ByteBuffer.wrap(YUV2RGB(Buf)));
                String Thumbnail_Name = "Thumbnail_" + devInfo.getDevid() + ".png";
                BitmapUtil.saveBitmapToFile(VideoBit, FileUtil.DEVICE_Thumbnail_PATH
                        + Thumbnail_Name);
                Global.devicePreMap.put(devInfo.getDevid(), new BitmapDrawable(VideoBit));
            }
        }
        // In playback, Size is added to playSize for the progress bar. Every non-null buffer is
        // drawn from its backing array at the reported frame size.
        if (Buf != null) {
            if (!isLive) {
                playSize = playSize + Size;
                sendMsg(playSize);
            }
            _displayManager.currentDisplay().displayVideo(Buf.array(), mFrameWidth, mFrameHeight, 0);
        }
    }

    /**
     * Stores the frame size and allocates the RGB_565 bitmap of that size; setting VideoInited
     * keeps later frames from repeating the thumbnail step.
     */
    private void initPlayer(int mFrameWidth, int mFrameHeight) {
        this.FrameWidth = mFrameWidth;
        this.FrameHeight = mFrameHeight;
        VideoBit = Bitmap.createBitmap(mFrameWidth, mFrameHeight, Bitmap.Config.RGB_565);
        VideoInited = true;
    }

    /**
     * The SDK writes R, G, B bytes, packed here in place into RGB_565 pixels. Returns null when
     * buff is null.
     */
    private byte[] YUV2RGB(ByteBuffer buff) {
        Log.e("YUV2RGB", this.FrameWidth + "x" + this.FrameHeight);
        byte[] mOut = null;
        if (buff != null) {
            // Three bytes per pixel are allocated for the SDK's RGB output. Only the first
            // width*height*2 bytes are used after packing, which is what an RGB_565 bitmap copies.
            mOut = new byte[this.FrameWidth * this.FrameHeight * 3];
            ons.sccYuv2Rgb(buff.array(), mOut, FrameWidth,
                    FrameHeight);
            // Packing in place is safe because pixel i reads bytes 3i to 3i+2 before writing bytes
            // 2i and 2i+1, and later reads start at 3i+3. For example, R=0xFF, G=0x80, B=0x40
            // gives 0xF800|0x400|0x08 = 0xFC08, stored low byte first as 0x08, 0xFC.
            for (int i = 0; i < FrameWidth * FrameHeight; i++) {
                int pixel = (mOut[i * 3] & 0xf8) << 8 | (mOut[i * 3 + 1] & 0xfc) << 3
                        | (mOut[i * 3 + 2] & 0xff) >> 3;
                mOut[i * 2] = (byte) pixel;
                mOut[i * 2 + 1] = (byte) (pixel >> 8);
            }
        }
        return mOut;
    }

    @Override
    public void OnCallbackFunForGetItem(byte[] arg0, int arg1) {

    }

    @Override
    public void OnCallbackFunForIPRateData(String arg0) {

    }

    @Override
    public void OnCallbackFunForLanDate(String devid, String devType, int hkid,
                                        int channal, int stats, String audioType) {
        // Acts only when LAN discovery reports this device while no call is open. devInfo is
        // replaced with a LAN entry carrying the reported hkid and audio type, and message 3
        // retries the call 1 s later.
        System.out.println(devid + ".." + hkid);
        if (devid.equals(devInfo.getDevid()) && callID == null) {
            devInfo = new DevInfo(devid, hkid, devType, audioType, 2, 1);
            handler.sendEmptyMessageDelayed(3, 1000);
        }
    }

    @Override
    public void OnCallbackFunForRegionMonServer(final int result) {
        // The result is shown as a toast on the UI thread: -1 shows the capture failure text and
        // any other value the capture success text.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (result == -1) {
                    xToast.makeText(VideoActivity.this, R.string.video_capture_fail).show();
                } else {
                    xToast.makeText(VideoActivity.this, R.string.video_capture_success).show();
                }
            }
        });
    }

    @Override
    public void OnCallbackFunForUnDecodeDataServer(String arg0, byte[] arg1, int arg2, int arg3,
                                                   int arg4, int arg5, int arg6) {

    }

    @Override
    public void onTouchStart() {
        // Any touch on the display shows the bars again and restarts their 3 s hide.
        Log.e("onTouchStart", isShowUI + "");
        showUI(true);
    }

    @Override
    public void onSelectionChanged(DisplayView arg0, DisplayView arg1) {

    }

    @Override
    public void onSwipeOnDisplay(DisplayView arg0, int direction) {
        // Only live view reacts. All four arrows are hidden, then the one for this swipe is shown.
        // Swipe 0 sends code 4, 1 sends 3, 2 sends 2 and 3 sends 1; any other direction sends 0.
        if (isLive) {
            findViewById(R.id.ptz_arrow_down).setVisibility(View.GONE);
            findViewById(R.id.ptz_arrow_up).setVisibility(View.GONE);
            findViewById(R.id.ptz_arrow_right).setVisibility(View.GONE);
            findViewById(R.id.ptz_arrow_left).setVisibility(View.GONE);
            int dir = 0;
            switch (direction) {
                case 0:
                    findViewById(R.id.ptz_arrow_down).setVisibility(View.VISIBLE);
                    dir = 4;
                    break;
                case 1:
                    dir = 3;
                    findViewById(R.id.ptz_arrow_up).setVisibility(View.VISIBLE);
                    break;
                case 2:
                    dir = 2;
                    findViewById(R.id.ptz_arrow_right).setVisibility(View.VISIBLE);
                    break;
                case 3:
                    dir = 1;
                    findViewById(R.id.ptz_arrow_left).setVisibility(View.VISIBLE);
                    break;
            }
            // The swipe's code is sent at once and code 0 follows 500 ms later. Removing the
            // pending 0 first means a swipe within that time pushes the code 0 back instead of
            // adding a second one.
            ptzHandler.removeMessages(0);
            ptzHandler.sendEmptyMessage(dir);
            ptzHandler.sendEmptyMessageDelayed(0, 500);
        }
    }

    Handler ptzHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Code 0 hides all arrows. Every code, including 0, is also sent to the device as a
            // pan-tilt command over WAN by devid or LAN by hkid.
            if (msg.what == 0) {
                findViewById(R.id.ptz_arrow_right).setVisibility(View.GONE);
                findViewById(R.id.ptz_arrow_left).setVisibility(View.GONE);
                findViewById(R.id.ptz_arrow_up).setVisibility(View.GONE);
                findViewById(R.id.ptz_arrow_down).setVisibility(View.GONE);
            }
            System.out.println("ptz=" + msg.what);
            if (devInfo.getNetType() == 1) {
                ons.setWanPTZ(devInfo.getDevid(), msg.what, 0);
            } else {
                ons.setLanPTZ(devInfo.getHkid(), msg.what, 0);
            }
            super.handleMessage(msg);
        }
    };

}
