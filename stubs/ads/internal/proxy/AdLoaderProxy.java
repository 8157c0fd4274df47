// Stand-in for the ad SDK's internal type.
package ads.internal.proxy;

import android.os.IBinder;

public class AdLoaderProxy implements AdLoader {
    public final IBinder binder;

    public AdLoaderProxy(IBinder binder) {
        this.binder = binder;
    }
}
