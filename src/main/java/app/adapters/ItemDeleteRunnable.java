/*
 * Runs when the 200 ms fade-out started by ItemDeleteClickListener ends, then asks MainActivity to
 * remove the item using the card position captured at bind time.
 */
package app.adapters;

import com.zaldevo.simplistic.activities.MainActivity;

public class ItemDeleteRunnable implements Runnable {

  public final ItemDeleteClickListener clickListener;

  public ItemDeleteRunnable(ItemDeleteClickListener clickListener) {
    this.clickListener = clickListener;
  }

  @Override
  public void run() {
    ((MainActivity)clickListener.adapter.listener).removeItem(clickListener.position, clickListener.item, clickListener.category);
  }

}
