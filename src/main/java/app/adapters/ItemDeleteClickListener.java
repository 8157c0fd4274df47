package app.adapters;

import android.view.View;

import app.model.ShoppingListCategory;
import app.model.ShoppingListItem;

import com.zaldevo.simplistic.activities.MainActivity;

/**
 * OnClickListener for use with the toggle button to delete checked items
 */
public class ItemDeleteClickListener implements View.OnClickListener {

  // region Member Variables

  public final ShoppingListAdapter adapter;
  /**
   * position is the checked section's row index at bind time. Read-only mode, or the section's
   * last item, removes at once without the fade.
   */
  public final ShoppingListCategory category;
  public final View itemView;
  public final int position;
  public final ShoppingListItem item;

  // endregion


  // region Constructor

  public ItemDeleteClickListener(ShoppingListAdapter adapter, ShoppingListCategory category,
                                 View itemView, int position, ShoppingListItem item) {
    this.adapter = adapter;
    this.category = category;
    this.itemView = itemView;
    this.position = position;
    this.item = item;
  }

  // endregion


  @Override
  public void onClick(View view) {
    // Check whether we are in read only mode or not; fade out unless we're deleting the last item
    if (adapter.readOnly || category.getShoppingListItems().size() <= 1) {
      // Remove the item at the current position
      ((MainActivity)adapter.listener).removeItem(position, item, category);
    } else {
      // Fade out and delete the product item, then remove via callback
      itemView.animate().alpha(0.0f).setDuration(200).withEndAction(new ItemDeleteRunnable(this));
    }
  }

}
