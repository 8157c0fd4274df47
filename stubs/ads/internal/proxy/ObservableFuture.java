// Stand-in for the ad SDK's internal type.
package ads.internal.proxy;

import java.util.concurrent.Future;

public interface ObservableFuture<V> extends Future<V> {
}
