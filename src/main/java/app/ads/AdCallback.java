/*
 * Callback the ad code invokes once an ad flow finishes, shown or skipped.
 */
package app.ads;

public interface AdCallback {
    void onFinished();
}
