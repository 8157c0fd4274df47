package app.listeners;

import com.zaldevo.simplistic.activities.LinkedAccountsActivity;

import app.helpers.DialogHelper;
import common.utils.AppUtils;

/**
 * Deletes the signed-in user's data under "production", then signs out. Every success and error
 * branch ends in the same dismiss and sign-out steps.
 */
public class LinkedAccountsListener implements b.e.c.s.u {
	public final LinkedAccountsActivity activity;

	public LinkedAccountsListener(LinkedAccountsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void b(b.e.c.s.c snapshot) {
		// Children that are null or have an empty key from b() are skipped, so no path is built
		// from an empty segment.
		for (b.e.c.s.c child : snapshot.a()) {
			if (!AppUtils.isNull(child) && !AppUtils.isEmpty(child.b())) {
				activity.database.j("production").j("shoppingLists").j(child.b()).j("users").j(activity.user.X()).m();
			}
		}
		// Remove the partner links, then the user record.
		activity.addInitializedListener(activity.database.j("production").j("partners").j(activity.user.X()), new b.e.c.s.u() {
			@Override
			public void b(b.e.c.s.c snapshot) {
				for (b.e.c.s.c partnerUid : snapshot.a()) {
					if (!AppUtils.isNull(partnerUid) && !AppUtils.isEmpty(partnerUid.b())) {
						activity.database.j("production").j("partners").j(partnerUid.b()).j(activity.user.X()).m();
					}
				}
				// The "users" step starts only inside this onComplete, so it runs after the
				// partners step. Neither task result is checked, so sign-out follows a failed step
				// too.
				activity.database.j("production").j("partners").j(activity.user.X()).m().d(new b.e.b.c.j.d<Void>() {
					@Override
					public void onComplete(b.e.b.c.j.i_2<Void> taskPartner) {
						activity.database.j("production").j("users").j(activity.user.X()).m().d(new b.e.b.c.j.d<Void>() {
							@Override
							public void onComplete(b.e.b.c.j.i_2<Void> taskUser) {
								DialogHelper.dismiss();
								activity.user.Q();
								LinkedAccountsActivity.signOut(activity);
							}
						});
					}
				});
			}

			// If the partners read fails, the per-partner links are skipped, but the user's
			// partners node and user record are still handled before sign-out.
			@Override
			public void a(b.e.c.s.d error) {
				activity.database.j("production").j("partners").j(activity.user.X()).m().d(new b.e.b.c.j.d<Void>() {
					@Override
					public void onComplete(b.e.b.c.j.i_2<Void> taskPartner) {
						activity.database.j("production").j("users").j(activity.user.X()).m().d(new b.e.b.c.j.d<Void>() {
							@Override
							public void onComplete(b.e.b.c.j.i_2<Void> taskUser) {
								DialogHelper.dismiss();
								activity.user.Q();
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
	public void a(b.e.c.s.d error) {
		activity.addInitializedListener(activity.database.j("production").j("partners").j(activity.user.X()), new b.e.c.s.u() {
			@Override
			public void b(b.e.c.s.c snapshot) {
				for (b.e.c.s.c partnerUid : snapshot.a()) {
					if (!AppUtils.isNull(partnerUid) && !AppUtils.isEmpty(partnerUid.b())) {
						activity.database.j("production").j("partners").j(partnerUid.b()).j(activity.user.X()).m();
					}
				}
				activity.database.j("production").j("partners").j(activity.user.X()).m().d(new b.e.b.c.j.d<Void>() {
					@Override
					public void onComplete(b.e.b.c.j.i_2<Void> taskPartner) {
						activity.database.j("production").j("users").j(activity.user.X()).m().d(new b.e.b.c.j.d<Void>() {
							@Override
							public void onComplete(b.e.b.c.j.i_2<Void> taskUser) {
								DialogHelper.dismiss();
								activity.user.Q();
								LinkedAccountsActivity.signOut(activity);
							}
						});
					}
				});
			}

			@Override
			public void a(b.e.c.s.d error) {
				activity.database.j("production").j("partners").j(activity.user.X()).m().d(new b.e.b.c.j.d<Void>() {
					@Override
					public void onComplete(b.e.b.c.j.i_2<Void> taskPartner) {
						activity.database.j("production").j("users").j(activity.user.X()).m().d(new b.e.b.c.j.d<Void>() {
							@Override
							public void onComplete(b.e.b.c.j.i_2<Void> taskUser) {
								DialogHelper.dismiss();
								activity.user.Q();
								LinkedAccountsActivity.signOut(activity);
							}
						});
					}
				});
			}
		});
	}
}
