/*
 * Turns an IBinder into a ClearcutApi. A null binder gives null, and a local object that already
 * implements ClearcutApi is returned as it is. Any other binder is wrapped in a ClearcutProxy.
 */
package ads.internal.proxy;

import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.internal.zzew;

public abstract class ClearcutBinderStub extends zzew implements ClearcutApi {
    public static ClearcutApi asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.ads.clearcut.IClearcut");
        return localInterface instanceof ClearcutApi ? (ClearcutApi) localInterface : new ClearcutProxy(binder);
    }
}
