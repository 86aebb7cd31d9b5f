// Stand-in for the AdMob SDK, which is an ad service not served here: it serves no ad.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    /** There is nothing to set up, so initialisation completes at once. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // AdMob calls back later, not inside initialize.
        listener.onInitializationComplete(new InitializationStatus() {
        });
    }
}
