package com.elnovex.pianoinstrument.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.chengtao.pianoview.entity.AutoPlayEntity;
import com.chengtao.pianoview.entity.Piano;
import com.chengtao.pianoview.listener.OnLoadAudioListener;
import com.chengtao.pianoview.listener.OnPianoAutoPlayListener;
import com.chengtao.pianoview.listener.OnPianoListener;
import com.chengtao.pianoview.utils.AutoPlayUtils;
import com.chengtao.pianoview.view.PianoView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.elnovex.pianoinstrument.R;
import com.elnovex.pianoinstrument.utils.Audio_Utils;
import com.elnovex.pianoinstrument.utils.Utils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class Activity_Piano extends Activity implements OnPianoListener, OnLoadAudioListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener, OnPianoAutoPlayListener {

  private static final String CONFIG_FILE_NAME = "simple_little_star_config";
  private static final boolean USE_CONFIG_FILE = true;
  private static final float SEEKBAR_OFFSET_SIZE = -12;
  private static final long LITTER_STAR_BREAK_SHORT_TIME = 500L;
  private static final long LITTER_STAR_BREAK_LONG_TIME = 1000L;
  private PianoView pianoView;
  private SeekBar seekBar;
  private Button leftArrow;
  private Button rightArrow;
  private  Button btnMusic;
  private  Button nfiles;
  private  Button nnew;
  private  Button nabout;
  private  Button nrate;
  private  Button nshare;
  private  Button nhome;
  public static Handler UIHandler;

    public Context context;
    public RecordAudioTask audioRECTask = null;
    public volatile int audioRECTime = 0;

    /*
     * Components
     */
    public Audio_Utils audioRecordUtils = null;


    /*
     * Members
     */
    public volatile boolean isMICRecording = false;
    public boolean isPause = false;
      public ImageButton audioRECButton;
    public TextView audioRECTimeLabel;

  private boolean isPlay = false;
  private ArrayList<AutoPlayEntity> litterStarList = null;
  private ProgressDialog progressDialog;
  private MediaPlayer mediaPlayer = null;
  private int scrollProgress = 0;
    public AdView adView;
    InterstitialAd interstitialAd;
    private String TAG = "InterstitialActivity";

  @Override
  public void onCreate(Bundle savedInstanceState) {
      // The window feature must be requested before setContentView, because Android rejects
      // feature requests once content has been added.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
              WindowManager.LayoutParams.FLAG_FULLSCREEN);
      super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_piano);
      // This static handler is bound to the main looper. runOnUI posts through it, so it must be
      // assigned before any recording task or timer tries to reach the UI.
      UIHandler = new Handler(Looper.getMainLooper());

      // Ads are set up before the piano views are looked up. Each interstitial call creates a new
      // ad, which shows itself as soon as it loads.
      facebookBanner();
      facebookInterstitial();


      pianoView = findViewById(R.id.pv);
      // This caps how many key sounds can play at the same time through the piano view.
      pianoView.setSoundPollMaxStream(10);
      seekBar = findViewById(R.id.sb);
      // A negative offset shifts the thumb. For example, at 320 dpi, -12 dp becomes -24 px, and
      // the cast to int drops any fraction.
      seekBar.setThumbOffset((int) convertDpToPixel(SEEKBAR_OFFSET_SIZE));
      leftArrow = findViewById(R.id.iv_left_arrow);
      rightArrow = findViewById(R.id.iv_right_arrow);
      btnMusic = findViewById(R.id.iv_music);

    pianoView.setPianoListener(this);
    pianoView.setAutoPlayListener(this);
    pianoView.setLoadAudioListener(this);

    seekBar.setOnSeekBarChangeListener(this);
    rightArrow.setOnClickListener(this);
    leftArrow.setOnClickListener(this);
      btnMusic.setOnClickListener(this);
      if (USE_CONFIG_FILE) {
          try {
              // If the asset cannot be opened, the stack trace is printed and litterStarList stays
              // null. That null is later handed to autoPlay when the music button is pressed.
              litterStarList = AutoPlayUtils.getAutoPlayEntityListByCustomConfigInputStream(getAssets().open(CONFIG_FILE_NAME));
          } catch (IOException e) {
              e.printStackTrace();
          }
      }

      nhome = findViewById(R.id.nhome);
      nhome.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              // Every home click requests a fresh interstitial before leaving. finish() removes
              // this screen, so Back does not return to it.
              facebookInterstitial();
              Intent intent = new Intent(getApplicationContext(), Activity_Main.class);
              startActivity(intent);
              finish();
          }
      });

      context = this;
      audioRECTimeLabel = findViewById(R.id.mpRecTime);
      audioRECButton = findViewById(R.id.record);
      audioRECButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              // interestial Ads

              facebookInterstitial();

              // Recording is a toggle. Clearing isMICRecording ends both the task's read loop and
              // the timer loop, and the timer loop then saves the file on the UI thread.
              if (isMICRecording) {
                  audioRECButton.setImageResource(R.drawable.nrec);
                  isMICRecording = false;
                  audioRECTime = 0;
              } else {
                  // The flag is set before the task starts, because the task's read loop only runs
                  // while it is true.
                  isMICRecording = true;
                  audioRECTime = 0;
                  audioRECButton.setImageResource(R.drawable.nrec);
                  audioRECTimeLabel.setText("00:00");
                  // reset mediaPlayer for audioRecord wav
                  resetMediaPlayer();
                  // reset utils
                  if (audioRecordUtils != null) {
                      // The previous recording's file is deleted before a new Audio_Utils replaces
                      // it. Only one recording is kept between starts.
                      audioRecordUtils.deleteRecordFile(audioRecordUtils.getRecordFilePath());
                  }
                  audioRecordUtils = new Audio_Utils();
                  if (audioRECTask != null) {
                      // Passing true interrupts the running task thread, and the reference is
                      // cleared so that only one task is tracked at a time.
                      audioRECTask.cancel(true);
                      audioRECTask = null;
                  }
                  // start task for record audio
                  audioRECTask = new RecordAudioTask();
                  // The new Audio_Utils is passed as the task's only argument. doInBackground
                  // reads params[0] and returns at once if no argument is given.
                  audioRECTask.execute(audioRecordUtils);
              }
          }
      });

      nfiles = findViewById(R.id.nfiles);
      nfiles.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              // interestial Ads

              facebookInterstitial();

              // Unlike the home button, this keeps the piano screen on the back stack.
              Intent intent = new Intent(getApplicationContext(), Activity_MyAlbum.class);
              startActivity(intent);
          }
      });
  }

  @Override public void onPianoInitFinish() {

  }

  @Override public void onPianoClick(Piano.PianoKeyType type, Piano.PianoVoice voice, int dwPianoKeyIndex, int fingerId) {

  }

  @Override public void loadPianoAudioStart() {
    // A new dialog is created for every load. loadPianoAudioFinish expects this to have run first,
    // because it dismisses the dialog and then clears the field.
    progressDialog = new ProgressDialog(this);
    progressDialog.setTitle(R.string.Please_Wait);
    progressDialog.setMessage(getString(R.string.Loading_Piano_Assets_Please_Wait));
    progressDialog.setCancelable(true);
    progressDialog.setIndeterminate(true);
    progressDialog.show();
  }

  @Override public void loadPianoAudioFinish() {
    // The dialog is nulled after dismissing, so a second finish callback without a new start would
    // hit a null dialog.
    progressDialog.dismiss();
    progressDialog = null;
  }

  @Override public void loadPianoAudioError(Exception e) {
    Toast.makeText(this.getApplicationContext(), getString(R.string.loadPianoMusicError), Toast.LENGTH_SHORT).show();
  }

  @Override public void loadPianoAudioProgress(int i) {
    Log.e("TAG", "progress:" + i);
  }

  @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // fromUser is ignored, so programmatic setProgress calls from the arrow buttons also scroll
    // the keyboard.
    pianoView.scroll(progress);
  }

  @Override public void onStartTrackingTouch(SeekBar seekBar) {

  }

  @Override public void onStopTrackingTouch(SeekBar seekBar) {

  }

  @Override public void onResume() {
    // Landscape is only requested when it is not already set. Re-requesting the same orientation
    // on every resume is avoided.
    if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
      this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
    super.onResume();
  }

  @Override public void onClick(View v) {
    if (scrollProgress == 0) {

        facebookInterstitial();

      // The page step is computed once, as the visible share of the keyboard in percent, using
      // integer division. For example, a layout width of 1000 and a piano width of 4000 give 25.
      // If the result is 0 because the views are unmeasured or the piano is very wide, it is
      // recomputed on the next click.
      scrollProgress = 100 * pianoView.getLayoutWidth() / pianoView.getPianoWidth();
    }
    switch (v.getId()) {
      case R.id.iv_left_arrow:
        int progress = 0;
        // With no page step, the left arrow jumps straight to progress 0.
        if (scrollProgress == 0) {

            facebookInterstitial();

        } else {
          // The left arrow moves back one page and clamps at 0. For example, 60 - 25 gives 35, and
          // 10 - 25 gives 0.
          progress = seekBar.getProgress() - this.scrollProgress;
          if (progress < 0) {
            progress = 0;
          }
        }
        seekBar.setProgress(progress);
        break;
      case R.id.iv_right_arrow:
        // With no page step, the right arrow jumps straight to progress 100.
        if (scrollProgress == 0) {
          progress = 100;
        } else {

            try{

                // The right arrow moves forward one page and clamps at 100. For example, 90 + 25
                // gives 100.
                progress = seekBar.getProgress() + scrollProgress;
                if (progress > 100) {
                    progress = 100;
                }
            }

            catch (OutOfMemoryError e) {
                progress = 0;
            }

            catch (ArrayIndexOutOfBoundsException e) {
                progress = 0;
            }

            catch (ActivityNotFoundException e) {
                progress = 0;
            }

            catch (Resources.NotFoundException e) {
                progress = 0;
            }

            catch (NullPointerException e) {
                progress = 0;
            }

            catch (StackOverflowError e) {
                progress = 0;
            }


        }
        seekBar.setProgress(progress);
        break;
        case R.id.iv_music:
            if (!isPlay) {
                if (USE_CONFIG_FILE) {
                    // Auto play starts only when nothing is marked as playing and the config file
                    // is in use.
                    pianoView.autoPlay(litterStarList);
                }
            }
            break;
    }
  }

  private float convertDpToPixel(float dp) {
    Resources resources = getResources();
    DisplayMetrics metrics = resources.getDisplayMetrics();
    // dp is converted to px as dp × densityDpi / 160. 160 dpi is the baseline where 1 dp equals 1
    // px, and at 480 dpi 1 dp is 3 px.
    return dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
  }

  @Override public void onPianoAutoPlayStart() {
      // This sets the playing mark, so the music button starts nothing while a tune plays.
      isPlay = true;
  }

  @Override public void onPianoAutoPlayEnd() {
      // This clears the playing mark so the music button can start auto play again.
      isPlay = false;
  }

  @Override public void onDestroy() {
    // The auto-play resources held by the piano view are released when the activity is destroyed.
    // The null check covers the case where onCreate did not get as far as assigning the view.
    super.onDestroy();
    if(pianoView != null){
        pianoView.releaseAutoPlay();
    }
    // A running recording ends here and is saved, so the microphone is not held after the screen.
    isMICRecording = false;
    if (adView != null) {
        adView.destroy();
    }
  }

    /*
     *  Inner Class:   RecordAudioTask
     */
    private class RecordAudioTask extends AsyncTask<Audio_Utils, Double, Void> {

        /*
         * Constants
         */
        final String AUDIO_RECORD_FOLDER = "Real Piano";
        final String AUDIO_RECORD_FILE   = "input";
        final String AUDIO_RECORD_TEMP_FILE   = "record_temp.raw";
        final byte   AUDIO_RECORD_BITS_PER_SAMPLE = 16;
        final int    AUDIO_RECORD_SAMPLE_RATE = 8000;
        final int    AUDIO_RECORD_CHANNELS = AudioFormat.CHANNEL_IN_MONO;
        final int    AUDIO_RECORD_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;

        private Thread recordTimerThread = null;
        /**
         * This runnable ticks audioRECTime once per second while recording. When recording stops,
         * it saves the WAV file.
         */
        private Runnable recordTimerRunnable = new Runnable() {

            @Override
            public void run() {
                while (true) {



                    // check cancel
                    if (!isMICRecording || Thread.currentThread().isInterrupted()) {
                        break;
                    }
                    try {
                        Thread.sleep(1000);
                        // A cancelled task stops counting at once and skips the save below.
                        if (!isCancelled()) {
                            audioRECTime++;
                            recTimerUpdateUITask();

                        } else {
                            break;
                        }
                    } catch (InterruptedException e) {
                        // Restoring the interrupt flag makes the check at the top of the loop exit
                        // on the next pass instead of sleeping again.
                        Thread.currentThread().interrupt();
                    }
                }
                // The counter is reset after the loop so the next recording starts from 0.
                audioRECTime = 0;
                // The save waits until the task has finished writing the WAV file.
                try {
                    get();
                } catch (Exception e) {
                }
                if (!isCancelled()) {
                    runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            // audio capture has stopped
                            if (isMICRecording == false) {
                                if (audioRecordUtils != null) {

                                    // The save result decides which toast is shown, success or
                                    // error.
                                    if (audioRecordUtils.saveRecordFile(audioRecordUtils.getRecordFilePath())) {
                                        Toast.makeText(Activity_Piano.this, Activity_Piano.this.getString(R.string.File_has_bee_saved_successfully), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(Activity_Piano.this, Activity_Piano.this.getString(R.string.Errors_where_detected_while_saving), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }
                    });
                }
            }
        };

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            Toast.makeText(getApplicationContext(), Activity_Piano.this.getString(R.string.Recording_Started), Toast.LENGTH_SHORT).show();
        }

        @Override
        protected Void doInBackground(Audio_Utils... params) {

            /*
             * Variables
             */
            Audio_Utils audioUtils;
            short sData[];
            FileOutputStream os = null;
            AudioRecord audioRecord;
            int bufferSize;

            // check that objects array has been passed correctly to the instance of the class
            if (params.length == 0) {
                return null;
            }

            // retrieve audioUtils instance from caller arguments
            audioUtils = params[0];

            // prepare path for save file
            audioUtils.setRecordFilePath(audioUtils.getRecordFilePath(AUDIO_RECORD_FOLDER, AUDIO_RECORD_FILE));

            // allocate memory for audio buffer
            bufferSize = AudioRecord.getMinBufferSize(AUDIO_RECORD_SAMPLE_RATE,AUDIO_RECORD_CHANNELS,AUDIO_RECORD_AUDIO_ENCODING );
            // The buffer holds as many shorts as getMinBufferSize returns in bytes, and each read
            // asks for up to that many samples.
            sData = new short[bufferSize];

            // create FileOutputStream instance to write audio samples to an external file
            try {
                // If the temp file cannot be opened, nothing is recorded and the toggle is
                // cleared.
                os = new FileOutputStream(audioUtils.getTempRecordFilePath(AUDIO_RECORD_FOLDER,AUDIO_RECORD_TEMP_FILE));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                isMICRecording = false;
                return null;
            }

            // instantiate AudioRecord object
            audioRecord = new AudioRecord(
                    MediaRecorder.AudioSource.MIC,
                    AUDIO_RECORD_SAMPLE_RATE,
                    AUDIO_RECORD_CHANNELS,
                    AUDIO_RECORD_AUDIO_ENCODING,
                    bufferSize);

            // Without the microphone, e.g. when its permission is denied, the recorder is not
            // initialized: nothing is recorded and the toggle is cleared.
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                audioRecord.release();
                isMICRecording = false;
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                audioUtils.deleteRecordFile(audioUtils.getTempFilePath());
                return null;
            }

            try {
                // Any earlier timer thread is interrupted and dropped, so only one timer updates
                // audioRECTime. The recording sequences inside the catch blocks run only if this
                // step throws one of those types. Otherwise execution continues after the try.
                if (recordTimerThread != null) {
                    audioRECTime = 0;
                    recordTimerThread.interrupt();
                    recordTimerThread = null;
                }
            } catch (OutOfMemoryError e) {


                try {

                    // The timer thread starts before capture begins, so the label counts from the
                    // first second.
                    recordTimerThread = new Thread(recordTimerRunnable);
                    recordTimerThread.start();
                    // start recording audio
                    audioRecord.startRecording();

                    // as long as isMICRecording is TRUE continue to retrieve audio samples
                    // from audioRecord input-buffer and write them in Output Stream (record file)
                    while (isMICRecording) {

                        // read audio data from input buffer
                        int bufferReadResult = audioRecord.read(sData, 0, bufferSize);

                        // write audio sample to output Stream only in case it contains valid data
                        if(bufferReadResult == AudioRecord.ERROR_INVALID_OPERATION) {
                            continue;
                        }else{
                            // Only the number of samples actually read is converted to bytes and
                            // appended to the raw temp file.
                            os.write(Utils.shortToByte(sData,bufferReadResult));
                        }
                    }

                    // stop recording audio
                    audioRecord.stop();

                    // close and release  Output Stream
                    os.close();

                    // copy temp file to destination file
                    Utils.copyWAVFile(
                            audioUtils.getTempFilePath(),
                            audioUtils.getRecordFilePath(),
                            AUDIO_RECORD_SAMPLE_RATE,
                            AUDIO_RECORD_BITS_PER_SAMPLE,
                            bufferSize);


                    // delete temp file
                    audioUtils.deleteRecordFile(audioUtils.getTempFilePath());
                } catch (Throwable e1) {
                }
                return null;
            }


            catch (ArrayIndexOutOfBoundsException e) {
                recordTimerThread = new Thread(recordTimerRunnable);
                recordTimerThread.start();
                // start recording audio
                audioRecord.startRecording();

                // as long as isMICRecording is TRUE continue to retrieve audio samples
                // from audioRecord input-buffer and write them in Output Stream (record file)
                while (isMICRecording) {
                    // read audio data from input buffer
                    int bufferReadResult = audioRecord.read(sData, 0, bufferSize);

                    // write audio sample to output Stream only in case it contains valid data
                    if(bufferReadResult == AudioRecord.ERROR_INVALID_OPERATION) {
                        continue;
                    }else{
                        try {
                            os.write(Utils.shortToByte(sData,bufferReadResult));
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                }

                // stop recording audio
                audioRecord.stop();

                // close and release  Output Stream
                try {
                    os.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

                // copy temp file to destination file
                Utils.copyWAVFile(
                        audioUtils.getTempFilePath(),
                        audioUtils.getRecordFilePath(),
                        AUDIO_RECORD_SAMPLE_RATE,
                        AUDIO_RECORD_BITS_PER_SAMPLE,
                        bufferSize);


                // delete temp file
                audioUtils.deleteRecordFile(audioUtils.getTempFilePath());
                return null;
            }

            catch (ActivityNotFoundException e) {
                    recordTimerThread = new Thread(recordTimerRunnable);
                    recordTimerThread.start();
                    // start recording audio
                    audioRecord.startRecording();

                    // as long as isMICRecording is TRUE continue to retrieve audio samples
                    // from audioRecord input-buffer and write them in Output Stream (record file)
                    while (isMICRecording) {
                        // read audio data from input buffer
                        int bufferReadResult = audioRecord.read(sData, 0, bufferSize);

                        // write audio sample to output Stream only in case it contains valid data
                        if(bufferReadResult == AudioRecord.ERROR_INVALID_OPERATION) {
                            continue;
                        }else{
                            try {
                                os.write(Utils.shortToByte(sData,bufferReadResult));
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }

                    // stop recording audio
                    audioRecord.stop();

                    // close and release  Output Stream
                    try {
                        os.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }

                    // copy temp file to destination file
                    Utils.copyWAVFile(
                            audioUtils.getTempFilePath(),
                            audioUtils.getRecordFilePath(),
                            AUDIO_RECORD_SAMPLE_RATE,
                            AUDIO_RECORD_BITS_PER_SAMPLE,
                            bufferSize);


                    // delete temp file
                    audioUtils.deleteRecordFile(audioUtils.getTempFilePath());
                    return null;
            }



            catch (Resources.NotFoundException e) {
                    recordTimerThread = new Thread(recordTimerRunnable);
                    recordTimerThread.start();
                    // start recording audio
                    audioRecord.startRecording();

                    // as long as isMICRecording is TRUE continue to retrieve audio samples
                    // from audioRecord input-buffer and write them in Output Stream (record file)
                    while (isMICRecording) {
                        // read audio data from input buffer
                        int bufferReadResult = audioRecord.read(sData, 0, bufferSize);

                        // write audio sample to output Stream only in case it contains valid data
                        if(bufferReadResult == AudioRecord.ERROR_INVALID_OPERATION) {
                            continue;
                        }else{
                            try {
                                os.write(Utils.shortToByte(sData,bufferReadResult));
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }

                    // stop recording audio
                    audioRecord.stop();

                    // close and release  Output Stream
                    try {
                        os.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }

                    // copy temp file to destination file
                    Utils.copyWAVFile(
                            audioUtils.getTempFilePath(),
                            audioUtils.getRecordFilePath(),
                            AUDIO_RECORD_SAMPLE_RATE,
                            AUDIO_RECORD_BITS_PER_SAMPLE,
                            bufferSize);


                    // delete temp file
                    audioUtils.deleteRecordFile(audioUtils.getTempFilePath());
                    return null;
            }

            catch (NullPointerException e) {
                    recordTimerThread = new Thread(recordTimerRunnable);
                    recordTimerThread.start();
                    // start recording audio
                    audioRecord.startRecording();

                    // as long as isMICRecording is TRUE continue to retrieve audio samples
                    // from audioRecord input-buffer and write them in Output Stream (record file)
                    while (isMICRecording) {
                        // read audio data from input buffer
                        int bufferReadResult = audioRecord.read(sData, 0, bufferSize);

                        // write audio sample to output Stream only in case it contains valid data
                        if(bufferReadResult == AudioRecord.ERROR_INVALID_OPERATION) {
                            continue;
                        }else{
                            try {
                                os.write(Utils.shortToByte(sData,bufferReadResult));
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }

                    // stop recording audio
                    audioRecord.stop();

                    // close and release  Output Stream
                    try {
                        os.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }

                    // copy temp file to destination file
                    Utils.copyWAVFile(
                            audioUtils.getTempFilePath(),
                            audioUtils.getRecordFilePath(),
                            AUDIO_RECORD_SAMPLE_RATE,
                            AUDIO_RECORD_BITS_PER_SAMPLE,
                            bufferSize);


                    // delete temp file
                    audioUtils.deleteRecordFile(audioUtils.getTempFilePath());
                    return null;
            }

            catch (StackOverflowError e) {
                    recordTimerThread = new Thread(recordTimerRunnable);
                    recordTimerThread.start();
                    // start recording audio
                    audioRecord.startRecording();

                    // as long as isMICRecording is TRUE continue to retrieve audio samples
                    // from audioRecord input-buffer and write them in Output Stream (record file)
                    while (isMICRecording) {
                        // read audio data from input buffer
                        int bufferReadResult = audioRecord.read(sData, 0, bufferSize);

                        // write audio sample to output Stream only in case it contains valid data
                        if(bufferReadResult == AudioRecord.ERROR_INVALID_OPERATION) {
                            continue;
                        }else{
                            try {
                                os.write(Utils.shortToByte(sData,bufferReadResult));
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }

                    // stop recording audio
                    audioRecord.stop();

                    // close and release  Output Stream
                    try {
                        os.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }

                    // copy temp file to destination file
                    Utils.copyWAVFile(
                            audioUtils.getTempFilePath(),
                            audioUtils.getRecordFilePath(),
                            AUDIO_RECORD_SAMPLE_RATE,
                            AUDIO_RECORD_BITS_PER_SAMPLE,
                            bufferSize);


                    // delete temp file
                    audioUtils.deleteRecordFile(audioUtils.getTempFilePath());
                    return null;
            }

            // This is the normal path. The timer starts first, and then the microphone capture
            // begins.
            recordTimerThread = new Thread(recordTimerRunnable);
            recordTimerThread.start();
            // start recording audio
            audioRecord.startRecording();

            // as long as isMICRecording is TRUE and the task is not cancelled continue to retrieve
            // audio samples from audioRecord input-buffer and write them in Output Stream (record file)
            while (isMICRecording && !isCancelled()) {
                // read audio data from input buffer
                int bufferReadResult = audioRecord.read(sData, 0, bufferSize);

                // write audio sample to output Stream only in case it contains valid data
                if(bufferReadResult == AudioRecord.ERROR_INVALID_OPERATION) {
                    continue;
                }else{
                    try {
                        os.write(Utils.shortToByte(sData,bufferReadResult));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // stop recording audio
            audioRecord.stop();
            audioRecord.release();

            // close and release  Output Stream
            try {
                // The stream is closed before the copy, so all written samples are on disk when
                // the WAV file is built.
                os.close();
            } catch (Throwable e) {
            }

            // copy temp file to destination file
            Utils.copyWAVFile(
                    audioUtils.getTempFilePath(),
                    audioUtils.getRecordFilePath(),
                    AUDIO_RECORD_SAMPLE_RATE,
                    AUDIO_RECORD_BITS_PER_SAMPLE,
                    bufferSize);


            // delete temp file
            audioUtils.deleteRecordFile(audioUtils.getTempFilePath());
            return null;
        }


        @Override
        public void onPostExecute(Void result)
        {

            super.onPostExecute(result);

        }

    }


    public static void runOnUI(Runnable runnable) {
        // This depends on UIHandler having been set in onCreate, and the posted code runs on the
        // main thread.
        UIHandler.post(runnable);
    }

    /**
     * This is called from the timer thread each second. The label is changed only on the UI
     * thread, and only while recording is still on.
     */
    public synchronized void recTimerUpdateUITask() {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                if (isMICRecording) {
                    // The elapsed seconds are shown as MM:SS. For example, 125 seconds is 2
                    // minutes and 5 seconds, shown as "02:05". Minutes are not capped, so 6000
                    // seconds shows "100:00".
                    int minutes = audioRECTime / 60;
                    int seconds = audioRECTime;

                    if (minutes > 0) {
                        seconds = seconds - minutes * 60;
                    }
                    audioRECTimeLabel.setText((minutes < 10 ? "0" : "") + minutes + ":" + (seconds < 10 ? "0" : "") + seconds);
                }
            }
        });
    }

    public void resetMediaPlayer() {
        // The player is stopped before it is released, and the field is cleared so a second reset
        // does nothing.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
            // The playing and paused marks are cleared even when no player exists.
            isPlay = false;
            isPause = false;

    }


    // Facebook Banner ads

    public void facebookBanner (){

        RelativeLayout adContainer = findViewById(R.id.adView);
        // The banner is added to the container before loading, so it fills that slot once content
        // arrives.
        adView = new AdView(this, getString(R.string.NATIVE_PLACEMENT_Banner__ID), AdSize.BANNER_HEIGHT_50);
        adContainer.addView(adView);
        adView.loadAd();

        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

                // Ad error callback
                Log.d("Enter...Ads..","Enter...Banner.Ads..onError." + ad);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }
            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression callback
            }

        });
    }

    // Facebook Interestial ads

    public void facebookInterstitial ()
    {

        Log.d("Enter...Ads..","Enter...Interstitial.Ads..");

        // Each call destroys the previous interstitial and replaces it with a new one, and the field
        // always refers to the latest request.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        interstitialAd = new InterstitialAd(this, getString(R.string.NATIVE_PLACEMENT_intrestial__ID));

        // Create listeners for the Interstitial Ad
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

                Log.e(TAG, "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

                Log.e(TAG, "Interstitial ad dismissed.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {

                // Ad error callback
                Log.d("Enter...Ads..","Enter...Interstitial.Ads.adError.." + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
                // Show the ad that loaded, not a newer one requested since
                ((InterstitialAd) ad).show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d(TAG, "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d(TAG, "Interstitial ad impression logged!");
            }


        };
        // The listener is attached before loadAd, so the loaded callback that shows the ad is not
        // missed.
        interstitialAd.setAdListener(interstitialAdListener);

        interstitialAd.loadAd();
    }

}
