/*
 * Carries one shopping list as stored in Firebase: id, name, a custom-name flag, creation,
 * completion and last-edit timestamps, items in a two-level string-keyed map, checked items, and a
 * map from user keys to Long values. The isNew and isHighlighted flags are @Exclude, so they exist
 * only on the in-memory object. compareTo sorts lists newest first. The getters for id, name and
 * the custom-name flag replace null with a default.
 */
package app.model;

import app.util.AppUtils;

import com.google.firebase.database.Exclude;

import java.io.Serializable;
import java.util.Map;

public class ShoppingList implements Serializable, Comparable {

    private String id;

    private String name;

    /**
     * Boxed so that a stored list without this property reads as null; getIsCustomName then
     * reports false.
     */
    private Boolean isCustomName;

    private Long createdTimestamp;

    private Long completedTimestamp;

    private Long lastEditTimestamp;

    private Map<String, Map<String, ShoppingListItem>> items;

    private Map<String, ShoppingListItem> checkedItems;

    private Map<String, Long> users;

    @Exclude private boolean isNew;

    @Exclude private boolean isHighlighted;

    public ShoppingList() {
    }

    // Newest first: by creation time, else by last edit time
    @Override
    public int compareTo(Object other) {
        int result = 0;

        ShoppingList oShoppingList = (ShoppingList) other;
        // Creation times are used only when both lists have one, and then last-edit times are
        // never consulted, even when the creation times tie.
        if (!AppUtils.isNull(oShoppingList.getCreatedTimestamp()) && !AppUtils.isNull(this.getCreatedTimestamp())) {
            // The arguments are reversed to give descending order: this list created at 200 and
            // the other at 100 gives Long.compare(100, 200) = -1, so this list comes first.
            result = Long.compare(oShoppingList.getCreatedTimestamp(), this.getCreatedTimestamp());
        } else if (!AppUtils.isNull(oShoppingList.getLastEditTimestamp()) && !AppUtils.isNull(this.getLastEditTimestamp())) {
            result = Long.compare(oShoppingList.getLastEditTimestamp(), this.getLastEditTimestamp());
        }

        // When neither timestamp pair is complete, the result stays 0 and the two lists tie.
        return result;
    }

    public Map<String, ShoppingListItem> getCheckedItems() {
        return checkedItems;
    }

    public Long getCompletedTimestamp() {
        return completedTimestamp;
    }

    public Long getCreatedTimestamp() {
        return createdTimestamp;
    }

    public String getId() {
        return (!AppUtils.isEmpty(id)) ? id : "";
    }

    public boolean getIsCustomName() {
        return (!AppUtils.isNull(isCustomName)) ? isCustomName : false;
    }

    public Map<String, Map<String, ShoppingListItem>> getItems() {
        return items;
    }

    public Long getLastEditTimestamp() {
        return lastEditTimestamp;
    }

    public String getName() {
        return (!AppUtils.isNull(name)) ? name : "";
    }

    public Map<String, Long> getUsers() {
        return users;
    }

    public @Exclude boolean isHighlighted() {
        return isHighlighted;
    }

    public @Exclude boolean isNew() {
        return isNew;
    }

    public void setCheckedItems(Map<String, ShoppingListItem> checkedItems) {
        this.checkedItems = checkedItems;
    }

    public void setCompletedTimestamp(Long completedTimestamp) {
        this.completedTimestamp = completedTimestamp;
    }

    public void setCreatedTimestamp(Long createdTimestamp) {
        this.createdTimestamp = createdTimestamp;
    }

    public @Exclude void setHighlighted(boolean isHighlighted) {
        this.isHighlighted = isHighlighted;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsCustomName(boolean isCustomName) {
        this.isCustomName = isCustomName;
    }

    public @Exclude void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    public void setItems(Map<String, Map<String, ShoppingListItem>> items) {
        this.items = items;
    }

    public void setLastEditTimestamp(Long lastEditTimestamp) {
        this.lastEditTimestamp = lastEditTimestamp;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUsers(Map<String, Long> users) {
        this.users = users;
    }
}
