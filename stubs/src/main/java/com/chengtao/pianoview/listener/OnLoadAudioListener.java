// Stand-in for the com.chengtao.pianoview library (no registry reachable here serves it):
// what the keyboard tells while it loads its sounds, always on the main thread.
package com.chengtao.pianoview.listener;

public interface OnLoadAudioListener {

    void loadPianoAudioStart();

    void loadPianoAudioFinish();

    void loadPianoAudioError(Exception e);

    void loadPianoAudioProgress(int progress);
}
