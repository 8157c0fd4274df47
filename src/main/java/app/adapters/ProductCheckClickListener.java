package app.adapters;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import app.model.ShoppingListCategory;
import app.model.ShoppingListItem;
import app.util.AppUtils;

import com.zaldevo.simplistic.R;

/**
 * OnClickListener for use with the checked items
 */
public class ProductCheckClickListener implements View.OnClickListener {

  // region Member Variables

  public final ShoppingListAdapter adapter;
  public final ShoppingListItem item;
  public final ImageView checkIcon;
  public final ShoppingListCategory category;

  // endregion


  // region Constructor

  public ProductCheckClickListener(ShoppingListAdapter adapter, ShoppingListItem item,
                                   ImageView checkIcon, ShoppingListCategory category) {
    this.adapter = adapter;
    this.item = item;
    this.checkIcon = checkIcon;
    this.category = category;
  }

  // endregion


  @Override
  public void onClick(View view) {
    // A tap schedules the item to be toggled after 500ms; a second tap cancels it
    if (AppUtils.isNull(item.getClickHandler())) {
      // In the checked section an empty box means an uncheck is pending, the reverse of the
      // unchecked rows.
      checkIcon.setImageResource(R.drawable.check_box_empty);

      item.setClickRunnable(new ProductCheckRunnable(this));
      item.setClickHandler(new Handler());
      // A null click handler is the "nothing pending" state, so the handler and runnable are
      // always set together and cleared together. A second tap within 500 ms cancels.
      item.getClickHandler().postDelayed(item.getClickRunnable(), 500);
    } else {
      checkIcon.setImageResource(R.drawable.ic_check_mark_grey_blue);

      item.getClickHandler().removeCallbacks(item.getClickRunnable());
      item.setClickHandler(null);
      item.setClickRunnable(null);
    }
  }

}
