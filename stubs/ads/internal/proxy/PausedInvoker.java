// Stand-in for the ad SDK's internal type.
package ads.internal.proxy;

import android.app.Activity;
import android.app.Application;

public class PausedInvoker implements CallbackInvoker {
    public final Activity activity;

    public PausedInvoker(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void invoke(Application.ActivityLifecycleCallbacks callbacks) {
        callbacks.onActivityPaused(this.activity);
    }
}
