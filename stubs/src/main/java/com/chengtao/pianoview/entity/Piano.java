// Stand-in for the com.chengtao.pianoview library (no registry reachable here serves it):
// the kinds of key.
package com.chengtao.pianoview.entity;

public class Piano {

    public enum PianoKeyType {
        BLACK, WHITE
    }

    public enum PianoVoice {
        DO, RE, MI, FA, SO, LA, SI
    }
}
