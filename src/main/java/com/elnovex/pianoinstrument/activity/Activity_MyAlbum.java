package com.elnovex.pianoinstrument.activity;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;

/** Lists the saved recordings: the .wav files in the folder that the piano screen records to. */
public class Activity_MyAlbum extends ListActivity {

  /**
   * The tests read and write recordings in this same folder under external storage.
   */
  private static final String AUDIO_RECORD_FOLDER = "Real Piano";

  @Override
  public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      File folder = new File(Environment.getExternalStorageDirectory(), AUDIO_RECORD_FOLDER);
      String[] names = folder.list(new FilenameFilter() {
          @Override
          public boolean accept(File dir, String name) {
              return name.endsWith(".wav");
          }
      });
      // With no folder yet there is nothing to list.
      if (names == null) {
          names = new String[0];
      }
      // Saved names start with yyyyMMdd_HHmmss, so sorting by name lists the oldest recording
      // first.
      Arrays.sort(names);
      setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
  }
}
