// Stand-in for the ad SDK's internal type.
package ads.internal.proxy;

import android.content.Context;

public class AdSettings {
    public static final AdSettings instance = new AdSettings();

    public static AdSettings getInstance() {
        return instance;
    }

    public void initialize(Context context) {
    }
}
