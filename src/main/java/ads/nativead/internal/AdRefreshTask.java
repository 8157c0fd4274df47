/*
 * Scheduled task that refreshes a weakly held ad host when it runs. It refreshes only if the host
 * still exists and its ad is visible, and otherwise reschedules the check.
 */
package ads.nativead.internal;

import ads.common.AdLog;
import ads.internal.proxy.AdRequestParcel;

import java.lang.ref.WeakReference;

public final class AdRefreshTask implements Runnable {
    public AdRequestManager    manager;
    public WeakReference<AdHost>  adRef;

    public AdRefreshTask(AdRequestManager adRequestManager, WeakReference<AdHost> weakReference) {
        manager = adRequestManager;
        adRef = weakReference;
    }

    @Override
    public final void run() {
        // Clear the pending flag first so that a new refresh, including the retry below, can be
        // scheduled.
        manager.refreshScheduled = false;
        AdHost host = adRef.get();
        // If the host has been garbage collected, nothing is refreshed or rescheduled.
        if (host != null) {
            AdRequestParcel request = manager.request;
            if (host.isVisible(request)) {
                host.refreshAd(request);
                return;
            }
            AdLog.warn("Ad is not visible. Not refreshing ad.");
            // Try again in one minute while the ad stays hidden.
            host.refresher.schedule(request, 60000L);
        }
    }
}
