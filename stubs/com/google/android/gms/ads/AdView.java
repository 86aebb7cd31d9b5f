// Stand-in for the AdMob SDK, which is an ad service not served here: it serves no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** An empty banner: the layout inflates it, it wraps to no size, and loading shows nothing. */
public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Unlike AdMob, no banner is requested.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
