/*
 * Fires 150 ms into a press on an item row and, outside read only and edit mode, turns the text
 * white and fades in the highlight; ItemTouchListener cancels it on release.
 */
package app.adapters;

import androidx.core.content.ContextCompat;

import com.zaldevo.simplistic.R;

public class HighlightRunnable implements Runnable {

  public final ItemTouchListener touchListener;

  public HighlightRunnable(ItemTouchListener touchListener) {
    this.touchListener = touchListener;
  }

  @Override
  public void run() {
    // Change colors, then animate the highlighter into view
    if (!touchListener.adapter.readOnly && !touchListener.adapter.editMode) {
      touchListener.nameText.setTextColor(ContextCompat.getColor(touchListener.adapter.context, R.color.white));
      touchListener.nameWrapper.setBackground(touchListener.adapter.highlightTransition);
      // Crossfades from the white pill to the secondary pill over 300 ms; on release
      // ItemTouchListener resets the text to black and the background to null.
      touchListener.adapter.highlightTransition.startTransition(300);
    }
  }

}
