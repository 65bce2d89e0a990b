// Stand-in for the Facebook Audience Network ad SDK, which is not served here: a full-screen ad
// that never loads, so nothing is ever shown.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    private final NoAdAnswer noAdAnswer = new NoAdAnswer();

    /**
     * Both arguments ignored here; the real SDK uses them.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener adListener) {
        noAdAnswer.listener = adListener;
    }

    public void loadAd() {
        noAdAnswer.answer(this);
    }

    /** A destroyed ad hears no more answers. */
    public void destroy() {
        noAdAnswer.listener = null;
    }

    /** No ad is ever loaded here, so there is nothing to show. */
    public boolean show() {
        return false;
    }
}
