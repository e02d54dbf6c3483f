/*
 * Receives true when an interstitial loads and false when loading fails.
 */
package app.ads;

public interface AdStateListener {
    void onStatusChanged(boolean loaded);
}
