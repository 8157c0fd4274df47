// Stand-in for the ad SDK's internal type.
package ads.internal.proxy;

public class PendingLoad {
    public final Object lock = new Object();
    public boolean cancelled;
    public Object input;
    public Object options;
}
