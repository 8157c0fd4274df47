/*
 * Finishes a checkbox tap from ItemCheckClickListener after its 500 ms delay: it clears the item's
 * pending state, reports the toggle to MainActivity, then lifts the adapter's press lock.
 */
package app.adapters;

import com.zaldevo.simplistic.activities.MainActivity;

public class ItemCheckRunnable implements Runnable {

  public final ItemCheckClickListener clickListener;

  public ItemCheckRunnable(ItemCheckClickListener clickListener) {
    this.clickListener = clickListener;
  }

  @Override
  public void run() {
    clickListener.item.getClickHandler().removeCallbacks(clickListener.item.getClickRunnable());
    clickListener.item.setClickHandler(null);
    clickListener.item.setClickRunnable(null);
    ((MainActivity)clickListener.adapter.listener).onItemToggled(clickListener.item, clickListener.category);
    clickListener.adapter.pressActive = false;
  }

}
