package app.listeners;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import app.helpers.DialogHelper;
import app.model.ShoppingListCategory;

import com.zaldevo.simplistic.activities.DashboardActivity;
import com.zaldevo.simplistic.activities.MainActivity;

import common.util.AppUtils;

/**
 * Loads categories into categoriesById, attaches child listeners to keep them current, then loads
 * the lbo map and either binds the current list or leaves for the dashboard.
 */
public class MainDataListener implements b.e.c.s.u {

    public final MainActivity activity;

    public MainDataListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void b(b.e.c.s.c snapshot) {
        Log.e(MainActivity.logTag, "Categories onDataChange");
        // Offline, nothing is loaded and this listener is passed to categoriesRef.g.
        if (AppUtils.isNetworkAvailable(activity.context)) {
            for (b.e.c.s.c dataSnapshot : snapshot.a()) {
                // Entries that decode to null are skipped.
                ShoppingListCategory category = b.e.c.s.y.b1.q.a.b(dataSnapshot.a_4.q.getValue(), ShoppingListCategory.class);

                if (!AppUtils.isNull(category)) {
                    // Keys must be numeric; a non-numeric key throws NumberFormatException and
                    // aborts the loop.
                    category.setId(Long.parseLong(dataSnapshot.b()));
                    if (!AppUtils.isEmpty(category.getImageUrl())) {
                        // warm up the image cache for the category icon
                        b.c.a.b_2.d(activity.context)
                                .f(Uri.parse(category.getImageUrl()))
                                .e(b.c.a.l.s.k.a_4)
                                .w((int) AppUtils.dpToPx(activity.context, 30f), (int) AppUtils.dpToPx(activity.context, 30f));
                    }
                    activity.categoriesById.put(dataSnapshot.b(), category);
                }
            }

            // Child events may repeat entries the initial read loaded. Added skips keys already
            // present, while changed always overwrites.
            activity.attachListenerWithOptions(activity.categoriesRef, new b.e.c.s.b_2() {
                @Override
                public void d(b.e.c.s.c dataSnapshot, String previousChild) {
                    Log.e(MainActivity.logTag, "Categories onChildAdded");
                    if (AppUtils.isNetworkAvailable(activity.context)) {
                        if (!activity.categoriesById.containsKey(dataSnapshot.b())) {
                            ShoppingListCategory category = b.e.c.s.y.b1.q.a.b(dataSnapshot.a_4.q.getValue(), ShoppingListCategory.class);

                            if (!AppUtils.isNull(category)) {
                                category.setId(Long.parseLong(dataSnapshot.b()));
                                if (!AppUtils.isEmpty(category.getImageUrl())) {
                                    b.c.a.b_2.d(activity.context)
                                            .f(Uri.parse(category.getImageUrl()))
                                            .e(b.c.a.l.s.k.a_4)
                                            .w((int) AppUtils.dpToPx(activity.context, 30f), (int) AppUtils.dpToPx(activity.context, 30f));
                                }
                                activity.categoriesById.put(dataSnapshot.b(), category);
                            }
                        }
                    } else {
                        // Offline, this child listener is passed to categoriesRef.f and nothing is
                        // stored.
                        if (!AppUtils.isNull(activity.categoriesRef)) {
                            activity.categoriesRef.f(this);
                        }
                    }
                }

                @Override
                public void b(b.e.c.s.c dataSnapshot, String previousChild) {
                    Log.e(MainActivity.logTag, "Categories onChildChanged");
                    if (AppUtils.isNetworkAvailable(activity.context)) {
                        ShoppingListCategory category = b.e.c.s.y.b1.q.a.b(dataSnapshot.a_4.q.getValue(), ShoppingListCategory.class);

                        if (!AppUtils.isNull(category)) {
                            category.setId(Long.parseLong(dataSnapshot.b()));
                            if (!AppUtils.isEmpty(category.getImageUrl())) {
                                b.c.a.b_2.d(activity.context)
                                        .f(Uri.parse(category.getImageUrl()))
                                        .e(b.c.a.l.s.k.a_4)
                                        .w((int) AppUtils.dpToPx(activity.context, 30f), (int) AppUtils.dpToPx(activity.context, 30f));
                            }
                            activity.categoriesById.put(dataSnapshot.b(), category);
                        }
                    } else {
                        if (!AppUtils.isNull(activity.categoriesRef)) {
                            activity.categoriesRef.f(this);
                        }
                    }
                }

                @Override
                public void e(b.e.c.s.c dataSnapshot) {
                    Log.e(MainActivity.logTag, "Categories onChildRemoved");
                    if (AppUtils.isNetworkAvailable(activity.context)) {
                        // Removals apply only while online; offline the map keeps the entry.
                        activity.categoriesById.remove(dataSnapshot.b());
                    } else {
                        if (!AppUtils.isNull(activity.categoriesRef)) {
                            activity.categoriesRef.f(this);
                        }
                    }
                }

                @Override
                public void c(b.e.c.s.c dataSnapshot, String previousChild) {
                    Log.e(MainActivity.logTag, "Categories onChildMoved");
                }

                @Override
                public void a(b.e.c.s.d databaseError) {
                    Log.e(MainActivity.logTag, "Categories onCancelled");
                }
            }, activity.categoriesRef.d());

            // lbo values are stored as strings in categoryOrderMap under their snapshot keys.
            activity.pendingRef = activity
                    .rootRef
                    .j("lbo");
            activity.addInitializedListener(activity.pendingRef, new b.e.c.s.u() {
                @Override
                public void b(b.e.c.s.c snapshot) {
                    Log.e(MainActivity.logTag, "LBO onDataChange");
                    for (b.e.c.s.c dataSnapshot : snapshot.a()) {
                        activity.categoryOrderMap.put(dataSnapshot.b(), b.e.c.s.y.b1.q.a.b(dataSnapshot.a_4.q.getValue(), String.class));
                    }

                    // Attached only after the initial lbo read. Added keeps existing entries,
                    // while changed overwrites them.
                    activity.attachListener(activity.pendingRef, new b.e.c.s.b_2() {
                        @Override
                        public void d(
                                b.e.c.s.c dataSnapshot, String s) {
                            Log.e(MainActivity.logTag, "LBO onChildAdded");
                            if (!activity.categoryOrderMap.containsKey(dataSnapshot.b())) {
                                activity.categoryOrderMap.put(dataSnapshot.b(), b.e.c.s.y.b1.q.a.b(dataSnapshot.a_4.q.getValue(), String.class));
                            }
                        }

                        @Override
                        public void b(
                                b.e.c.s.c dataSnapshot, String s) {
                            Log.e(MainActivity.logTag, "LBO onChildChanged");
                            activity.categoryOrderMap.put(dataSnapshot.b(), b.e.c.s.y.b1.q.a.b(dataSnapshot.a_4.q.getValue(), String.class));
                        }

                        @Override
                        public void e(b.e.c.s.c dataSnapshot) {
                            Log.e(MainActivity.logTag, "LBO onChildRemoved");
                            activity.categoryOrderMap.remove(dataSnapshot.b());
                        }

                        @Override
                        public void c(
                                b.e.c.s.c dataSnapshot, String s) {
                            Log.e(MainActivity.logTag, "LBO onChildMoved");
                        }

                        @Override
                        public void a(b.e.c.s.d error) {
                            Log.e(MainActivity.logTag, "LBO onCancelled");
                        }
                    });

                    // These refs are built only after lbo has loaded. listFlagsRef sits under the
                    // current user's X() value.
                    activity.shoppingListsRef = activity.rootRef
                            .j("production")
                            .j("shoppingLists");
                    activity.listFlagsRef = activity.rootRef
                            .j("production")
                            .j("users")
                            .j(activity.currentUser.X())
                            .j("data")
                            .j("shoppingLists");
                    // With a current list id, that list is bound. With none and not a new list, go
                    // to the dashboard. A new list stays on this screen.
                    if (!AppUtils.isEmpty(activity.currentListId)) {
                        activity.bindCurrentList(activity.currentListId, null);
                    } else {
                        if (!activity.isNewList) {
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
                public void a(b.e.c.s.d databaseError) {
                    Log.e(MainActivity.logTag, "LBO onCancelled");
                    // On cancellation the refs are not built and no navigation happens; only
                    // progress is hidden.
                    DialogHelper.hideProgress();
                }
            });
        } else {
            activity.categoriesRef.g(this);
        }
    }

    @Override
    public void a(b.e.c.s.d databaseError) {
        Log.e(MainActivity.logTag, "Categories onCancelled");
        // The categories read failed, so nothing else loads; only the progress dialog is closed.
        DialogHelper.hideProgress();
    }
}
