/*
 * Runs the activity's whole startup once with no assertions, sending log output to standard output
 * before the build so that messages logged during creation are printed too.
 */
package com.elvoro.happy;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: launches UnityPlayerActivity as Android does and prints its log. Run it with
 * mvn -B test -Dtest=Launch.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() {
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // Runs the tasks posted during startup, which would otherwise never run.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
