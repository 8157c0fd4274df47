// Stand-in for the ad SDK's internal type.
package ads.internal.proxy;

import android.os.IBinder;

public class ClearcutProxy implements ClearcutApi {
    public final IBinder binder;

    public ClearcutProxy(IBinder binder) {
        this.binder = binder;
    }
}
