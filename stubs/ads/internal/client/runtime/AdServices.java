// Stand-in for the ad SDK's internal type.
package ads.internal.client.runtime;

public class AdServices {
    public static final AdServices instance = new AdServices();

    public static AdServices instance() {
        return instance;
    }
}
