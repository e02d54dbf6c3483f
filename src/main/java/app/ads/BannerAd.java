package app.ads;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import c.c.b.b.a.l;

import com.google.android.gms.ads.AdView;

/**
 * Wraps one banner view; pause, resume and destroy are no-ops until loadBanner has created the
 * view.
 */
public class BannerAd {

    public AdView adView;

    /**
     * load banner ad
     */
    public void loadBanner(Activity activity, LinearLayout bannerView, String adUnitId) {
        try {
            // With no usable network the container is hidden and no view is created, so later
            // lifecycle calls do nothing.
            if (!AdUtils.isNetworkAvailable(activity)) {
                bannerView.setVisibility(View.GONE);
                return;
            }
            adView = new AdView(activity);
            adView.setAdUnitId(adUnitId);

            // Size is taken from the full screen width in density-independent units, not from the
            // container's width.
            adView.setAdSize(AdUtils.getAdSize(activity));
            c.c.b.b.a.f_2 adRequest = new c.c.b.b.a.f_2.a_2().c();
            adView.b(adRequest);

            // The listener is set after the request is issued; it still receives the result if
            // that arrives later.
            adView.setAdListener(new c.c.b.b.a.c_2() {
                @Override
                public void s() {
                    super.s();
                    // A result that arrives after the activity is gone or recreating releases the
                    // view instead of attaching it to a stale layout.
                    if (activity.isDestroyed() || activity.isFinishing() || activity.isChangingConfigurations()) {
                        adView.a();
                        return;
                    }

                    // Clears any earlier banner first so the container holds at most one child.
                    bannerView.removeAllViews();
                    bannerView.addView(adView);
                }
                @Override
                public void n(l loadAdError) {
                    super.n(loadAdError);
                    if (activity.isDestroyed() || activity.isFinishing() || activity.isChangingConfigurations()) {
                        adView.a();
                        return;
                    }

                    if (bannerView != null) {
                        bannerView.removeAllViews();
                        bannerView.setVisibility(View.GONE);
                    }
                }
            });

        } catch (Exception e) {

        }
    }

    public void pause() {
        try {
            if (adView != null) {
                adView.c();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resume() {
        try {
            if (adView != null) {
                adView.d();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void destroy() {
        try {
            if (adView != null) {
                adView.a();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
