// Stand-in for the ad SDK's internal type.
package ads.util;

import android.util.Base64;
import android.util.Log;

public class Utils {
    public static void logError(String message, Throwable error) {
        Log.e("Ads", message, error);
    }

    public static String encodeBytes(byte[] bytes, boolean urlSafe) {
        return Base64.encodeToString(bytes, urlSafe ? Base64.URL_SAFE | Base64.NO_WRAP : Base64.NO_WRAP);
    }
}
