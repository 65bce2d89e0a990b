/*
 * Launcher screen: tapping the start_piano view starts Activity_Piano through an explicit intent,
 * and this activity is not finished, so it stays beneath the piano.
 */
package com.elnovex.pianoinstrument.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elnovex.pianoinstrument.R;

public class Activity_Main extends Activity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_main);

      findViewById(R.id.start_piano).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              // An explicit component is enough here, so the application context serves, and no
              // result is awaited from the piano screen.
              Intent intent = new Intent(getApplicationContext(), Activity_Piano.class);
              startActivity(intent);
          }
      });
  }
}
