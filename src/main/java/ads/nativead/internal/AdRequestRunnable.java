/*
 * Runnable that issues an ad request under the handler's lock. It loads through the manager only
 * when the enable flag is on and a manager exists.
 */
package ads.nativead.internal;

import ads.internal.proxy.AdFlags;
import ads.internal.proxy.AdRequestParcel;
import ads.internal.proxy.SettingsProvider;

public final class AdRequestRunnable implements Runnable {
    public AdRequestParcel     request;
    public AdRequestHandler requestHandler;

    public AdRequestRunnable(AdRequestHandler handler, AdRequestParcel adRequest) {
        requestHandler = handler;
        request = adRequest;
    }

    @Override
    public final void run() {
        // Holding the handler's lock serializes this request with other code that synchronizes on
        // the same lock.
        synchronized (requestHandler.lock) {
            // If either condition fails, it falls back to performRequest with argument 1 instead
            // of loadAd.
            if (!SettingsProvider.get().getFlag(AdFlags.ENABLE_FLAG).booleanValue() || requestHandler.manager == null) {
                requestHandler.performRequest(request, 1);
            } else {
                requestHandler.loadAd(request);
            }
        }
    }
}
