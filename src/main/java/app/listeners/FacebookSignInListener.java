/*
 * Completes a Facebook sign-in on the splash screen and moves guest data into the signed-in
 * account. On success there are two paths. In one, the guest items held in pendingProducts and
 * pendingShoppingLists are merged into the account's records. In the other, taken when a guest
 * userId exists and the user is new, the guest's data node is read, deleted and handed to
 * createUser as a snapshot. activity.userId holds the guest id throughout and is blanked only on
 * the merge path. On failure the listener hides the progress dialog, offers linking through Google
 * when the email already has an account or otherwise shows the error, and then logs out of
 * Facebook.
 */
package app.listeners;

import android.content.DialogInterface;
import android.util.Log;

import androidx.annotation.NonNull;

import com.zaldevo.simplistic.R;
import com.zaldevo.simplistic.activities.SplashActivity;
import com.facebook.login.LoginManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import app.model.Product;
import app.model.ShoppingList;
import app.helpers.DialogHelper;

import java.util.Calendar;
import java.util.HashMap;

import static app.util.AppUtils.pendingProducts;
import static app.util.AppUtils.pendingShoppingLists;
import static app.util.AppUtils.isEmpty;
import static app.util.AppUtils.openedFromApp;
import static app.util.AppUtils.isNull;

/**
 * Handles the Facebook sign-in result on the splash screen. `user` is kept so it can be stored in
 * facebookAuthCredential when the email already belongs to another account.
 */
public class FacebookSignInListener implements OnCompleteListener<AuthResult> {

    public final AuthCredential user;
    public final SplashActivity activity;

    public FacebookSignInListener(SplashActivity activity, AuthCredential user) {
        this.activity = activity;
        this.user = user;
    }

    @Override
    public void onComplete(@NonNull Task<AuthResult> task) {
        if (task.isSuccessful()) {
            Log.d(SplashActivity.TAG, "Facebook signInWithCredential:success");
            // Runs when userId is blank, the result or its additional user info is null, or the
            // user is not new. The guest's local data is then merged into the signed-in account.
            // Otherwise the data under the current userId is read first.
            if (isEmpty(activity.userId) || isNull(task.getResult()) || isNull(task.getResult().getAdditionalUserInfo()) || !task.getResult().getAdditionalUserInfo().isNewUser()) {
                // firebaseUser must be set before the loops, because every path below is built
                // from its uid.
                activity.firebaseUser = activity.firebaseAuth.getCurrentUser();
                //Handle "productHistory" and "shoppingLists" for guest users
                if (!isNull(pendingProducts)) {
                    for (int i = 0; i < pendingProducts.size(); i++) {
                        Product product = pendingProducts.get(i);
                        // Each callback captures its own product, so clearing pendingProducts
                        // below does not change what it writes.
                        activity.addInitializedListener(
                                activity.databaseReference.child("production").
                                        child("users").
                                        child(activity.firebaseUser.getUid()).
                                        child("data").
                                        child("productHistory").
                                        child(product.getId()), new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                        if (isNull(snapshot.getValue())) {
                                            activity.databaseReference.child("production").
                                                    child("users").
                                                    child(activity.firebaseUser.getUid()).
                                                    child("data").
                                                    child("productHistory").
                                                    child(product.getId()).
                                                    setValue(product);
                                        } else {
                                            // An existing entry is read as a map, and only its
                                            // weight child is rewritten, leaving the rest of the
                                            // stored product unchanged.
                                            long weight = ((HashMap<String, Long>) snapshot.getValue()).get("weight");
                                            activity.databaseReference.child("production").
                                                    child("users").
                                                    child(activity.firebaseUser.getUid()).
                                                    child("data").
                                                    child("productHistory").
                                                    child(product.getId()).
                                                    child("weight").
                                                    setValue(weight + product.getWeight());
                                        }
                                    }

                                    // A cancelled read writes nothing, so that product is not
                                    // merged.
                                    @Override
                                    public void onCancelled(@NonNull DatabaseError error) {

                                    }
                                });
                    }
                    // Cleared so that a later sign-in does not merge the same items again.
                    pendingProducts.clear();
                }
                // Each pending list is tied to the signed-in user. It is added under the user's
                // shoppingLists, given a join time in milliseconds on the list's users node, has
                // the guest id removed from that node, and receives an invite marked "new".
                if (!isNull(pendingShoppingLists)) {
                    for (int i = 0; i < pendingShoppingLists.size(); i++) {
                        ShoppingList shoppingList = pendingShoppingLists.get(i);
                        activity.databaseReference.child("production").
                                child("users").
                                child(activity.firebaseUser.getUid()).
                                child("data").
                                child("shoppingLists").
                                child(shoppingList.getId()).
                                setValue(true);
                        activity.databaseReference.child("production").
                                child("shoppingLists").
                                child(shoppingList.getId()).
                                child("users").
                                child(activity.firebaseUser.getUid()).
                                setValue(Calendar.getInstance().getTimeInMillis());
                        // Uses the guest id still held in activity.userId; userId is blanked only
                        // after this loop.
                        activity.databaseReference.child("production").
                                child("shoppingLists").
                                child(shoppingList.getId()).
                                child("users").
                                child(activity.userId).
                                removeValue();
                        activity.databaseReference.child("production").
                                child("shoppingListInvites").
                                child(activity.firebaseUser.getUid()).
                                child(shoppingList.getId()).
                                setValue("new");
                    }
                    pendingShoppingLists.clear();
                }
                // Blanking userId, setting openedFromApp to false and storing isGuest as false end
                // the guest session before createUser runs with a null snapshot.
                activity.userId = "";
                openedFromApp = false;
                activity.sharedPrefs.edit().putBoolean("isGuest", false).apply();
                activity.createUser(activity.firebaseUser, null);
            } else {
                activity.addInitializedListener(activity.databaseReference.child("production").
                        child("users").
                        child(activity.userId).
                        child("data"), new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        Log.d(SplashActivity.TAG, "Facebook signInWithCredential:success");
                        // The guest flags are cleared only once the read has returned, and userId
                        // still holds the guest id at this point.
                        openedFromApp = false;
                        activity.sharedPrefs.edit().putBoolean("isGuest", false).apply();
                        // The snapshot was taken before this call on users/userId, so createUser
                        // still receives that data.
                        activity.databaseReference.child("production").
                                child("users").
                                child(activity.userId).
                                removeValue();
                        // activity.firebaseUser is assigned inside the argument, so the field is updated
                        // before createUser runs.
                        activity.createUser(activity.firebaseUser = activity.firebaseAuth.getCurrentUser(), snapshot);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        // The sign-in task succeeded on this path, so getException() returns null
                        // and the snackbar shows only the fixed text.
                        Log.w(SplashActivity.TAG, "Facebook signInWithCredential:failure", task.getException());
                        DialogHelper.hideProgress();
                        Snackbar.make(activity.findViewById(R.id.cl_container),
                                "Facebook Authentication Failed. " + (isNull(task.getException()) ? "" : task.getException().getLocalizedMessage()), Snackbar.LENGTH_SHORT).
                                show();
                    }
                });
            }
        } else {
            Log.w(SplashActivity.TAG, "Facebook signInWithCredential:failure", task.getException());
            DialogHelper.hideProgress();
            // The exception text is matched against "account already exists" to find an email that
            // is already tied to another sign-in method.
            if (!isNull(task.getException()) && task.getException().toString().contains("account already exists")) {
                DialogHelper.showConfirmDialog(activity.context, null, activity.getString(R.string.fb_email_exists), activity.getString(R.string.action_link_google), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The Facebook credential is stored on the activity before the Google
                        // sign-in is started by clicking its button.
                        activity.facebookAuthCredential = user;
                        activity.loginGoogle.performClick();
                    }
                });
            } else {
                Snackbar.make(activity.findViewById(R.id.cl_container),
                        "Facebook Authentication Failed. " + (isNull(task.getException()) ? "" : task.getException().getLocalizedMessage()), Snackbar.LENGTH_SHORT).
                        show();
            }
            // Runs on every failure path, after whichever message was shown.
            LoginManager.getInstance().logOut();
        }
    }

}
