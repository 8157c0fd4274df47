// Stand-in for the ad SDK's internal type.
package ads.internal.proxy;

import ads.sdk.internal.messaging.MessageHandler;

public interface MessageRouter {
    void register(String tag, MessageHandler handler);
}
