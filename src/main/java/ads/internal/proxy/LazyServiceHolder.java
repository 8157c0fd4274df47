/*
 * Creates the AdServiceClient on the first getOrCreate call and returns that same instance
 * afterwards, ignoring the arguments of later calls. The lock ensures that concurrent first calls
 * create only one client.
 */
package ads.internal.proxy;

import android.content.Context;

import com.google.android.gms.common.internal.Hide;

@SdkInternal
@Hide
public final class LazyServiceHolder {
    public final Object lock = new Object();
    public AdServiceClient service;

    public final AdServiceClient getOrCreate(Context context, SdkVersion sdkVersion) {
        AdServiceClient client;
        synchronized (this.lock) {
            if (this.service == null) {
                // The application context is used when there is one, so the long-lived client does
                // not hold on to an activity or another short-lived context.
                Context applicationContext = context.getApplicationContext();
                if (applicationContext != null) {
                    context = applicationContext;
                }
                String flagValue = FlagRegistry.current().get(AdFlags.serviceFlag);
                this.service = new AdServiceClient(context, sdkVersion, flagValue);
            }
            client = this.service;
        }
        return client;
    }
}
