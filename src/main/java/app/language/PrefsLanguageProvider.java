package app.language;

import com.onesignal.OSSharedPreferences;
import com.onesignal.language.LanguageProvider;

/**
 * Provide the language stored in the preferences, "en" if none is stored
 */
public class PrefsLanguageProvider implements LanguageProvider {
    public final OSSharedPreferences preferences;

    public PrefsLanguageProvider(OSSharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public String getLanguage() {
        // Read on every call, so a later change to the preference is seen without rebuilding the
        // provider.
        return preferences.getString(preferences.getPreferencesName(), "PREFS_OS_LANGUAGE", "en");
    }
}
