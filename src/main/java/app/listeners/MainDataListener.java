/*
 * Loads shopping-list categories and their display order into MainActivity, then binds the current
 * list or leaves the screen. A value pass over categoriesRef fills categoriesById and preloads
 * each icon. After it, a key-ordered child listener keeps the map up to date. The same two-stage
 * pattern then fills categoryOrderMap from lbo. Only when lbo's value arrives are shoppingListsRef
 * and listFlagsRef built and the current list bound, so both maps have been filled by then. The
 * value pass and the category add, change and remove callbacks check the network first and, when
 * offline, detach their listener instead of touching the map.
 */
package app.listeners;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.helpers.DialogHelper;
import app.model.ShoppingListCategory;

import com.zaldevo.simplistic.activities.DashboardActivity;
import com.zaldevo.simplistic.activities.MainActivity;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import app.util.AppUtils;

public class MainDataListener implements ValueEventListener {

    public final MainActivity activity;

    public MainDataListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        Log.e(MainActivity.logTag, "Categories onDataChange");
        // Offline, nothing is loaded and this listener is removed from categoriesRef.
        if (AppUtils.isNetworkAvailable(activity.context)) {
            // Each child's key is its category id, and a key that is not a whole number makes
            // Long.parseLong throw NumberFormatException; for example key 7 gives id 7 and a map
            // entry under the string 7.
            for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                ShoppingListCategory category = dataSnapshot.getValue(ShoppingListCategory.class);

                // Children that deserialize to null are skipped and never stored.
                if (!AppUtils.isNull(category)) {
                    category.setId(Long.parseLong(dataSnapshot.getKey()));
                    // Only non-empty image URLs are preloaded, cached with DiskCacheStrategy.ALL
                    // at a 30 dp square converted to whole pixels, so the icon is ready when
                    // shown.
                    if (!AppUtils.isEmpty(category.getImageUrl())) {
                        // warm up the image cache for the category icon
                        Glide.with(activity.context)
                                .load(Uri.parse(category.getImageUrl()))
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .preload((int) AppUtils.dpToPx(activity.context, 30f), (int) AppUtils.dpToPx(activity.context, 30f));
                    }
                    // Keyed by the raw snapshot key string, not the parsed long id.
                    activity.categoriesById.put(dataSnapshot.getKey(), category);
                }
            }

            // The child listener is attached only after the value pass. Firebase first reports
            // every existing child through onChildAdded, which is why that callback skips keys
            // already stored.
            activity.attachListenerWithOptions(activity.categoriesRef, new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String previousChild) {
                    Log.e(MainActivity.logTag, "Categories onChildAdded");
                    if (AppUtils.isNetworkAvailable(activity.context)) {
                        // Skips keys loaded by the value pass or an earlier add, so each key's
                        // icon is preloaded once here.
                        if (!activity.categoriesById.containsKey(dataSnapshot.getKey())) {
                            ShoppingListCategory category = dataSnapshot.getValue(ShoppingListCategory.class);

                            if (!AppUtils.isNull(category)) {
                                category.setId(Long.parseLong(dataSnapshot.getKey()));
                                if (!AppUtils.isEmpty(category.getImageUrl())) {
                                    Glide.with(activity.context)
                                            .load(Uri.parse(category.getImageUrl()))
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .preload((int) AppUtils.dpToPx(activity.context, 30f), (int) AppUtils.dpToPx(activity.context, 30f));
                                }
                                activity.categoriesById.put(dataSnapshot.getKey(), category);
                            }
                        }
                    } else {
                        // Offline, this child listener is removed from categoriesRef and nothing is
                        // stored.
                        if (!AppUtils.isNull(activity.categoriesRef)) {
                            activity.categoriesRef.removeEventListener(this);
                        }
                    }
                }

                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String previousChild) {
                    Log.e(MainActivity.logTag, "Categories onChildChanged");
                    if (AppUtils.isNetworkAvailable(activity.context)) {
                        // Changes always overwrite the stored entry, parsing the id again and
                        // preloading the new image URL.
                        ShoppingListCategory category = dataSnapshot.getValue(ShoppingListCategory.class);

                        if (!AppUtils.isNull(category)) {
                            category.setId(Long.parseLong(dataSnapshot.getKey()));
                            if (!AppUtils.isEmpty(category.getImageUrl())) {
                                Glide.with(activity.context)
                                        .load(Uri.parse(category.getImageUrl()))
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .preload((int) AppUtils.dpToPx(activity.context, 30f), (int) AppUtils.dpToPx(activity.context, 30f));
                            }
                            activity.categoriesById.put(dataSnapshot.getKey(), category);
                        }
                    } else {
                        // Offline, the listener detaches instead of applying the change, so the
                        // stored entry keeps its old value.
                        if (!AppUtils.isNull(activity.categoriesRef)) {
                            activity.categoriesRef.removeEventListener(this);
                        }
                    }
                }

                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {
                    Log.e(MainActivity.logTag, "Categories onChildRemoved");
                    if (AppUtils.isNetworkAvailable(activity.context)) {
                        activity.categoriesById.remove(dataSnapshot.getKey());
                    } else {
                        if (!AppUtils.isNull(activity.categoriesRef)) {
                            activity.categoriesRef.removeEventListener(this);
                        }
                    }
                }

                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String previousChild) {
                    // Order changes are only logged; the map is keyed by id, not position.
                    Log.e(MainActivity.logTag, "Categories onChildMoved");
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Log.e(MainActivity.logTag, "Categories onCancelled");
                }
            }, activity.categoriesRef.orderByKey());

            // lbo is read only after categories have loaded, since its listener is registered
            // inside this online branch.
            activity.categoryOrderRef = activity
                    .rootRef
                    .child("lbo");
            activity.addInitializedListener(activity.categoryOrderRef, new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    Log.e(MainActivity.logTag, "LBO onDataChange");
                    // Copies each lbo child into categoryOrderMap as its key mapped to its String
                    // value.
                    for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                        activity.categoryOrderMap.put(dataSnapshot.getKey(), dataSnapshot.getValue(String.class));
                    }

                    // As with categories, this child listener follows the value pass: onChildAdded
                    // skips keys already copied, changes overwrite, and removals delete.
                    activity.attachListener(activity.categoryOrderRef, new ChildEventListener() {
                        @Override
                        public void onChildAdded(
                                DataSnapshot dataSnapshot, String s) {
                            Log.e(MainActivity.logTag, "LBO onChildAdded");
                            if (!activity.categoryOrderMap.containsKey(dataSnapshot.getKey())) {
                                activity.categoryOrderMap.put(dataSnapshot.getKey(), dataSnapshot.getValue(String.class));
                            }
                        }

                        @Override
                        public void onChildChanged(
                                DataSnapshot dataSnapshot, String s) {
                            Log.e(MainActivity.logTag, "LBO onChildChanged");
                            activity.categoryOrderMap.put(dataSnapshot.getKey(), dataSnapshot.getValue(String.class));
                        }

                        @Override
                        public void onChildRemoved(DataSnapshot dataSnapshot) {
                            Log.e(MainActivity.logTag, "LBO onChildRemoved");
                            activity.categoryOrderMap.remove(dataSnapshot.getKey());
                        }

                        @Override
                        public void onChildMoved(
                                DataSnapshot dataSnapshot, String s) {
                            Log.e(MainActivity.logTag, "LBO onChildMoved");
                        }

                        @Override
                        public void onCancelled(DatabaseError error) {
                            Log.e(MainActivity.logTag, "LBO onCancelled");
                        }
                    });

                    // These refs are built only after lbo has loaded. listFlagsRef sits under the
                    // current user's uid.
                    activity.shoppingListsRef = activity.rootRef
                            .child("production")
                            .child("shoppingLists");
                    // currentUser must be non-null here, since its uid is read without a check.
                    activity.listFlagsRef = activity.rootRef
                            .child("production")
                            .child("users")
                            .child(activity.currentUser.getUid())
                            .child("data")
                            .child("shoppingLists");
                    // With a current list id, the list is bound with null as the second argument.
                    // With no id and no new list being made, the dashboard is brought forward and
                    // this activity finishes. A new list with no id stays on this screen.
                    if (!AppUtils.isEmpty(activity.currentListId)) {
                        activity.bindCurrentList(activity.currentListId, null);
                    } else {
                        if (!activity.isNewList) {
                            // CLEAR_TOP with SINGLE_TOP reuses a dashboard already in the back
                            // stack and clears the activities above it, rather than stacking a new
                            // one.
                            activity.startActivity(
                                    new Intent(
                                            activity.context,
                                            DashboardActivity.class
                                    ).setFlags(
                                            Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    ));
                            activity.finish();
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Log.e(MainActivity.logTag, "LBO onCancelled");
                    // Hides the progress dialog when lbo cannot be read, and no list is bound in
                    // that case.
                    DialogHelper.hideProgress();
                }
            });
        } else {
            // Offline, the value listener detaches itself, so neither the child listener nor lbo
            // is set up on this pass.
            activity.categoriesRef.removeEventListener(this);
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        Log.e(MainActivity.logTag, "Categories onCancelled");
        // A cancelled categories read also hides the progress dialog and sets nothing up.
        DialogHelper.hideProgress();
    }
}
