/*
 * Reads an AppVersionInfo from a Firebase value snapshot. When its code is above this build's and
 * an activity is current, it asks the application to schedule the update prompt and passes
 * isUpdateRequired along. A cancelled read does nothing.
 */
package app.update;

import app.model.AppVersionInfo;
import app.util.AppUtils;

import com.zaldevo.simplistic.application.SimpListicApplication;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public class RemoteConfigListener implements ValueEventListener {

    public final SimpListicApplication application;

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // Nothing is scheduled unless AppUtils.isNull(currentActivity) is false, since that activity is
        // handed on.
        if (!AppUtils.isNull(application.currentActivity)) {
            // Firebase returns null from getValue when the node has no data, and the isNull test
            // below covers that case.
            AppVersionInfo latestVersionInfo = dataSnapshot.getValue(AppVersionInfo.class);
            // 26 is the version code of this build
            if (!AppUtils.isNull(latestVersionInfo) && 26 < latestVersionInfo.code) {
                application.scheduleUpdateCheck(application.currentActivity, latestVersionInfo.isUpdateRequired);
            }
        }
    }

    /**
     * Left empty, so a failed or denied read schedules no prompt and reports nothing.
     */
    @Override
    public void onCancelled(DatabaseError error) {
    }

    public RemoteConfigListener(SimpListicApplication application) {
        this.application = application;
    }
}
