// Stand-in for the ad SDK's internal type.
package ads.internal.logging;

import android.util.Log;

public class AdLog {
    public static void warn(String message, Throwable error) {
        Log.w("Ads", message, error);
    }
}
