/*
 * Passes an incoming message map to the host's dispatcher, but only after the dispatcher's
 * canHandle accepts that map. Otherwise the message is dropped.
 */
package ads.internal.proxy;

import ads.sdk.internal.messaging.MessageHandler;

import java.util.Map;

public final class MapDispatchListener implements MessageHandler {
    public MessageHost host;

    public MapDispatchListener(MessageHost messageHost) {
        this.host = messageHost;
    }

    @Override // ads.sdk.internal.messaging.MessageHandler
    public final void onMessage(Object obj, Map map) {
        if (this.host.dispatcher.canHandle(map)) {
            this.host.dispatcher.handle(map);
        }
    }
}
