// Stand-in for the ad SDK's internal type.
package ads.internal.proxy;

import java.util.Map;

public class MessageHost {
    public Dispatcher dispatcher;

    public interface Dispatcher {
        boolean canHandle(Map map);

        void handle(Map map);
    }
}
