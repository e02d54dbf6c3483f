package app.language;

import app.push.Preferences;

/**
 * Helper class to get the current language that we've chosen
 */
public class LanguageManager {
    public static LanguageManager instance;

    public LanguageProvider provider;

    public LanguageManager(Preferences preferences) {
        // Every construction replaces the static instance, so getInstance returns the most
        // recently built manager, or null before any.
        instance = this;
        final String androidLanguage =
                preferences.getString(preferences.getPrefsName(), "PREFS_OS_LANGUAGE", null);

        // The stored value only picks the provider; PrefsLanguageProvider re-reads the preference
        // on each call.
        if (androidLanguage != null)
        {
            provider = new PrefsLanguageProvider(preferences);
        }
        else
        {
            provider = new DefaultLanguageProvider();
        }
    }

    /**
     *
     * @return singleton instance
     */
    public static LanguageManager getInstance()
    {
        return instance;
    }

    public String getLanguage()
    {
        return provider.getLanguage();
    }
}
