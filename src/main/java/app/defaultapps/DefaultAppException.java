/*
 * Checked exception carrying a message and, optionally, the exception that caused it.
 */
package app.defaultapps;

public class DefaultAppException extends Exception {
    public DefaultAppException(String message)
    {
        super(message);
    }

    public DefaultAppException(final String message, final Exception e) {
        super(message, e);
    }
}
