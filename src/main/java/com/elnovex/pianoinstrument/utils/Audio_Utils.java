package com.elnovex.pianoinstrument.utils;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The files of one recording, in a folder of external storage: the raw samples while capturing,
 * the working WAV file, and the saved recording.
 */
public class Audio_Utils {

    private String recordFilePath = null;
    private String tempFilePath = null;

    /** The WAV file for that name in that folder, which is made if it is missing. */
    public String getRecordFilePath(String folder, String file) {
        return new File(folder(folder), file + ".wav").getPath();
    }

    public void setRecordFilePath(String recordFilePath) {
        this.recordFilePath = recordFilePath;
    }

    public String getRecordFilePath() {
        return recordFilePath;
    }

    /** The file for the raw samples, kept for getTempFilePath. */
    public String getTempRecordFilePath(String folder, String name) {
        tempFilePath = new File(folder(folder), name).getPath();
        return tempFilePath;
    }

    public String getTempFilePath() {
        return tempFilePath;
    }

    /**
     * False when the file is missing or could not be deleted; nothing is thrown.
     */
    public boolean deleteRecordFile(String path) {
        return new File(path).delete();
    }

    /**
     * Gives the finished recording its lasting name in the same folder, made from the date and
     * time, so that a later recording's working file never replaces it. False when nothing could
     * be saved.
     */
    public boolean saveRecordFile(String path) {
        File recording = new File(path);
        // Locale.US keeps the digits ASCII whatever the device language; with one-second
        // resolution, two saves in the same second aim at the same name.
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".wav";
        // False, not an exception, when the file is missing or the move fails.
        return recording.renameTo(new File(recording.getParentFile(), name));
    }

    private static File folder(String name) {
        File folder = new File(Environment.getExternalStorageDirectory(), name);
        // The result is not used: mkdirs also gives false when the folder already exists.
        folder.mkdirs();
        return folder;
    }
}
