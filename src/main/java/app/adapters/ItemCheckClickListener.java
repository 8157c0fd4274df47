package app.adapters;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.edititem.EditItemFragment;
import app.model.ShoppingListCategory;
import app.model.ShoppingListItem;
import app.util.AppUtils;

import com.zaldevo.simplistic.R;
import com.zaldevo.simplistic.activities.MainActivity;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * OnClickListener for use with the item toggle button to check/uncheck items
 */
public class ItemCheckClickListener implements View.OnClickListener {

  // region Member Variables

  public final ShoppingListAdapter adapter;
  public final ShoppingListItem item;
  public final ShoppingListCategory category;
  public final ImageView checkIcon;
  public final TextView nameText;

  // endregion


  // region Constructor

  public ItemCheckClickListener(ShoppingListAdapter adapter, ShoppingListItem item,
                                ShoppingListCategory category, ImageView checkIcon, TextView nameText) {
    this.adapter = adapter;
    this.item = item;
    this.category = category;
    this.checkIcon = checkIcon;
    this.nameText = nameText;
  }

  // endregion


  @Override
  public void onClick(View view) {
    // In edit mode a tap opens the item for editing; otherwise toggle it unless a touch is in progress
    if (adapter.editMode) {
      // Launch the edit item fragment on a single click rather than long click
      MainActivity mainActivity = (MainActivity)adapter.listener;
      Log.e(MainActivity.logTag, "onShoppingListItemClick");
      // When a snackbar is stored, the overlay is shown again at full opacity at once, as in the
      // long press.
      if (!AppUtils.isNull(mainActivity.snackbar)) {
        mainActivity.snackbar.dismiss();
        mainActivity.fabLayout.animate().alpha(1.0f).setDuration(0);
        mainActivity.fabLayout.setVisibility(View.VISIBLE);
      }
      // Only one edit fragment at a time; while one exists, a tap in edit mode does nothing
      // further.
      if (AppUtils.isNull(mainActivity.activeDialog)) {
        mainActivity.updateLayoutForMode(1);
        EditItemFragment fragment = new EditItemFragment();
        mainActivity.activeDialog = fragment;
        String listId = mainActivity.currentListId;
        // The fragment's fields are set before the transaction commits.
        fragment.editedItem = item;
        fragment.currentCategory = category;
        fragment.list_id = listId;
        fragment.listener = mainActivity;
        FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom,
            R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom);
        String tag = EditItemFragment.TAG;
        transaction.add(R.id.fl_fragment_container, mainActivity.activeDialog, tag);
        transaction.addToBackStack(tag);
        transaction.commit();
      }
    } else if (!adapter.touchDown) {
      // Check to see if this is the check item or uncheck item
      if (AppUtils.isNull(item.getClickHandler())) {
        // Set a bool flag so callbacks can't be made until the item has reset
        adapter.pressActive = true;
        // Visually check the item in the ui and set a countdown ~500ms before removing it
        checkIcon.setImageResource(R.drawable.check_box_filled);
        // Outside edit mode, taps are ignored while a name touch is in progress or during the 150
        // ms after a long press acts. The toggle runs after 500 ms, and pressActive blocks long
        // presses until then.
        nameText.setTypeface(nameText.getTypeface(), Typeface.BOLD);
        nameText.setPaintFlags(nameText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        item.setClickRunnable(new ItemCheckRunnable(this));
        item.setClickHandler(new Handler());
        item.getClickHandler().postDelayed(item.getClickRunnable(), 500);
      } else {
        // Flag the adapter that press is free now
        adapter.pressActive = false;
        // Visually uncheck the item in the ui and cancel the pending toggle
        checkIcon.setImageResource(R.drawable.check_box_empty);
        nameText.setTypeface(nameText.getTypeface(), Typeface.NORMAL);
        nameText.setPaintFlags(nameText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        // A second tap within 500 ms cancels the pending toggle and frees pressActive.
        item.getClickHandler().removeCallbacks(item.getClickRunnable());
        item.setClickHandler(null);
        item.setClickRunnable(null);
      }
    }
  }

}
