// Stand-in for the Google Mobile Ads SDK class of the same name, which is not served here.
// It serves no ads.

package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {

    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
