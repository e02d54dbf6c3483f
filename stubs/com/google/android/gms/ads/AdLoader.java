// Stand-in for the Google Mobile Ads SDK class of the same name, which is not served here.
// It serves no ads.
// Every loadAd ends in the AdListener's onAdFailedToLoad.

package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {

    private final AdListener adListener;

    private AdLoader(Builder builder) {
        this.adListener = builder.adListener;
    }

    public void loadAd(AdRequest adRequest) {
        if (adListener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> adListener.onAdFailedToLoad(
                new LoadAdError()));
    }

    public static class Builder {

        private AdListener adListener;

        /**
         * The context and ad unit id are ignored here, while the SDK requests ads with them.
         */
        public Builder(Context context, String adUnitId) {
        }

        // Kept only for the signature: no native ad is ever delivered.
        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
