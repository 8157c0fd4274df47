// Stand-in for the ad SDK's internal type.
package ads.internal.proxy;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class AdUtils {
    public static void startActivity(Context context, Intent intent) {
        context.startActivity(intent);
    }

    public static String generateId() {
        return UUID.randomUUID().toString();
    }
}
