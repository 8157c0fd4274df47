// Stand-in for the AdAdapted SDK's session listener.
package com.adadapted.android.sdk.ui.messaging;

public interface AaSdkSessionListener {
    void onHasAdsToServe(boolean hasAds);
}
