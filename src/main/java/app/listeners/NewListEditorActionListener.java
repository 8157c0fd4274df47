/*
 * Handles the IME Go action on MainActivity's list-title field. When the header label reads Done,
 * it either renames the current list in the database or, for a list flagged new, pushes a new
 * ShoppingList node and makes it current across the activity, adapter, partners fragment, AppUtils
 * and preferences. A blank title is replaced by a generated numbered name marked as not custom. It
 * then switches the layout: outside add-items mode it shows the list and restores the header after
 * a delay, and in add-items mode it shows the search area.
 */
package app.listeners;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.zaldevo.simplistic.R;
import com.zaldevo.simplistic.activities.MainActivity;
import com.google.firebase.database.DatabaseReference;

import androidx.core.content.ContextCompat;

import app.model.ShoppingList;
import app.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class NewListEditorActionListener implements TextView.OnEditorActionListener {

    public final MainActivity activity;

    public NewListEditorActionListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * The method always returns true, so Go is reported as consumed whatever the action id or
     * label. Other action ids have no effect.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_GO) {
            // The action only proceeds while the label set by ListNameTextWatcher and
            // ActionButtonsUpdater shows the localized Done text; otherwise nothing is saved and
            // the layout stays as it is.
            if (activity.headerDoneText.getText().toString().equalsIgnoreCase(activity.context.getString(R.string.action_done))) {
                String listName = activity.listTitleEdit.getText().toString().trim();

                if (!listName.isEmpty()) {
                    // This flag later picks the colour of listNameText in add-items mode.
                    AppUtils.hasCustomName = true;

                    // If it's a new list, save the new list to firebase, update partner fragment and shopping list

                    if (!activity.isNewList) {
                        // For an existing list, two separate writes update name and isCustomName
                        // in place, and the id and other fields are kept.
                        activity.shoppingListsRef.child(activity.currentListId).child("name").setValue(listName);
                        activity.shoppingListsRef.child(activity.currentListId).child("isCustomName").setValue(true);
                    } else {

                        // The flag is cleared before the push, so a second Go press renames this
                        // list instead of creating another.
                        activity.isNewList = false;

                        // push() makes a new unique child key, which becomes the list id used in
                        // every step below.
                        DatabaseReference listRef = activity.shoppingListsRef.push();
                        ShoppingList list = new ShoppingList();
                        list.setId(listRef.getKey());
                        list.setName(listName);
                        // Each timestamp calls Calendar separately, so the created, last-edit and
                        // user join times may differ by a few milliseconds.
                        list.setLastEditTimestamp(Calendar.getInstance().getTimeInMillis());
                        list.setCreatedTimestamp(Calendar.getInstance().getTimeInMillis()); // set timestamp as current time
                        list.setIsCustomName(true);
                        HashMap<String, Long> userMap = new HashMap<>();
                        userMap.put(activity.currentUser.getUid(), Calendar.getInstance().getTimeInMillis());
                        list.setUsers(userMap);
                        listRef.setValue(list);
                        activity.bindCurrentList(listRef.getKey(), list);
                        activity.listFlagsRef.child(listRef.getKey()).setValue(false);

                        // Set new list as current in partner fragment and shopping list
                        activity.currentList = list;
                        activity.currentListId = listRef.getKey();
                        activity.listAdapter.listId = activity.currentListId;
                        activity.partnersFragment.setListName(activity.currentList.getName());
                        activity.partnersFragment.listId = activity.currentListId;

                        AppUtils.currentListName = list.getName();
                        // Stores the new id in prefs under currentShoppingListId, replacing any
                        // earlier value.
                        activity.prefs.edit().putString("currentShoppingListId", activity.currentListId).apply();
                        activity.analytics.logEvent("list_created", new Bundle());
                    }
                } else {
                    AppUtils.hasCustomName = false;

                    final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd", Locale.getDefault());

                    // The counter goes up even when an existing list is only renamed, so each
                    // blank submission gets a new number.
                    AppUtils.listCounter++;

                    // With listCounter at 2 before the increment, the title becomes "LIST 3 - "
                    // followed by the upper-cased month abbreviation and two-digit day in the
                    // device locale.
                    String listTitle = "LIST " + AppUtils.listCounter + " - " + dateFormat.format(Calendar.getInstance().getTime()).toUpperCase();

                    if (!activity.isNewList) {
                        activity.shoppingListsRef.child(activity.currentListId).child("name").setValue(listTitle);
                        activity.shoppingListsRef.child(activity.currentListId).child("isCustomName").setValue(false);
                    } else {
                        // Save new list to firebase, update shopping list in partner fragment
                        activity.isNewList = false;

                        DatabaseReference listRef = activity.shoppingListsRef.push();
                        ShoppingList list = new ShoppingList();
                        list.setId(listRef.getKey());
                        list.setName(listTitle);
                        list.setLastEditTimestamp(Calendar.getInstance().getTimeInMillis()); // set current time as last edit time
                        list.setCreatedTimestamp(Calendar.getInstance().getTimeInMillis()); // set current time as created time
                        // This follows the same creation steps as the custom-name branch; only the
                        // generated title and this false flag differ.
                        list.setIsCustomName(false);
                        HashMap<String, Long> userMap = new HashMap<>();
                        userMap.put(activity.currentUser.getUid(), Calendar.getInstance().getTimeInMillis());
                        list.setUsers(userMap);
                        listRef.setValue(list); // add list to firebase
                        activity.bindCurrentList(listRef.getKey(), list);
                        activity.listFlagsRef.child(listRef.getKey()).setValue(false);

                        // Set new list as current in partner fragment and shopping list
                        activity.currentList = list;
                        activity.currentListId = listRef.getKey();
                        activity.listAdapter.listId = activity.currentListId;
                        activity.partnersFragment.setListName(activity.currentList.getName());
                        activity.partnersFragment.listId = activity.currentListId;

                        AppUtils.currentListName = list.getName();
                        activity.prefs.edit().putString("currentShoppingListId", activity.currentListId).apply();
                        activity.analytics.logEvent("list_created", new Bundle());
                    }
                }

                // Outside add-items mode the list view comes back and the header's side controls
                // are hidden at once; the delayed task below restores them.
                if (!activity.addItemsMode) {
                    activity.fabLayout.setVisibility(View.VISIBLE);
                    activity.shoppingListView.setVisibility(View.VISIBLE);

                    activity.addItemsHeader.setVisibility(View.GONE);
                    activity.listNameGuide.setVisibility(View.GONE);
                    activity.headerLeftIcon.setVisibility(View.INVISIBLE);
                    activity.headerRight.setVisibility(View.INVISIBLE);
                    activity.headerText.setVisibility(View.VISIBLE);

                    AppUtils.hideKeyboard(activity.context, activity.searchEdit.getWindowToken());


                    // After 350 ms the header controls reappear and the empty-state views follow
                    // the adapter. With 0 items, the empty and create-new layouts show, and the
                    // image and text read complete if completedItemsMap has entries, or empty if
                    // not.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            activity.headerLeftIcon.setVisibility(View.VISIBLE);
                            activity.headerRight.setVisibility(View.VISIBLE);
                            activity.emptyListLayout.setVisibility(activity.listAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
                            activity.createNewListLayout.setVisibility(activity.listAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                            activity.emptyListImage.setImageResource(activity.completedItemsMap.size() > 0 ? R.drawable.happy_list : R.drawable.sad_list);
                            activity.emptyListText.setText(activity.completedItemsMap.size() > 0 ? R.string.list_complete : R.string.empty_list);
                        }
                    }, 350);
                } else {
                    // In add-items mode the list name is shown, in the secondary colour for a
                    // custom name or the base colour for a generated one, and focus goes back to
                    // the search field.
                    activity.searchLayout.setVisibility(View.VISIBLE);
                    activity.shoppingListView.setVisibility(View.VISIBLE);

                    activity.listNameGuide.setVisibility(View.GONE);

                    // Same rule as ActionButtonsUpdater.
                    activity.backButton.setVisibility(activity.listAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
                    activity.headerDoneText.setVisibility(activity.listAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
                    activity.headerDoneText.setText(activity.listAdapter.getItemCount() > 0 ? R.string.action_done : R.string.action_cancel);
                    activity.listNameText.setVisibility(View.VISIBLE);
                    activity.listNameText.setText(AppUtils.currentListName);
                    activity.listNameText.setTextColor(ContextCompat.getColor(activity.context, AppUtils.hasCustomName ? R.color.secondary_2 : R.color.base_3));

                    activity.searchEdit.requestFocus();
                }
            }
        }
        return true;
    }
}
