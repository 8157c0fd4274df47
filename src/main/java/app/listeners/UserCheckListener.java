/*
 * Reacts to a flag value for the shopping list named by the snapshot key. A Boolean false means
 * the user lost access: the flag and the invite are deleted, the user is removed from that list's
 * users, and the activity returns to DashboardActivity and finishes. A String value of "new" sets
 * the flag to true and drops the invite; true, null and other values change nothing.
 */
package app.listeners;

import android.content.Intent;

import com.zaldevo.simplistic.activities.DashboardActivity;
import com.zaldevo.simplistic.activities.MainActivity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import app.util.AppUtils;

public class UserCheckListener implements ValueEventListener {
    public final MainActivity activity;

    public UserCheckListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        try {
            Object value = dataSnapshot.getValue();
            // A non-Boolean value such as a String makes this cast throw ClassCastException, which
            // sends control to the catch below; a null value casts without error.
            Boolean booleanValue = (Boolean) value;
            if (!AppUtils.isNull(dataSnapshot.getKey())) {
                // A true value leaves the list open.
                if (!AppUtils.isNull(booleanValue) && !booleanValue) {
                    this.activity.listFlagsRef.child(dataSnapshot.getKey()).removeValue();
                    this.activity.invitesRef.child(dataSnapshot.getKey()).removeValue();
                    this.activity.shoppingListsRef.child(dataSnapshot.getKey()).child("users").child(this.activity.currentUser.getUid()).removeValue();
                    // An existing DashboardActivity is reused and the activities above it are
                    // closed.
                    this.activity.startActivity(new Intent(this.activity.context, DashboardActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                    this.activity.finish();
                }
            }
        } catch (ClassCastException cce) {
            cce.printStackTrace();

            try {
                // This String branch is reached only when the Boolean cast failed.
                if (!AppUtils.isEmpty(dataSnapshot.getKey())) {
                    if (!AppUtils.isNull(dataSnapshot.getValue(String.class))
                            && dataSnapshot.getValue(String.class).equals("new")) {
                        this.activity.listFlagsRef.child(dataSnapshot.getKey()).setValue(Boolean.TRUE);
                        this.activity.invitesRef.child(dataSnapshot.getKey()).removeValue();
                    }
                }
            } catch (ClassCastException cce2) {
                cce2.printStackTrace();
            }
        }
    }

    @Override
    public void onCancelled(DatabaseError error) {
    }
}
