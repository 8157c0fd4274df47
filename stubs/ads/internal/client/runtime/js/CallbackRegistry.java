// Stand-in for the ad SDK's internal type.
package ads.internal.client.runtime.js;

import java.util.HashMap;
import java.util.Map;

public class CallbackRegistry {
    public final Object lock = new Object();
    public final Map<String, Object> callbacks = new HashMap<>();
}
