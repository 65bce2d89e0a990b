// Stand-in for the com.chengtao.pianoview library (no registry reachable here serves it):
// what the keyboard tells of its keys.
package com.chengtao.pianoview.listener;

import com.chengtao.pianoview.entity.Piano;

public interface OnPianoListener {

    void onPianoInitFinish();

    void onPianoClick(Piano.PianoKeyType type, Piano.PianoVoice voice, int dwPianoKeyIndex, int fingerId);
}
