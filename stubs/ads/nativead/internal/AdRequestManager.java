// Stand-in for the ad SDK's internal type.
package ads.nativead.internal;

import ads.internal.proxy.AdRequestParcel;

public class AdRequestManager {
    public boolean refreshScheduled;
    public AdRequestParcel request;
}
