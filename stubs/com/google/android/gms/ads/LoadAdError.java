// Stand-in for the Google Mobile Ads SDK class of the same name, which is not served here.
// It serves no ads.

package com.google.android.gms.ads;

public final class LoadAdError extends AdError {
}
