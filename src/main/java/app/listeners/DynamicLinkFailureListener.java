package app.listeners;

import android.util.Log;

import com.zaldevo.simplistic.activities.SplashActivity;

public class DynamicLinkFailureListener implements b.e.b.c.j.e_2 {
    public final SplashActivity activity;

    public DynamicLinkFailureListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Exception e) {
        Log.w(SplashActivity.TAG, "getDynamicLink:onFailure", e);
        // A failed link lookup still goes on to initUser, only without partnerId or
        // shoppingListId.
        SplashActivity.initUser(this.activity);
    }
}
