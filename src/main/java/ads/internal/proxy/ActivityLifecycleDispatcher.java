/*
 * Forwards each activity lifecycle callback to a listener held only through a weak reference, so
 * registering this dispatcher with the application does not keep that listener alive. Each
 * callback method wraps its arguments in an invoker and passes it to dispatch. Dispatch runs the
 * invoker against the listener while it is still reachable. Once the listener has been collected,
 * the next call unregisters the dispatcher from the application.
 */
package ads.internal.proxy;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

public final class ActivityLifecycleDispatcher implements Application.ActivityLifecycleCallbacks {
    public final Application application;
    public final WeakReference<Application.ActivityLifecycleCallbacks> callbacksRef;
    /**
     * Set after the self-unregistration, so callbacks that still arrive after the listener is gone
     * do not unregister a second time.
     */
    public boolean unregistered = false;

    public ActivityLifecycleDispatcher(Application application, Application.ActivityLifecycleCallbacks activityLifecycleCallbacks) {
        this.callbacksRef = new WeakReference<>(activityLifecycleCallbacks);
        this.application = application;
    }

    /**
     * Exceptions thrown by the listener or by unregistration are caught here and do not reach the
     * caller that delivered the lifecycle event.
     */
    public final void dispatch(CallbackInvoker invoker) {
        try {
            Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = this.callbacksRef.get();
            if (activityLifecycleCallbacks != null) {
                invoker.invoke(activityLifecycleCallbacks);
            } else if (!this.unregistered) {
                this.application.unregisterActivityLifecycleCallbacks(this);
                this.unregistered = true;
            }
        } catch (Exception e) {
        }
    }

    public final void onActivityCreated(Activity activity, Bundle bundle) {
        dispatch(new CreatedInvoker(activity, bundle));
    }

    public final void onActivityDestroyed(Activity activity) {
        dispatch(new DestroyedInvoker(activity));
    }

    public final void onActivityPaused(Activity activity) {
        dispatch(new PausedInvoker(activity));
    }

    public final void onActivityResumed(Activity activity) {
        dispatch(new ResumedInvoker(activity));
    }

    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        dispatch(new SaveStateInvoker(activity, bundle));
    }

    public final void onActivityStarted(Activity activity) {
        dispatch(new StartedInvoker(activity));
    }

    public final void onActivityStopped(Activity activity) {
        dispatch(new StoppedInvoker(activity));
    }
}
