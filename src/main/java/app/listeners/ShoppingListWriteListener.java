package app.listeners;

import androidx.annotation.NonNull;

import com.zaldevo.simplistic.activities.SplashActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Calendar;

public class ShoppingListWriteListener implements OnCompleteListener<Void> {
    public final SplashActivity activity;

    public ShoppingListWriteListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(@NonNull Task<Void> task) {

        // Stamps this user on the list with the current time in millis. Home is launched only when
        // shoppingListOwnerId equals the user's own id or the user is a guest.
        activity.databaseReference.child("production").child("shoppingLists").child(activity.shoppingListId).child("users").child(activity.firebaseUser.getUid()).setValue(Calendar.getInstance().getTimeInMillis()).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (activity.shoppingListOwnerId.equals(activity.firebaseUser.getUid()) || activity.firebaseUser.isAnonymous()) SplashActivity.openNextScreen(activity);
            }
        });
    }
}
