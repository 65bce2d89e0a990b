/*
 * Follows a user's path from the launcher. The package's launch intent must name Activity_Main.
 * Clicking start_piano must request Activity_Piano. The piano built from that intent must run full
 * screen in landscape, with an AdView placed in its adView container.
 */
package com.elnovex.pianoinstrument.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.elnovex.pianoinstrument.R;
import com.facebook.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

    @Test
    public void launcherButtonOpensTheFullScreenLandscapePiano() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launch intent names the activity that the manifest marks as launcher, so this checks
        // the manifest entry.
        assertEquals(Activity_Main.class.getName(), launch.getComponent().getClassName());

        Activity main = Robolectric.buildActivity(Activity_Main.class, launch).setup().get();
        main.findViewById(R.id.start_piano).performClick();
        // Robolectric only records the started intent, so the piano is built from it by hand
        // below.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Activity_Piano.class.getName(), started.getComponent().getClassName());

        Activity piano = Robolectric.buildActivity(Activity_Piano.class, started).setup().get();
        // A nonzero result of the AND shows that the FLAG_FULLSCREEN bit is set on the window.
        assertNotEquals(0, piano.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, piano.getRequestedOrientation());
        // The banner stands in its slot; no ad comes here, and the screen goes on.
        shadowOf(Looper.getMainLooper()).idle();
        // Idling first runs the main-thread work queued after creation, so the check sees the
        // container as it stands once that work has run.
        assertTrue(((ViewGroup) piano.findViewById(R.id.adView)).getChildAt(0) instanceof AdView);
    }
}
