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
        // partnerId equals the user's own id or the user is a guest.
        activity.database.child("production").child("shoppingLists").child(activity.shoppingListId).child("users").child(activity.user.getUserId()).setValue(Calendar.getInstance().getTimeInMillis()).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (activity.partnerId.equals(activity.user.getUserId()) || activity.user.isGuest()) SplashActivity.launchHome(activity);
            }
        });
    }
}
