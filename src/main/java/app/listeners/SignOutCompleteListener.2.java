package app.listeners;

import android.content.Intent;

import com.zaldevo.simplistic.activities.DashboardActivity;
import com.zaldevo.simplistic.activities.MainActivity;

import shared.util.AppUtils;

public class SignOutCompleteListener implements b.e.c.s.u {
    public final MainActivity activity;

    public SignOutCompleteListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void b(b.e.c.s.c dataSnapshot) {
        try {
            Object value = dataSnapshot.c();
            // A stored value that is not a Boolean throws here and is handled by the String branch
            // below.
            Boolean booleanValue = (Boolean) value;
            if (!AppUtils.isNull(dataSnapshot.b())) {
                // Null and true do nothing; only an explicit false leads on to DashboardActivity.
                if (!AppUtils.isNull(booleanValue) && !booleanValue) {
                    this.activity.listFlagsRef.j(dataSnapshot.b()).m();
                    this.activity.invitesRef.j(dataSnapshot.b()).m();
                    this.activity.shoppingListsRef.j(dataSnapshot.b()).j("users").j(this.activity.currentUser.X()).m();
                    // 603979776 is 0x24000000, FLAG_ACTIVITY_CLEAR_TOP | FLAG_ACTIVITY_SINGLE_TOP,
                    // so an existing DashboardActivity is reused and the activities above it are
                    // closed.
                    this.activity.startActivity(new Intent(this.activity.context, DashboardActivity.class).setFlags(603979776));
                    this.activity.finish();
                }
            }
        } catch (ClassCastException cce) {
            cce.printStackTrace();

            try {
                if (!AppUtils.isNullOrEmpty(dataSnapshot.b())) {
                    // Only the exact string "new" is acted on; any other string or type is
                    // ignored.
                    if (!AppUtils.isNull(b.e.c.s.y.b1.q.a.b(dataSnapshot.a_4.q.getValue(), String.class))
                            && b.e.c.s.y.b1.q.a.b(dataSnapshot.a_4.q.getValue(), String.class).equals("new")) {
                        this.activity.listFlagsRef.j(dataSnapshot.b()).o(Boolean.TRUE);
                        this.activity.invitesRef.j(dataSnapshot.b()).m();
                    }
                }
            } catch (ClassCastException cce2) {
                cce2.printStackTrace();
            }
        }
    }

    @Override
    public void a(b.e.c.s.d error) {
    }
}
