// Stand-in for the Google Mobile Ads SDK class of the same name, which is not served here.
// It serves no ads.

package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class InterstitialAdLoadCallback extends AdLoadCallback<InterstitialAd> {
}
