// Stand-in for the Facebook Audience Network ad SDK, which is not served here: a banner slot that
// stays empty, and so takes no room, because every load answers that no ad is available.
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {

    private final NoAdAnswer noAdAnswer = new NoAdAnswer();

    /**
     * Both arguments ignored here; the real SDK uses them.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener adListener) {
        noAdAnswer.listener = adListener;
    }

    public void loadAd() {
        noAdAnswer.answer(this);
    }

    /** A destroyed ad hears no more answers. */
    public void destroy() {
        noAdAnswer.listener = null;
    }
}
