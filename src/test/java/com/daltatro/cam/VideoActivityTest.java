/*
 * Exercises the live video screen against the OnlineService stub. What the activity sends is read
 * from the stub's command log, and what it shows is read from views, files and toasts. Each test
 * first resets the stub singleton, the thumbnail cache and files left by earlier tests, then opens
 * VideoActivity for a camera. It advances the main looper's fake clock so the stub's frames, due
 * every 200 ms, and the activity's own timers run. Private state is read by reflection where
 * nothing on screen shows it.
 */
package com.daltatro.cam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltatro.bean.DevInfo;
import com.daltatro.util.FileUtil;
import com.daltatro.util.Global;
import com.daltatro.util.SharedPreferencesMaganger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import x1.Studio.Core.OnlineService;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoActivityTest {

    private static final String RDM = "RDM00012345";
    private ActivityController<VideoActivity> c;
    private VideoActivity a;

    @Before
    public void setUp() throws Exception {
        // Clearing the singleton's static field makes the next getInstance build a fresh stub:
        // camera data is reloaded, there are no open calls or recording, and call numbering
        // restarts.
        Field instance = OnlineService.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The thumbnail test checks the drawable cached here, so an entry from an earlier test
        // would hide whether this visit filled it.
        Global.devicePreMap.clear();
        // An empty suffix matches every name, so all earlier captures, recordings, presets and
        // thumbnails are removed and file counts start at zero.
        for (String path : new String[]{FileUtil.capturePath, FileUtil.recordPath,
                FileUtil.presetPath, FileUtil.DEVICE_Thumbnail_PATH}) {
            for (File file : files(path, "")) {
                file.delete();
            }
        }
    }

    /**
     * Runs create, start and resume without advancing the clock, so no frame has arrived yet. hkid
     * picks the camera for LAN calls, and netType 1 takes the WAN path.
     */
    private void open(String devid, int hkid, int netType) {
        DevInfo info = new DevInfo(devid, hkid, "H264_2", "G711", netType, 1);
        info.setName("Hall");
        c = Robolectric.buildActivity(VideoActivity.class,
                new Intent().putExtra("devInfo", info)).setup();
        a = c.get();
    }

    private static void idle(long ms) {
        // The stub's first frame comes 200 ms after a call, then one every 200 ms, so idle(400)
        // gives two frames; idle(0) runs only work already due, such as zero-delay callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * The stub logs "name [args]", so this returns the bracketed argument text. The trailing space
     * in the prefix keeps closeLanAudio from also matching closeLanAudioSay.
     */
    private static List<String> sent(String command) {
        List<String> args = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OnlineService")) {
            if (item.msg.startsWith(command + " ")) {
                args.add(item.msg.substring(command.length() + 1));
            }
        }
        return args;
    }

    private static String last(String command) {
        List<String> args = sent(command);
        // Throws if the command was never sent.
        return args.get(args.size() - 1);
    }

    private static File[] files(String path, String suffix) {
        // listFiles gives null when the folder does not exist; that becomes an empty array.
        File[] all = new File(path).listFiles((dir, name) -> name.endsWith(suffix));
        return all == null ? new File[0] : all;
    }

    private String callId() throws Exception {
        // The activity's current call id, which the stall test expects to be null once the call is
        // dropped.
        Field field = VideoActivity.class.getDeclaredField("callID");
        field.setAccessible(true);
        return (String) field.get(a);
    }

    private int visibility(int id) {
        return a.findViewById(id).getVisibility();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private int background(int id) {
        // The resource id the background was made from, which tells the selected and normal icons
        // apart.
        return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private void touch(int action, float x, float y) {
        // Goes through the display view's touch handling, which reports a down as a touch start
        // and an up more than 50 px from the down as a swipe.
        a.findViewById(R.id.displayManagerView)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void liveViewShowsFramesAndKeepsThumbnailForNextTime() throws Exception {
        open(RDM, 101, 2);
        idle(400);
        // After two frames the progress bar and thumbnail are hidden; stream 0 gives 1280x720
        // frames, shown as 720P.
        assertEquals(View.GONE, visibility(R.id.load_pb));
        assertEquals(View.GONE, visibility(R.id.thum_img));
        assertEquals("Hall", text(R.id.video_idtitle));
        assertEquals("720P", text(R.id.stearm_text));
        byte[] png = Files.readAllBytes(new File(FileUtil.DEVICE_Thumbnail_PATH
                + "Thumbnail_" + RDM + ".png").toPath());
        // The saved thumbnail is as wide as the 1280-pixel frame, and one pixel of the stub's
        // left-to-right luma gradient is checked.
        assertEquals(1280, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
        assertEquals(0xff848284, BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(640, 100));
        a.goBack(null);

        // With stream 1 saved, the second visit calls with stream 1, shows 1080P, and shows the
        // same cached thumbnail object before any frame arrives.
        SharedPreferencesMaganger.setStream(a, RDM, 1);
        open(RDM, 101, 2);
        assertSame(Global.devicePreMap.get(RDM), ((ImageView) a.findViewById(R.id.thum_img)).getDrawable());
        assertEquals("1080P", text(R.id.stearm_text));
        assertEquals("[" + RDM + ", 101, H264_2, 0, 1, G711]", last("callLanVideo"));
    }

    @Test
    public void unknownCameraToastsFailureAfterTenSecondsAndCloses() {
        open("XYZ0000001", 199, 2);
        // The stub returns no call id for hkid 199. The screen is still open at 9.5 s, and by 10.1
        // s it has toasted failure and is finishing.
        idle(9500);
        assertFalse(a.isFinishing());
        idle(600);
        assertEquals(a.getString(R.string.video_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void stalledFramesCloseTheCallAndRestartWhenCameraIsFoundAgain() throws Exception {
        open(RDM, 101, 2);
        idle(1000);
        String first = callId();
        // Closing the call inside the stub stops its frames without the activity asking, so the
        // activity must notice the silence itself.
        OnlineService.getInstance().closeLanVideo(first);
        // Within 5 s the activity closes the call itself (the second closeLanVideo) and clears its
        // id. Within 1.4 s more it calls again under a new id, and within the next 6 s it sends
        // one LAN search.
        idle(5000);
        assertNull(callId());
        assertEquals(2, sent("closeLanVideo").size());
        idle(1400);
        assertNotEquals(first, callId());
        assertEquals(2, sent("callLanVideo").size());
        idle(6000);
        assertEquals(1, sent("refreshLanEX").size());
    }

    @Test
    public void captureWritesSnapshotOrToastsFailure() {
        open(RDM, 101, 2);
        // Before any frame the stub has nothing to save and reports -1, which the screen shows as
        // a failure toast; idle(0) delivers that posted callback.
        a.capture(null);
        idle(0);
        assertEquals(a.getString(R.string.video_capture_fail), ShadowToast.getTextOfLatestToast());
        idle(400);
        a.capture(null);
        idle(0);
        // After 400 ms a frame exists, so exactly one JPEG is written.
        assertEquals(1, files(FileUtil.capturePath, ".jpg").length);
        assertEquals(a.getString(R.string.video_capture_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void talkAndListenToggleExcludeEachOtherAndShowState() {
        open(RDM, 101, 2);
        // Speak on selects its icon; listen then turns speak off and selects listen; speak again
        // turns listen off (the one closeLanAudio). A last speak turns speaking off, giving the
        // second closeLanAudioSay after the one sent when listen took over.
        a.findViewById(R.id.speak_btn).performClick();
        assertEquals(R.drawable.video_speak_s, background(R.id.video_speak_icon));
        a.findViewById(R.id.listen_btn).performClick();
        assertEquals(R.drawable.video_speak, background(R.id.video_speak_icon));
        assertEquals(R.drawable.video_listen_s, background(R.id.video_listen_icon));
        a.findViewById(R.id.speak_btn).performClick();
        assertEquals(R.drawable.video_listen, background(R.id.video_listen_icon));
        assertEquals(1, sent("closeLanAudio").size());
        a.findViewById(R.id.speak_btn).performClick();
        assertEquals(R.drawable.video_speak, background(R.id.video_speak_icon));
        assertEquals(2, sent("closeLanAudioSay").size());
    }

    @Test
    public void recordWritesAviCountsSecondsAndRecordsAudioWhileListening() {
        open(RDM, 101, 2);
        idle(400);
        // Recording while listening also asks the stub for audio, sent once, and the timer text
        // moves from 00:00 to 00:01 after one second.
        a.listen(null);
        a.record(null);
        idle(0);
        assertEquals("00:00", text(R.id.recordflag_tv));
        assertEquals(R.drawable.video_record_s, background(R.id.video_record_icon));
        idle(1000);
        assertEquals("00:01", text(R.id.recordflag_tv));
        assertEquals(1, sent("aviRecordAudio").size());
        a.record(null);
        assertEquals(a.getString(R.string.video_record_success), ShadowToast.getTextOfLatestToast());
        File[] avi = files(FileUtil.recordPath, ".avi");
        assertEquals(1, avi.length);
        // The stub writes each frame as an 8-byte chunk header plus the whole frame of
        // 1280*720*3/2 = 1382400 bytes, so a larger file means at least one frame was recorded.
        assertTrue(avi[0].length() > 1280 * 720 * 3 / 2);
    }

    @Test
    public void flipSendsBothReversals() {
        open(RDM, 101, 2);
        a.findViewById(R.id.filp_btn).performClick();
        // One click sends both reversal types, 1 and 2, for hkid 101.
        assertEquals("[[101, 1], [101, 2]]", sent("doLanVideoReversal").toString());
    }

    @Test
    public void presetsStoreRecallReplaceAndDelete() {
        open(RDM, 101, 2);
        // Lets frames arrive first; the stub's frame saving returns nothing before the first
        // frame.
        idle(400);
        a.findViewById(R.id.preset_btn).performClick();
        assertEquals(View.VISIBLE, visibility(R.id.SubPanelOfPresetposition));
        View position = a.findViewById(R.id.BtnPosition3);
        File file = new File(FileUtil.presetPath, RDM + "_3");
        // The first tap on an empty position stores it (operation 1) and writes its file; with the
        // file present, the next tap turns the camera to it (operation 2).
        position.performClick();
        assertTrue(file.exists());
        assertEquals("[101, 3, 1]", last("setLanPreset"));
        position.performClick();
        assertEquals("[101, 3, 2]", last("setLanPreset"));

        // A long press offers replace, which stores the position again and closes the dialog, or
        // delete, which removes the file.
        position.performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.preset_replace).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("[101, 3, 1]", last("setLanPreset"));
        position.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.preset_delete).performClick();
        assertFalse(file.exists());
        a.findViewById(R.id.preset_btn).performClick();
        assertEquals(View.GONE, visibility(R.id.SubPanelOfPresetposition));
    }

    @Test
    public void swipeDownSendsDirectionShowsArrowThenStops() {
        open(RDM, 101, 2);
        // A down at (100,100) and an up at (110,300) move 200 px down and 10 px across, which the
        // display view reports as direction 0. The screen sends PTZ direction 4 and shows the down
        // arrow; 500 ms later it hides the arrow and sends 0 to stop.
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_UP, 110, 300);
        idle(0);
        assertEquals(View.VISIBLE, visibility(R.id.ptz_arrow_down));
        assertEquals("[101, 4, 0]", last("setLanPTZ"));
        idle(500);
        assertEquals(View.GONE, visibility(R.id.ptz_arrow_down));
        assertEquals("[101, 0, 0]", last("setLanPTZ"));
    }

    @Test
    public void barsHideAfterThreeSecondsAndReturnOnTouch() {
        open(RDM, 101, 2);
        // The bars are still shown at 2.5 s and hidden by 3 s, the bottom one GONE and the top one
        // INVISIBLE; a touch start shows both again.
        idle(2500);
        assertEquals(View.VISIBLE, visibility(R.id.buttom_ll));
        idle(500);
        assertEquals(View.GONE, visibility(R.id.buttom_ll));
        assertEquals(View.INVISIBLE, visibility(R.id.video_topbar));
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        assertEquals(View.VISIBLE, visibility(R.id.video_topbar));
        assertEquals(View.VISIBLE, visibility(R.id.buttom_ll));
    }

    @Test
    public void backOrHomeClosesVideoAudioAndRecordingAndLeaves() throws Exception {
        open(RDM, 101, 2);
        idle(400);
        String call = callId();
        a.listen(null);
        a.record(null);
        // Back closes the exact video call, the listen audio and the recording, then finishes the
        // screen.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals("[[" + call + "]]", sent("closeLanVideo").toString());
        assertEquals(1, sent("closeLanAudio").size());
        assertEquals(1, sent("stopRecordClose").size());
        assertTrue(a.isFinishing());

        open(RDM, 101, 2);
        a.record(null);
        // Pausing a second screen while it records does the same cleanup; the counts are 2 because
        // the log holds both screens' commands.
        c.pause();
        assertEquals(2, sent("closeLanVideo").size());
        assertEquals(2, sent("stopRecordClose").size());
    }

    @Test
    public void wanCameraIsCalledByDevid() throws Exception {
        // With hkid 0 and network type 1 the call goes by devid through the WAN commands, and no
        // LAN call is made.
        open(RDM, 0, 1);
        idle(400);
        assertEquals(View.GONE, visibility(R.id.load_pb));
        String call = callId();
        a.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals("[" + RDM + ", " + call + "]", last("closeWanVideo"));
        assertTrue(sent("callLanVideo").isEmpty());
    }
}
