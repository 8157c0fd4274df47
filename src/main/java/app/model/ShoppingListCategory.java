/*
 * Groups shopping list items under a named category with an image URL for display. Only name and
 * imageUrl reach the Firebase database; id, the item map, order and the expanded and
 * saved-for-later flags are @Exclude fields kept on the object only. Categories sort ascending by
 * order, which defaults to 0, so categories whose order was never set tie.
 */
package app.model;

import app.util.AppUtils;

import com.google.firebase.database.Exclude;

import java.util.HashMap;
import java.util.Map;

public class ShoppingListCategory implements Comparable {

    @Exclude private long id;

    private String name;

    private String imageUrl;

    @Exclude private Map<String, ShoppingListItem> mapItems;

    public ShoppingListCategory() {
    }

    public ShoppingListCategory(long id, String name, String imageUrl, Map<String, ShoppingListItem> mapItems) {
        this.setExpanded(false);
        this.setId(id);
        this.setName(name);
        this.setImageUrl(imageUrl);
        this.setShoppingListItems(mapItems);
    }

    @Exclude private int order;
    @Exclude private boolean isExpanded;
    @Exclude private boolean isSavedForLaterTriggered;

    @Override
    public int compareTo(Object other) {
        ShoppingListCategory oShoppingListCategory = (ShoppingListCategory) other;
        // Example: orders 1 and 3 give Integer.compare(1, 3) = -1, so the category with order 1 is
        // listed first.
        return Integer.compare(this.getOrder(), oShoppingListCategory.getOrder());
    }

    public long getId() {
        return id;
    }

    public String getImageUrl() {
        return (!AppUtils.isEmpty(imageUrl)) ? imageUrl : "";
    }

    public String getName() {
        return (!AppUtils.isNull(name)) ? name : "";
    }

    public int getOrder() {
        return order;
    }

    public Map<String, ShoppingListItem> getShoppingListItems() {
        // The empty map made when none is set is not kept in the field, so items put into it are
        // lost unless the map is passed to setShoppingListItems.
        return (!AppUtils.isNull(mapItems)) ? mapItems : new HashMap<String, ShoppingListItem>();
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public @Exclude boolean isSavedForLaterTriggered() {
        return isSavedForLaterTriggered;
    }

    public void setExpanded(boolean isExpanded) {
        this.isExpanded = isExpanded;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public @Exclude void setSavedForLaterTriggered(boolean savedForLaterTriggered) {
        isSavedForLaterTriggered = savedForLaterTriggered;
    }

    public void setShoppingListItems(Map<String, ShoppingListItem> mapItems) {
        this.mapItems = mapItems;
    }
}
