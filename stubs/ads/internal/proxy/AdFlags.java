// Stand-in for the ad SDK's internal type.
package ads.internal.proxy;

public class AdFlags {
    public static Object serviceFlag;
    public static Object ENABLE_FLAG;
}
