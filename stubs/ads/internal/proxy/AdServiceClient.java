// Stand-in for the ad SDK's internal type.
package ads.internal.proxy;

import android.content.Context;

public class AdServiceClient {
    public final Context context;
    public final SdkVersion sdkVersion;
    public final String flagValue;

    public AdServiceClient(Context context, SdkVersion sdkVersion, String flagValue) {
        this.context = context;
        this.sdkVersion = sdkVersion;
        this.flagValue = flagValue;
    }
}
