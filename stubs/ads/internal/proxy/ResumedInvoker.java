// Stand-in for the ad SDK's internal type.
package ads.internal.proxy;

import android.app.Activity;
import android.app.Application;

public class ResumedInvoker implements CallbackInvoker {
    public final Activity activity;

    public ResumedInvoker(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void invoke(Application.ActivityLifecycleCallbacks callbacks) {
        callbacks.onActivityResumed(this.activity);
    }
}
