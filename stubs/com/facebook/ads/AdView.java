// Stand-in for the ad service's banner view, not the real library: only what MainActivity calls.
// It serves no ads; loadAd() shows a placeholder word where the banner would be.
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

public class AdView extends TextView {
    /**
     * placementId and adSize are ignored here; the real AdView uses them to request and size its
     * banner.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void loadAd() {
        setText("Ad");
    }
}
