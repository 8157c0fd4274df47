/*
 * Once the future succeeds, registers the stored handler under the stored tag on the MessageRouter
 * that the future produced. The result must be a MessageRouter. Failures are ignored.
 */
package ads.internal.proxy;

import ads.sdk.internal.messaging.MessageHandler;

public final class SuccessListenerAdapter implements FutureListener {
    public MessageHandler listener;
    public String tag;

    public SuccessListenerAdapter(String tag, MessageHandler handler) {
        this.tag = tag;
        this.listener = handler;
    }

    @Override // ads.internal.proxy.FutureListener
    public final void onFailure(Throwable th) {
    }

    @Override // ads.internal.proxy.FutureListener
    public final void onSuccess(Object obj) {
        ((MessageRouter) obj).register(this.tag, this.listener);
    }
}
