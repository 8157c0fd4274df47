/*
 * Completes a tap on a checked item once ProductCheckClickListener's 500 ms delay ends: it clears
 * the item's pending state and reports the toggle to MainActivity.
 */
package app.adapters;

import com.zaldevo.simplistic.activities.MainActivity;

public class ProductCheckRunnable implements Runnable {

  public final ProductCheckClickListener clickListener;

  public ProductCheckRunnable(ProductCheckClickListener clickListener) {
    this.clickListener = clickListener;
  }

  @Override
  public void run() {
    clickListener.item.getClickHandler().removeCallbacks(clickListener.item.getClickRunnable());
    clickListener.item.setClickHandler(null);
    // No press flag is touched here, because ProductCheckClickListener never sets one.
    clickListener.item.setClickRunnable(null);
    ((MainActivity)clickListener.adapter.listener).onItemToggled(clickListener.item, clickListener.category);
  }

}
