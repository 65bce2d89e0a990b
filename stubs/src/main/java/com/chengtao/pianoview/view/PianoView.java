// Stand-in for the com.chengtao.pianoview library (no registry reachable here serves it):
// an 88-key keyboard, A0 to C8, that draws itself, scrolls and sounds the key under each finger.
// It has no piano samples: when first laid out it makes one short tone a key (equal temperament,
// A4 = 440 Hz) as a WAV file in the cache folder and loads them into its SoundPool.
package com.chengtao.pianoview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;

import com.chengtao.pianoview.entity.AutoPlayEntity;
import com.chengtao.pianoview.entity.Piano;
import com.chengtao.pianoview.listener.OnLoadAudioListener;
import com.chengtao.pianoview.listener.OnPianoAutoPlayListener;
import com.chengtao.pianoview.listener.OnPianoListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class PianoView extends View {

    private static final int KEY_COUNT = 88;
    private static final int WHITE_KEY_COUNT = 52;
    private static final int A4_KEY = 48;
    private static final int SAMPLE_RATE = 22050;
    private static final int PRESSED_COLOR = 0xFFFFA000;
    /** Which of the 12 semitones from C are black keys, and the voice of each. */
    private static final boolean[] BLACK = {false, true, false, true, false, false, true, false, true, false, true, false};
    private static final Piano.PianoVoice[] VOICES = {Piano.PianoVoice.DO, Piano.PianoVoice.DO, Piano.PianoVoice.RE,
            Piano.PianoVoice.RE, Piano.PianoVoice.MI, Piano.PianoVoice.FA, Piano.PianoVoice.FA, Piano.PianoVoice.SO,
            Piano.PianoVoice.SO, Piano.PianoVoice.LA, Piano.PianoVoice.LA, Piano.PianoVoice.SI};
    /** How many white keys stand left of each key. */
    private static final int[] WHITE_BEFORE = new int[KEY_COUNT];

    static {
        for (int key = 1; key < KEY_COUNT; key++) {
            WHITE_BEFORE[key] = WHITE_BEFORE[key - 1] + (isBlack(key - 1) ? 0 : 1);
        }
    }

    private final Paint paint = new Paint();
    private final Handler loadHandler = new Handler(Looper.getMainLooper());
    private final Handler autoPlayHandler = new Handler(Looper.getMainLooper());
    private final int[] soundIds = new int[KEY_COUNT];
    /** The key that each finger holds down, by finger id. */
    private final SparseIntArray fingerKeys = new SparseIntArray();
    private SoundPool soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
    private OnPianoListener pianoListener;
    private OnLoadAudioListener loadAudioListener;
    private OnPianoAutoPlayListener autoPlayListener;
    private boolean loadStarted = false;
    private int progress = 0;
    private int offsetX = 0;
    private int autoPlayKey = -1;

    public PianoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPianoListener(OnPianoListener pianoListener) {
        this.pianoListener = pianoListener;
    }

    public void setLoadAudioListener(OnLoadAudioListener loadAudioListener) {
        this.loadAudioListener = loadAudioListener;
    }

    public void setAutoPlayListener(OnPianoAutoPlayListener autoPlayListener) {
        this.autoPlayListener = autoPlayListener;
    }

    /** Sets how many key sounds may play at once; call it before the view is laid out. */
    public void setSoundPollMaxStream(int maxStream) {
        soundPool.release();
        soundPool = new SoundPool(maxStream, AudioManager.STREAM_MUSIC, 0);
    }

    public int getLayoutWidth() {
        return getWidth();
    }

    public int getPianoWidth() {
        return WHITE_KEY_COUNT * whiteKeyWidth();
    }

    /** Shows the part of the keyboard at progress percent (0 to 100) of the way to its right end. */
    public void scroll(int progress) {
        this.progress = progress;
        offsetX = progress * (getPianoWidth() - getLayoutWidth()) / 100;
        invalidate();
    }

    /** Plays the notes one after another on the main thread; a null or empty list plays nothing. */
    public void autoPlay(final ArrayList<AutoPlayEntity> list) {
        releaseAutoPlay();
        if (list == null || list.isEmpty()) {
            return;
        }
        autoPlayListener.onPianoAutoPlayStart();
        autoPlayHandler.post(new Runnable() {
            private int next = 0;

            @Override
            public void run() {
                if (next == list.size()) {
                    autoPlayKey = -1;
                    invalidate();
                    autoPlayListener.onPianoAutoPlayEnd();
                    return;
                }
                AutoPlayEntity entity = list.get(next++);
                autoPlayKey = entity.keyIndex;
                play(entity.keyIndex);
                autoPlayHandler.postDelayed(this, entity.breakTime);
            }
        });
    }

    /** Stops a tune that is playing. */
    public void releaseAutoPlay() {
        autoPlayHandler.removeCallbacksAndMessages(null);
        autoPlayKey = -1;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        scroll(progress);
        if (!loadStarted && w > 0 && h > 0) {
            loadStarted = true;
            pianoListener.onPianoInitFinish();
            loadAudio();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.translate(-offsetX, 0);
        for (int pass = 0; pass < 2; pass++) {
            // White keys first, then the black keys over them.
            for (int key = 0; key < KEY_COUNT; key++) {
                if (isBlack(key) != (pass == 1)) {
                    continue;
                }
                Rect rect = keyRect(key);
                boolean pressed = key == autoPlayKey || fingerKeys.indexOfValue(key) >= 0;
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(pressed ? PRESSED_COLOR : pass == 1 ? Color.BLACK : Color.WHITE);
                canvas.drawRect(rect, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.DKGRAY);
                canvas.drawRect(rect, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int index = event.getActionIndex();
        int fingerId = event.getPointerId(index);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                int key = keyAt((int) event.getX(index) + offsetX, (int) event.getY(index));
                if (key >= 0) {
                    fingerKeys.put(fingerId, key);
                    play(key);
                    pianoListener.onPianoClick(isBlack(key) ? Piano.PianoKeyType.BLACK : Piano.PianoKeyType.WHITE,
                            VOICES[semitone(key)], key, fingerId);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                fingerKeys.delete(fingerId);
                break;
            case MotionEvent.ACTION_CANCEL:
                fingerKeys.clear();
                break;
        }
        invalidate();
        return true;
    }

    private static int semitone(int key) {
        return (key + 9) % 12;
    }

    private static boolean isBlack(int key) {
        return BLACK[semitone(key)];
    }

    /** Before the view is laid out the keys are 1 pixel wide, so the piano width is never 0. */
    private int whiteKeyWidth() {
        return Math.max(1, getHeight() / 5);
    }

    /** The key's place on the whole keyboard, before scrolling. */
    private Rect keyRect(int key) {
        int width = whiteKeyWidth();
        int left = WHITE_BEFORE[key] * width;
        if (isBlack(key)) {
            return new Rect(left - width / 3, 0, left + width / 3, getHeight() * 3 / 5);
        }
        return new Rect(left, 0, left + width, getHeight());
    }

    /** The key at a point of the whole keyboard, black keys first since they lie on top; -1 for none. */
    private int keyAt(int x, int y) {
        for (int pass = 0; pass < 2; pass++) {
            for (int key = 0; key < KEY_COUNT; key++) {
                if (isBlack(key) == (pass == 0) && keyRect(key).contains(x, y)) {
                    return key;
                }
            }
        }
        return -1;
    }

    private void play(int key) {
        soundPool.play(soundIds[key], 1f, 1f, 1, 0, 1f);
        invalidate();
    }

    /** Makes and loads the tones on a worker thread; the listener hears of it on the main thread. */
    private void loadAudio() {
        final File folder = getContext().getCacheDir();
        final SoundPool pool = soundPool;
        loadHandler.post(new Runnable() {
            @Override
            public void run() {
                loadAudioListener.loadPianoAudioStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (int key = 0; key < KEY_COUNT; key++) {
                        File file = new File(folder, "piano_key_" + key + ".wav");
                        writeTone(file, 440 * Math.pow(2, (key - A4_KEY) / 12.0));
                        soundIds[key] = pool.load(file.getPath(), 1);
                        final int percent = (key + 1) * 100 / KEY_COUNT;
                        loadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadAudioListener.loadPianoAudioProgress(percent);
                            }
                        });
                    }
                    loadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadAudioListener.loadPianoAudioFinish();
                        }
                    });
                } catch (final IOException e) {
                    loadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadAudioListener.loadPianoAudioError(e);
                        }
                    });
                }
            }
        }).start();
    }

    /** Writes half a second of a fading sine tone as a 16-bit mono WAV file. */
    private static void writeTone(File file, double frequency) throws IOException {
        int samples = SAMPLE_RATE / 2;
        ByteBuffer wav = ByteBuffer.allocate(44 + 2 * samples).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + 2 * samples).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(2 * SAMPLE_RATE)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(2 * samples);
        for (int i = 0; i < samples; i++) {
            double time = (double) i / SAMPLE_RATE;
            wav.putShort((short) (12000 * Math.exp(-4 * time) * Math.sin(2 * Math.PI * frequency * time)));
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(wav.array());
        } finally {
            out.close();
        }
    }
}
