// Stand-in for the AdMob SDK, which is an ad service not served here: it serves no ad.
package com.google.android.gms.ads.initialization;

/**
 * AdMob's also gives adapter statuses.
 */
public interface InitializationStatus {
}
