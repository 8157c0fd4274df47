package app.listeners;

import android.os.Handler;
import android.util.Log;
import android.view.View;

import app.model.ShoppingListCategory;
import app.model.ShoppingListItem;

import b.e.c.s.b_2;
import b.e.c.s.c;
import b.e.c.s.d;

import com.zaldevo.simplistic.activities.MainActivity;

import common.utils.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Keeps the activity's category lists and list adapter in step with one node of category children.
 * Each child key holds a category id, and its children are the category's items.
 */
public class ShoppingListItemsListener implements b_2 {
    public final MainActivity activity;

    public ShoppingListItemsListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void d(c child, String previousChildName) {
        Log.e(MainActivity.logTag, "ShoppingListItems onChildAdded");
        // An empty key yields no id and is ignored.
        if (AppUtils.isEmpty(child.b())) {
            return;
        }

        try {
            // Keeps only digits and dots, so "cat_12" becomes "12". A key with a dot or with no
            // digits makes parseLong throw, and the catch below drops the event.
            String categoryId = child.b().replaceAll("[^\\d.]", "");
            ShoppingListCategory category = new ShoppingListCategory();
            category.setId(Long.parseLong(categoryId));
            // categoriesById is keyed by the stripped string. Without an entry, the name stays
            // unset, except that id 1000 is named here.
            if (!AppUtils.isNull(activity.categoriesById.get(categoryId))) {
                category.setName(activity.categoriesById.get(categoryId).getName());
                category.setImageUrl(activity.categoriesById.get(categoryId).getImageUrl());
            } else {
                if (category.getId() == 1000L)
                    category.setName("Saved for Later");
            }
            // If this id is already listed, no second category is built. Only the placeholder
            // state is refreshed.
            for (ShoppingListCategory listCategory : (activity.addItemsMode ? activity.editCategories : activity.categories)) {
                if (listCategory.getId() != category.getId())
                    continue;
                if (!activity.addItemsMode) {
                    // The placeholder shows in search mode unless the first category is 999 or
                    // 1001. An empty list also qualifies.
                    if (activity.searchMode && (activity.categories.size() < 1 || (activity.categories.get(0).getId() != 999L && activity.categories.get(0).getId() != 1001L))) {
                        if (!AppUtils.placeholderDisabled && !activity.categories.contains(activity.addItemsPlaceholder)) {
                            activity.bottomAdZone.setVisibility(View.GONE);
                            activity.categories.add(activity.addItemsPlaceholder);
                            activity.listAdapter.a_4.b();
                        }
                    } else {
                        // The index is taken before removal, so the notifications point at the
                        // slot the placeholder occupied.
                        int placeholderIndex = activity.categories.indexOf(activity.addItemsPlaceholder);
                        if (placeholderIndex >= 0) {
                            activity.categories.remove(activity.addItemsPlaceholder);
                            activity.listAdapter.f(placeholderIndex);
                            activity.listAdapter.a_4.d(placeholderIndex, activity.listAdapter.a());
                        }
                    }
                }
                return;
            }

            // LinkedHashMap keeps items in snapshot order. Children with no item or no product are
            // dropped.
            HashMap<String, ShoppingListItem> shoppingListItems = new LinkedHashMap<>();
            for (c shoppingListItem : child.a()) {
                ShoppingListItem item = b.e.c.s.y.b1.q.a.b(shoppingListItem.a_4.q.getValue(), ShoppingListItem.class);
                if (!AppUtils.isNull(item) && !AppUtils.isNull(item.getProduct()))
                    shoppingListItems.put(shoppingListItem.b(), item);
            }
            category.setShoppingListItems(shoppingListItems);

            // Ordinary ids take their position in the comma list stored under "0". With "5,12,3",
            // id 12 gets order 1, and an unlisted id gets -1. With no list, the order is left as
            // is. Ids -1, 999 and 1000 use the id itself, so 1000 gets order 1000.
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

            // In add-items mode only editCategories changes, and the adapter is not notified.
            if (activity.addItemsMode) {
                activity.editCategories.add(category);
                Collections.sort(activity.editCategories);
            } else {
                // The highlight flag follows interactionSuppressed, which is consumed below.
                category.setSavedForLaterTriggered(activity.interactionSuppressed);
                activity.categories.add(category);
                // Sorting comes before indexOf, so the insert notification uses the sorted
                // position.
                Collections.sort(activity.categories);
                activity.listAdapter.e(activity.categories.indexOf(category));
                activity.listAdapter.a_4.d(activity.categories.indexOf(category), activity.listAdapter.a());
                // Checked again after the insert, because the new category may now be first.
                if (activity.searchMode && (activity.categories.size() < 1 || (activity.categories.get(0).getId() != 999L && activity.categories.get(0).getId() != 1001L))) {
                    if (!AppUtils.placeholderDisabled && !activity.categories.contains(activity.addItemsPlaceholder)) {
                        activity.bottomAdZone.setVisibility(View.GONE);
                        activity.categories.add(activity.addItemsPlaceholder);
                    }
                } else {
                    int placeholderIndex = activity.categories.indexOf(activity.addItemsPlaceholder);
                    if (placeholderIndex >= 0) {
                        activity.categories.remove(activity.addItemsPlaceholder);
                        activity.listAdapter.f(placeholderIndex);
                        activity.listAdapter.a_4.d(placeholderIndex, activity.listAdapter.a());
                    }
                }
                // Scroll to the category and clear its highlight after a delay.
                if (activity.interactionSuppressed) {
                    // Cleared first, so only the next event scrolls and highlights.
                    activity.interactionSuppressed = false;
                    activity.listLayoutManager.z = activity.categories.indexOf(category);
                    activity.listLayoutManager.A = 0;
                    if (activity.listLayoutManager.B != null)
                        activity.listLayoutManager.B.p = -1;
                    activity.listLayoutManager.K0();

                    // The highlight is cleared after 3000 ms. The index is looked up again when
                    // this runs, since the list may change during the delay.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            category.setSavedForLaterTriggered(false);
                            activity.listAdapter.d(activity.categories.indexOf(category));
                        }
                    }, 3000);
                }
            }
        } catch (NumberFormatException e) {
            // A non-numeric key is logged, and nothing is added.
            e.printStackTrace();
        }
    }

    @Override
    public void e(c child) {
        // Removes the category whose id matches the key.
        Log.e(MainActivity.logTag, "ShoppingListItems onChildRemoved");
        if (AppUtils.isEmpty(child.b()))
            return;

        // Uses the same key stripping as when a category is added.
        long categoryId = Long.parseLong(child.b().replaceAll("[^\\d.]", ""));
        // Add-items mode only drops the first matching edit category. The placeholder is not
        // touched.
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
                // The category is removed and notified before any other removal, so later indexes
                // refer to the shortened list.
                activity.categories.remove(i);
                activity.listAdapter.f(i);
                // The coachmark goes too once no shopping-list items remain, and its reference is
                // cleared.
                if (!AppUtils.isNull(activity.coachmarkItem) && activity.categories.contains(activity.coachmarkItem)
                        && activity.listAdapter.countShoppingListItems(false) == 0) {
                    int placeholderIndex = activity.categories.indexOf(activity.coachmarkItem);
                    if (placeholderIndex >= 0) {
                        activity.categories.remove(activity.coachmarkItem);
                        activity.listAdapter.f(placeholderIndex);
                        activity.listAdapter.a_4.d(placeholderIndex, activity.listAdapter.a());
                    }
                    activity.coachmarkItem = null;
                } else
                    activity.listAdapter.a_4.d(i, activity.listAdapter.a());

                // Removing id 1000 also removes and clears the selected category.
                if (categoryId == 1000L && !AppUtils.isNull(activity.selectedCategory) && activity.categories.contains(activity.selectedCategory)) {
                    int placeholderIndex = activity.categories.indexOf(activity.selectedCategory);
                    if (placeholderIndex >= 0) {
                        activity.categories.remove(activity.selectedCategory);
                        activity.listAdapter.f(placeholderIndex);
                        activity.listAdapter.a_4.d(placeholderIndex, activity.listAdapter.a());
                    }
                    activity.selectedCategory = null;
                }
                break;
            }
        }

        // Same placeholder rule as when a category is added, except the placeholder is also kept
        // off when 1002 is the only category.
        if (activity.searchMode && ((activity.categories.size() != 1 || activity.categories.get(0).getId() != 1002L)
                && ((activity.categories.size() < 1 || (activity.categories.get(0).getId() != 999L && activity.categories.get(0).getId() != 1001L))))) {
            if (!AppUtils.placeholderDisabled && !activity.categories.contains(activity.addItemsPlaceholder))
                activity.categories.add(activity.addItemsPlaceholder);
        } else {
            int placeholderIndex = activity.categories.indexOf(activity.addItemsPlaceholder);
            if (placeholderIndex >= 0) {
                activity.categories.remove(activity.addItemsPlaceholder);
                activity.listAdapter.f(placeholderIndex);
                activity.listAdapter.a_4.d(placeholderIndex, activity.listAdapter.a());
            }
            // For an empty list, the check is retried after 200 ms. The conditions are re-read
            // then, since modes may change, and the placeholder goes in at index 0.
            if (activity.categories.isEmpty()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!AppUtils.placeholderDisabled && activity.searchMode && !activity.addItemsMode && (activity.categories.size() < 1 || (activity.categories.get(0).getId() != 999L && activity.categories.get(0).getId() != 1001L))) {
                            if (!activity.categories.contains(activity.addItemsPlaceholder)) {
                                activity.bottomAdZone.setVisibility(View.GONE);
                                activity.categories.add(activity.addItemsPlaceholder);
                                activity.listAdapter.e(0);
                                activity.listAdapter.a_4.d(0, activity.listAdapter.a());
                            }
                        }
                    }
                }, 200);
            }
        }
    }

    @Override
    public void b(c child, String previousChildName) {
        // Replaces the items of the category whose id matches the key. Unknown ids are ignored.
        Log.e(MainActivity.logTag, "ShoppingListItems onChildChanged");
        if (AppUtils.isEmpty(child.b()))
            return;

        long categoryId = Long.parseLong(child.b().replaceAll("[^\\d.]", ""));
        if (activity.addItemsMode) {
            for (int i = 0; i < activity.editCategories.size(); i++) {
                if (categoryId == activity.editCategories.get(i).getId()) {
                    // A plain HashMap, so the item order is not the snapshot order.
                    HashMap<String, ShoppingListItem> shoppingListItems = new HashMap<>();
                    for (c shoppingListItem : child.a()) {
                        ShoppingListItem item = b.e.c.s.y.b1.q.a.b(shoppingListItem.a_4.q.getValue(), ShoppingListItem.class);
                        shoppingListItems.put(shoppingListItem.b(), item);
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
                    for (c shoppingListItem : child.a()) {
                        ShoppingListItem item = b.e.c.s.y.b1.q.a.b(shoppingListItem.a_4.q.getValue(), ShoppingListItem.class);
                        shoppingListItems.put(shoppingListItem.b(), item);
                    }
                    category.setShoppingListItems(shoppingListItems);
                    // Uses the same highlight handshake as when a category is added. There is no
                    // re-sort, so i is still the category's position.
                    category.setSavedForLaterTriggered(activity.interactionSuppressed);
                    activity.listAdapter.d(i);
                    if (activity.interactionSuppressed) {
                        activity.interactionSuppressed = false;
                        activity.listLayoutManager.z = i;
                        activity.listLayoutManager.A = 0;
                        if (activity.listLayoutManager.B != null)
                            activity.listLayoutManager.B.p = -1;
                        activity.listLayoutManager.K0();

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                category.setSavedForLaterTriggered(false);
                                activity.listAdapter.d(activity.categories.indexOf(category));
                            }
                        }, 3000);
                    }
                    return;
                }
            }
        }
    }

    @Override
    public void c(c child, String previousChildName) {
        Log.e(MainActivity.logTag, "ShoppingListItems onChildMoved");
    }

    @Override
    public void a(d databaseError) {
        Log.e(MainActivity.logTag, "ShoppingListItems onCancelled");
    }
}
