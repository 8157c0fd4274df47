/*
 * Deletes a shopping partner once a stored integer has been read, and offers an undo. The
 * snapshot's value, or 0 when it is absent, is kept as the number that undo writes back. Two
 * partner entries are removed, and an undo snackbar is shown on the partners fragment's edit
 * frame. The progress dialog is hidden both on success and on cancellation.
 */
package app.listeners;

import android.view.View;

import app.helpers.DialogHelper;

import com.zaldevo.simplistic.R;
import com.zaldevo.simplistic.activities.MainActivity;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import androidx.core.content.ContextCompat;

import app.util.AppUtils;

public class DeletePartnerListener implements ValueEventListener {
    public final MainActivity activity;
    public final String partnerId;
    public final String partnerName;
    public final int quantity;

    public DeletePartnerListener(MainActivity activity, String partnerId, String partnerName, int quantity) {
        this.activity = activity;
        this.partnerId = partnerId;
        this.partnerName = partnerName;
        this.quantity = quantity;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        int partnerNum;
        // Kept as partnerNum so that undo can restore it; a missing value is restored as 0.
        Integer numPartners = dataSnapshot.getValue(Integer.class);
        if (AppUtils.isNull(numPartners)) {
            partnerNum = 0;
        } else {
            partnerNum = numPartners;
        }
        // Two entries go: the partner's node under production/partners keyed by the signed-in
        // user's id, and the partner's entry under partnersRef.
        this.activity.rootRef.child("production").child("partners").child(this.partnerId).child(this.activity.currentUser.getUid()).removeValue();
        this.activity.partnersRef.child(this.partnerId).removeValue();
        this.activity.snackbar = Snackbar.make(this.activity.partnersFragment.flEdit, this.activity.context.getResources().getString(R.string.delete_shopping_partner_snackbar, this.partnerName), Snackbar.LENGTH_INDEFINITE);
        // The indefinite length is replaced by a fixed 10000 ms duration, so the undo offer closes
        // after ten seconds.
        this.activity.snackbar.setDuration(10000);
        this.activity.snackbar.setActionTextColor(ContextCompat.getColor(this.activity.context, R.color.primary_1));
        this.activity.snackbar.setAction(R.string.action_undo, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Undo writes the saved partnerNum and the quantity given to the constructor back
                // to the same two paths. A snackbar that times out leaves the deletion in place.
                DeletePartnerListener.this.activity.rootRef.child("production").child("partners").child(DeletePartnerListener.this.partnerId).child(DeletePartnerListener.this.activity.currentUser.getUid()).setValue(partnerNum);
                DeletePartnerListener.this.activity.partnersRef.child(DeletePartnerListener.this.partnerId).setValue(DeletePartnerListener.this.quantity);
            }
        });
        this.activity.snackbar.getView().setBackgroundColor(ContextCompat.getColor(this.activity.context, R.color.secondary_2));
        this.activity.snackbar.show();
        DialogHelper.hideProgress();
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        DialogHelper.hideProgress();
    }
}
