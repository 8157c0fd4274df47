/*
 * Dialog click handler that opens the system calendar event editor, prefilled from a
 * CalendarEventRequest. Title, location and description are always added; start and end times are
 * added only when set.
 */
package ads.internal.proxy;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CalendarContract;

import ads.internal.client.runtime.AdServices;

import java.util.Objects;

public final class CalendarEventClickListener implements DialogInterface.OnClickListener {

    public CalendarEventRequest request;

    public CalendarEventClickListener(CalendarEventRequest request) {
        this.request = request;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // A null request throws NullPointerException here, before any intent is built.
        Objects.requireNonNull(request);
        Intent intent = new Intent("android.intent.action.EDIT").setData(CalendarContract.Events.CONTENT_URI);
        intent.putExtra("title", request.title);
        intent.putExtra("eventLocation", request.location);
        intent.putExtra("description", request.description);
        long start = request.startTime;
        // Any value of -1 or lower counts as unset, so startTime -1 leaves beginTime out while 0
        // is kept.
        if (start > -1) {
            intent.putExtra("beginTime", start);
        }
        long end = request.endTime;
        if (end > -1) {
            intent.putExtra("endTime", end);
        }
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AdServices.instance();
        AdUtils.startActivity(this.request.context, intent);
    }
}
