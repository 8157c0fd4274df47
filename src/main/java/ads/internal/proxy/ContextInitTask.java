/*
 * Callable that runs AdSettings.getInstance().initialize with the stored context and always
 * returns null; exceptions from initialize reach the caller.
 */
package ads.internal.proxy;

import android.content.Context;

import java.util.concurrent.Callable;

public final class ContextInitTask implements Callable {

    public Context context;

    public ContextInitTask(Context context) {
        this.context = context;
    }

    @Override
    public final Object call() throws Exception {
        AdSettings.getInstance().initialize(this.context);
        return null;
    }
}
