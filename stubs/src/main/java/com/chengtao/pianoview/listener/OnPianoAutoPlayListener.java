// Stand-in for the com.chengtao.pianoview library (no registry reachable here serves it):
// the start and end of a tune that the keyboard plays by itself.
package com.chengtao.pianoview.listener;

public interface OnPianoAutoPlayListener {

    void onPianoAutoPlayStart();

    void onPianoAutoPlayEnd();
}
