// Stand-in for the Facebook Audience Network ad SDK, which is not served here: the answer to every load.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/** Holds an ad's listener and answers each load on the main thread: no ad is available here. */
class NoAdAnswer {

    AdListener listener;

    /** Answers later, so a listener set just after the load still hears it. */
    void answer(final Ad ad) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(ad, new AdError("No ad is available here: this build has no ad service"));
                }
            }
        });
    }
}
