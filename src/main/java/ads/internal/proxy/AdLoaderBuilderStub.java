/*
 * In-process AdLoaderBuilder that keeps only the failed-load listener. Every other setter ignores
 * its argument, and build returns a new AdLoaderStub made from this builder and null.
 */
package ads.internal.proxy;

import android.os.RemoteException;

import com.google.android.gms.common.internal.Hide;

@Hide
public final class AdLoaderBuilderStub extends AdLoaderBuilderBase {

    /**
     * Null until setFailedLoadListener runs; each later call overwrites it, and passing null
     * clears it.
     */
    public FailedLoadListener failedLoadListener;

    @Override
    public final void setAdLoadCallbacks(String str, AdLoadedCallback loadedCallback, AdClickCallback clickCallback) throws RemoteException {
    }

    @Override
    public final void setAppInstallAdListener(AppInstallAdListener appInstallAdListener) throws RemoteException {
    }

    @Override
    public final void setNativeAdListener(NativeAdListener nativeAdListener) throws RemoteException {
    }

    @Override
    public final void setPublisherAdListener(PublisherAdListener publisherAdListener) throws RemoteException {
    }

    @Override
    public final void setAdListener(AdListener adListener) throws RemoteException {
    }

    @Override
    public final void setFailedLoadListener(FailedLoadListener failedLoadListener) throws RemoteException {
        this.failedLoadListener = failedLoadListener;
    }

    @Override
    public final AdLoader build() throws RemoteException {
        // Creates a new loader on every call; passing this builder lets the loader reach the
        // field's current value.
        return new AdLoaderStub(this, null);
    }
}
