/*
 * Drives MainActivity under Robolectric with the main looper paused, checking the camera list, the
 * settings results, playback of a card recording and the end of a timed view. Before each test a
 * name is saved for one camera; then the activity is set up and the looper idled so that the list
 * fills. Long presses go through menu, and video screens are built from the intents MainActivity
 * started.
 */
package com.daltatro.cam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daltatro.bean.DevInfo;
import com.daltatro.util.SharedPreferencesMaganger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    private MainActivity main;
    private ListView list;

    @Before
    public void start() {
        // Saved before setup so the discovery callback reads it and the second row shows Garden
        // instead of its id.
        SharedPreferencesMaganger.setDevName(RuntimeEnvironment.getApplication(), "TRAX0067890", "Garden");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs whatever is already due on the main looper before the list is read.
        idle(0);
        list = main.findViewById(R.id.main_list);
    }

    private void idle(int millis) {
        // Moves the paused main looper's clock forward and runs every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Long-presses a row and picks an entry of the menu that it offers. */
    private void menu(int row, int item) {
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        // Item 0 is settings and item 1 is recordings, in showMenu's order.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void listsCamerasAndOpensLiveVideo() {
        // Row 0 has no saved name, so it shows its id; row 1 shows its saved name.
        assertEquals(2, list.getCount());
        assertEquals("RDM00012345", list.getItemAtPosition(0));
        assertEquals("Garden", list.getItemAtPosition(1));
        shadowOf(list).performItemClick(0);
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(101, ((DevInfo) video.getSerializableExtra("devInfo")).getHkid());
    }

    @Test
    public void settingsResultsRenameAndReplaceTheRow() {
        menu(0, 0);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        shadowOf(main).receiveResult(intent, 2, new Intent().putExtra("mDeviceId", "RDM00012345")
                .putExtra("newAlias", "Porch"));
        assertEquals("Porch", list.getItemAtPosition(0));
        DevInfo wifi = new DevInfo("RDM00012345", 105, "H264_2", "G711", 2, 1);
        // Result 8 brings a DevInfo with hkid 105 and no name, so the row falls back to its id and
        // a tap now sends 105.
        shadowOf(main).receiveResult(intent, 8, new Intent().putExtra("devInfo", wifi));
        assertEquals("RDM00012345", list.getItemAtPosition(0));
        shadowOf(list).performItemClick(0);
        assertEquals(105, ((DevInfo) shadowOf(main).getNextStartedActivity().getSerializableExtra("devInfo")).getHkid());
    }

    @Test
    public void recordingPlaysToTheEnd() {
        menu(0, 1);
        AlertDialog files = ShadowAlertDialog.getLatestAlertDialog();
        // The first camera is expected to report three recordings.
        assertEquals(3, files.getListView().getCount());
        shadowOf(files).clickOnItem(0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        assertEquals("03:00", ((TextView) video.findViewById(R.id.viewtime_tv)).getText().toString());
        idle(4000);
        ProgressBar progress = video.findViewById(R.id.record_pb);
        // 3145728 is the parsed file size, 3 MB, passed as filesize; after 4 s of idling the bar
        // is expected to be full.
        assertEquals(3145728, progress.getMax());
        assertEquals(progress.getMax(), progress.getProgress());
        // Pressing OK on the latest dialog is expected to finish the video screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        assertTrue(video.isFinishing());
    }

    @Test
    public void viewTimeCountdownEndsPlayback() {
        menu(0, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Intent intent = shadowOf(main).getNextStartedActivity();
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        // The screen is still open after 170 s and has finished by 185 s, so the countdown must
        // end between the two.
        idle(170000);
        assertFalse(video.isFinishing());
        idle(15000);
        assertTrue(video.isFinishing());
    }

    @Test
    public void cameraWithoutCardHasNoRecordings() {
        // Row 1, the Garden camera, is expected to have no recordings, so showRecords shows the
        // no-card toast instead of a list.
        menu(1, 1);
        assertEquals(main.getString(R.string.setting_tfinfo_noexist), ShadowToast.getTextOfLatestToast());
    }
}
