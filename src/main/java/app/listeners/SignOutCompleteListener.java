/*
 * After sign-out completes, hides progress and opens SplashActivity with a slide-from-left
 * transition, then finishes MainActivity.
 */
package app.listeners;

import android.content.Intent;

import com.zaldevo.simplistic.R;
import com.zaldevo.simplistic.activities.MainActivity;
import com.zaldevo.simplistic.activities.SplashActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.helpers.DialogHelper;

public class SignOutCompleteListener implements OnCompleteListener<Void> {
    public final MainActivity activity;

    public SignOutCompleteListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Task<Void> task) {
        // The task result is not checked, so a failed sign-out still leaves this screen for the
        // splash.
        DialogHelper.hideProgress();
        activity.startActivity(new Intent(activity.context, SplashActivity.class));
        // overridePendingTransition must follow startActivity to apply to that launch.
        activity.overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        activity.finish();
    }
}
