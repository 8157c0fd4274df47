/*
 * On click, adds userId to the current list's users with the current time in milliseconds as its
 * value, then marks an invite for the current list under that user's shoppingListInvites entry.
 * The timestamp is the value PartnerListener reads as the partner's added time.
 */
package app.listeners;

import android.view.View;

import com.zaldevo.simplistic.activities.MainActivity;

import java.util.Calendar;

public class ShareInviteClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final String userId;

    public ShareInviteClickListener(MainActivity activity, String userId) {
        this.activity = activity;
        this.userId = userId;
    }

    @Override
    public void onClick(View view) {
        this.activity.currentListRef.child("users").child(this.userId).setValue(Calendar.getInstance().getTimeInMillis());
        this.activity.rootRef.child("production").child("shoppingListInvites").child(this.userId).child(this.activity.currentListId).setValue(Boolean.TRUE);
    }
}
