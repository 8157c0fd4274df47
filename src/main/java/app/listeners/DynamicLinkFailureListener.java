package app.listeners;

import android.util.Log;

import com.zaldevo.simplistic.activities.SplashActivity;
import com.google.android.gms.tasks.OnFailureListener;

public class DynamicLinkFailureListener implements OnFailureListener {
    public final SplashActivity activity;

    public DynamicLinkFailureListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Exception e) {
        Log.w(SplashActivity.TAG, "getDynamicLink:onFailure", e);
        // A failed link lookup still goes on to continueWithCurrentUser, only without
        // shoppingListOwnerId or shoppingListId.
        SplashActivity.continueWithCurrentUser(this.activity);
    }
}
