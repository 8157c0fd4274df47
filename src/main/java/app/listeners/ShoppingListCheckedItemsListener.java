package app.listeners;

import android.util.Log;
import android.view.View;

import app.model.ShoppingListCategory;
import app.model.ShoppingListItem;

import b.e.c.s.b_2;
import b.e.c.s.c;
import b.e.c.s.d;

import com.zaldevo.simplistic.R;
import com.zaldevo.simplistic.activities.MainActivity;

import common.utils.AppUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Mirrors checked items into completedItemsMap and into a single category with id 1001.
 */
public class ShoppingListCheckedItemsListener implements b_2 {
    public final MainActivity activity;

    public ShoppingListCheckedItemsListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void d(c child, String previousChildName) {
        Log.e(MainActivity.logTag, "ShoppingListCheckedItems onChildAdded");
        // The stored sort type, default 0, is stamped on every checked item.
        int sortType = activity.prefs.getInt("sortType", 0);
        // The map is updated before the lookup, so it holds every checked item. Only categories is
        // searched, in either mode.
        activity.completedItemsMap.put(child.b(), b.e.c.s.y.b1.q.a.b(child.a_4.q.getValue(), ShoppingListItem.class));
        for (ShoppingListCategory category : activity.categories) {
            if (category.getId() == 1001L) {
                ShoppingListItem item = b.e.c.s.y.b1.q.a.b(child.a_4.q.getValue(), ShoppingListItem.class);
                item.setSortType(sortType);
                category.getShoppingListItems().put(child.b(), item);
                category.setSavedForLaterTriggered(false);
                activity.listAdapter.d(activity.categories.indexOf(category));
                return;
            }
        }

        // The first checked item creates the 1001 category. Its order of 1001 fixes its sort
        // position.
        ShoppingListCategory category = new ShoppingListCategory();
        category.setId(1001L);
        category.setOrder(1001);
        category.setName(activity.context.getResources().getString(R.string.checked_items));

        HashMap<String, ShoppingListItem> shoppingListItems = new LinkedHashMap<>();
        ShoppingListItem item = b.e.c.s.y.b1.q.a.b(child.a_4.q.getValue(), ShoppingListItem.class);
        item.setSortType(sortType);
        // An item without a product is skipped, but the category is still created.
        if (!AppUtils.isNull(item) && !AppUtils.isNull(item.getProduct()))
            shoppingListItems.put(child.b(), item);
        category.setShoppingListItems(shoppingListItems);
        category.setSavedForLaterTriggered(false);
        activity.categories.add(category);
        Collections.sort(activity.categories);
        activity.listAdapter.e(activity.categories.indexOf(category));
        activity.listAdapter.a_4.d(activity.categories.indexOf(category), activity.listAdapter.a());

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

        // Outside edit mode, the layout is reset to mode 0.
        if (!activity.listAdapter.editMode)
            activity.updateLayoutForMode(0);
    }

    @Override
    public void e(c child) {
        Log.e(MainActivity.logTag, "ShoppingListCheckedItems onChildRemoved");
        ShoppingListItem item = b.e.c.s.y.b1.q.a.b(child.a_4.q.getValue(), ShoppingListItem.class);
        // Events without an item, a product or a key are ignored.
        if (AppUtils.isNull(item) || AppUtils.isNull(item.getProduct()) || AppUtils.isEmpty(child.b()))
            return;

        activity.completedItemsMap.remove(child.b());
        if (activity.addItemsMode) {
            for (int i = 0; i < activity.editCategories.size(); i++) {
                if (1001L == activity.editCategories.get(i).getId()) {
                    // While more than one item remains, only this item is removed, keyed by its
                    // id, so map keys must equal item ids. Removing the last item removes the
                    // whole category.
                    if (activity.editCategories.get(i).getShoppingListItems().size() > 1) {
                        activity.editCategories.get(i).getShoppingListItems().remove(item.getId());
                        activity.listAdapter.d(i);
                    } else {
                        activity.editCategories.remove(i);
                        activity.listAdapter.f(i);
                        activity.listAdapter.a_4.d(i, activity.editCategories.size());
                    }
                    break;
                }
            }
        } else {
            for (int i = 0; i < activity.categories.size(); i++) {
                if (1001L == activity.categories.get(i).getId()) {
                    if (activity.categories.get(i).getShoppingListItems().size() > 1) {
                        activity.categories.get(i).getShoppingListItems().remove(item.getId());
                        activity.listAdapter.d(i);
                    } else {
                        activity.categories.remove(i);
                        activity.listAdapter.f(i);
                        activity.listAdapter.a_4.d(i, activity.categories.size());
                    }
                    break;
                }
            }
        }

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
    }

    @Override
    public void b(c child, String previousChildName) {
        Log.e(MainActivity.logTag, "ShoppingListCheckedItems onChildChanged");
        int sortType = activity.prefs.getInt("sortType", 0);
        ShoppingListItem item = b.e.c.s.y.b1.q.a.b(child.a_4.q.getValue(), ShoppingListItem.class);
        item.setSortType(sortType);
        // Updates the map and the 1001 category without notifying the adapter. With no 1001
        // category, only the map changes.
        if (!AppUtils.isNull(item) && !AppUtils.isNull(item.getProduct()) && !AppUtils.isEmpty(child.b())) {
            activity.completedItemsMap.put(child.b(), item);
            if (activity.addItemsMode) {
                for (int i = 0; i < activity.editCategories.size(); i++) {
                    if (1001L == activity.editCategories.get(i).getId()) {
                        activity.editCategories.get(i).getShoppingListItems().put(child.b(), item);
                        return;
                    }
                }
            } else {
                for (int i = 0; i < activity.categories.size(); i++) {
                    if (1001L == activity.categories.get(i).getId()) {
                        activity.categories.get(i).getShoppingListItems().put(child.b(), item);
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void c(c child, String previousChildName) {
        Log.e(MainActivity.logTag, "ShoppingListCheckedItems onChildMoved");
    }

    @Override
    public void a(d databaseError) {
        Log.e(MainActivity.logTag, "ShoppingListCheckedItems onCancelled");
    }
}
