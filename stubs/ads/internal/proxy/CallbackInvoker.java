// Stand-in for the ad SDK's internal type.
package ads.internal.proxy;

import android.app.Application;

public interface CallbackInvoker {
    void invoke(Application.ActivityLifecycleCallbacks callbacks);
}
