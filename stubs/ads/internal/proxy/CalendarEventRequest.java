// Stand-in for the ad SDK's internal type.
package ads.internal.proxy;

import android.content.Context;

public class CalendarEventRequest {
    public Context context;
    public String title;
    public String location;
    public String description;
    public long startTime;
    public long endTime;
}
