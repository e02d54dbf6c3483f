package app.language;

import app.push.Preferences;

/**
 * Provide the language stored in the preferences, "en" if none is stored
 */
public class PrefsLanguageProvider implements LanguageProvider {
    public final Preferences preferences;

    public PrefsLanguageProvider(Preferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public String getLanguage() {
        // Read on every call, so a later change to the preference is seen without rebuilding the
        // provider.
        return preferences.getString(preferences.getPrefsName(), "PREFS_OS_LANGUAGE", "en");
    }
}
