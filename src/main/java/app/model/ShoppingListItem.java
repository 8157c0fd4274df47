/*
 * Models one entry on a shopping list: a Product with left and right notes, a quantity, display
 * text in plain and HTML form, and timestamps for when it was added, checked and saved for later.
 * A click Handler and Runnable and a sortType are @Exclude fields that live only on the in-memory
 * object. compareTo picks one of four orderings from the sortType of the item passed in, so
 * sortType must be set on the items before sorting for any ordering but the default. Text getters
 * return an empty string for null, which lets compareTo compare notes without null checks.
 */
package app.model;

import android.os.Handler;

import app.util.AppUtils;

import com.google.firebase.database.Exclude;

import java.util.Calendar;
import java.util.Date;

public class ShoppingListItem implements Comparable {

    private Product product;

    private String id;
    /**
     * Timestamps are boxed Longs, so a missing one is null; compareTo passes them to new
     * Date(long), so they count milliseconds since the epoch.
     */
    private Long addedTimeStamp;
    private Long checkedTimeStamp;
    private Long savedForLaterTimeStamp;
    private int quantity;
    private String displayedAs;
    private String displayedAsHTML;
    private String leftNote;
    private String rightNote;

    @Exclude private Handler clickHandler;
    @Exclude private Runnable clickRunnable;

    /**
     * Read from the argument of compareTo, not from this item; 0 and any value other than 1, 2 or
     * 3 select the default ordering.
     */
    @Exclude private int sortType;

    public ShoppingListItem() {
    }

    public ShoppingListItem(Product product, String id, String leftNote, String rightNote, String displayedAs, Long addedTimeStamp, Long checkedTimeStamp, Long savedForLaterTimeStamp, int quantity) {
        // Fields are set through the setters; displayedAsHTML is not a parameter and stays null,
        // so getDisplayedAsHTML returns an empty string until it is set.
        this.setProduct(product);
        this.setId(id);
        this.setLeftNote(leftNote);
        this.setRightNote(rightNote);
        this.setDisplayedAs(displayedAs);
        this.setAddedTimeStamp(addedTimeStamp);
        this.setCheckedTimeStamp(checkedTimeStamp);
        this.setSavedForLaterTimeStamp(savedForLaterTimeStamp);
        this.setQuantity(quantity);
    }

    // The ordering is chosen by the sort type of the item compared against
    @Override
    public int compareTo(Object other) {
        int result = 0;
        ShoppingListItem oShoppingListItem = (ShoppingListItem) other;
        // Because the argument's value decides, a.compareTo(b) and b.compareTo(a) follow the same
        // ordering only when both items hold the same sortType.
        int sortType = oShoppingListItem.sortType;
        switch(sortType) {
            // Type 1 sorts oldest first: by saved-for-later time when both items have one, else by
            // checked time when both have one, else by product name, left note, right note and
            // finally added time, all ascending.
            case 1:
                if (!AppUtils.isNull(this.getSavedForLaterTimeStamp()) && !AppUtils.isNull(oShoppingListItem.getSavedForLaterTimeStamp())) {
                    Calendar first = Calendar.getInstance();
                    first.setTime(new Date(this.getSavedForLaterTimeStamp()));
                    Calendar second = Calendar.getInstance();
                    second.setTime(new Date(oShoppingListItem.getSavedForLaterTimeStamp()));
                    // Calendar.compareTo compares the two instants, so this matches comparing the
                    // millisecond values: 100 against 300 gives -1, and this item comes first.
                    result = first.compareTo(second);
                } else if (!AppUtils.isNull(this.getCheckedTimeStamp()) && !AppUtils.isNull(oShoppingListItem.getCheckedTimeStamp())) {
                    Calendar first = Calendar.getInstance();
                    first.setTime(new Date(this.getCheckedTimeStamp()));
                    Calendar second = Calendar.getInstance();
                    second.setTime(new Date(oShoppingListItem.getCheckedTimeStamp()));
                    result = first.compareTo(second);
                } else {
                    // Names and notes are compared ignoring case, so "Milk" and "milk" tie and
                    // fall through to the next key.
                    result = this.getProduct().getName().compareToIgnoreCase(oShoppingListItem.getProduct().getName());
                    if (result == 0) {
                        result = this.getLeftNote().compareToIgnoreCase(oShoppingListItem.getLeftNote());
                    }
                    if (result == 0) {
                        result = this.getRightNote().compareToIgnoreCase(oShoppingListItem.getRightNote());
                    }
                    if (result == 0 && !AppUtils.isNull(this.getAddedTimeStamp())) {
                        Calendar first = Calendar.getInstance();
                        first.setTime(new Date(this.getAddedTimeStamp()));
                        Calendar second = Calendar.getInstance();
                        second.setTime(new Date(oShoppingListItem.getAddedTimeStamp()));
                        result = first.compareTo(second);
                    }
                }
                break;
            // Type 2 sorts by product name, left note and right note from A to Z, and breaks ties
            // by putting the newest added item first.
            case 2:
                result = this.getProduct().getName().compareToIgnoreCase(oShoppingListItem.getProduct().getName());
                if (result == 0) {
                    result = this.getLeftNote().compareToIgnoreCase(oShoppingListItem.getLeftNote());
                }
                if (result == 0) {
                    result = this.getRightNote().compareToIgnoreCase(oShoppingListItem.getRightNote());
                }
                if (result == 0 && !AppUtils.isNull(this.getAddedTimeStamp())) {
                    Calendar first = Calendar.getInstance();
                    first.setTime(new Date(this.getAddedTimeStamp()));
                    Calendar second = Calendar.getInstance();
                    second.setTime(new Date(oShoppingListItem.getAddedTimeStamp()));
                    // Reversed operands give the descending order: this item added at 1000 and the
                    // other at 2000 make second.compareTo(first) = 1, so the newer other item
                    // comes first.
                    result = second.compareTo(first);
                }
                break;
            // Type 3 swaps the operands for name and notes so they run from Z to A, while ties
            // still put the newest added item first.
            case 3:
                result = oShoppingListItem.getProduct().getName().compareToIgnoreCase(this.getProduct().getName());
                if (result == 0) {
                    result = oShoppingListItem.getLeftNote().compareToIgnoreCase(this.getLeftNote());
                }
                if (result == 0) {
                    result = oShoppingListItem.getRightNote().compareToIgnoreCase(this.getRightNote());
                }
                if (result == 0 && !AppUtils.isNull(this.getAddedTimeStamp())) {
                    Calendar first = Calendar.getInstance();
                    first.setTime(new Date(this.getAddedTimeStamp()));
                    Calendar second = Calendar.getInstance();
                    second.setTime(new Date(oShoppingListItem.getAddedTimeStamp()));
                    result = second.compareTo(first);
                }
                break;
            // The default ordering puts the newest saved-for-later item first when both have that
            // time, else the newest checked item when both were checked, else sorts by name and
            // notes ascending with the newest added item first.
            default:
                if (!AppUtils.isNull(this.getSavedForLaterTimeStamp()) && !AppUtils.isNull(oShoppingListItem.getSavedForLaterTimeStamp())) {
                    Calendar first = Calendar.getInstance();
                    first.setTime(new Date(this.getSavedForLaterTimeStamp()));
                    Calendar second = Calendar.getInstance();
                    second.setTime(new Date(oShoppingListItem.getSavedForLaterTimeStamp()));
                    // Example: this item saved at 500 and the other at 300 give
                    // second.compareTo(first) = -1, so this newer item comes first.
                    result = second.compareTo(first);
                } else if (!AppUtils.isNull(this.getCheckedTimeStamp()) && !AppUtils.isNull(oShoppingListItem.getCheckedTimeStamp())) {
                    Calendar first = Calendar.getInstance();
                    first.setTime(new Date(this.getCheckedTimeStamp()));
                    Calendar second = Calendar.getInstance();
                    second.setTime(new Date(oShoppingListItem.getCheckedTimeStamp()));
                    result = second.compareTo(first);
                } else {
                    result = this.getProduct().getName().compareToIgnoreCase(oShoppingListItem.getProduct().getName());
                    if (result == 0) {
                        result = this.getLeftNote().compareToIgnoreCase(oShoppingListItem.getLeftNote());
                    }
                    if (result == 0) {
                        result = this.getRightNote().compareToIgnoreCase(oShoppingListItem.getRightNote());
                    }
                    // Here both added times must be present; when either is missing, items with
                    // equal names and notes compare as 0.
                    if (result == 0 && !AppUtils.isNull(this.getAddedTimeStamp()) && !AppUtils.isNull(oShoppingListItem.getAddedTimeStamp())) {
                        Calendar first = Calendar.getInstance();
                        first.setTime(new Date(this.getAddedTimeStamp()));
                        Calendar second = Calendar.getInstance();
                        second.setTime(new Date(oShoppingListItem.getAddedTimeStamp()));
                        result = second.compareTo(first);
                    }
                }
                break;
        }
        return result;
    }

    public Long getAddedTimeStamp() {
        return addedTimeStamp;
    }

    public Long getCheckedTimeStamp() {
        return checkedTimeStamp;
    }

    public @Exclude Handler getClickHandler() {
        return clickHandler;
    }

    public @Exclude Runnable getClickRunnable() {
        return clickRunnable;
    }

    public String getDisplayedAs() {
        return (!AppUtils.isNull(displayedAs)) ? displayedAs : "";
    }

    public String getDisplayedAsHTML() {
        return (!AppUtils.isNull(displayedAsHTML)) ? displayedAsHTML : "";
    }

    public String getId() {
        return (!AppUtils.isEmpty(id)) ? id : "";
    }

    public String getLeftNote() {
        return (!AppUtils.isNull(leftNote)) ? leftNote : "";
    }

    public Product getProduct() {
        return product;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getRightNote() {
        return (!AppUtils.isNull(rightNote)) ? rightNote : "";
    }

    public Long getSavedForLaterTimeStamp() {
        return savedForLaterTimeStamp;
    }

    /**
     * Excluded like the setter, so the sort choice is never written to the database.
     */
    public @Exclude int getSortType() {
        return sortType;
    }

    public void setAddedTimeStamp(Long addedTimeStamp) {
        this.addedTimeStamp = addedTimeStamp;
    }

    public void setCheckedTimeStamp(Long checkedTimeStamp) {
        this.checkedTimeStamp = checkedTimeStamp;
    }

    public @Exclude void setClickHandler(Handler clickHandler) {
        this.clickHandler = clickHandler;
    }

    public @Exclude void setClickRunnable(Runnable clickRunnable) {
        this.clickRunnable = clickRunnable;
    }

    public void setDisplayedAs(String displayedAs) {
        this.displayedAs = displayedAs;
    }

    public void setDisplayedAsHTML(String displayedAsHTML) {
        this.displayedAsHTML = displayedAsHTML;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLeftNote(String leftNote) {
        this.leftNote = leftNote;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setRightNote(String rightNote) {
        this.rightNote = rightNote;
    }

    public void setSavedForLaterTimeStamp(Long savedForLaterTimeStamp) {
        this.savedForLaterTimeStamp = savedForLaterTimeStamp;
    }

    public @Exclude void setSortType(int sortType) {
        this.sortType = sortType;
    }
}
