/*
 * Loads the signed-in user's shopping lists from the database and keeps the dashboard's list,
 * adapter and bottom sheet in step with them. onDataChange walks the snapshot's children, keyed by
 * list id. A child that maps to a whole ShoppingList is in the old format and is copied to
 * listsRef with the current user attached. Any other child throws DatabaseException and instead
 * gets a value listener on listsRef that fills activity.shoppingLists. When the loaded lists cover
 * every child while the sheet is still hidden, the lists are sorted and the sheet gets its peek
 * setup. Afterwards, child listeners on the user's index and on the invites node track later
 * changes, and the progress dialog is hidden.
 */
package app.listeners;

import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.lifecycle.Lifecycle;

import app.helpers.DialogHelper;
import app.model.ShoppingList;
import app.util.AppUtils;
import com.zaldevo.simplistic.activities.DashboardActivity;
import com.zaldevo.simplistic.utils.FirebaseListenerHandler;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;

/**
 * Holds no state of its own; the lists, references and views it changes all belong to the activity
 * passed in.
 */
public class ShoppingListListener implements ValueEventListener {
    public final DashboardActivity activity;

    public ShoppingListListener(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        Log.e(DashboardActivity.TAG, "Shopping List onDataChange");
        // A one-element array, so the per-list listeners, which run later from database callbacks,
        // can share a count of keys whose list no longer exists.
        final int[] missingLists = {0};
        // Each value is either a full ShoppingList or a flag; a flag cannot be mapped to the
        // class, so getValue throws and the catch path runs.
        for (DataSnapshot snapshot: dataSnapshot.getChildren()) {
            try {
                if (AppUtils.isNull(snapshot.getKey())) continue;
                // Old format: the whole list is stored under the user's node and has to be moved
                ShoppingList shoppingList = snapshot.getValue(ShoppingList.class);
                if (!AppUtils.isNull(shoppingList)) {
                    // The migrated list's users map holds only the current user, stamped with the
                    // current time in milliseconds.
                    HashMap<String, Long> users = new HashMap<>();
                    users.put(activity.currentUser.getUid(), Calendar.getInstance().getTimeInMillis());
                    shoppingList.setUsers(users);
                    activity.shoppingLists.add(shoppingList);
                    // The list is written under its own key, and its index entry becomes false, so
                    // on the next load getValue throws and the list is fetched by key instead.
                    activity.listsRef.child(snapshot.getKey()).setValue(shoppingList);
                    activity.userListsRef.child(snapshot.getKey()).setValue(false);
                    Log.e(DashboardActivity.TAG, "Shopping List Migration Needed");
                }
            } catch (DatabaseException ex) {
                ex.printStackTrace();
                Log.e(DashboardActivity.TAG, "Shopping List Migration NOT Needed");
                String key = snapshot.getKey();
                if (AppUtils.isEmpty(key)) continue;
                DatabaseReference reference = activity.listsRef.child(key);
                // Each run first looks for the list in activity.shoppingLists by id, so a repeat
                // delivery replaces the entry instead of adding a second copy.
                ValueEventListener valueListener = new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot listSnapshot) {
                        Log.e(DashboardActivity.TAG, "Num Shopping List onDataChange");
                        ShoppingList list = listSnapshot.getValue(ShoppingList.class);
                        // A key whose list is gone counts as loaded, so the other lists still
                        // complete the first load below.
                        if (AppUtils.isNull(list)) {
                            missingLists[0]++;
                        } else {
                            // Finds this list's own flag in the outer snapshot by id; a missing or
                            // null value leaves isNew false.
                            for (DataSnapshot snapshot: dataSnapshot.getChildren()) {
                                if (AppUtils.isEmpty(snapshot.getKey())) continue;
                                if (snapshot.getKey().equals(list.getId())) {
                                    Boolean isNew =  snapshot.getValue(Boolean.class);
                                    list.setIsNew(!AppUtils.isNull(isNew) && isNew);
                                    break;
                                }
                            }
                            // A known id is replaced in place only while the current user is still
                            // in its users map; otherwise the user's index entry and share link
                            // for it are deleted. Either way the run returns here and skips the
                            // first-load check below.
                            for (int i = 0; i < activity.shoppingLists.size(); i++) {
                                if (activity.shoppingLists.get(i).getId().equals(key)) {
                                    if (!AppUtils.isNull(list.getUsers()) && list.getUsers().containsKey(activity.currentUser.getUid())) {
                                        activity.shoppingLists.set(i, list);
                                        activity.listAdapter.notifyItemChanged(i);
                                    } else {
                                        activity.userListsRef.child(key).removeValue();
                                        activity.shareLinksRef.child(key).removeValue();
                                    }
                                    return;
                                }
                            }
                            // A new list is appended unsorted; the first-load block below sorts
                            // it.
                            activity.shoppingLists.add(list);
                        }
                        // First-load check: the sheet is still hidden, and loaded plus missing
                        // lists cover every child. For example, with 5 keys of which 1 has no
                        // list, the fourth list to arrive gives 4 + 1 >= 5 and triggers the setup.
                        if (activity.bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN &&
                                activity.shoppingLists.size() + missingLists[0] >= (int) dataSnapshot.getChildrenCount()) {
                            Collections.sort(activity.shoppingLists);
                            activity.listAdapter.notifyDataSetChanged();
                            activity.shoppingListsView.scrollToPosition(0);
                            // Distance the logo moves when the sheet is fully open: its y position
                            // minus 12 dp. The callback below reads this value.
                            int peek = (int) (activity.simplisticLogoView.getY() -
                                    AppUtils.dpToPx(activity.context, 12));
                            // Same peek formula as PeekLayoutListener: screen height minus the
                            // status bar, the content view's top and 120 dp.
                            activity.bottomSheetBehavior.setPeekHeight((int)(AppUtils.getScreenHeight()
                                    - AppUtils.getStatusBarHeight(activity.context)
                                    - activity.contentView.getY()
                                    - AppUtils.dpToPx(activity.context, 120)));
                            activity.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                            // Once collapsed, the sheet is no longer HIDDEN, so lists that arrive
                            // later fail the first-load check and only update their rows.
                            activity.bottomSheetBehavior.setHideable(false);
                            activity.bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                                @Override
                                public void onSlide(View bottomSheet, float slideOffset) {
                                    activity.simplisticLogoView.setTranslationY(-peek * slideOffset);
                                }

                                @Override
                                public void onStateChanged(View bottomSheet, int newState) {
                                    if (activity.dashboardEmptyLayout.getVisibility() == View.VISIBLE &&
                                            newState == BottomSheetBehavior.STATE_DRAGGING) {
                                        activity.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                    }
                                }
                            });
                            activity.dashboardLayout.setVisibility(View.VISIBLE);
                            activity.dashboardEmptyLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Log.e(DashboardActivity.TAG, "Num Shopping List onCancelled");
                    }
                };
                activity.addListener(reference, valueListener);
            }
        }
        // A null value means there are no children: the empty layout is shown, and the peek is set
        // after the next layout pass, once the content view has its position.
        if (AppUtils.isNull(dataSnapshot.getValue())) {
            int peek = (int) (activity.simplisticLogoView.getY() -
                    AppUtils.dpToPx(activity.context, 12));
            activity.contentView.getViewTreeObserver().addOnGlobalLayoutListener(new PeekLayoutListener(this, peek));
            activity.dashboardLayout.setVisibility(View.GONE);
            activity.dashboardEmptyLayout.setVisibility(View.VISIBLE);
        } else if (activity.bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN &&
            activity.shoppingLists.size() >= (int) dataSnapshot.getChildrenCount()){
            // True at once when every child was an old-format list added above, e.g. 3 children
            // and 3 migrated lists; lists fetched on the catch path run their own check when they
            // arrive.
            activity.contentView.getViewTreeObserver().addOnGlobalLayoutListener(new
                ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed first so this setup runs only once.
                    activity.contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    Collections.sort(activity.shoppingLists);
                    activity.listAdapter.notifyDataSetChanged();
                    activity.shoppingListsView.scrollToPosition(0);
                    int peek = (int) (activity.simplisticLogoView.getY() -
                            AppUtils.dpToPx(activity.context, 12));
                    activity.bottomSheetBehavior.setPeekHeight((int)(AppUtils.getScreenHeight()
                            - AppUtils.getStatusBarHeight(activity.context)
                            - activity.contentView.getY()
                            - AppUtils.dpToPx(activity.context, 120)));
                    activity.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    activity.bottomSheetBehavior.setHideable(false);
                    activity.bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                        @Override
                        public void onSlide(View bottomSheet, float slideOffset) {
                            activity.simplisticLogoView.setTranslationY(-peek * slideOffset);
                        }

                        @Override
                        public void onStateChanged(View bottomSheet, int newState) {
                            if (activity.dashboardEmptyLayout.getVisibility() == View.VISIBLE &&
                                    newState == BottomSheetBehavior.STATE_DRAGGING) {
                                activity.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                            }
                        }
                    });
                }
            });
            activity.dashboardLayout.setVisibility(View.VISIBLE);
            activity.dashboardEmptyLayout.setVisibility(View.GONE);
        }
        // The database reports every existing index child through onChildAdded first, so ids
        // already in activity.shoppingLists return early there and only new ones are fetched.
        activity.attachListener(activity.userListsRef, new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildKey) {
                Log.e(DashboardActivity.TAG, "ShoppingLists onChildAdded");
                String key = dataSnapshot.getKey();
                if (AppUtils.isEmpty(key)) return;
                for (ShoppingList list: activity.shoppingLists) {
                    if (list.getId().equals(key)) return;
                }
                ValueEventListener listValueListener = new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot listSnapshot) {
                        Log.e(DashboardActivity.TAG, "Get Shopping List onDataChange");
                        ShoppingList list = listSnapshot.getValue(ShoppingList.class);
                        if (AppUtils.isNull(list)) return;
                        // isNew comes from the index entry's value at the time it was added;
                        // onChildChanged handles later flips.
                        Boolean isNew =  dataSnapshot.getValue(Boolean.class);
                        list.setIsNew(!AppUtils.isNull(isNew) && isNew);
                        // Same rule as in onDataChange: replace in place while the user is a
                        // member; otherwise delete the index and share-link entries and stop.
                        for (int i = 0; i < activity.shoppingLists.size(); i++) {
                            if (activity.shoppingLists.get(i).getId().equals(key)) {
                                if (!AppUtils.isNull(list.getUsers()) && list.getUsers().containsKey(activity.currentUser.getUid())) {
                                    activity.shoppingLists.set(i, list);
                                    activity.listAdapter.notifyItemChanged(i);
                                } else {
                                    activity.userListsRef.child(key).removeValue();
                                    activity.shareLinksRef.child(key).removeValue();
                                }
                                return;
                            }
                        }
                        // After sorting, the new list's position is found by id so the adapter can
                        // animate the insert and rebind the rows from that position on, whose
                        // order may have shifted.
                        activity.shoppingLists.add(list);
                        Collections.sort(activity.shoppingLists);
                        for (int i = 0; i < activity.shoppingLists.size(); i++) {
                            if (activity.shoppingLists.get(i).getId().equals(listSnapshot.getKey())) {
                                activity.listAdapter.notifyItemInserted(i);
                                activity.listAdapter.notifyItemRangeChanged(i, activity.listAdapter.getItemCount());
                                break;
                            }
                        }
                        // Any added list means the dashboard is no longer empty.
                        activity.dashboardLayout.setVisibility(View.VISIBLE);
                        activity.dashboardEmptyLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Log.e(DashboardActivity.TAG, "Get Shopping List onCancelled: " + databaseError.getMessage());
                    }
                };
                DatabaseReference reference = activity.listsRef.child(key);
                activity.addListener(reference, listValueListener);
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                Log.e(DashboardActivity.TAG, "ShoppingLists onChildRemoved");
                String key = dataSnapshot.getKey();
                if (AppUtils.isEmpty(key)) return;
                // Only the first list with this id is removed, and the loop then ends.
                for (int i = 0; i < activity.shoppingLists.size(); i++) {
                    if (key.equals(activity.shoppingLists.get(i).getId())) {
                        activity.shoppingLists.remove(i);
                        activity.listAdapter.notifyItemRemoved(i);
                        activity.listAdapter.notifyItemRangeChanged(i, activity.listAdapter.getItemCount());
                        DatabaseReference reference = activity.listsRef.child(key);
                        FirebaseListenerHandler handler = activity.listenerHandler;
                        if (handler != null) {
                            // Detach the listeners that were registered on the removed list
                            Lifecycle.State state = Lifecycle.State.INITIALIZED;
                            if (handler.childListeners.containsKey(state)) {
                                HashMap<DatabaseReference, ChildEventListener> listeners = handler.childListeners.get(state);
                                // The reference may have no entry, so each map lookup is
                                // null-checked before the listener is removed and dropped from the
                                // map.
                                if (!AppUtils.isNull(listeners) && !AppUtils.isNull(listeners.get(reference))) {
                                    reference.removeEventListener(listeners.get(reference));
                                    listeners.remove(reference);
                                }
                            }
                            if (handler.valueListeners.containsKey(state)) {
                                HashMap<DatabaseReference, ValueEventListener> listeners = handler.valueListeners.get(state);
                                if (!AppUtils.isNull(listeners) && !AppUtils.isNull(listeners.get(reference))) {
                                    reference.removeEventListener(listeners.get(reference));
                                    listeners.remove(reference);
                                }
                            }
                        }
                        // Chooses between the dashboard and the empty layout by adapter count, so
                        // removing the last list shows the empty layout.
                        activity.dashboardLayout.setVisibility(activity.listAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
                        activity.dashboardEmptyLayout.setVisibility(activity.listAdapter.getItemCount() == 0 ?  View.VISIBLE : View.GONE);
                        break;
                    }
                }
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildKey) {
                Log.e(DashboardActivity.TAG, "ShoppingLists onChildMoved");
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e(DashboardActivity.TAG, "ShoppingLists onCancelled");
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildKey) {
                Log.e(DashboardActivity.TAG, "ShoppingLists onChildChanged");
                try {
                    String key = dataSnapshot.getKey();
                    // A value that is not a Boolean makes the cast throw ClassCastException; it is
                    // caught and logged, and the list is left unchanged.
                    Boolean isNew = (Boolean) dataSnapshot.getValue();
                    if (AppUtils.isNull(isNew) || AppUtils.isEmpty(key)) return;
                    for (int i = 0; i < activity.shoppingLists.size(); i++) {
                        // Only the isNew flag of the matching list changes; the row is rebound to
                        // show it.
                        if (key.equals(activity.shoppingLists.get(i).getId())) {
                            activity.shoppingLists.get(i).setIsNew(isNew);
                            activity.listAdapter.notifyItemChanged(i);
                            activity.dashboardLayout.setVisibility(activity.listAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
                            activity.dashboardEmptyLayout.setVisibility(activity.listAdapter.getItemCount() == 0 ?  View.VISIBLE : View.GONE);
                            break;
                        }
                    }
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
            }
        });
        // The invites for this user are stored under production/shoppingListInvites/<uid>. The
        // reference is kept on the activity so handled invites can be deleted below.
        activity.invitesRef = activity.database.child("production").child("shoppingListInvites").child(activity.currentUser.getUid());
        activity.attachListener(activity.invitesRef, new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildKey) {
                try {
                    Boolean access = (Boolean) dataSnapshot.getValue();
                    if (AppUtils.isNull(access) || AppUtils.isEmpty(dataSnapshot.getKey())) return;
                    // Each invite is keyed by list id: true adds the list to the user's index as
                    // new, and false removes its index and share-link entries. Either way the
                    // invite is then deleted.
                    if (access) {
                        activity.userListsRef.child(dataSnapshot.getKey()).setValue(true);
                    } else {
                        activity.userListsRef.child(dataSnapshot.getKey()).removeValue();
                        activity.shareLinksRef.child(dataSnapshot.getKey()).removeValue();
                    }
                    activity.invitesRef.child(dataSnapshot.getKey()).removeValue();
                } catch (ClassCastException e) {
                    e.printStackTrace();
                    // When the value is not a Boolean it is read as a String; only "new" is
                    // accepted, which adds the list like true. Other values leave the invite in
                    // place.
                    try {
                        if (!AppUtils.isEmpty(dataSnapshot.getKey()) && !AppUtils.isNull(dataSnapshot.getValue(String.class)) &&
                                dataSnapshot.getValue(String.class).equals("new")) {
                            activity.userListsRef.child(dataSnapshot.getKey()).setValue(true);
                            activity.invitesRef.child(dataSnapshot.getKey()).removeValue();
                        }
                    } catch (ClassCastException castException) {
                        castException.printStackTrace();
                    }
                }
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildKey) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildKey) {
                // A changed invite value goes through the same steps as onChildAdded.
                try {
                    Boolean access = (Boolean) dataSnapshot.getValue();
                    if (AppUtils.isNull(access) || AppUtils.isNull(dataSnapshot.getKey())) return;
                    if (access) {
                        activity.userListsRef.child(dataSnapshot.getKey()).setValue(true);
                    } else {
                        activity.userListsRef.child(dataSnapshot.getKey()).removeValue();
                        activity.shareLinksRef.child(dataSnapshot.getKey()).removeValue();
                    }
                    activity.invitesRef.child(dataSnapshot.getKey()).removeValue();
                } catch (ClassCastException e) {
                    e.printStackTrace();
                    try {
                        if (!AppUtils.isEmpty(dataSnapshot.getKey()) && !AppUtils.isNull(dataSnapshot.getValue(String.class)) &&
                                dataSnapshot.getValue(String.class).equals("new")) {
                            activity.userListsRef.child(dataSnapshot.getKey()).setValue(true);
                            activity.invitesRef.child(dataSnapshot.getKey()).removeValue();
                        }
                    } catch (ClassCastException castException) {
                        castException.printStackTrace();
                    }
                }
            }
        });
        // The progress dialog is hidden once the listeners are attached; it does not wait for the
        // per-list reads.
        DialogHelper.hideProgress();
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        // A cancelled read also hides the progress dialog; no lists are loaded, and no child or
        // invite listeners are attached.
        Log.e(DashboardActivity.TAG, "Shopping List onCancelled");
        DialogHelper.hideProgress();
    }
}
