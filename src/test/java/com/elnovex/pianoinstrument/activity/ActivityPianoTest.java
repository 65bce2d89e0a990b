/*
 * Robolectric tests of the piano screen, each on a freshly built Activity_Piano whose keyboard
 * writes and loads its tones while a progress dialog shows. Sounds are observed by reading the
 * keyboard's private SoundPool through reflection and counting Robolectric's recorded playbacks of
 * each key's cached tone file. The microphone is replaced by a ShadowAudioRecord source, cleared
 * after every test, or by a shadow that refuses setup. Waiting mixes real sleeps, which let worker
 * threads progress, with idling the main looper, which runs what they post; timed tune steps
 * instead advance the looper's simulated clock.
 */
package com.elnovex.pianoinstrument.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.AudioRecord;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import com.chengtao.pianoview.view.PianoView;
import com.elnovex.pianoinstrument.R;
import com.elnovex.pianoinstrument.utils.Audio_Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class ActivityPianoTest {

    /**
     * Key indices as the keyboard numbers them, with A0 as 0. The C of octave n is 12n - 9, so C4
     * = 48 - 9 = 39. C#4 and D4 follow at 40 and 41, G4 is 7 semitones above C4, and C8 = 96 - 9 =
     * 87 is the last of 88 keys.
     */
    private static final int C4 = 39, C_SHARP_4 = 40, D4 = 41, G4 = 46, A4 = 48, C8 = 87;

    private ActivityController<Activity_Piano> controller;
    private Activity_Piano piano;
    private PianoView pianoView;

    @Before
    public void openPiano() {
        // setup() brings the activity through create, start and resume and makes it visible.
        controller = Robolectric.buildActivity(Activity_Piano.class).setup();
        piano = controller.get();
        // Running the queued main-thread work delivers the keyboard's posted start-of-loading
        // callback before any test inspects dialogs.
        shadowOf(getMainLooper()).idle();
        pianoView = piano.findViewById(R.id.pv);
    }

    @After
    public void clearMicrophone() {
        // The ShadowAudioRecord source is static, so it is removed here to keep one test's fake
        // microphone out of the next.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void loadingDialogShowsUntilTheSoundsAreLoaded() throws Exception {
        // The dialog must have been among the shown dialogs, be titled with the Please_Wait
        // string, and be hidden once every tone has loaded.
        ProgressDialog dialog = waitForSounds();
        assertTrue(ShadowDialog.getShownDialogs().contains(dialog));
        assertEquals(piano.getString(R.string.Please_Wait), shadowOf(dialog).getTitle());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void eachFingerSoundsTheKeyUnderIt() throws Exception {
        waitForSounds();
        // The keyboard is 52 white keys wide, so dividing its width gives one white key, which the
        // keyboard sizes as its height / 5.
        int whiteKey = pianoView.getPianoWidth() / 52;
        int height = pianoView.getHeight();
        // C#4 lies on top of the edge between C4 and D4, the 24th white key from the left.
        float[] blackKey = {24 * whiteKey, height / 5f};
        // At a fifth of the height the point lies inside the black key, which spans a third of a
        // key width on each side of the edge. Black keys are hit-tested before white ones.
        pianoView.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, blackKey));
        assertEquals(Arrays.asList(C_SHARP_4), played());
        // The second finger arrives as ACTION_POINTER_DOWN with pointer index 1 packed into the
        // action's index bits. One pixel right of the edge and at 90% of the height, it is below
        // the black key, which reaches 3/5 of the height, so it lands on the white D4 spanning 24
        // to 25 key widths.
        pianoView.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                blackKey, new float[] {24 * whiteKey + 1, height * 0.9f}));
        assertEquals(Arrays.asList(C_SHARP_4, D4), played());
    }

    @Test
    public void arrowsPageTheKeyboardAndStopAtItsEnds() throws Exception {
        waitForSounds();
        SeekBar seekBar = piano.findViewById(R.id.sb);
        View right = piano.findViewById(R.id.iv_right_arrow);
        View left = piano.findViewById(R.id.iv_left_arrow);
        // The percentage of the keyboard that one screenful shows. For example, a 1040-pixel view
        // on a 2080-pixel keyboard gives 100 * 1040 / 2080 = 50, the seek bar step expected per
        // arrow press.
        int step = 100 * pianoView.getLayoutWidth() / pianoView.getPianoWidth();
        // A zero step would let the loops below click forever without moving the bar.
        assertTrue(step > 0);

        right.performClick();
        assertEquals(step, seekBar.getProgress());
        while (seekBar.getProgress() < 100) {
            right.performClick();
        }
        // One more press at the end must leave the bar at 100.
        right.performClick();
        assertEquals(100, seekBar.getProgress());
        // Scrolled to the end, the right edge of the view is the last key.
        pianoView.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, new float[] {pianoView.getWidth() - 1, pianoView.getHeight() - 1}));
        // At 100 the scroll offset is pianoWidth - layoutWidth, so the view's last pixel column
        // maps to keyboard x = pianoWidth - 1, inside C8, the 52nd white key. The bottom row lies
        // below every black key.
        assertEquals(Arrays.asList(C8), played());

        left.performClick();
        // One left press from the end goes back by the same step.
        assertEquals(100 - step, seekBar.getProgress());
        while (seekBar.getProgress() > 0) {
            left.performClick();
        }
        assertEquals(0, seekBar.getProgress());
    }

    @Test
    public void musicPlaysTheTuneInOrderAndOnceAtATime() throws Exception {
        waitForSounds();
        View music = piano.findViewById(R.id.iv_music);
        music.performClick();
        shadowOf(getMainLooper()).idle();
        // The tune's first note plays as soon as the queued main-thread work runs, with no clock
        // advance.
        assertEquals(Arrays.asList(C4), played());
        // A second press while the tune plays starts nothing.
        music.performClick();
        shadowOf(getMainLooper()).idle();
        // played() still counts the first C4, so a restarted tune would show a second C4 here.
        assertEquals(Arrays.asList(C4), played());

        // "Twinkle twinkle little star" goes on C4 G4 G4 A4 A4 G4, half a second apart.
        for (int note : new int[] {C4, G4, G4, A4, A4, G4}) {
            // Clearing Robolectric's playback record makes each check see only the note of that
            // half second.
            shadowOf(soundPool()).clearPlayed();
            // Advancing the looper's simulated clock by 500 ms runs the next delayed note step
            // without any real waiting.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
            assertEquals(Arrays.asList(note), played());
        }

        // Once the tune has ended, the button starts it again.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(1));
        shadowOf(soundPool()).clearPlayed();
        music.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList(C4), played());
    }

    @Test
    public void leavingTheScreenStopsTheTune() throws Exception {
        waitForSounds();
        piano.findViewById(R.id.iv_music).performClick();
        shadowOf(getMainLooper()).idle();
        controller.pause().stop().destroy();
        shadowOf(soundPool()).clearPlayed();
        // A minute of simulated time would reach every remaining note, so an empty list shows that
        // no delayed step outlived the destroy.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(Arrays.asList(), played());
    }

    @Test
    public void recordingCountsAndSavesTheMicrophoneAsAWavFile() throws Exception {
        // 0x1234 and Short.MIN_VALUE make both bytes and the sign of each sample visible in the
        // file's little-endian data.
        final short[] samples = {1, -2, 0x1234, Short.MIN_VALUE};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private boolean given = false;

            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean isBlocking) {
                // After the first read the microphone gives nothing more, so however long the
                // recording runs, its data is exactly these 4 samples, 8 bytes.
                if (given) {
                    return 0;
                }
                given = true;
                System.arraycopy(samples, 0, buffer, offset, samples.length);
                return samples.length;
            }
        });
        View record = piano.findViewById(R.id.record);
        TextView label = piano.findViewById(R.id.mpRecTime);

        record.performClick();
        assertEquals(piano.getString(R.string.Recording_Started), ShadowToast.getTextOfLatestToast());
        // Waits for the elapsed-time label to change; its first new value must be one second.
        waitFor(() -> !label.getText().toString().equals("00:00"));
        assertEquals("00:01", label.getText().toString());

        record.performClick();
        String saved = piano.getString(R.string.File_has_bee_saved_successfully);
        // Stopping completes asynchronously, so the test waits for the success toast before
        // looking at files.
        waitFor(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(saved, ShadowToast.getTextOfLatestToast());

        File[] files = new File(Environment.getExternalStorageDirectory(), "Real Piano").listFiles();
        // Only one file may remain in the recording folder, named with its date and time as
        // yyyyMMdd_HHmmss.wav; nothing else, such as the raw samples, may be left beside it.
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches("\\d{8}_\\d{6}\\.wav"));
        byte[] bytes = Files.readAllBytes(files[0].toPath());
        ByteBuffer wav = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        // A 44-byte header followed by 4 samples at 2 bytes each.
        assertEquals(44 + 8, wav.capacity());
        assertEquals("RIFF", new String(bytes, 0, 4));
        // The RIFF size counts everything after its first 8 bytes: 36 header bytes plus 8 data
        // bytes.
        assertEquals(36 + 8, wav.getInt(4));
        assertEquals("WAVEfmt ", new String(bytes, 8, 8));
        // The format chunk holds size 16, format 1 (PCM) and 1 channel. It then gives 8000 samples
        // per second and 8000 * 2 = 16000 bytes per second, followed by 2-byte blocks and 16 bits
        // per sample.
        assertEquals(16, wav.getInt(16));
        assertEquals(1, wav.getShort(20));
        assertEquals(1, wav.getShort(22));
        assertEquals(8000, wav.getInt(24));
        assertEquals(16000, wav.getInt(28));
        assertEquals(2, wav.getShort(32));
        assertEquals(16, wav.getShort(34));
        assertEquals("data", new String(bytes, 36, 4));
        // The data chunk's size equals the 8 sample bytes.
        assertEquals(8, wav.getInt(40));
        short[] data = new short[4];
        wav.position(44);
        wav.asShortBuffer().get(data);
        // Read back as little-endian shorts from offset 44, the data must equal what the
        // microphone gave.
        assertArrayEquals(samples, data);
    }

    @Test
    public void leavingTheScreenWhileRecordingEndsAndSavesTheRecording() throws Exception {
        piano.findViewById(R.id.record).performClick();
        controller.pause().stop().destroy();
        // Waiting on the task makes sure it has ended before the toast is checked, and an
        // exception it threw fails the test.
        waitForRecordingTask();
        String saved = piano.getString(R.string.File_has_bee_saved_successfully);
        waitFor(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(saved, ShadowToast.getTextOfLatestToast());
    }

    /** A microphone that the app may not use: the recorder cannot be set up. */
    @Implements(AudioRecord.class)
    public static class DeniedMicrophone {
        @Implementation
        protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
            // A positive minimum buffer size, so that only the setup step below fails.
            return 640;
        }

        /**
         * Robolectric applies this only where the name and parameter list match the platform's
         * private setup method. Returning AudioRecord.ERROR makes the constructed recorder fail to
         * initialise.
         */
        @Implementation
        protected int native_setup(Object recorder, Object attributes, int[] sampleRate, int channelMask, int channelIndexMask,
                int audioFormat, int bufferSize, int[] session, Parcel attributionSource, long nativeRecorder, int historyMs, int flags) {
            return AudioRecord.ERROR;
        }
    }

    /**
     * Two attempts with the microphone denied: the first also finds its temp file path blocked,
     * the second does not. Each must end with recording off.
     */
    @Test
    @Config(shadows = DeniedMicrophone.class)
    public void aRecordingThatCannotStartEndsAndCanBeTriedAgain() throws Exception {
        View record = piano.findViewById(R.id.record);
        File folder = new File(Environment.getExternalStorageDirectory(), "Real Piano");
        // No temp file can be made where a folder has its name.
        File blocked = new File(folder, "record_temp.raw");
        // mkdirs returning true shows the path did not exist before; it also creates Real Piano
        // itself.
        assertTrue(blocked.mkdirs());
        record.performClick();
        waitForRecordingTask();
        assertFalse(piano.isMICRecording);

        assertTrue(blocked.delete());
        record.performClick();
        waitForRecordingTask();
        assertFalse(piano.isMICRecording);
        // Real Piano exists, made above, and the failed attempts must have left nothing in it.
        assertEquals(0, folder.list().length);
    }

    @Test
    public void savingWithNoRecordingBehindItFails() {
        Audio_Utils audioUtils = new Audio_Utils();
        // getRecordFilePath makes the folder but not input.wav, so renaming the missing file
        // returns false.
        assertFalse(audioUtils.saveRecordFile(audioUtils.getRecordFilePath("Real Piano", "input")));
    }

    @Test
    public void filesButtonListsTheSavedRecordings() throws Exception {
        View files = piano.findViewById(R.id.nfiles);
        files.performClick();
        // getNextStartedActivity takes the recorded intent off Robolectric's queue; the album is
        // built from it by hand, since nothing starts it on its own.
        Intent started = shadowOf(piano).getNextStartedActivity();
        assertEquals(Activity_MyAlbum.class.getName(), started.getComponent().getClassName());
        assertFalse(piano.isFinishing());
        // Before any recording exists, the album's list is empty.
        assertEquals(0, Robolectric.buildActivity(Activity_MyAlbum.class, started).setup().get().getListAdapter().getCount());

        File folder = new File(Environment.getExternalStorageDirectory(), "Real Piano");
        folder.mkdirs();
        assertTrue(new File(folder, "20261212_094500.wav").createNewFile());
        // The files are created newest first, so the expected order must come from sorting, not
        // creation.
        assertTrue(new File(folder, "20261212_093015.wav").createNewFile());
        files.performClick();
        ListAdapter list = Robolectric.buildActivity(Activity_MyAlbum.class, shadowOf(piano).getNextStartedActivity())
                .setup().get().getListAdapter();
        assertEquals(2, list.getCount());
        // Names sort ascending, which for yyyyMMdd_HHmmss names is oldest first: 093015 before
        // 094500.
        assertEquals("20261212_093015.wav", list.getItem(0));
        assertEquals("20261212_094500.wav", list.getItem(1));
    }

    @Test
    public void homeOpensTheLauncherScreenAndClosesThePiano() {
        piano.findViewById(R.id.nhome).performClick();
        assertEquals(Activity_Main.class.getName(), shadowOf(piano).getNextStartedActivity().getComponent().getClassName());
        // The home button both starts the launcher screen and finishes the piano.
        assertTrue(piano.isFinishing());
    }

    /** Lets the keyboard make and load its tones, and gives the dialog that the piano showed meanwhile. */
    private ProgressDialog waitForSounds() throws InterruptedException {
        // Must be called before any other dialog is shown, since it takes whichever dialog was
        // shown last.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> !dialog.isShowing());
        return dialog;
    }

    /** Waits up to 10 s for the recording task to end, and throws what it threw. */
    private void waitForRecordingTask() throws Exception {
        ((AsyncTask<?, ?, ?>) piano.audioRECTask).get(10, TimeUnit.SECONDS);
    }

    /** Lets the worker threads run, and the main thread take what they post, until done or 10 s have passed. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of a 10 ms sleep, about 10 s. It returns quietly on timeout, so each
        // caller asserts its condition afterwards.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
    }

    private SoundPool soundPool() throws Exception {
        // The keyboard keeps its pool in a private field. Reading it on each call picks up a pool
        // that setSoundPollMaxStream replaced.
        Field field = PianoView.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        return (SoundPool) field.get(pianoView);
    }

    /** The keys whose tones have played, in key order. */
    private List<Integer> played() throws Exception {
        ShadowSoundPool pool = shadowOf(soundPool());
        List<Integer> keys = new ArrayList<>();
        for (int key = 0; key < 88; key++) {
            // The keyboard writes each key's tone to piano_key_<key>.wav in the cache folder, so
            // playbacks of that path count presses of that key; a key played twice appears twice.
            String tone = new File(piano.getCacheDir(), "piano_key_" + key + ".wav").getPath();
            for (int i = 0; i < pool.getPathPlaybacks(tone).size(); i++) {
                keys.add(key);
            }
        }
        return keys;
    }

    private static MotionEvent fingers(int action, float[]... points) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        for (int i = 0; i < points.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids follow the order of the points, so the first point is finger 0.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
        }
        // Both times are 0, precision is 1, and metaState, buttonState, deviceId, edgeFlags,
        // source and flags are all 0. The coordinates are relative to the view, so the keyboard
        // adds its scroll offset.
        return MotionEvent.obtain(0, 0, action, points.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
