/*
 * Drives the camera settings screen and each sub-screen it opens under Robolectric, against the
 * OnlineService stub, whose per-camera data the tests read and write directly. A test starts
 * SettingActivity with a DevInfo extra and calls a row handler. It then builds the child activity
 * from the intent recorded as started, acts on that child, and, where a result matters, hands the
 * child's result back to the parent with answer. Camera-side effects are checked through
 * getLanSysInfo, stored values through SharedPreferencesMaganger, and messages through the latest
 * toast or dialog.
 */
package com.daltatro.cam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daltatro.bean.DevInfo;
import com.daltatro.cam.setting.SettingAccpwdActivity;
import com.daltatro.cam.setting.SettingAlarmActivity;
import com.daltatro.cam.setting.SettingEmailActivity;
import com.daltatro.cam.setting.SettingInfoActivity;
import com.daltatro.cam.setting.SettingTFActivity;
import com.daltatro.cam.setting.SettingTFInfoActivity;
import com.daltatro.cam.setting.SettingWifiActivity;
import com.daltatro.ui.ViewOfSettingSelect;
import com.daltatro.util.SharedPreferencesMaganger;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import x1.Studio.Core.OnlineService;

/** The settings screen and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Device id the stub knows; its lookups by devid give null or -1 for any other id, which
     * syncTimeSucceedsOrFailsForUnknownCamera relies on.
     */
    static final String RDM = "RDM00012345";
    /**
     * getInstance hands out one shared instance, the same one the activities use, so values
     * written here are what the screens read back.
     */
    private final OnlineService ons = OnlineService.getInstance();
    private ActivityController<SettingActivity> controller;
    private SettingActivity a;

    @Before
    public void setUp() {
        // The stub keeps camera data in that single instance, and several tests here change code
        // 205, so each test resets it to sens=2. The screen shows that as Medium, and the picker
        // has it checked at position 2.
        ons.setLanSysInfo(205, RDM, "sens=2");
        // The fifth argument is the network type that VideoActivityTest calls netType: 2 is the
        // LAN case used throughout, and 1 is the WAN case in wanCameraGetsTipsInsteadOfScreens.
        a = start(new DevInfo(RDM, 101, "H264_2", "G711", 2, 1));
    }

    /**
     * Runs create, start and resume for a camera named Door, then runs posted work so values that
     * arrive later are on screen. It also replaces controller, so a later pause and resume act on
     * the newest screen.
     */
    private SettingActivity start(DevInfo dev) {
        dev.setName("Door");
        controller = Robolectric.buildActivity(SettingActivity.class,
                new Intent().putExtra("devInfo", dev)).setup();
        idle();
        return controller.get();
    }

    static void idle() {
        // Advances the main looper's clock by 500 ms and runs everything due by then, including
        // the stub's callbacks, which it posts to the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static <T extends Activity> T open(Intent intent, Class<T> cls) {
        // Fails with a clear message if the recorded intent targets another screen. The child is
        // built separately from the intent, so it sees the parent's extras but is not linked to
        // the parent.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private void answer(IntentForResult started, Activity child) {
        assertTrue(child.isFinishing());
        // A separately built child does not deliver its result to the parent by itself. This
        // passes the child's result code and intent to the parent's onActivityResult, matched to
        // the request by the started intent; the child must have finished first so its result is
        // final.
        shadowOf(a).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    @Test
    public void showsCameraValuesOnEveryResume() {
        assertEquals("Door", text(a, R.id.setting_name_tv));
        assertEquals("Normal", text(a, R.id.stream_tv));
        // Agrees with the card screen's figures: 30448 MB total minus 1024 MB used is 29424 MB
        // free.
        assertEquals("29424 MB free", text(a, R.id.tfinfo_tv));
        assertEquals("Medium", text(a, R.id.sens_tv));
        // Changing the camera value and then cycling pause and resume shows the screen rereads
        // values on resume, not only on create; sens 1 is shown as Low.
        ons.setLanSysInfo(205, RDM, "sens=1");
        controller.pause().resume();
        idle();
        assertEquals("Low", text(a, R.id.sens_tv));
    }

    @Test
    public void renameIsSavedAndReturned() {
        ((View) a.findViewById(R.id.setting_name_tv).getParent()).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.msg_edit)).setText("Garage");
        d.findViewById(R.id.dialog_ok).performClick();
        assertEquals("Garage", text(a, R.id.setting_name_tv));
        // The new name is kept on the device under the camera id, and on leaving it is returned as
        // newAlias with result code 2.
        assertEquals("Garage", SharedPreferencesMaganger.getDevName(a, RDM));
        a.goBack(null);
        assertEquals(2, shadowOf(a).getResultCode());
        assertEquals("Garage", shadowOf(a).getResultIntent().getStringExtra("newAlias"));
    }

    @Test
    public void passwordIsSetOnCamera() {
        a.updatePwd(null);
        SettingAccpwdActivity p = open(shadowOf(a).getNextStartedActivity(), SettingAccpwdActivity.class);
        ((EditText) p.findViewById(R.id.pwd_edit)).setText("new1");
        ((EditText) p.findViewById(R.id.confirm_edit)).setText("new1");
        p.save(null);
        assertEquals("Setting saved", ShadowToast.getTextOfLatestToast());
        // Code 201 holds the password pair. The stub merges sent pairs into the stored ones, so
        // the check looks for the pair rather than the whole answer.
        assertTrue(ons.getLanSysInfo(201, RDM).contains("pwd=new1"));
    }

    @Test
    public void cardInfoScreenShowsSizes() {
        a.goTfInfo(null);
        SettingTFInfoActivity t = open(shadowOf(a).getNextStartedActivityForResult().intent, SettingTFInfoActivity.class);
        assertEquals("30448 MB", text(t, R.id.total_tv));
        assertEquals("1024 MB", text(t, R.id.use_tv));
        assertEquals("29424 MB", text(t, R.id.free_tv));
    }

    @Test
    public void wifiResultPassesUpTheDevInfo() {
        a.goWifi(null);
        IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        SettingWifiActivity w = open(started.intent, SettingWifiActivity.class);
        assertEquals("HomeNet", text(w, R.id.ssid_edit));
        ((EditText) w.findViewById(R.id.ssid_edit)).setText("Attic");
        w.save(null);
        // Result code 8 from the Wi-Fi screen makes the settings screen finish as well, with the
        // same code and the DevInfo passed up to its own caller.
        assertEquals(8, shadowOf(w).getResultCode());
        assertTrue(ons.getLanSysInfo(203, RDM).contains("ssid=Attic"));
        answer(started, w);
        assertTrue(a.isFinishing());
        assertEquals(8, shadowOf(a).getResultCode());
        DevInfo dev = (DevInfo) shadowOf(a).getResultIntent().getSerializableExtra("devInfo");
        assertEquals(RDM, dev.getDevid());
    }

    @Test
    public void motionDetectionOff() {
        a.goAlarm(null);
        SettingAlarmActivity m = open(shadowOf(a).getNextStartedActivity(), SettingAlarmActivity.class);
        CheckBox cb = m.findViewById(R.id.alarm_cb);
        // Checked because setUp left sens at 2. Unchecking saves sens 0, and the exact match shows
        // code 205 then holds no other pair.
        assertTrue(cb.isChecked());
        cb.setChecked(false);
        m.save(null);
        assertEquals("Setting saved", ShadowToast.getTextOfLatestToast());
        assertEquals("sens=0", ons.getLanSysInfo(205, RDM));
    }

    private void pick(IntentForResult started, int checked, int index) {
        ViewOfSettingSelect s = open(started.intent, ViewOfSettingSelect.class);
        // The select screen's list has no id here, so it is taken as the first child of the
        // content frame.
        ListView lv = (ListView) ((ViewGroup) s.findViewById(android.R.id.content)).getChildAt(0);
        // The checked position shows the current value; the click returns the index as the result
        // extra, and the -1 default makes a missing extra fail.
        assertEquals(checked, lv.getCheckedItemPosition());
        lv.performItemClick(null, index, index);
        assertEquals(index, shadowOf(s).getResultIntent().getIntExtra("result", -1));
        answer(started, s);
    }

    @Test
    public void sensitivityPicker() {
        a.goSens(null);
        pick(shadowOf(a).getNextStartedActivityForResult(), 2, 1);
        assertEquals("Low", text(a, R.id.sens_tv));
        assertEquals("sens=1", ons.getLanSysInfo(205, RDM));
    }

    @Test
    public void streamPickerIsSaved() {
        a.goStream(null);
        // Stream goes from 0 to 1, is shown as HD, and is kept in preferences rather than sent to
        // the camera.
        pick(shadowOf(a).getNextStartedActivityForResult(), 0, 1);
        assertEquals("HD", text(a, R.id.stream_tv));
        assertEquals(1, SharedPreferencesMaganger.getStream(a, RDM));
    }

    @Test
    public void mailIsShownAndSaved() {
        a.goEmail(null);
        SettingEmailActivity e = open(shadowOf(a).getNextStartedActivity(), SettingEmailActivity.class);
        assertEquals("smtp.example.com", text(e, R.id.smtp_edit));
        ((EditText) e.findViewById(R.id.to_edit)).setText("me@example.com");
        e.save(null);
        assertEquals("Setting saved", ShadowToast.getTextOfLatestToast());
        assertTrue(ons.getLanSysInfo(204, RDM).contains("to=me@example.com"));
    }

    @Test
    public void localRecordingResultSetsSensitivity() {
        a.goTf(null);
        IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        SettingTFActivity t = open(started.intent, SettingTFActivity.class);
        ((CheckBox) t.findViewById(R.id.record_cb)).setChecked(true);
        t.save(null);
        assertEquals(SettingTFActivity.TF_CODE, shadowOf(t).getResultCode());
        answer(started, t);
        assertEquals("High", text(a, R.id.sens_tv));
        assertEquals("sens=3", ons.getLanSysInfo(205, RDM));
    }

    @Test
    public void infoScreenShowsCameraInfo() {
        a.goInfo(null);
        SettingInfoActivity i = open(shadowOf(a).getNextStartedActivityForResult().intent, SettingInfoActivity.class);
        String info = text(i, R.id.info_tv);
        assertTrue(info.contains("version: V3.2.1") && info.contains("model: RDM-200"));
    }

    @Test
    public void syncTimeSucceedsOrFailsForUnknownCamera() {
        a.syncTime(null);
        assertEquals("Setting saved", ShadowToast.getTextOfLatestToast());
        // This camera's id and hkid are unknown to the stub, so its set calls return -1 and the
        // screen toasts failure, while the first camera succeeds.
        a = start(new DevInfo("XXX", 999, "H264_2", "G711", 2, 1));
        a.syncTime(null);
        assertEquals("Setting failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backKeyReturnsIdAndName() {
        // The back key is consumed, and the screen leaves with result code 2, the device id and
        // the current name.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(a.isFinishing());
        assertEquals(2, shadowOf(a).getResultCode());
        assertEquals(RDM, shadowOf(a).getResultIntent().getStringExtra("mDeviceId"));
        assertEquals("Door", shadowOf(a).getResultIntent().getStringExtra("newAlias"));
    }

    @Test
    public void wanCameraGetsTipsInsteadOfScreens() {
        // Network type 1: Wi-Fi and info show a tip dialog instead of opening a screen, and the
        // final check shows no activity was started.
        a = start(new DevInfo(RDM, 101, "H264_2", "G711", 1, 1));
        a.goWifi(null);
        assertEquals(a.getString(R.string.setting_wifi_tip), text(ShadowDialog.getLatestDialog(), R.id.dialog_msg));
        a.goInfo(null);
        assertEquals(a.getString(R.string.setting_info_tip), text(ShadowDialog.getLatestDialog(), R.id.dialog_msg));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void traxCameraHasNoCardAndNoMailRow() {
        // For a TRAX device id the mail row is hidden, and the card info row toasts instead of
        // opening a screen.
        a = start(new DevInfo("TRAX0067890", 102, "MJPEG", "PCM", 2, 1));
        assertEquals(View.GONE, a.findViewById(R.id.mail_layout).getVisibility());
        a.goTfInfo(null);
        assertEquals("No memory card", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    private static <T extends Activity> T child(Class<T> cls) {
        // Builds a sub-screen on its own, without the settings screen in front, for the same LAN
        // camera.
        DevInfo dev = new DevInfo(RDM, 101, "H264_2", "G711", 2, 1);
        return Robolectric.buildActivity(cls, new Intent().putExtra("devInfo", dev)).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void emptyOrUnequalInputToastsAndSendsNothing() {
        // setUp has already logged a setLanSysInfo, so the log is cleared first; the final loop
        // then sees only commands from these saves.
        ShadowLog.clear();
        SettingAccpwdActivity p = child(SettingAccpwdActivity.class);
        // An empty password and then a password with an empty confirmation each stop the save with
        // their own toast.
        p.save(null);
        assertEquals("Enter a password", ShadowToast.getTextOfLatestToast());
        type(p, R.id.pwd_edit, "abc");
        p.save(null);
        assertEquals("The passwords do not match", ShadowToast.getTextOfLatestToast());
        SettingEmailActivity e = child(SettingEmailActivity.class);
        // The receiver and SSID fields are emptied explicitly, so the empty-field check is reached
        // whatever the camera holds.
        type(e, R.id.to_edit, "");
        e.save(null);
        assertEquals("Enter a receiver", ShadowToast.getTextOfLatestToast());
        SettingWifiActivity w = child(SettingWifiActivity.class);
        type(w, R.id.ssid_edit, "");
        w.save(null);
        assertEquals("Enter the SSID", ShadowToast.getTextOfLatestToast());
        // A refused save leaves the Wi-Fi screen open.
        assertFalse(w.isFinishing());
        // The stub logs every command by name, so no setLanSysInfo entry means none of these saves
        // reached the camera.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OnlineService")) {
            assertFalse(item.msg.startsWith("setLanSysInfo"));
        }
    }
}
