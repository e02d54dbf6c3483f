/*
 * Lazily created shared manager that holds at most one loaded interstitial, shows it behind a
 * short loading dialog and reports the end of each show attempt through an AdCallback. init starts
 * the Mobile Ads SDK and loads the first ad once initialization completes. Each load result goes
 * to the AdStateListener. showAd and showAdWithLimit share the loadingDialog, countDownTimer and
 * callback fields: a showing dialog blocks re-entry, and the timer shows the ad after 1.5 s.
 * adListener clears the held ad once it shows, is dismissed or fails to show, and a dismissal also
 * starts the next load with the application context.
 */
package app.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import com.jalverix.unseen.nolastseen.hiddenchat.Activities.AppClass;
import com.jalverix.unseen.nolastseen.hiddenchat.R;

public class InterstitialAdManager {

    public static InterstitialAdManager instance;
    /**
     * Callback from the most recent show call; adListener invokes it on dismissal or on a failure
     * to show.
     */
    public AdCallback callback;
    public Dialog loadingDialog;
    public PrefsHelper prefsHelper;
    public AdStateListener listener;
    public CountDownTimer countDownTimer;
    public InterstitialAd interstitialAd;

    /**
     * Creates the instance on first use. After release() the next call builds a fresh one with no
     * ad, listener or callback.
     */
    public static InterstitialAdManager getInstance() {
        if (instance == null)
            instance = new InterstitialAdManager();
        return instance;
    }

    /**
     * init
     */
    private void onInitialized(Context context, InitializationStatus initializationStatus) {
        // Skips the load when an ad is already held.
        if (interstitialAd == null) loadAd(context);
    }

    public final void showLoadingDialog(Activity activity) {
        try {
            // Returns without touching loadingDialog, so a dialog left from an earlier call stays
            // in the field.
            if (activity == null || activity.isFinishing()) return;

            // Builds the dialog without showing it; the show methods call show() themselves.
            loadingDialog = new Dialog(activity, R.style.Custom_Dialog);
            loadingDialog.setContentView(R.layout.ads_loading_dialog);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            // On any failure the field is nulled, so the callers take their no-dialog branch and
            // show the ad at once.
            loadingDialog = null;
        }
    }

    public final void initPrefsHelper(Context c) {
        if (prefsHelper == null) prefsHelper = PrefsHelper.getInstance(c);
    }

    public void init(Context context, AdStateListener listener) {
        this.listener = listener;
        if (context != null) {
            // Unlike initPrefsHelper, this always refreshes prefsHelper. The listener is replaced
            // even when the context is null.
            prefsHelper = PrefsHelper.getInstance(context);
            MobileAds.initialize(context,
                    (initializationStatus) -> onInitialized(context, initializationStatus));
        }
    }

    public final void loadAd(Context context) {
        try {
            // The ad unit id comes from a string resource. A thrown exception is swallowed, so in
            // that case the listener hears nothing.
            InterstitialAd.load(context, context.getString(R.string.intrestialAd), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    if (listener != null) listener.onStatusChanged(false);
                    interstitialAd = null;
                }

                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    super.onAdLoaded(interstitialAd);
                    // Attaches adListener so that dismissal or a failure to show comes back to
                    // this manager.
                    InterstitialAdManager.this.interstitialAd = interstitialAd;
                    InterstitialAdManager.this.interstitialAd.setFullScreenContentCallback(adListener);
                    if (listener != null) listener.onStatusChanged(true);
                }
            });
        } catch (Exception e) {
        }

    }

    public void dismissDialogs() {
        // Cancelling the timer stops its onFinish, so the ad is not shown and the callback is not
        // fired. The fields keep their objects.
        if (loadingDialog != null) loadingDialog.dismiss();
        if (countDownTimer != null) countDownTimer.cancel();
    }

    public void release() {
        // Clears only the static reference; this object and its fields stay as they are.
        if (instance != null) instance = null;
    }

    public void showAd(AppCompatActivity appCompatActivity, AdCallback callback) {
        try {
            // A dialog already showing means a show is in progress, so the call returns without
            // invoking the new callback, and the first caller keeps its own.
            if (loadingDialog != null && loadingDialog.isShowing()) return;
            // Replaces any earlier caller's callback.
            this.callback = callback;
            if (interstitialAd != null) {
                showLoadingDialog(appCompatActivity);
                if (loadingDialog != null) {
                    // Keeps the dialog up for 1500 ms and then acts in onFinish; the 1000 ms ticks
                    // do nothing.
                    countDownTimer = new CountDownTimer(1500, 1000) {
                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                            // The ad is checked again because it may have been cleared during the
                            // wait.
                            if (interstitialAd != null) {
                                interstitialAd.show(appCompatActivity);
                            } else {
                                InterstitialAdManager.this.callback.onFinished();
                                loadAd(appCompatActivity);
                            }
                            // countDownTimer is nulled only when the dialog is still showing at
                            // that point.
                            if (loadingDialog.isShowing()) {
                                countDownTimer = null;
                                loadingDialog.dismiss();
                            }
                        }
                    }.start();
                    loadingDialog.show();

                } else {
                    // Without a dialog the ad is shown at once, with no wait.
                    if (interstitialAd != null) {
                        interstitialAd.show(appCompatActivity);
                    } else {
                        InterstitialAdManager.this.callback.onFinished();
                        loadAd(appCompatActivity);
                    }
                }

            } else {
                // With no ad, the caller continues immediately and a load starts so the next call
                // has an ad.
                InterstitialAdManager.this.callback.onFinished();
                loadAd(appCompatActivity);
            }
        } catch (Exception e) {
            // Any exception still lets the caller continue, provided a callback was set.
            if (InterstitialAdManager.this.callback != null)
                InterstitialAdManager.this.callback.onFinished();
        }
    }

    /**
     * Shows the ad only when the counter stored under adClickedKey equals limit, where a missing
     * counter reads as tiggerWhenShowAds. Otherwise it stores counter + 1 and finishes. A show
     * resets the counter to 1. For example, with limit 3 and a default of 1, the reads go 1→store
     * 2, 2→store 3, 3→show and store 1, so every third call shows. The counter moves only while an
     * ad is held and a dialog was built.
     */
    public void showAdWithLimit(AppCompatActivity activity,
                                AdCallback callback,
                                String adClickedKey,
                                long limit,
                                int tiggerWhenShowAds) {
        // As in showAd: a show in progress keeps its dialog and its caller's callback.
        if (loadingDialog != null && loadingDialog.isShowing()) return;
        this.callback = callback;
        if (interstitialAd != null) {
            initPrefsHelper(activity);
            showLoadingDialog(activity);
            if (loadingDialog != null) {
                // The int counter is compared with the long limit by widening, so only exact
                // equality shows the ad.
                if (prefsHelper.getInt(adClickedKey, tiggerWhenShowAds) == limit) {
                    countDownTimer = new CountDownTimer(1500, 1000) {
                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                            // The counter is reset before showing, so the next cycle counts again
                            // from 1.
                            prefsHelper.putInt(adClickedKey, 1);
                            interstitialAd.show(activity);
                            Log.i("adShow", activity.getClass().getSimpleName() + "");
                            if (loadingDialog.isShowing()) {
                                countDownTimer = null;
                                loadingDialog.dismiss();
                            }
                        }
                    }.start();
                    loadingDialog.show();
                } else {
                    prefsHelper.putInt(adClickedKey, prefsHelper.getInt(adClickedKey, tiggerWhenShowAds) + 1);
                    InterstitialAdManager.this.callback.onFinished();
                }
            } else {
                // Without a dialog the ad is shown at once, and the counter is neither checked nor
                // changed.
                InterstitialAdManager.this.callback = callback;
                interstitialAd.show(activity);
            }
        } else {
            // With no ad held, the caller continues and a load starts; the counter is left
            // unchanged.
            callback.onFinished();
            loadAd(activity);
        }
    }

    /**
     * Attached to every loaded ad, it routes its full-screen events back to this manager's fields.
     */
    public final FullScreenContentCallback adListener = new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
            // Dismissal ends the show: it clears the ad, releases the caller and loads the next ad
            // with the application context.
            interstitialAd = null;
            if (callback != null) callback.onFinished();
            loadAd(AppClass.getAppContext());
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            // A failure to show releases the caller but starts no new load; the next show call
            // with no ad triggers one.
            interstitialAd = null;
            if (callback != null) callback.onFinished();
        }

        @Override
        public void onAdShowedFullScreenContent() {
            // Clearing the reference when the ad appears keeps the same ad from being shown twice.
            // The callback waits for dismissal.
            interstitialAd = null;
        }
    };
}
