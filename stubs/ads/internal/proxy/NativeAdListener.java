// Stand-in for the ad SDK's internal type.
package ads.internal.proxy;

import android.os.IInterface;

public interface NativeAdListener extends IInterface {
}
