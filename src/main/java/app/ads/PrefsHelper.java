/*
 * Wraps one private SharedPreferences file named by the app_name string resource. It offers an int
 * counter used by the interstitial limit logic, a permission flag and saved route strings. The
 * preferences field is static, so every instance reads and writes the same object. Writes use
 * apply, which returns before the write reaches disk.
 */
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalverix.unseen.nolastseen.hiddenchat.R;

public class PrefsHelper {
    public static SharedPreferences preferences;
    public static PrefsHelper instance;

    public PrefsHelper(Context c) {
        // Each construction overwrites the shared static preferences.
        preferences = c.getSharedPreferences(c.getString(R.string.app_name), Context.MODE_PRIVATE);
    }

    public static PrefsHelper getInstance(Context c) {
        // A new helper is built when either static reference is null.
        if (instance == null || preferences == null)
            instance = new PrefsHelper(c);
        return instance;
    }

    public int getInt(String key, int def) {
        return preferences.getInt(key, def);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public boolean isScopePermissionGranted() {
        return preferences.getBoolean("setIsScopePermissionGranted", false);
    }

    public String getSavedRoute() {
        // Returns an empty string when no route has been saved.
        return preferences.getString("setSavedRoute", "");
    }

    public void setScopePermissionGranted(boolean scopePermissionGranted) {
        preferences.edit().putBoolean("setIsScopePermissionGranted", scopePermissionGranted).apply();
    }

    public void setSavedRoute(String route) {
        preferences.edit().putString("setSavedRoute", route).apply();
    }

    public void setSavedDocumentsRoute(String route) {
        preferences.edit().putString("getSavedDocumentsRoute", route).apply();
    }

    public void setSavedImagesRoute(String route) {
        preferences.edit().putString("setSavedImagesRoute", route).apply();
    }

    public void setSavedAudiosRoute(String route) {
        preferences.edit().putString("setSavedAudiosRoute", route).apply();
    }

    public void setSavedVideosRoute(String route) {
        preferences.edit().putString("setSavedVideosRoute", route).apply();
    }

    public void setSavedStatusRoute(String route) {
        preferences.edit().putString("setSavedStatusRoute", route).apply();
    }

}
