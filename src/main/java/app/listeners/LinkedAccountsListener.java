package app.listeners;

import com.zaldevo.simplistic.activities.LinkedAccountsActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import app.helpers.DialogHelper;
import app.util.AppUtils;

/**
 * Deletes the signed-in user's data under "production", then signs out. Every success and error
 * branch ends in the same dismiss and sign-out steps.
 */
public class LinkedAccountsListener implements ValueEventListener {
	public final LinkedAccountsActivity activity;

	public LinkedAccountsListener(LinkedAccountsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDataChange(DataSnapshot snapshot) {
		// Children that are null or have an empty key are skipped, so no path is built
		// from an empty segment.
		for (DataSnapshot child : snapshot.getChildren()) {
			if (!AppUtils.isNull(child) && !AppUtils.isEmpty(child.getKey())) {
				activity.database.child("production").child("shoppingLists").child(child.getKey()).child("users").child(activity.user.getUid()).removeValue();
			}
		}
		// Remove the partner links, then the user record.
		activity.addInitializedListener(activity.database.child("production").child("partners").child(activity.user.getUid()), new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot snapshot) {
				for (DataSnapshot partnerUid : snapshot.getChildren()) {
					if (!AppUtils.isNull(partnerUid) && !AppUtils.isEmpty(partnerUid.getKey())) {
						activity.database.child("production").child("partners").child(partnerUid.getKey()).child(activity.user.getUid()).removeValue();
					}
				}
				// The "users" step starts only inside this onComplete, so it runs after the
				// partners step. Neither task result is checked, so sign-out follows a failed step
				// too.
				activity.database.child("production").child("partners").child(activity.user.getUid()).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
					@Override
					public void onComplete(Task<Void> taskPartner) {
						activity.database.child("production").child("users").child(activity.user.getUid()).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
							@Override
							public void onComplete(Task<Void> taskUser) {
								DialogHelper.hideProgress();
								activity.user.delete();
								LinkedAccountsActivity.signOut(activity);
							}
						});
					}
				});
			}

			// If the partners read fails, the per-partner links are skipped, but the user's
			// partners node and user record are still handled before sign-out.
			@Override
			public void onCancelled(DatabaseError error) {
				activity.database.child("production").child("partners").child(activity.user.getUid()).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
					@Override
					public void onComplete(Task<Void> taskPartner) {
						activity.database.child("production").child("users").child(activity.user.getUid()).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
							@Override
							public void onComplete(Task<Void> taskUser) {
								DialogHelper.hideProgress();
								activity.user.delete();
								LinkedAccountsActivity.signOut(activity);
							}
						});
					}
				});
			}
		});
	}

	/**
	 * If the first read fails, shopping-list membership is skipped, but the same partner and user
	 * teardown still runs, so sign-out always follows.
	 */
	@Override
	public void onCancelled(DatabaseError error) {
		activity.addInitializedListener(activity.database.child("production").child("partners").child(activity.user.getUid()), new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot snapshot) {
				for (DataSnapshot partnerUid : snapshot.getChildren()) {
					if (!AppUtils.isNull(partnerUid) && !AppUtils.isEmpty(partnerUid.getKey())) {
						activity.database.child("production").child("partners").child(partnerUid.getKey()).child(activity.user.getUid()).removeValue();
					}
				}
				activity.database.child("production").child("partners").child(activity.user.getUid()).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
					@Override
					public void onComplete(Task<Void> taskPartner) {
						activity.database.child("production").child("users").child(activity.user.getUid()).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
							@Override
							public void onComplete(Task<Void> taskUser) {
								DialogHelper.hideProgress();
								activity.user.delete();
								LinkedAccountsActivity.signOut(activity);
							}
						});
					}
				});
			}

			@Override
			public void onCancelled(DatabaseError error) {
				activity.database.child("production").child("partners").child(activity.user.getUid()).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
					@Override
					public void onComplete(Task<Void> taskPartner) {
						activity.database.child("production").child("users").child(activity.user.getUid()).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
							@Override
							public void onComplete(Task<Void> taskUser) {
								DialogHelper.hideProgress();
								activity.user.delete();
								LinkedAccountsActivity.signOut(activity);
							}
						});
					}
				});
			}
		});
	}
}
