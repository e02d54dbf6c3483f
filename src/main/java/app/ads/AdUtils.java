/*
 * Static ad helpers: they size an adaptive banner to the screen width and check whether any
 * network offers internet access.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;

import com.google.android.gms.ads.AdSize;

public class AdUtils {

    public static AdSize getAdSize(Activity activity) {
        // Determine the screen width to use for the ad width.
        Display display = activity.getWindowManager().getDefaultDisplay();
        // The metrics give the default display width in pixels, and dividing by density converts
        // it to dp, which the adaptive size call expects. For example, 1080 px / 2.75 = 392.7,
        // truncated to 392 dp.
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);

        // Get ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    /**
     * Returns false for a null context, a missing ConnectivityManager or any thrown exception, so
     * every error reads as offline.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) return false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
                    return netInfo != null && netInfo.isConnected();
                } else {
                    // From Lollipop on, the result is true as soon as any known network declares
                    // internet capability. Networks with no capabilities object are skipped, and
                    // an empty list gives false.
                    Network[] networks = connectivityManager.getAllNetworks();
                    if (networks.length > 0) {
                        for (Network network : networks) {
                            NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(network);
                            if (nc == null) continue;
                            if (nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

}
