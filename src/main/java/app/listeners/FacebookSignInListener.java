package app.listeners;

import android.content.DialogInterface;
import android.util.Log;

import androidx.annotation.NonNull;

import com.zaldevo.simplistic.R;
import com.zaldevo.simplistic.activities.SplashActivity;
import com.facebook.login.LoginManager;
import com.google.android.material.snackbar.Snackbar;

import app.model.Product;
import app.model.ShoppingList;
import app.ui.DialogHelper;

import java.util.Calendar;
import java.util.HashMap;

import static common.util.AppUtils.guestProducts;
import static common.util.AppUtils.guestShoppingLists;
import static common.util.AppUtils.isBlank;
import static common.util.AppUtils.isGuest;
import static common.util.AppUtils.isNull;

/**
 * Handles the Facebook sign-in result on the splash screen. `user` is kept so it can be stored in
 * pendingLinkCredential when the email already belongs to another account.
 */
public class FacebookSignInListener implements b.e.b.c.j.d<b.e.c.p.e_2> {

    public final b.e.c.p.d user;
    public final SplashActivity activity;

    public FacebookSignInListener(SplashActivity activity, b.e.c.p.d user) {
        this.activity = activity;
        this.user = user;
    }

    @Override
    public void onComplete(@NonNull b.e.b.c.j.i_2<b.e.c.p.e_2> task) {
        if (task.t()) {
            Log.d(SplashActivity.TAG, "Facebook signInWithCredential:success");
            // Runs when userId is blank, the result or its N() value is null, or its r flag is
            // false. The guest's local data is then merged into the signed-in account. Otherwise
            // the data under the current userId is read first.
            if (isBlank(activity.userId) || isNull(task.p()) || isNull(task.p().N()) || !((b.e.c.p.i0.e0) task.p().N()).r) {
                activity.user = activity.firebaseAuth.f;
                //Handle "productHistory" and "shoppingLists" for guest users
                if (!isNull(guestProducts)) {
                    // Each guest product's history entry is read first, so an existing weight is
                    // added to rather than overwritten.
                    for (int i = 0; i < guestProducts.size(); i++) {
                        Product product = guestProducts.get(i);
                        activity.addInitializedListener(
                                activity.database.j("production").
                                        j("users").
                                        j(activity.user.X()).
                                        j("data").
                                        j("productHistory").
                                        j(product.getId()), new b.e.c.s.u() {
                                    @Override
                                    public void b(@NonNull b.e.c.s.c snapshot) {
                                        // No entry yet, so the whole product is stored.
                                        if (isNull(snapshot.c())) {
                                            activity.database.j("production").
                                                    j("users").
                                                    j(activity.user.X()).
                                                    j("data").
                                                    j("productHistory").
                                                    j(product.getId()).
                                                    o(product);
                                        } else {
                                            // An existing entry's weight is summed with the guest
                                            // weight, e.g. stored 3 plus guest 2 gives 5.
                                            long weight = ((HashMap<String, Long>) snapshot.c()).get("weight");
                                            activity.database.j("production").
                                                    j("users").
                                                    j(activity.user.X()).
                                                    j("data").
                                                    j("productHistory").
                                                    j(product.getId()).
                                                    j("weight").
                                                    o(weight + product.getWeight());
                                        }
                                    }

                                    @Override
                                    public void a(@NonNull b.e.c.s.d error) {

                                    }
                                });
                    }
                    // The list is cleared as soon as the listeners are registered, without waiting
                    // for them to fire. Each listener already holds its own product reference.
                    guestProducts.clear();
                }
                if (!isNull(guestShoppingLists)) {
                    for (int i = 0; i < guestShoppingLists.size(); i++) {
                        ShoppingList shoppingList = guestShoppingLists.get(i);
                        // Each guest list is linked on both sides: under the user's shoppingLists,
                        // and under the list's users with the current time in milliseconds.
                        activity.database.j("production").
                                j("users").
                                j(activity.user.X()).
                                j("data").
                                j("shoppingLists").
                                j(shoppingList.getId()).
                                o(true);
                        activity.database.j("production").
                                j("shoppingLists").
                                j(shoppingList.getId()).
                                j("users").
                                j(activity.user.X()).
                                o(Calendar.getInstance().getTimeInMillis());
                        // Keyed by the old guest userId, so this must run before userId is reset
                        // at the end of this branch.
                        activity.database.j("production").
                                j("shoppingLists").
                                j(shoppingList.getId()).
                                j("users").
                                j(activity.userId).
                                m();
                        // Each list also gets a "new" entry under shoppingListInvites for the
                        // signed-in user.
                        activity.database.j("production").
                                j("shoppingListInvites").
                                j(activity.user.X()).
                                j(shoppingList.getId()).
                                o("new");
                    }
                    guestShoppingLists.clear();
                }
                // Guest state is cleared in memory and in prefs before the sync starts.
                activity.userId = "";
                isGuest = false;
                activity.prefs.edit().putBoolean("isGuest", false).apply();
                activity.syncUserData(activity.user, null);
            } else {
                activity.addInitializedListener(activity.database.j("production").
                        j("users").
                        j(activity.userId).
                        j("data"), new b.e.c.s.u() {
                    @Override
                    public void b(@NonNull b.e.c.s.c snapshot) {
                        Log.d(SplashActivity.TAG, "Facebook signInWithCredential:success");
                        isGuest = false;
                        activity.prefs.edit().putBoolean("isGuest", false).apply();
                        // The snapshot was taken before this call on users/userId, so syncUserData
                        // still receives that data.
                        activity.database.j("production").
                                j("users").
                                j(activity.userId).
                                m();
                        // activity.user is assigned inside the argument, so the field is updated
                        // before syncUserData runs.
                        activity.syncUserData(activity.user = activity.firebaseAuth.f, snapshot);
                    }

                    @Override
                    public void a(@NonNull b.e.c.s.d error) {
                        // On a read error the message comes from the sign-in task, not from
                        // `error`.
                        Log.w(SplashActivity.TAG, "Facebook signInWithCredential:failure", task.o());
                        DialogHelper.hideProgress();
                        Snackbar.j(activity.findViewById(R.id.cl_container),
                                "Facebook Authentication Failed. " + (isNull(task.o()) ? "" : task.o().getLocalizedMessage()), Snackbar.LENGTH_SHORT).
                                m();
                    }
                });
            }
        } else {
            Log.w(SplashActivity.TAG, "Facebook signInWithCredential:failure", task.o());
            DialogHelper.hideProgress();
            // Matching the "account already exists" text offers Google sign-in instead of a plain
            // error snackbar.
            if (!isNull(task.o()) && task.o().toString().contains("account already exists")) {
                DialogHelper.showConfirmDialog(activity.context, null, activity.getString(R.string.fb_email_exists), activity.getString(R.string.action_link_google), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stored before the Google button click, so it is already set when that
                        // flow starts.
                        activity.pendingLinkCredential = user;
                        activity.googleLoginButton.performClick();
                    }
                });
            } else {
                Snackbar.j(activity.findViewById(R.id.cl_container),
                        "Facebook Authentication Failed. " + (isNull(task.o()) ? "" : task.o().getLocalizedMessage()), Snackbar.LENGTH_SHORT).
                        m();
            }
            // Runs on every failure path, after the dialog or snackbar is shown.
            LoginManager.b().i();
        }
    }

}
