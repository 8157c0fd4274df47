// Stand-in for the ad SDK's internal type.
package ads.internal.proxy;

import android.os.Bundle;

import com.google.android.gms.dynamic.IObjectWrapper;

import java.util.List;

public abstract class NativeAdBridge {
    public abstract String getDescription();

    public abstract List getImages();

    public abstract String getTitle();

    public abstract RemoteMediaInfo getIcon();

    public abstract String getActionLabel();

    public abstract String getAdvertiser();

    public abstract boolean getOverrideImpressions();

    public abstract boolean getOverrideClicks();

    public abstract Bundle getExtras();

    public abstract void recordImpression();

    public abstract IObjectWrapper getOverlayView();

    public abstract IObjectWrapper getMediaView();

    public abstract void trackView(IObjectWrapper wrapper);

    public abstract void untrackView(IObjectWrapper wrapper);

    public abstract VideoControllerApi getVideoController();
}
