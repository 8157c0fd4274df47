// Stand-in for the ad SDK's internal type.
package ads.internal.proxy;

import android.view.View;

import java.util.List;

public interface CustomNativeAd {
    String getCustomText();

    String getType();

    void setListener(NativeAdEventListener listener);

    View getAdView();

    List getImages();
}
