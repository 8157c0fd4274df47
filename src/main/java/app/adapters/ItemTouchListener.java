package app.adapters;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.model.ShoppingListCategory;
import app.model.ShoppingListItem;
import app.util.AppUtils;

import com.zaldevo.simplistic.R;

import java.util.Calendar;

/**
 * OnTouchListener for use on RecyclerView items
 */
public class ItemTouchListener implements View.OnTouchListener {

  // region Member Variables

  public final ShoppingListAdapter adapter;
  public final TextView nameText;
  public final RelativeLayout nameWrapper;
  public final ShoppingListCategory category;
  public final ShoppingListItem item;
  public final ImageView checkIcon;
  /**
   * Each bound row gets its own handlers and runnables, so an up or cancel removes only the
   * callbacks this row posted.
   */
  public final Handler highlightHandler;
  public final Runnable highlightRunnable;
  public final Handler longPressHandler;
  public final Runnable longPressRunnable;
  public long lastPressTime;

  // endregion


  // region Constructor

  public ItemTouchListener(ShoppingListAdapter adapter, TextView nameText,
                           RelativeLayout nameWrapper, ShoppingListCategory category,
                           ShoppingListItem item, ImageView checkIcon) {
    this.adapter = adapter;
    this.nameText = nameText;
    this.nameWrapper = nameWrapper;
    this.category = category;
    this.item = item;
    this.checkIcon = checkIcon;

    // Set a listener for when to change the color of the item on long press
    highlightHandler = new Handler();
    highlightRunnable = new HighlightRunnable(this);
    // Set the handler/runnable combination to activate the long press action
    longPressHandler = new Handler();
    longPressRunnable = new LongPressRunnable(this);
  }

  // endregion


  @Override
  public boolean onTouch(View status, MotionEvent motionEvent) {
    // Set the callbacks for the "hold" delay of the long click actions
    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
      // Capture the last press time
      lastPressTime = Calendar.getInstance().getTimeInMillis();

      // Check the adapter's flag to see if the press has been activated to prevent doubles
      if (!adapter.pressActive) {
        // Set a flag that first press is in progress; then set the runnables to check for hold
        adapter.touchDown = true;

        // The highlight comes at 150 ms and the long press at 550 ms. Releasing earlier cancels
        // whichever has not run; for example, a release at 300 ms keeps the highlight but cancels
        // the long press. While pressActive is set, a down posts nothing and leaves touchDown
        // unset.
        highlightHandler.postDelayed(highlightRunnable, 150);
        longPressHandler.postDelayed(longPressRunnable, 550);
      }
    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP ||
               motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
      // Calculate the time difference from initial down -- if less than 140 ms, tap criteria met
      long timeDiff = Calendar.getInstance().getTimeInMillis() - lastPressTime;
      // Only an up within 140 ms outside edit mode counts as a tap; a cancel never toggles. Since
      // 140 is below 150, a tap ends before the highlight would appear.
      if (motionEvent.getAction() == MotionEvent.ACTION_UP && timeDiff < 140 && !adapter.editMode) {
        // Check to see if this is the check item or uncheck item
        if (AppUtils.isNull(item.getClickHandler())) {
          // Set a bool flag so callbacks can't be made until the item has reset
          adapter.pressActive = true;
          // Visually check the item in the ui and set a countdown ~500ms before removing it
          checkIcon.setImageResource(R.drawable.check_box_filled);
          nameText.setTypeface(nameText.getTypeface(), Typeface.BOLD);
          nameText.setPaintFlags(nameText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
          item.setClickRunnable(new CheckCompleteRunnable(this));
          item.setClickHandler(new Handler());
          // The toggle runs after 500 ms. Until then, pressActive blocks new holds and the long
          // press action.
          item.getClickHandler().postDelayed(item.getClickRunnable(), 500);
        } else {
          // Flag the adapter that press is free now
          adapter.pressActive = false;
          // Visually uncheck the item in the ui and cancel the pending toggle
          checkIcon.setImageResource(R.drawable.check_box_empty);
          nameText.setTypeface(nameText.getTypeface(), Typeface.NORMAL);
          nameText.setPaintFlags(nameText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
          // A second tap within the 500 ms cancels the pending toggle and frees pressActive.
          item.getClickHandler().removeCallbacks(item.getClickRunnable());
          item.setClickHandler(null);
          item.setClickRunnable(null);
        }
      }
      // Clear the flag representing presence of a touch event; remove any pending callbacks
      adapter.touchDown = false;
      // Removing a callback that has already run has no effect, so this is safe after any hold
      // length.
      highlightHandler.removeCallbacks(highlightRunnable);
      longPressHandler.removeCallbacks(longPressRunnable);

      // Reset the styling of the text and highlighter
      nameText.setTextColor(ContextCompat.getColor(adapter.context, R.color.black));
      // Undoes the highlight colour and background whether or not the highlight ran.
      nameWrapper.setBackground(null);
    }

    // Returning true consumes every event, so the view's own click handling never runs for the
    // name text.
    return true;
  }

}
