/*
 * Mirrors a database list of checked items into MainActivity. Add, change and remove events keep
 * completedItemsMap in step and update the category with id 1001 that groups these items. That
 * category is looked up in editCategories during addItemsMode and in categories otherwise. When an
 * item arrives and no 1001 category exists, one is built and sorted into categories. After adds
 * and removals, the add-items placeholder row is added or removed depending on search mode and the
 * first row's id. All state lives on the shared activity, and each list change is followed by
 * matching adapter notifications.
 */
package app.listeners;

import android.util.Log;
import android.view.View;

import app.model.ShoppingListCategory;
import app.model.ShoppingListItem;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

import com.zaldevo.simplistic.R;
import com.zaldevo.simplistic.activities.MainActivity;

import app.util.AppUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class ShoppingListCheckedItemsListener implements ChildEventListener {
    public final MainActivity activity;

    public ShoppingListCheckedItemsListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChildAdded(DataSnapshot child, String previousChildName) {
        Log.e(MainActivity.logTag, "ShoppingListCheckedItems onChildAdded");
        // The sort type comes from preferences, with 0 as the default, and is set on each item
        // this method stores in category 1001.
        int sortType = activity.prefs.getInt("sortType", 0);
        // completedItemsMap is written before the category search, so it gets the item whether or
        // not category 1001 already exists.
        activity.completedItemsMap.put(child.getKey(), child.getValue(ShoppingListItem.class));
        // If category 1001 is already listed, the item joins its map and only that row is redrawn.
        // The method then returns without touching the placeholder or the layout.
        for (ShoppingListCategory category : activity.categories) {
            if (category.getId() == 1001L) {
                ShoppingListItem item = child.getValue(ShoppingListItem.class);
                item.setSortType(sortType);
                category.getShoppingListItems().put(child.getKey(), item);
                // Clears the highlight flag so the row draws without it.
                category.setSavedForLaterTriggered(false);
                activity.listAdapter.notifyItemChanged(activity.categories.indexOf(category));
                return;
            }
        }

        // No 1001 category yet, so one is built with its order set to the same value as its id and
        // named from the checked-items string resource.
        ShoppingListCategory category = new ShoppingListCategory();
        category.setId(1001L);
        category.setOrder(1001);
        category.setName(activity.context.getResources().getString(R.string.checked_items));

        // LinkedHashMap keeps the items in arrival order.
        HashMap<String, ShoppingListItem> shoppingListItems = new LinkedHashMap<>();
        ShoppingListItem item = child.getValue(ShoppingListItem.class);
        item.setSortType(sortType);
        // An item without a product is not stored, so the new category can start with an empty
        // map.
        if (!AppUtils.isNull(item) && !AppUtils.isNull(item.getProduct()))
            shoppingListItems.put(child.getKey(), item);
        category.setShoppingListItems(shoppingListItems);
        category.setSavedForLaterTriggered(false);
        activity.categories.add(category);
        Collections.sort(activity.categories);
        // The index is looked up after the sort, and the range change refreshes every row from
        // there to the end because those rows moved down by one.
        activity.listAdapter.notifyItemInserted(activity.categories.indexOf(category));
        activity.listAdapter.notifyItemRangeChanged(activity.categories.indexOf(category), activity.listAdapter.getItemCount());

        // Placeholder rule: in search mode, when the list is empty or its first row is neither
        // category 999 nor 1001, the placeholder is appended unless placeholders are disabled, and
        // the bottom ad zone is hidden. Otherwise any placeholder already present is removed. For
        // example, if the first row is 1001, the placeholder goes.
        if (activity.searchMode && (activity.categories.size() < 1 || (activity.categories.get(0).getId() != 999L && activity.categories.get(0).getId() != 1001L))) {
            if (!AppUtils.placeholderDisabled && !activity.categories.contains(activity.addItemsPlaceholder)) {
                activity.bottomAdZone.setVisibility(View.GONE);
                activity.categories.add(activity.addItemsPlaceholder);
                // The whole data set is refreshed because the placeholder is appended at the end.
                activity.listAdapter.notifyDataSetChanged();
            }
        } else {
            int placeholderIndex = activity.categories.indexOf(activity.addItemsPlaceholder);
            if (placeholderIndex >= 0) {
                activity.categories.remove(activity.addItemsPlaceholder);
                activity.listAdapter.notifyItemRemoved(placeholderIndex);
                activity.listAdapter.notifyItemRangeChanged(placeholderIndex, activity.listAdapter.getItemCount());
            }
        }

        // Outside the adapter's edit mode, the layout is reset to mode 0 after each add.
        if (!activity.listAdapter.editMode)
            activity.updateLayoutForMode(0);
    }

    @Override
    public void onChildRemoved(DataSnapshot child) {
        Log.e(MainActivity.logTag, "ShoppingListCheckedItems onChildRemoved");
        ShoppingListItem item = child.getValue(ShoppingListItem.class);
        // Snapshots with no item, no product or an empty key are ignored entirely.
        if (AppUtils.isNull(item) || AppUtils.isNull(item.getProduct()) || AppUtils.isEmpty(child.getKey()))
            return;

        activity.completedItemsMap.remove(child.getKey());
        // Only the first 1001 category in the active list is touched. If it holds more than one
        // item, just that entry is removed and the row redrawn; otherwise the whole category row
        // is removed and the rows after it are refreshed.
        if (activity.addItemsMode) {
            for (int i = 0; i < activity.editCategories.size(); i++) {
                if (1001L == activity.editCategories.get(i).getId()) {
                    if (activity.editCategories.get(i).getShoppingListItems().size() > 1) {
                        activity.editCategories.get(i).getShoppingListItems().remove(item.getId());
                        activity.listAdapter.notifyItemChanged(i);
                    } else {
                        activity.editCategories.remove(i);
                        activity.listAdapter.notifyItemRemoved(i);
                        activity.listAdapter.notifyItemRangeChanged(i, activity.editCategories.size());
                    }
                    break;
                }
            }
        } else {
            for (int i = 0; i < activity.categories.size(); i++) {
                if (1001L == activity.categories.get(i).getId()) {
                    if (activity.categories.get(i).getShoppingListItems().size() > 1) {
                        activity.categories.get(i).getShoppingListItems().remove(item.getId());
                        activity.listAdapter.notifyItemChanged(i);
                    } else {
                        activity.categories.remove(i);
                        activity.listAdapter.notifyItemRemoved(i);
                        activity.listAdapter.notifyItemRangeChanged(i, activity.categories.size());
                    }
                    break;
                }
            }
        }

        // The placeholder check always reads categories, even when the removal happened in
        // editCategories during add-items mode.
        if (activity.searchMode && (activity.categories.size() < 1 || (activity.categories.get(0).getId() != 999L && activity.categories.get(0).getId() != 1001L))) {
            if (!AppUtils.placeholderDisabled && !activity.categories.contains(activity.addItemsPlaceholder)) {
                activity.bottomAdZone.setVisibility(View.GONE);
                activity.categories.add(activity.addItemsPlaceholder);
                activity.listAdapter.notifyDataSetChanged();
            }
        } else {
            int placeholderIndex = activity.categories.indexOf(activity.addItemsPlaceholder);
            if (placeholderIndex >= 0) {
                activity.categories.remove(activity.addItemsPlaceholder);
                activity.listAdapter.notifyItemRemoved(placeholderIndex);
                activity.listAdapter.notifyItemRangeChanged(placeholderIndex, activity.listAdapter.getItemCount());
            }
        }
    }

    @Override
    public void onChildChanged(DataSnapshot child, String previousChildName) {
        Log.e(MainActivity.logTag, "ShoppingListCheckedItems onChildChanged");
        int sortType = activity.prefs.getInt("sortType", 0);
        ShoppingListItem item = child.getValue(ShoppingListItem.class);
        item.setSortType(sortType);
        // A changed item without a product or with an empty key is ignored. The row is not redrawn
        // here; only the stored map entry is replaced.
        if (!AppUtils.isNull(item) && !AppUtils.isNull(item.getProduct()) && !AppUtils.isEmpty(child.getKey())) {
            // completedItemsMap is updated first, so it holds the change even when no 1001
            // category is found below.
            activity.completedItemsMap.put(child.getKey(), item);
            if (activity.addItemsMode) {
                for (int i = 0; i < activity.editCategories.size(); i++) {
                    if (1001L == activity.editCategories.get(i).getId()) {
                        activity.editCategories.get(i).getShoppingListItems().put(child.getKey(), item);
                        // Only the first 1001 category is updated, and the loop stops there.
                        return;
                    }
                }
            } else {
                for (int i = 0; i < activity.categories.size(); i++) {
                    if (1001L == activity.categories.get(i).getId()) {
                        activity.categories.get(i).getShoppingListItems().put(child.getKey(), item);
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void onChildMoved(DataSnapshot child, String previousChildName) {
        Log.e(MainActivity.logTag, "ShoppingListCheckedItems onChildMoved");
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        Log.e(MainActivity.logTag, "ShoppingListCheckedItems onCancelled");
    }
}
