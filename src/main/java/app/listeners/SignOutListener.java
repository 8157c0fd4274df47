package app.listeners;

import android.content.Intent;

import com.zaldevo.simplistic.R;
import com.zaldevo.simplistic.activities.LinkedAccountsActivity;
import com.zaldevo.simplistic.activities.SplashActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.helpers.DialogHelper;

/**
 * Goes back to the splash screen once the task completes, whether it succeeded or not. The
 * transition is set right after startActivity so that it takes effect.
 */
public class SignOutListener implements OnCompleteListener<Void> {
	public final LinkedAccountsActivity activity;

	public SignOutListener(LinkedAccountsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onComplete(Task<Void> task) {
		DialogHelper.hideProgress();
		activity.startActivity(new Intent(activity.context, SplashActivity.class));
		activity.overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
		activity.finish();
	}
}
