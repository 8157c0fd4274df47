// Stand-in for the ad SDK's internal type.
package ads.internal.proxy;

public class SettingsProvider {
    public static SettingsProvider get() {
        return new SettingsProvider();
    }

    public Boolean getFlag(Object flag) {
        return Boolean.FALSE;
    }
}
