package app.listeners;

import android.content.Intent;

import com.zaldevo.simplistic.R;
import com.zaldevo.simplistic.activities.LinkedAccountsActivity;
import com.zaldevo.simplistic.activities.SplashActivity;

import app.helpers.DialogHelper;

/**
 * Goes back to the splash screen once the task completes, whether it succeeded or not. The
 * transition is set right after startActivity so that it takes effect.
 */
public class SignOutListener implements b.e.b.c.j.d<Void> {
	public final LinkedAccountsActivity activity;

	public SignOutListener(LinkedAccountsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onComplete(b.e.b.c.j.i_2<Void> task) {
		DialogHelper.dismiss();
		activity.startActivity(new Intent(activity.context, SplashActivity.class));
		activity.overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
		activity.finish();
	}
}
