package app.listeners;

import android.net.Uri;

import com.zaldevo.simplistic.activities.SplashActivity;

public class DynamicLinkSuccessListener implements b.e.b.c.j.f_2 {
    public final SplashActivity activity;

    public DynamicLinkSuccessListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object obj) {
        Uri deepLink = null;
        b.e.c.t.c pendingDynamicLinkData = (b.e.c.t.c) obj;
        if (pendingDynamicLinkData != null) {
            b.e.c.t.e.a dynamicLinkData = pendingDynamicLinkData.a;
            if (!(dynamicLinkData == null || dynamicLinkData.q == null)) {
                deepLink = Uri.parse(dynamicLinkData.q);
            }
            String queryStr = deepLink.toString();
            // Everything after the last '=' is split at the first '-'. For "...?invite=abc-x-y",
            // partnerId is "abc" and shoppingListId is "x-y".
            String queryStr2 = queryStr.substring(queryStr.lastIndexOf("=") + 1);
            this.activity.partnerId = queryStr2.substring(0, queryStr2.indexOf("-"));
            this.activity.shoppingListId = queryStr2.substring(queryStr2.indexOf("-") + 1);
        }
        // initUser runs whether or not link data arrived.
        SplashActivity.initUser(this.activity);
    }
}
