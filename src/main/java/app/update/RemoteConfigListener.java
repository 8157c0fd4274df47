package app.update;

import app.model.AppVersionInfo;

import com.zaldevo.simplistic.application.SimpListicApplication;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public class RemoteConfigListener implements ValueEventListener {

    public final SimpListicApplication application;

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // Nothing is scheduled unless g.u.a.b(currentActivity) is false, since that activity is
        // handed on.
        if (!g.u.a.b(application.currentActivity)) {
            AppVersionInfo latestVersionInfo = dataSnapshot.getValue(AppVersionInfo.class);
            // 26 is the version code of this build
            if (!g.u.a.b(latestVersionInfo) && 26 < latestVersionInfo.code) {
                application.scheduleAdLoad(application.currentActivity, latestVersionInfo.isUpdateRequired);
            }
        }
    }

    @Override
    public void onCancelled(DatabaseError error) {
    }

    public RemoteConfigListener(SimpListicApplication application) {
        this.application = application;
    }
}
