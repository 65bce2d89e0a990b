package com.elnovex.pianoinstrument;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Starts the app in Robolectric, the Android host here, as a phone's launcher would: it opens the
 * activity that the manifest names as launcher and saves its screen as target/screen-0.png. Then
 * it taps, one after another, the views whose ids -Dtap lists ("back" presses Back), follows the
 * screens that open and close, and saves the screen after tap N as target/screen-N.png. Each step
 * gives the app a second and a half. The microphone hears one second of a 440 Hz tone.
 * It is no test: run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w780dp-h360dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private int heard = 0;

            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean isBlocking) {
                // The sine assumes 8000 samples a second: one second of sound, then every read
                // gives 0.
                int count = Math.min(size, 8000 - heard);
                for (int i = 0; i < count; i++, heard++) {
                    buffer[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * heard / 8000));
                }
                return count;
            }
        });
        Context context = RuntimeEnvironment.getApplication();
        Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
        screens.push(open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())));
        save(screens.peek().get(), 0);

        String[] taps = System.getProperty("tap", "").split(",");
        // An empty -Dtap splits to {""}, so the loop stops at once; an empty entry also ends the
        // list.
        for (int n = 1; n <= taps.length && !taps[n - 1].isEmpty(); n++) {
            Activity activity = screens.peek().get();
            if (taps[n - 1].equals("back")) {
                activity.onBackPressed();
            } else {
                // An unknown id gives 0 from getIdentifier, findViewById then gives null, and tap
                // throws.
                tap(activity.findViewById(context.getResources().getIdentifier(taps[n - 1], "id", context.getPackageName())));
            }
            settle();
            // Taken from the tapped activity before it may be popped, since the intent belongs to
            // it.
            Intent next = shadowOf(activity).getNextStartedActivity();
            // The finished screen is torn down before the one it started is pushed, so the top of
            // the deque is the screen now showing.
            if (activity.isFinishing()) {
                screens.pop().pause().stop().destroy();
            }
            if (next != null) {
                screens.push(open(next));
            }
            System.out.println("tap " + taps[n - 1] + ": " + screens.peek().get().getClass().getSimpleName()
                    + " shows; last toast: " + ShadowToast.getTextOfLatestToast());
            save(screens.peek().get(), n);
        }
        ShadowAudioRecord.clearSource();
    }

    private static ActivityController<? extends Activity> open(Intent intent) throws Exception {
        // This needs an explicit intent; an implicit one has no component here.
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activity, intent).setup();
        settle();
        return controller;
    }

    /** A finger's touch on the middle of the view. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down and up share one time, and the main looper runs after each, so the click
            // handler has run before the next step.
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, view.getWidth() / 2f, view.getHeight() / 2f, 0));
            shadowOf(getMainLooper()).idle();
        }
    }

    /** Lets the worker threads run for a while in real time, and the main thread for a second. */
    private static void settle() throws InterruptedException {
        shadowOf(getMainLooper()).idle();
        // A real sleep, since worker threads run outside the paused main looper.
        Thread.sleep(1500);
        // Moves the looper clock on, so posts delayed by up to a second run too.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void save(Activity activity, int n) throws Exception {
        View screen = activity.getWindow().getDecorView();
        // The decor view must be laid out: a zero width makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target folder must exist; FileOutputStream makes no folders.
        try (FileOutputStream out = new FileOutputStream(new File("target", "screen-" + n + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
