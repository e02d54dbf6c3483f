package app.language;

/**
 * Provide the current language
 */
public interface LanguageProvider {
    /**
     * Implementations return the language code to use for the current request.
     */
    public String getLanguage();
}
