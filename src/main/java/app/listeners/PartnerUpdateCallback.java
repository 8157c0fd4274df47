package app.listeners;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaldevo.simplistic.activities.SplashActivity;

import static common.util.AppUtils.isNull;

/**
 * Records a partnership between partnerId and the current user. Home is launched on every path,
 * including errors.
 */
public class PartnerUpdateCallback implements b.e.c.s.u {

    public final SplashActivity activity;

    public PartnerUpdateCallback(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void b(@NonNull b.e.c.s.c partnerCheckSnapshot) {
        // No entry yet: both directions, partnerId to user and user to partnerId, start at 1.
        if (isNull(partnerCheckSnapshot.c())) {
            activity.database.j("production").
                    j("partners").
                    j(activity.partnerId).
                    j(activity.user.X()).
                    o(1);
            activity.database.j("production").
                    j("partners").
                    j(activity.user.X()).
                    j(activity.partnerId).
                    o(1);
            SplashActivity.launchHome(activity);
        } else {
            // An entry exists: only the partnerId to user count is raised. The reverse entry is
            // left as is.
            activity.database.j("production").
                    j("partners").
                    j(activity.partnerId).
                    j(activity.user.X()).
                    n(new b.e.c.s.s() {
                        @NonNull
                        @Override
                        public b.e.c.s.t b(@NonNull b.e.c.s.m mutableData) {
                            Integer currentCount = b.e.c.s.y.b1.q.a.b(mutableData.a().getValue(), Integer.class);
                            // A value that yields no Integer is returned unchanged. Otherwise it
                            // goes up by one, e.g. 2 becomes 3.
                            if (isNull(currentCount)) {
                                return new b.e.c.s.t(true, mutableData.a(), null);
                            }
                            mutableData.b(currentCount + 1);
                            return new b.e.c.s.t(true, mutableData.a(), null);
                        }

                        @Override
                        public void a(@Nullable b.e.c.s.d error, boolean committed, @Nullable b.e.c.s.c currentData) {
                            // Home launches whether or not the update committed.
                            SplashActivity.launchHome(activity);
                        }
                    });
        }
    }

    @Override
    public void a(@NonNull b.e.c.s.d error) {
        SplashActivity.launchHome(activity);
    }
}
