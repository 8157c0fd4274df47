// Stand-in for the ad SDK's internal type.
package ads.sdk.formats;

import android.graphics.drawable.Drawable;
import android.net.Uri;

public interface NativeContent {
    interface ImageAsset {
        Drawable getContent();

        Uri getUri();

        double getScale();
    }
}
