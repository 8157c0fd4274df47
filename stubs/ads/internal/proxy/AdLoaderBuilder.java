// Stand-in for the ad SDK's internal type.
package ads.internal.proxy;

import android.os.RemoteException;

public interface AdLoaderBuilder {
    void setAdListener(AdListener adListener) throws RemoteException;

    AdLoader build() throws RemoteException;

    void setAdLoadCallbacks(String str, AdLoadedCallback loadedCallback, AdClickCallback clickCallback) throws RemoteException;

    void setPublisherAdListener(PublisherAdListener publisherAdListener) throws RemoteException;

    void setNativeAdListener(NativeAdListener nativeAdListener) throws RemoteException;

    void setAppInstallAdListener(AppInstallAdListener appInstallAdListener) throws RemoteException;

    void setFailedLoadListener(FailedLoadListener failedLoadListener) throws RemoteException;
}
