// Stand-in for the ad SDK's internal type.
package ads.nativead.internal;

public class AdLoaderBase {
    public int errorCode;
}
