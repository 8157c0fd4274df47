/*
 * Completes a quick-tap check from ItemTouchListener once its 500 ms delay ends, reports the
 * toggle to MainActivity and releases the adapter's press lock.
 */
package app.adapters;

import com.zaldevo.simplistic.activities.MainActivity;

public class CheckCompleteRunnable implements Runnable {

  public final ItemTouchListener touchListener;

  public CheckCompleteRunnable(ItemTouchListener touchListener) {
    this.touchListener = touchListener;
  }

  @Override
  public void run() {
    touchListener.item.getClickHandler().removeCallbacks(touchListener.item.getClickRunnable());
    // Nulling the handler and runnable marks the item as no longer pending, so the row draws
    // unchecked and the next tap starts afresh.
    touchListener.item.setClickHandler(null);
    touchListener.item.setClickRunnable(null);
    ((MainActivity)touchListener.adapter.listener).onItemToggled(touchListener.item, touchListener.category);
    touchListener.adapter.pressActive = false;
  }

}
