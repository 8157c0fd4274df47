// Stand-in for the ad SDK's internal type.
package ads.sdk.mediation;

import android.os.Bundle;
import android.view.View;

import ads.sdk.VideoControls;
import ads.sdk.formats.NativeContent;

import java.util.List;

public class NativeAdMapping {
    public String title;
    public String description;
    public String actionLabel;
    public String advertiser;
    public List<NativeContent.ImageAsset> images;
    public NativeContent.ImageAsset icon;
    public boolean overrideImpressions;
    public boolean overrideClicks;
    public Bundle extras;
    public VideoControls videoControls;

    public void trackView(View view) {
    }
}
