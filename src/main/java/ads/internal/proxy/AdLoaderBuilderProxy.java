/*
 * Client-side binder proxy that turns each AdLoaderBuilder call into a parcel sent to the remote
 * object named by the descriptor given to the superclass. Each setter fills a parcel from zzbc
 * with its arguments through zzex.zza and hands it to zzb with a code of its own, reading no
 * reply. build instead sends through zza, takes the returned reply parcel, reads a binder from it
 * and turns that binder into an AdLoader.
 */
package ads.internal.proxy;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.zzev;
import com.google.android.gms.internal.zzex;

/**
 * Forwards ad loader builder calls to a remote IAdLoaderBuilder binder.
 */
public final class AdLoaderBuilderProxy extends zzev implements AdLoaderBuilder {
    public AdLoaderBuilderProxy(IBinder binder) {
        super(binder, "com.google.android.gms.ads.internal.client.IAdLoaderBuilder");
    }

    @Override
    public final void setAdListener(AdListener adListener) throws RemoteException {
        Parcel parcel = zzbc();
        zzex.zza(parcel, adListener);
        zzb(6, parcel);
    }

    @Override
    public final AdLoader build() throws RemoteException {
        AdLoader adLoader;
        Parcel parcel = zza(1, zzbc());
        IBinder binder = parcel.readStrongBinder();
        // A null binder in the reply gives a null AdLoader, not a proxy.
        if (binder == null) {
            adLoader = null;
        } else {
            // Use the local implementation when the binder lives in this process.
            IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.ads.internal.client.IAdLoader");
            // A null local interface, as happens for a binder in another process, fails the
            // instanceof test, so the binder is wrapped in a new AdLoaderProxy.
            adLoader = localInterface instanceof AdLoader ? (AdLoader) localInterface : new AdLoaderProxy(binder);
        }
        // The reply is recycled only after the binder has been read from it, because the parcel
        // must not be used once recycled.
        parcel.recycle();
        return adLoader;
    }

    @Override
    public final void setAdLoadCallbacks(String str, AdLoadedCallback loadedCallback, AdClickCallback clickCallback) throws RemoteException {
        Parcel parcel = zzbc();
        // The string is written before the two callbacks, and parcels are read back in write
        // order, so this order must stay fixed.
        parcel.writeString(str);
        zzex.zza(parcel, loadedCallback);
        zzex.zza(parcel, clickCallback);
        zzb(5, parcel);
    }

    @Override
    public final void setPublisherAdListener(PublisherAdListener publisherAdListener) throws RemoteException {
        Parcel parcel = zzbc();
        zzex.zza(parcel, publisherAdListener);
        zzb(10, parcel);
    }

    @Override
    public final void setNativeAdListener(NativeAdListener nativeAdListener) throws RemoteException {
        Parcel parcel = zzbc();
        zzex.zza(parcel, nativeAdListener);
        zzb(4, parcel);
    }

    @Override
    public final void setAppInstallAdListener(AppInstallAdListener appInstallAdListener) throws RemoteException {
        Parcel parcel = zzbc();
        zzex.zza(parcel, appInstallAdListener);
        zzb(3, parcel);
    }

    @Override
    public final void setFailedLoadListener(FailedLoadListener failedLoadListener) throws RemoteException {
        Parcel parcel = zzbc();
        zzex.zza(parcel, failedLoadListener);
        zzb(2, parcel);
    }
}
