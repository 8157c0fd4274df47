// Stand-in for the ad SDK's internal type.
package ads.internal.proxy;

public class FlagRegistry {
    public static FlagRegistry current() {
        return new FlagRegistry();
    }

    public String get(Object flag) {
        return null;
    }
}
