/*
 * Loads an adaptive banner into a caller-supplied LinearLayout and forwards pause, resume and
 * destroy to the AdView it created. loadBanner hides the container when offline. Otherwise it
 * builds an AdView sized by AdUtils and starts a request. The listener then either attaches the
 * view on success or empties and hides the container on failure. In both cases it destroys the
 * view instead if the activity is destroyed, finishing or changing configuration.
 */
package app.ads;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.LoadAdError;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class BannerAd {

    /**
     * Null until loadBanner gets past the network check; each later call replaces it with a new
     * AdView.
     */
    public AdView adView;

    /**
     * load banner ad
     */
    public void loadBanner(Activity activity, LinearLayout bannerView, String adUnitId) {
        try {
            // When offline, the container is hidden and no request is made.
            if (!AdUtils.isNetworkAvailable(activity)) {
                bannerView.setVisibility(View.GONE);
                return;
            }
            adView = new AdView(activity);
            adView.setAdUnitId(adUnitId);

            adView.setAdSize(AdUtils.getAdSize(activity));
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The activity may have gone away while the request was in flight, so the view
                    // is freed rather than attached to a dead layout.
                    if (activity.isDestroyed() || activity.isFinishing() || activity.isChangingConfigurations()) {
                        adView.destroy();
                        return;
                    }

                    // Clearing first leaves the container holding only this banner.
                    bannerView.removeAllViews();
                    bannerView.addView(adView);
                }
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    if (activity.isDestroyed() || activity.isFinishing() || activity.isChangingConfigurations()) {
                        adView.destroy();
                        return;
                    }

                    // On failure the container is emptied and hidden so no blank space is left.
                    if (bannerView != null) {
                        bannerView.removeAllViews();
                        bannerView.setVisibility(View.GONE);
                    }
                }
            });

        } catch (Exception e) {

        }
    }

    /**
     * pause, resume and destroy each do nothing until an AdView exists, and they print any error
     * instead of throwing it.
     */
    public void pause() {
        try {
            if (adView != null) {
                adView.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resume() {
        try {
            if (adView != null) {
                adView.resume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void destroy() {
        try {
            if (adView != null) {
                adView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
