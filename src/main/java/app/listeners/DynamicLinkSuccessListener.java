package app.listeners;

import android.net.Uri;

import com.zaldevo.simplistic.activities.SplashActivity;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

public class DynamicLinkSuccessListener implements OnSuccessListener<PendingDynamicLinkData> {
    public final SplashActivity activity;

    public DynamicLinkSuccessListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
        Uri deepLink = null;
        if (pendingDynamicLinkData != null && pendingDynamicLinkData.getLink() != null) {
            deepLink = pendingDynamicLinkData.getLink();
            String queryStr = deepLink.toString();
            // Everything after the last '=' is split at the first '-'. For "...?invite=abc-x-y",
            // shoppingListOwnerId is "abc" and shoppingListId is "x-y".
            // A value with no '-' names no list.
            String queryValue = queryStr.substring(queryStr.lastIndexOf("=") + 1);
            if (queryValue.contains("-")) {
                this.activity.shoppingListOwnerId = queryValue.substring(0, queryValue.indexOf("-"));
                this.activity.shoppingListId = queryValue.substring(queryValue.indexOf("-") + 1);
            }
        }
        // continueWithCurrentUser runs whether or not link data arrived.
        SplashActivity.continueWithCurrentUser(this.activity);
    }
}
