/*
 * Mirrors a database list whose keys name categories into MainActivity's category rows. Each key
 * is reduced to digits and dots and parsed as a long id, and any key that fails to parse is
 * skipped. An add builds a category and inserts it sorted into editCategories during addItemsMode,
 * or into categories otherwise. A change replaces a category's item map, and a removal drops its
 * row and may also drop the coachmark and selected-category rows. When interactionSuppressed is
 * set, the next add or change scrolls to its category, highlights it, and clears that highlight
 * 3000 ms later. The placeholder row is re-evaluated after changes to categories.
 */
package app.listeners;

import android.os.Handler;
import android.util.Log;
import android.view.View;

import app.model.ShoppingListCategory;
import app.model.ShoppingListItem;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

import com.zaldevo.simplistic.activities.MainActivity;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class ShoppingListItemsListener implements ChildEventListener {
    public final MainActivity activity;

    public ShoppingListItemsListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChildAdded(DataSnapshot child, String previousChildName) {
        Log.e(MainActivity.logTag, "ShoppingListItems onChildAdded");
        // Keys that are empty are ignored before any parsing.
        if (AppUtils.isEmpty(child.getKey())) {
            return;
        }

        // A NumberFormatException from the id parse abandons the add and leaves the lists
        // unchanged.
        try {
            // Only digits and dots survive; for example, key "cat42" becomes "42". That string is
            // the lookup key for categoriesById and, parsed, the category id. A key with no digits
            // fails to parse and is caught below.
            String categoryId = child.getKey().replaceAll("[^\\d.]", "");
            ShoppingListCategory category = new ShoppingListCategory();
            category.setId(Long.parseLong(categoryId));
            // Name and image come from categoriesById when the id is known there. An unknown id of
            // 1000 gets the fixed name "Saved for Later", and any other unknown id gets no name.
            if (!AppUtils.isNull(activity.categoriesById.get(categoryId))) {
                category.setName(activity.categoriesById.get(categoryId).getName());
                category.setImageUrl(activity.categoriesById.get(categoryId).getImageUrl());
            } else {
                if (category.getId() == 1000L)
                    category.setName("Saved for Later");
            }
            // If the active list already holds a category with this id, nothing is added. Outside
            // add-items mode only the placeholder is re-evaluated before returning.
            for (ShoppingListCategory listCategory : (activity.addItemsMode ? activity.editCategories : activity.categories)) {
                if (listCategory.getId() != category.getId())
                    continue;
                if (!activity.addItemsMode) {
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
                return;
            }

            // LinkedHashMap keeps the snapshot's order, and items without a product are dropped.
            HashMap<String, ShoppingListItem> shoppingListItems = new LinkedHashMap<>();
            for (DataSnapshot shoppingListItem : child.getChildren()) {
                ShoppingListItem item = shoppingListItem.getValue(ShoppingListItem.class);
                if (!AppUtils.isNull(item) && !AppUtils.isNull(item.getProduct()))
                    shoppingListItems.put(shoppingListItem.getKey(), item);
            }
            category.setShoppingListItems(shoppingListItems);

            // Ids -1, 999 and 1000 use the id itself as their order. Other ids take their position
            // in the comma-separated list stored under "0" in categoryOrderMap; for example,
            // "5,42,7" gives id 42 order 1, and an id missing from that list gets -1. Without that
            // map entry, setOrder is not called.
            if (category.getId() != -1L
                    && category.getId() != 999L
                    && category.getId() != 1000L) {
                if (!AppUtils.isNull(activity.categoryOrderMap) && !AppUtils.isNull(activity.categoryOrderMap.get("0"))) {
                    String[] orderTopCategories = activity.categoryOrderMap.get("0").split(",");
                    List<String> orderMap = new ArrayList<>(Arrays.asList(orderTopCategories));
                    category.setOrder(orderMap.indexOf(String.valueOf(category.getId())));
                }
            } else
                category.setOrder((int) category.getId());

            // In add-items mode the category goes only into editCategories, with no adapter
            // notification and no placeholder check.
            if (activity.addItemsMode) {
                activity.editCategories.add(category);
                Collections.sort(activity.editCategories);
            } else {
                // The highlight flag copies interactionSuppressed, so it is set only for the event
                // the scroll below handles.
                category.setSavedForLaterTriggered(activity.interactionSuppressed);
                activity.categories.add(category);
                Collections.sort(activity.categories);
                activity.listAdapter.notifyItemInserted(activity.categories.indexOf(category));
                activity.listAdapter.notifyItemRangeChanged(activity.categories.indexOf(category), activity.listAdapter.getItemCount());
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
                // Scroll to the category and clear its highlight after a delay.
                if (activity.interactionSuppressed) {
                    // The flag is reset first so that only this one event scrolls and highlights.
                    // The delayed task looks up the index again because rows may have moved during
                    // the 3000 ms.
                    activity.interactionSuppressed = false;
                    activity.listLayoutManager.scrollToPositionWithOffset(activity.categories.indexOf(category), 0);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            category.setSavedForLaterTriggered(false);
                            activity.listAdapter.notifyItemChanged(activity.categories.indexOf(category));
                        }
                    }, 3000);
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onChildRemoved(DataSnapshot child) {
        Log.e(MainActivity.logTag, "ShoppingListItems onChildRemoved");
        if (AppUtils.isEmpty(child.getKey()))
            return;

        // Uses the same key stripping as when a category is added.
        // A key it can't parse is ignored, as there.
        long categoryId;
        try {
            categoryId = Long.parseLong(child.getKey().replaceAll("[^\\d.]", ""));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }
        // In add-items mode the first matching category is removed from editCategories without
        // adapter notification, and the return skips the placeholder logic.
        if (activity.addItemsMode) {
            for (int i = 0; i < activity.editCategories.size(); i++) {
                if (categoryId == activity.editCategories.get(i).getId()) {
                    activity.editCategories.remove(i);
                    return;
                }
            }
            return;
        } else {
            for (int i = 0; i < activity.categories.size(); i++) {
                if (categoryId != activity.categories.get(i).getId())
                    continue;
                activity.categories.remove(i);
                activity.listAdapter.notifyItemRemoved(i);
                // If the coachmark row is still listed and the adapter counts no shopping list
                // items, the coachmark row is removed and its reference cleared. Otherwise the
                // rows from i onward are refreshed to close the gap.
                if (!AppUtils.isNull(activity.coachmarkItem) && activity.categories.contains(activity.coachmarkItem)
                        && activity.listAdapter.getShoppingListItemCount(false) == 0) {
                    int placeholderIndex = activity.categories.indexOf(activity.coachmarkItem);
                    if (placeholderIndex >= 0) {
                        activity.categories.remove(activity.coachmarkItem);
                        activity.listAdapter.notifyItemRemoved(placeholderIndex);
                        activity.listAdapter.notifyItemRangeChanged(placeholderIndex, activity.listAdapter.getItemCount());
                    }
                    activity.coachmarkItem = null;
                } else
                    activity.listAdapter.notifyItemRangeChanged(i, activity.listAdapter.getItemCount());

                // Removing category 1000 also removes the selected-category row if it is listed,
                // and always clears selectedCategory in that case.
                if (categoryId == 1000L && !AppUtils.isNull(activity.selectedCategory) && activity.categories.contains(activity.selectedCategory)) {
                    int placeholderIndex = activity.categories.indexOf(activity.selectedCategory);
                    if (placeholderIndex >= 0) {
                        activity.categories.remove(activity.selectedCategory);
                        activity.listAdapter.notifyItemRemoved(placeholderIndex);
                        activity.listAdapter.notifyItemRangeChanged(placeholderIndex, activity.listAdapter.getItemCount());
                    }
                    activity.selectedCategory = null;
                }
                break;
            }
        }

        // This placeholder rule has one more exception than the others: a list holding only
        // category 1002 also drops the placeholder. This branch does not hide the ad zone.
        if (activity.searchMode && ((activity.categories.size() != 1 || activity.categories.get(0).getId() != 1002L)
                && ((activity.categories.size() < 1 || (activity.categories.get(0).getId() != 999L && activity.categories.get(0).getId() != 1001L))))) {
            if (!AppUtils.placeholderDisabled && !activity.categories.contains(activity.addItemsPlaceholder)) {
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
            // When the list ends up empty, the placeholder is reconsidered 200 ms later. It is
            // inserted at position 0 only if, at that moment, search mode is on, add-items mode is
            // off and placeholders are enabled.
            if (activity.categories.isEmpty()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!AppUtils.placeholderDisabled && activity.searchMode && !activity.addItemsMode && (activity.categories.size() < 1 || (activity.categories.get(0).getId() != 999L && activity.categories.get(0).getId() != 1001L))) {
                            if (!activity.categories.contains(activity.addItemsPlaceholder)) {
                                activity.bottomAdZone.setVisibility(View.GONE);
                                activity.categories.add(activity.addItemsPlaceholder);
                                activity.listAdapter.notifyItemInserted(0);
                                activity.listAdapter.notifyItemRangeChanged(0, activity.listAdapter.getItemCount());
                            }
                        }
                    }
                }, 200);
            }
        }
    }

    @Override
    public void onChildChanged(DataSnapshot child, String previousChildName) {
        Log.e(MainActivity.logTag, "ShoppingListItems onChildChanged");
        if (AppUtils.isEmpty(child.getKey()))
            return;

        // The id is parsed the same way as in onChildAdded, and an unparsable key is ignored.
        long categoryId;
        try {
            categoryId = Long.parseLong(child.getKey().replaceAll("[^\\d.]", ""));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }
        // In add-items mode the matching edit category's items are replaced without notifying the
        // adapter.
        if (activity.addItemsMode) {
            for (int i = 0; i < activity.editCategories.size(); i++) {
                if (categoryId == activity.editCategories.get(i).getId()) {
                    // This uses a plain HashMap, so the snapshot order is not kept, and unlike
                    // onChildAdded there is no product filter.
                    HashMap<String, ShoppingListItem> shoppingListItems = new HashMap<>();
                    for (DataSnapshot shoppingListItem : child.getChildren()) {
                        ShoppingListItem item = shoppingListItem.getValue(ShoppingListItem.class);
                        shoppingListItems.put(shoppingListItem.getKey(), item);
                    }
                    activity.editCategories.get(i).setShoppingListItems(shoppingListItems);
                    return;
                }
            }
        } else {
            for (int i = 0; i < activity.categories.size(); i++) {
                if (categoryId == activity.categories.get(i).getId()) {
                    ShoppingListCategory category = activity.categories.get(i);
                    HashMap<String, ShoppingListItem> shoppingListItems = new HashMap<>();
                    for (DataSnapshot shoppingListItem : child.getChildren()) {
                        ShoppingListItem item = shoppingListItem.getValue(ShoppingListItem.class);
                        shoppingListItems.put(shoppingListItem.getKey(), item);
                    }
                    category.setShoppingListItems(shoppingListItems);
                    // The highlight works as in onChildAdded: scroll to row i, then clear the flag
                    // after 3000 ms, finding the row again by indexOf.
                    category.setSavedForLaterTriggered(activity.interactionSuppressed);
                    activity.listAdapter.notifyItemChanged(i);
                    if (activity.interactionSuppressed) {
                        activity.interactionSuppressed = false;
                        activity.listLayoutManager.scrollToPositionWithOffset(i, 0);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                category.setSavedForLaterTriggered(false);
                                activity.listAdapter.notifyItemChanged(activity.categories.indexOf(category));
                            }
                        }, 3000);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Moves and cancellations are only logged, and the lists stay unchanged.
     */
    @Override
    public void onChildMoved(DataSnapshot child, String previousChildName) {
        Log.e(MainActivity.logTag, "ShoppingListItems onChildMoved");
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        Log.e(MainActivity.logTag, "ShoppingListItems onCancelled");
    }
}
