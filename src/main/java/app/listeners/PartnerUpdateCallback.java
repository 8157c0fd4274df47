/*
 * Handles the result of a partner check and then continues the splash flow through
 * SplashActivity.openNextScreen. It reads shoppingListOwnerId and firebaseUser from the activity,
 * so both must be set before a callback arrives. A missing entry is written with plain set calls,
 * while an existing one is raised in a transaction. Each path, cancellation included, ends by
 * calling openNextScreen.
 */
package app.listeners;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaldevo.simplistic.activities.SplashActivity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;

import static app.util.AppUtils.isNull;

/**
 * Records a partnership between the list owner and the current user. Home is launched on every path,
 * including errors.
 */
public class PartnerUpdateCallback implements ValueEventListener {

    public final SplashActivity activity;

    public PartnerUpdateCallback(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDataChange(@NonNull DataSnapshot partnerCheckSnapshot) {
        // No entry yet: both directions, owner to user and user to owner, start at 1.
        if (isNull(partnerCheckSnapshot.getValue())) {
            activity.databaseReference.child("production").
                    child("partners").
                    child(activity.shoppingListOwnerId).
                    child(activity.firebaseUser.getUid()).
                    setValue(1);
            activity.databaseReference.child("production").
                    child("partners").
                    child(activity.firebaseUser.getUid()).
                    child(activity.shoppingListOwnerId).
                    setValue(1);
            // Called right after the two writes are issued, without waiting for them to finish.
            SplashActivity.openNextScreen(activity);
        } else {
            // An entry exists: only the owner to user count is raised. The reverse entry is
            // left as is.
            activity.databaseReference.child("production").
                    child("partners").
                    child(activity.shoppingListOwnerId).
                    child(activity.firebaseUser.getUid()).
                    runTransaction(new Transaction.Handler() {
                        @NonNull
                        @Override
                        public Transaction.Result doTransaction(@NonNull MutableData mutableData) {
                            // A transaction may first run on a locally cached null; returning
                            // success unchanged lets the database run it again with the stored
                            // value.
                            Integer currentCount = mutableData.getValue(Integer.class);
                            if (isNull(currentCount)) {
                                return Transaction.success(mutableData);
                            }
                            // Each run adds one, so a stored 4 becomes 5; the database reruns this
                            // handler if the value changed in the meantime.
                            mutableData.setValue(currentCount + 1);
                            return Transaction.success(mutableData);
                        }

                        @Override
                        public void onComplete(@Nullable DatabaseError error, boolean committed, @Nullable DataSnapshot currentData) {
                            // Moves on whether the transaction committed, was aborted or failed.
                            SplashActivity.openNextScreen(activity);
                        }
                    });
        }
    }

    @Override
    public void onCancelled(@NonNull DatabaseError error) {
        SplashActivity.openNextScreen(activity);
    }
}
