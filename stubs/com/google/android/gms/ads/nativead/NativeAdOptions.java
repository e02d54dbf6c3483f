// Stand-in for the Google Mobile Ads SDK class of the same name, which is not served here.
// It serves no ads.

package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.VideoOptions;

public final class NativeAdOptions {

    public static final class Builder {

        public Builder setVideoOptions(VideoOptions videoOptions) {
            return this;
        }

        public Builder setAdChoicesPlacement(int adChoicesPlacement) {
            return this;
        }

        /**
         * The built options carry none of the settings.
         */
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
