// Stand-in for the ad SDK's internal type.
package ads.internal.proxy;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class CreatedInvoker implements CallbackInvoker {
    public final Activity activity;
    public final Bundle bundle;

    public CreatedInvoker(Activity activity, Bundle bundle) {
        this.activity = activity;
        this.bundle = bundle;
    }

    @Override
    public void invoke(Application.ActivityLifecycleCallbacks callbacks) {
        callbacks.onActivityCreated(this.activity, this.bundle);
    }
}
