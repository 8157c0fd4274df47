// Stand-in for the ad SDK's internal type.
package ads.internal.proxy;

import android.app.Activity;
import android.app.Application;

public class StoppedInvoker implements CallbackInvoker {
    public final Activity activity;

    public StoppedInvoker(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void invoke(Application.ActivityLifecycleCallbacks callbacks) {
        callbacks.onActivityStopped(this.activity);
    }
}
