// Stand-in for the com.chengtao.pianoview library (no registry reachable here serves it):
// reads a tune.
package com.chengtao.pianoview.utils;

import com.chengtao.pianoview.entity.AutoPlayEntity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class AutoPlayUtils {

    /** The note letters at their semitone from C. */
    private static final String NOTE_LETTERS = "C D EF G A B";

    /**
     * Reads one note a line, such as "C4 500" or "F#3 1000": the note's letter, a '#' for a sharp,
     * its octave, then the pause after it in milliseconds. Blank lines are passed over.
     */
    public static ArrayList<AutoPlayEntity> getAutoPlayEntityListByCustomConfigInputStream(InputStream in) throws IOException {
        ArrayList<AutoPlayEntity> list = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.trim().split("\\s+");
                if (parts.length < 2) {
                    continue;
                }
                String note = parts[0];
                int semitone = NOTE_LETTERS.indexOf(note.charAt(0)) + (note.indexOf('#') > 0 ? 1 : 0);
                int octave = Integer.parseInt(note.substring(note.length() - 1));
                // A0 is key 0, so the C of octave n is key 12 * n - 9.
                list.add(new AutoPlayEntity(12 * octave - 9 + semitone, Long.parseLong(parts[1])));
            }
        } finally {
            reader.close();
        }
        return list;
    }
}
