/*
 * Callback interface for an ad being opened or closed.
 */
package ads.nativead.internal;

public interface AdEventListener {
    void onAdClosed();

    void onAdOpened();
}
