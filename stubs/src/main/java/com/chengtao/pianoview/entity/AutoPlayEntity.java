// Stand-in for the com.chengtao.pianoview library (no registry reachable here serves it):
// one note of a tune that the keyboard plays by itself.
package com.chengtao.pianoview.entity;

public class AutoPlayEntity {

    /** The key to play: 0 is A0, 39 is C4 (middle C), 87 is C8. */
    public final int keyIndex;
    /** How long to wait after this note before the next one, in milliseconds. */
    public final long breakTime;

    public AutoPlayEntity(int keyIndex, long breakTime) {
        this.keyIndex = keyIndex;
        this.breakTime = breakTime;
    }
}
