/*
 * Launches MainActivity through create, start and resume, then runs the main looper until it has
 * nothing due, so the stub's zero-delay LAN search answers reach the list. It then prints each
 * list entry and asserts nothing.
 */
package com.daltatro.cam;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, as the host does it: launches MainActivity, lets the LAN search answer and
 * prints the cameras that it lists. Not part of the test run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.main_list);
        for (int i = 0; i < list.getCount(); i++) {
            System.out.println("camera: " + list.getItemAtPosition(i));
        }
    }
}
