package app.adapters;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.listeners.SnackbarDismissCallback;
import app.listeners.RemoveAdRunnable;
import app.listeners.PendingAddTask;
import app.listeners.HideBannerRunnable;
import app.listeners.PendingRemovalTask;
import app.listeners.SnackbarCallback;
import app.listeners.SaveForLaterClickListener;
import app.listeners.ProductRemoveClickListener;
import app.model.ShoppingListCategory;
import app.model.ShoppingListItem;
import app.util.AppUtils;

import com.zaldevo.simplistic.R;
import com.zaldevo.simplistic.activities.MainActivity;
import com.google.android.material.snackbar.Snackbar;

import java.util.Calendar;

public class LongPressRunnable implements Runnable {

  public final ItemTouchListener touchListener;

  public LongPressRunnable(ItemTouchListener touchListener) {
    this.touchListener = touchListener;
  }

  @Override
  public void run() {
    // Only act when we are not in read only or edit mode
    if (!touchListener.adapter.readOnly && !touchListener.adapter.editMode) {
      // Mark the save for later coachmark as completed and refresh it
      if (touchListener.category.getId() != 1000) {
        // Only the first long press outside category 1000 sets the flag and calls
        // notifyItemChanged(0).
        if (!touchListener.adapter.prefs.getBoolean("saveForLaterCoachmarkCompleted", false)) {
          touchListener.adapter.prefs.edit().putBoolean("saveForLaterCoachmarkCompleted", true).apply();
          touchListener.adapter.notifyItemChanged(0);
        }
      } else {
        // Restoring an item from the "Saved for Later" category completes the add item back coachmark
        touchListener.adapter.prefs.edit().putBoolean("addItemBackCoachmarkCompleted", true).apply();
      }

      // Enforce the boolean flag that nothing is currently checked
      if (!touchListener.adapter.pressActive) {
        // A pending tap toggle (pressActive) blocks the move entirely; only the coachmark flags
        // above are updated.
        ShoppingListItem item = touchListener.item;
        // Items outside the "Saved for Later" category get saved for later; the others are added back
        boolean saveForLater = touchListener.category.getId() != 1000;
        MainActivity mainActivity = (MainActivity)touchListener.adapter.listener;
        Log.e(MainActivity.logTag, "onShoppingListItemLongClick");
        mainActivity.interactionSuppressed = true;
        // Dismiss a snackbar that is still showing and bring the overlay back
        if (!AppUtils.isNull(mainActivity.snackbar)) {
          mainActivity.snackbar.dismiss();
          mainActivity.fabLayout.animate().alpha(1.0f).setDuration(0);
          mainActivity.fabLayout.setVisibility(View.VISIBLE);
        }
        // Clear the "save for later" highlight from every category
        for (int i = 0; i < mainActivity.categories.size(); i++) {
          if (mainActivity.categories.get(i).isSavedForLaterTriggered()) {
            mainActivity.categories.get(i).setSavedForLaterTriggered(false);
            mainActivity.listAdapter.notifyItemChanged(i);
          }
        }
        if (saveForLater) {
          Bundle bundle = new Bundle();
          bundle.putString("item_id", item.getId());
          bundle.putString("product_id", item.getProduct().getId());
          // The category ID is sent as decimal text; for example, 12 becomes "12".
          bundle.putString("category_id", Long.toString(item.getProduct().getCategory()));
          bundle.putString("displayed_as", item.getDisplayedAs());
          bundle.putString("left_note", item.getLeftNote());
          bundle.putString("right_note", item.getRightNote());
          mainActivity.analytics.logEvent("item_saved_for_later", bundle);
          // Move the item into the "Saved for Later" category
          item.setSavedForLaterTimeStamp(Calendar.getInstance().getTimeInMillis());
          // The item is written under category1000 first, then deleted from its own category path;
          // for example, product category 12 uses "category12".
          mainActivity.currentListRef.child("items").child("category1000").child(item.getId()).setValue(item);
          mainActivity.currentListRef.child("items").child("category" + item.getProduct().getCategory())
              .child(item.getId()).removeValue();
          Snackbar snackbar = Snackbar.make(mainActivity.shoppingListView, "Item saved for later", Snackbar.LENGTH_INDEFINITE);
          snackbar.setDuration(3000);
          snackbar.setActionTextColor(ContextCompat.getColor(mainActivity.context, R.color.primary_1));
          snackbar.setAction(R.string.action_undo, new ProductRemoveClickListener(mainActivity, item));
          SnackbarCallback callback = new SnackbarCallback(mainActivity);
          snackbar.addCallback(callback);
          mainActivity.snackbar = snackbar;
          // Uses the same per-list key as the coachmark dismiss button in the adapter.
          mainActivity.prefs.edit().putBoolean("saveForLater" + mainActivity.currentListId, true).apply();
          if (mainActivity.categories.indexOf(mainActivity.coachmarkItem) >= 0) {
            // The coachmark runnable is posted only while that coachmark is in categories.
            new Handler().postDelayed(new PendingRemovalTask(mainActivity), 125);
          }
          // Create the add item back coachmark if it hasn't been completed yet
          if (!mainActivity.prefs.getBoolean("addItemBackCoachmarkCompleted", false)
              && AppUtils.isNull(mainActivity.selectedCategory)) {
            // ID 999 is the add-item-back coachmark. It waits 250 ms when the save-for-later
            // coachmark is also handled and 125 ms otherwise, so the two run in sequence.
            mainActivity.selectedCategory = new ShoppingListCategory();
            mainActivity.selectedCategory.setId(999L);
            mainActivity.selectedCategory.setOrder(999);
            new Handler().postDelayed(new PendingAddTask(mainActivity),
                mainActivity.categories.indexOf(mainActivity.coachmarkItem) >= 0 ? 250 : 125);
          }
        } else {
          // Move the item back into its own category
          item.setSavedForLaterTimeStamp(null);
          mainActivity.currentListRef.child("items").child("category" + item.getProduct().getCategory())
              .child(item.getId()).setValue(item);
          mainActivity.currentListRef.child("items").child("category1000").child(item.getId()).removeValue();
          Snackbar snackbar = Snackbar.make(mainActivity.shoppingListView, "Item added back to list", Snackbar.LENGTH_INDEFINITE);
          snackbar.setDuration(3000);
          snackbar.setActionTextColor(ContextCompat.getColor(mainActivity.context, R.color.primary_1));
          snackbar.setAction(R.string.action_undo, new SaveForLaterClickListener(mainActivity, item));
          SnackbarDismissCallback callback = new SnackbarDismissCallback(mainActivity);
          snackbar.addCallback(callback);
          mainActivity.snackbar = snackbar;
          mainActivity.prefs.edit().putBoolean("addItemBackCoachmarkCompleted", true).apply();
          if (mainActivity.categories.indexOf(mainActivity.selectedCategory) >= 0) {
            new Handler().postDelayed(new RemoveAdRunnable(mainActivity), 125);
          }
        }
        // Set in both directions, after the move.
        mainActivity.currentListRef.child("lastEditTimestamp").setValue(Calendar.getInstance().getTimeInMillis());
        mainActivity.fabLayout.animate().alpha(0.0f).setDuration(200).withEndAction(new HideBannerRunnable(mainActivity));
        // Delay the next press action BARELY in order to let mid-motion events cool down
        new Handler().postDelayed(new ResetPressFlagRunnable(this), 150);
      }
    }
  }

}
