/*
 * A proxy over an IBinder for VideoControllerApi, built with the IVideoController interface
 * descriptor passed to its superclass.
 */
package ads.internal.proxy;

import android.os.IBinder;

import com.google.android.gms.internal.zzev;

public final class VideoControllerProxy extends zzev implements VideoControllerApi {
    public VideoControllerProxy(IBinder binder) {
        super(binder, "com.google.android.gms.ads.internal.client.IVideoController");
    }
}
