/*
 * On click, moves an item into the saved-for-later group. It sets interactionSuppressed first,
 * then stamps the current time on the item, writes it under items/category1000 and deletes it from
 * its product's category node. It finishes by updating the list's lastEditTimestamp.
 */
package app.listeners;

import android.view.View;

import app.model.ShoppingListItem;

import com.zaldevo.simplistic.activities.MainActivity;

import java.util.Calendar;

public class SaveForLaterClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final ShoppingListItem item;

    public SaveForLaterClickListener(MainActivity activity, ShoppingListItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        this.activity.interactionSuppressed = true;
        this.item.setSavedForLaterTimeStamp(Calendar.getInstance().getTimeInMillis());
        this.activity.currentListRef.child("items").child("category1000").child(this.item.getId()).setValue(this.item);
        // The source node name is "category" followed by the product's category number, with the
        // item's id as the key, the same key used under category1000.
        this.activity.currentListRef.child("items").child("category" + this.item.getProduct().getCategory()).child(this.item.getId()).removeValue();
        this.activity.currentListRef.child("lastEditTimestamp").setValue(Calendar.getInstance().getTimeInMillis());
    }
}
