/*
 * Increments an integer counter stored at the transaction's location by one. The activity passed
 * to the constructor is not kept, and the completion callback does nothing.
 */
package app.listeners;

import com.zaldevo.simplistic.activities.MainActivity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;

import app.util.AppUtils;

public class CounterTransactionHandler implements Transaction.Handler {
    public CounterTransactionHandler(MainActivity activity) {
    }

    @Override
    public Transaction.Result doTransaction(MutableData mutableData) {
        int desiredCount;
        Integer currentValue = mutableData.getValue(Integer.class);
        // An absent value is returned as a success without a write, so a counter that does not
        // exist yet stays missing rather than starting at 1.
        if (AppUtils.isNull(currentValue)) {
            return Transaction.success(mutableData);
        }
        // increment the stored counter
        desiredCount = currentValue + 1;
        mutableData.setValue(desiredCount);
        return Transaction.success(mutableData);
    }

    @Override
    public void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData) {
    }
}
