// Stand-in for the ad SDK's internal type.
package ads.internal.proxy;

import android.app.Activity;
import android.app.Application;

public class DestroyedInvoker implements CallbackInvoker {
    public final Activity activity;

    public DestroyedInvoker(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void invoke(Application.ActivityLifecycleCallbacks callbacks) {
        callbacks.onActivityDestroyed(this.activity);
    }
}
