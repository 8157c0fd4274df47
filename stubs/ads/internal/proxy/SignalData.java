// Stand-in for the ad SDK's internal type.
package ads.internal.proxy;

public class SignalData {
    public String uuid;
}
