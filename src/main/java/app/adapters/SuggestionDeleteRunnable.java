/*
 * End action of the 200 ms fade started by SuggestionDeleteClickListener; it asks MainActivity to
 * remove the item, passing the category's row position recorded at bind time.
 */
package app.adapters;

import com.zaldevo.simplistic.activities.MainActivity;

public class SuggestionDeleteRunnable implements Runnable {

  public final SuggestionDeleteClickListener clickListener;

  public SuggestionDeleteRunnable(SuggestionDeleteClickListener clickListener) {
    this.clickListener = clickListener;
  }

  @Override
  public void run() {
    ((MainActivity)clickListener.adapter.listener).removeItem(clickListener.position, clickListener.item, clickListener.category);
  }

}
