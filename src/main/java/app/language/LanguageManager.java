/*
 * Picks a language source at construction: the preference provider if PREFS_OS_LANGUAGE is stored,
 * otherwise the device provider. Each construction replaces the static instance that getInstance
 * returns, which is null until one is built.
 */
package app.language;

import com.onesignal.OSSharedPreferences;
import com.onesignal.language.LanguageProvider;
import com.onesignal.language.LanguageProviderDevice;

/**
 * Helper class to get the current language that we've chosen
 */
public class LanguageManager {
    public static LanguageManager instance;

    public LanguageProvider provider;

    public LanguageManager(OSSharedPreferences preferences) {
        instance = this;
        final String androidLanguage =
                preferences.getString(preferences.getPreferencesName(), "PREFS_OS_LANGUAGE", null);

        // The choice is fixed at construction, so a value stored later does not switch an existing
        // manager to the preference provider.
        if (androidLanguage != null)
        {
            provider = new PrefsLanguageProvider(preferences);
        }
        else
        {
            provider = new LanguageProviderDevice();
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
