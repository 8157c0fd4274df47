package ads.nativead.internal;

import android.os.Handler;

/**
 * Holds one Android Handler in a final field so it can be passed around.
 */
public final class HandlerHolder {
    public final Handler handler;

    public HandlerHolder(Handler handler) {
        this.handler = handler;
    }
}
