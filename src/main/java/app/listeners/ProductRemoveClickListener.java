package app.listeners;

import android.os.Handler;
import android.view.View;

import com.zaldevo.simplistic.activities.MainActivity;

import app.model.ShoppingListItem;

import java.util.Calendar;

/**
 * Returns a saved item to its category, then drops the coachmark row after a short delay.
 */
public class ProductRemoveClickListener implements View.OnClickListener {
	public final MainActivity activity;
	public final ShoppingListItem item;

	public ProductRemoveClickListener(MainActivity activity, ShoppingListItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		// Set before the writes and never reset in this listener.
		activity.interactionSuppressed = true;
		// Remove from saved items.
		item.setSavedForLaterTimeStamp(null);
		// The path is built from the product's category. For example, category 3 gives
		// items/category3/<id>. The item's entry under category1000 is handled next.
		activity.currentListRef.child("items").child("category" + item.getProduct().getCategory()).child(item.getId())
			.setValue(item);
		activity.currentListRef.child("items").child("category1000").child(item.getId()).removeValue();
		activity.currentListRef.child("lastEditTimestamp").setValue(Calendar.getInstance().getTimeInMillis());
		// Remove coachmark item if present.
		if (activity.categories.contains(activity.coachmarkItem)) {
			// Runs 125 ms later. The index is looked up again at that point because the list may
			// have changed, and coachmarkItem is cleared even if the item is no longer found.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					int position = activity.categories.indexOf(activity.coachmarkItem);
					if (position >= 0) {
						activity.categories.remove(position);
						activity.listAdapter.notifyItemRemoved(position);
						activity.listAdapter.notifyItemRangeChanged(position, activity.categories.size());
					}
					activity.coachmarkItem = null;
				}
			}, 125);
		}
	}
}
