// Stand-in for the ad SDK's internal type.
package ads.sdk.internal.messaging;

import java.util.Map;

public interface MessageHandler {
    void onMessage(Object sender, Map map);
}
