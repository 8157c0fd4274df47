package app.listeners;

import android.content.Intent;

import com.zaldevo.simplistic.R;
import com.zaldevo.simplistic.activities.MainActivity;
import com.zaldevo.simplistic.activities.SplashActivity;

import app.helpers.DialogHelper;

public class SignOutCompleteListener implements b.e.b.c.j.d<Void> {
    public final MainActivity activity;

    public SignOutCompleteListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs whatever the sign-out outcome was. The splash screen opens with a slide-back animation,
     * and MainActivity finishes so Back cannot return to it.
     */
    @Override
    public void onComplete(b.e.b.c.j.i_2<Void> task) {
        DialogHelper.hideProgress();
        activity.startActivity(new Intent(activity.context, SplashActivity.class));
        // This must directly follow startActivity to apply to this transition.
        activity.overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        activity.finish();
    }
}
