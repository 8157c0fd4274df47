package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.model.ShoppingListCategory;
import app.model.ShoppingListItem;
import app.util.AppUtils;

import com.adadapted.android.sdk.ui.messaging.AdContentListener;
import com.adadapted.android.sdk.ui.view.AaZoneView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zaldevo.simplistic.R;
import com.zaldevo.simplistic.activities.MainActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Adapter to populate our items into the card views
 * and handle any click actions on product items or categories
 */
public class ShoppingListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  // region Member Variables

  // Our context for use in inflating resources
  public final Context context;
  // The data items to be loaded
  public final ArrayList<ShoppingListCategory> items;
  // The category layouts that have been bound so far
  public final ArrayList<RelativeLayout> highlightedWrappers;
  // The IDs of items whose row should briefly flash
  public final ArrayList<String> flashingIds;
  // The listener to send item events back to
  public final ItemActionListener listener;
  // The categories keyed by their ID
  public final LinkedHashMap<String, ShoppingListCategory> categoryMap;
  // The listener for receiving ad content
  public final AdContentListener adListener;
  /**
   * Holds the coachmark completion flags written by the dismiss button and by the long press.
   */
  public final SharedPreferences prefs;
  // Set while an item is waiting to be toggled
  public boolean pressActive;
  // Set while a touch on an item is in progress
  public boolean touchDown;
  // Horizontal offset applied to the category names
  public float dragOffset;
  /**
   * One drawable shared by every row a hold highlights, so its transition state is common to all
   * of them.
   */
  public final TransitionDrawable highlightTransition;
  // The current shopping list ID, used to track coachmark state per list
  public String listId;
  // The ad view loaded for the current embedded ad
  public AaZoneView adView;
  // A flag of whether we are in "edit mode" (everything tappable) or not
  public boolean editMode;
  // A flag of whether we are in read only mode
  public boolean readOnly;

  // endregion

  // region Constructor

  public ShoppingListAdapter(Context context, ItemActionListener listener, ArrayList<ShoppingListCategory> items,
                             LinkedHashMap<String, ShoppingListCategory> categoryMap, AdContentListener adListener) {
    // The listener is cast to MainActivity by the click handlers and runnables in this package, so
    // any other ItemActionListener fails at the first tap or long press.
    this.context = context;
    this.listener = listener;
    this.adListener = adListener;
    this.items = items;
    highlightedWrappers = new ArrayList<>();
    flashingIds = new ArrayList<>();
    this.categoryMap = categoryMap;
    prefs = context.getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
    listId = "";

    // Layer 0 is the resting look and layer 1 the highlighted one; with cross-fade enabled layer 0
    // fades out as layer 1 fades in, instead of layer 1 being drawn over it.
    Drawable[] layers = new Drawable[2];
    layers[0] = ContextCompat.getDrawable(context, R.drawable.pill_white);
    layers[1] = ContextCompat.getDrawable(context, R.drawable.pill_secondary_2);
    highlightTransition = new TransitionDrawable(layers);
    highlightTransition.setCrossFadeEnabled(true);
  }

  // endregion


  // region Initialization

  @Override
  public int getItemCount() {
    // One row per entry in items, including coachmarks, checked items and the ad entry.
    return items.size();
  }

  /**
   * Row type by category ID: 0 for a coachmark (-1 or 999, only outside read-only and edit mode),
   * 1 for checked items (1001), 2 for the ad (1002), 3 for everything else. In read-only or edit
   * mode a coachmark ID falls through to 3; for example, ID 999 with editMode set gives 3.
   */
  @Override
  public int getItemViewType(int position) {
    if ((readOnly || editMode) || (items.get(position).getId() != -1 && items.get(position).getId() != 999)) {
      if (items.get(position).getId() == 1001) {
        return 1;
      }
      else if (items.get(position).getId() == 1002) {
        return 2;
      }
    } else {
      return 0;
    }

    return 3;
  }

  /**
   * The layout follows the type from getItemViewType(); any type other than 0, 1 or 2 gets the
   * category layout.
   */
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if (viewType == 0) {
      View item = LayoutInflater.from(context).inflate(R.layout.item_coachmark, parent, false);
      return new CoachmarkViewHolder(item);
    } else if (viewType == 1) {
      View item = LayoutInflater.from(context).inflate(R.layout.item_checked_items, parent, false);
      return new CheckedItemsViewHolder(item);
    } else if (viewType == 2) {
      View item = LayoutInflater.from(context).inflate(R.layout.item_product_suggestions, parent, false);
      return new AdViewHolder(item);
    } else {
      View item = LayoutInflater.from(context).inflate(R.layout.item_category, parent, false);
      return new CategoryViewHolder(item);
    }
  }

  /**
   * Each call clears the product containers and refills them, and replaces every listener, so a
   * rebind never keeps rows or handlers from an earlier binding.
   */
  @Override
  @SuppressLint("ClickableViewAccessibility")
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // Check the view type; coachmarks come first
    if (holder.getItemViewType() == 0) {
      CoachmarkViewHolder decorationHolder = (CoachmarkViewHolder)holder;

      // The item and position to use if they get removed via click
      int pos = holder.getAdapterPosition();
      ShoppingListCategory category = items.get(pos);
      // Set the coachmark text based on contextual ID
      decorationHolder.coachmarkText.setText(category.getId() == 999 ? R.string.coachmark_add_item_back : R.string.coachmark_save_for_later);
      // Attach a listener to dismiss the coachmark
      decorationHolder.dismissButton.setOnClickListener(new View.OnClickListener() {
        // ID 999 sets a global flag. Other coachmarks store a per-list key; for example, list
        // "abc" gives "saveForLaterabc".
        @Override
        public void onClick(View v) {
          // Flag the coachmark as completed (varies depending on type)
          if (category.getId() == 999) {
            prefs.edit().putBoolean("addItemBackCoachmarkCompleted", true).apply();
          } else {
            prefs.edit().putBoolean("saveForLater" + listId, true).apply();
          }
          // Update the view by removing the item from the list and notifying the adapter
          items.remove(category);
          notifyItemRemoved(pos);
          notifyItemRangeChanged(pos, getItemCount());
        }
      });
    } else {
      if (holder.getItemViewType() == 1) {
        // Checked items are not shown in read only mode
        if (readOnly) {
          return;
        }

        // The position of the checked items category
        int pos = holder.getAdapterPosition();

        CheckedItemsViewHolder decorationHolder = (CheckedItemsViewHolder)holder;
        // The delete button for the whole checked section appears only in edit mode.
        decorationHolder.deleteCheckedButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
        ShoppingListCategory category = items.get(pos);

        // Display the "list complete" message if the size is only 1 and it's the checked items
        decorationHolder.listCompleteIcon.setVisibility(!editMode && items.size() == 1 ? View.VISIBLE : View.GONE);
        decorationHolder.checkedItemsName.setText(context.getResources()
            .getString(!editMode && items.size() == 1 ? R.string.list_complete_camel : R.string.checked_items));
        // Show the checked items name text and clear the products container
        decorationHolder.checkedItemsName.setVisibility(View.VISIBLE);
        // Clearing first keeps a rebind from duplicating the checked rows.
        decorationHolder.checkedProductContainer.removeAllViews();

        // The options button opens the sort options in the bottom sheet
        decorationHolder.optionsIcon.setVisibility(View.VISIBLE);
        decorationHolder.optionsIcon.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            MainActivity mainActivity = (MainActivity)listener;
            mainActivity.startOverText.setVisibility(View.GONE);
            mainActivity.clearCheckedText.setVisibility(View.GONE);
            mainActivity.sortByText.setVisibility(View.VISIBLE);
            mainActivity.sortChronologicallyText.setVisibility(View.VISIBLE);
            mainActivity.sortAlphabeticallyText.setVisibility(View.VISIBLE);
            // Labels by stored sortType: 0 shows both ascending; 1 and 3 show chronological
            // descending with alphabetical ascending; 2 shows both descending. Values outside 0–3
            // leave the labels as they were.
            switch (mainActivity.prefs.getInt("sortType", 0)) {
              case 0:
                mainActivity.sortChronologicallyText.setText(R.string.sort_chronologically_asc);
                mainActivity.sortAlphabeticallyText.setText(R.string.sort_alphabetically_asc);
                break;
              case 1:
                mainActivity.sortChronologicallyText.setText(R.string.sort_chronologically_desc);
                mainActivity.sortAlphabeticallyText.setText(R.string.sort_alphabetically_asc);
                break;
              case 2:
                mainActivity.sortChronologicallyText.setText(R.string.sort_chronologically_desc);
                mainActivity.sortAlphabeticallyText.setText(R.string.sort_alphabetically_desc);
                break;
              case 3:
                mainActivity.sortChronologicallyText.setText(R.string.sort_chronologically_desc);
                mainActivity.sortAlphabeticallyText.setText(R.string.sort_alphabetically_asc);
            }

            if (mainActivity.bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
              mainActivity.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
          }
        });

        // Put the checked items into a list and sort it based on the current sort type
        ArrayList<ShoppingListItem> subItems = new ArrayList<>();
        // A null item map gives an empty list, so no rows are added. The order comes only from
        // ShoppingListItem's compareTo, not from map iteration.
        if (!AppUtils.isNull(category.getShoppingListItems())) {
          for (Map.Entry<String, ShoppingListItem> entry : category.getShoppingListItems().entrySet()) {
            subItems.add(entry.getValue());
          }
        }
        Collections.sort(subItems);

        // Loop through the checked items and inflate a product item for each one
        for (int j = 0; j < subItems.size(); j++) {
          // The item and position to use if they get removed via click
          final ShoppingListItem item = subItems.get(j);
          // Create a product item in the category layout for each item
          View productItem = LayoutInflater.from(context).inflate(R.layout.item_product, decorationHolder.checkedProductContainer, false);

          TextView productContent = productItem.findViewById(R.id.tv_prod_name);
          ImageView productCheck = productItem.findViewById(R.id.iv_check_edit);
          ImageView productDelete = productItem.findViewById(R.id.iv_delete);

          // Specify the content/formatting of the item based on its data
          productContent.setText(Html.fromHtml(item.getDisplayedAsHTML()));
          productContent.setTextColor(ContextCompat.getColor(context, R.color.black));
          // Bold marks an item whose toggle is pending (clickRunnable set).
          productContent.setTypeface(productContent.getTypeface(), AppUtils.isNull(item.getClickRunnable()) ? Typeface.NORMAL : Typeface.BOLD);
          productContent.setPaintFlags(productContent.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

          // Handle the click handlers of the check and delete items
          productCheck.setImageResource(R.drawable.ic_check_mark_grey_blue);
          productCheck.setVisibility(readOnly ? View.GONE : View.VISIBLE);
          // INVISIBLE rather than GONE keeps the delete slot's space outside edit and read-only
          // mode. Read-only mode shows the clear icon instead of the delete icon.
          productDelete.setVisibility(editMode || readOnly ? View.VISIBLE : View.INVISIBLE);
          productDelete.setImageResource(readOnly ? R.drawable.ic_clear : R.drawable.ic_delete);
          // In this section a tap anywhere on the row starts the uncheck. Rows get no click
          // listener in edit mode.
          if (!editMode) { productItem.setOnClickListener(new ProductCheckClickListener(ShoppingListAdapter.this, item, productCheck, category)); }
          // pos is the row position of the checked items category, not the item's index within it.
          productDelete.setOnClickListener(new ItemDeleteClickListener(ShoppingListAdapter.this, category, productItem, pos, item));

          // Add the product row to the subcategory layout
          decorationHolder.checkedProductContainer.addView(productItem);
        }

        // The delete button removes the whole category
        decorationHolder.deleteCheckedButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            ((MainActivity)listener).deleteCategory(pos, category);
          }
        });
      } else if (holder.getItemViewType() == 2) {
        // Add the loaded ad view unless it's missing or already attached elsewhere
        AdViewHolder decorationHolder = (AdViewHolder)holder;
        // Adding a view that already has a parent throws IllegalStateException, so the ad is added
        // only while it is loaded and detached.
        if (!AppUtils.isNull(adView) && AppUtils.isNull(adView.getParent())) {
          decorationHolder.adContainer.addView(adView);
        }

        // Return from this method to skip all the rest
        return;
      } else {
        // The position of this category
        int pos = holder.getAdapterPosition();

        // Cast the holder to a category view holder to configure its elements
        CategoryViewHolder decorationHolder = (CategoryViewHolder) holder;
        // Add the category item view to the list of references
        if (!highlightedWrappers.contains(decorationHolder.categoryLayout)) { highlightedWrappers.add(decorationHolder.categoryLayout); }
        // Apply the current offset to the highlight and the category name
        decorationHolder.highlightView.setAlpha(dragOffset == 0 ? 0.0f : 1.0f);
        decorationHolder.categoryName.setTranslationX(dragOffset);
        decorationHolder.categoryName.setScaleX(dragOffset == 0 ? 1.0f : 1.1f);
        decorationHolder.categoryName.setScaleY(dragOffset == 0 ? 1.0f : 1.1f);
        decorationHolder.deleteCategoryButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // Get the category for the item at the current position
        ShoppingListCategory category = items.get(pos);

        // INVISIBLE, not GONE, so the name keeps its position whether or not an image is loaded.
        if (AppUtils.isNull(category) || AppUtils.isEmpty(category.getImageUrl())) {
          decorationHolder.categoryIcon.setVisibility(View.INVISIBLE);
        } else {
          decorationHolder.categoryIcon.setVisibility(View.VISIBLE);
          Glide.with(context).load(Uri.parse(category.getImageUrl()))
              .apply(new RequestOptions().override((int)AppUtils.dpToPx(context, 30), (int)AppUtils.dpToPx(context, 30)))
              .diskCacheStrategy(DiskCacheStrategy.ALL)
              .into(decorationHolder.categoryIcon);
        }
        decorationHolder.categoryIcon.setColorFilter(ContextCompat.getColor(context, R.color.secondary_2), PorterDuff.Mode.MULTIPLY);

        // Set the category name to the label of the category
        decorationHolder.categoryName.setText(category.getName());
        // Clear out the current products in order to re-add them later
        decorationHolder.productContainer.removeAllViews();
        // Highlight the category if it's been flagged via the "save for later" command
        int strokeWidth = category.isSavedForLaterTriggered() || category.getId() == 1000 ? 1 : 0;
        decorationHolder.categoryCard.setStrokeWidth((int)AppUtils.dpToPx(context, strokeWidth));

        // Show the "Saved for Later" label if it's the appropriate category
        decorationHolder.savedForLaterLabel.setVisibility(category.getId() == 1000 ? View.VISIBLE : View.GONE);

        // Copy the ShoppingListItems into a sortable ArrayList and sort it
        ArrayList<ShoppingListItem> subItems = new ArrayList<>();
        if (!AppUtils.isNull(category.getShoppingListItems())) {
          for (Map.Entry<String, ShoppingListItem> entry : category.getShoppingListItems().entrySet()) {
            subItems.add(entry.getValue());
          }
        }
        Collections.sort(subItems);
        // Loop through the items and inflate a product item for each one
        for (int j = 0; j < subItems.size(); j++) {
          // The item to use if it gets removed via click
          final ShoppingListItem item = subItems.get(j);
          // Create a product item in the category layout for each item
          View productItem = LayoutInflater.from(context).inflate(R.layout.item_product, decorationHolder.productContainer, false);

          RelativeLayout productWrapper = productItem.findViewById(R.id.rl_prod_name_wrapper);
          TextView productContent = productItem.findViewById(R.id.tv_prod_name);
          ImageView productCheck = productItem.findViewById(R.id.iv_check_edit);
          ImageView productImage = productItem.findViewById(R.id.iv_category_icon);
          ImageView productDelete = productItem.findViewById(R.id.iv_delete);
          // Flash the highlighter if appropriate
          if (flashingIds.contains(item.getId())) {
            productWrapper.setBackground(ContextCompat.getDrawable(context, R.drawable.box_primary_4_round_padding));
            // new Handler() needs a looper on the calling thread, so binding has to happen on the
            // main thread.
            new Handler().postDelayed(new Runnable() {
              @Override
              public void run() {
                productWrapper.setBackground(new ColorDrawable(Color.TRANSPARENT));
                flashingIds.remove(item.getId());
              }
            }, 1000);
          }

          // Specify the content/formatting of the item based on its data
          productContent.setText(Html.fromHtml(item.getDisplayedAsHTML()));
          productContent.setTextColor(ContextCompat.getColor(context, R.color.black));
          productContent.setTypeface(productContent.getTypeface(), AppUtils.isNull(item.getClickRunnable()) ? Typeface.NORMAL : Typeface.BOLD);
          // Matches the bold strike-through look that a tap applies, so a rebind during the 500 ms
          // wait keeps the pending appearance.
          if (AppUtils.isNull(item.getClickRunnable())) {
            productContent.setPaintFlags(productContent.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
          } else {
            productContent.setPaintFlags(productContent.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
          }

          // Set the check box or edit icon for the item
          productCheck.setImageResource(editMode ? R.drawable.edit : (AppUtils.isNull(item.getClickRunnable()) ? R.drawable.check_box_empty : R.drawable.check_box_filled));
          productCheck.setVisibility(readOnly ? View.GONE : View.VISIBLE);
          // The lookup key is the product's category as text; for example, category 12 looks up
          // "12".
          ShoppingListCategory itemCategory = categoryMap.get(String.valueOf(item.getProduct().getCategory()));
          if (AppUtils.isNull(itemCategory) || AppUtils.isEmpty(itemCategory.getImageUrl())) {
            productImage.setVisibility(View.INVISIBLE);
          } else {
            productImage.setVisibility(View.VISIBLE);
            Glide.with(context).load(Uri.parse(itemCategory.getImageUrl()))
                .apply(new RequestOptions().override((int)AppUtils.dpToPx(context, 30), (int)AppUtils.dpToPx(context, 30)))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(productImage);
          }
          productImage.setColorFilter(ContextCompat.getColor(context, R.color.secondary_2), PorterDuff.Mode.MULTIPLY);
          // The product icon shows only in category 1000, where items from several categories are
          // gathered.
          productImage.setVisibility(category.getId() == 1000 ? View.VISIBLE : View.GONE);
          productDelete.setVisibility(editMode || readOnly ? View.VISIBLE : View.INVISIBLE);
          productDelete.setImageResource(readOnly ? R.drawable.ic_clear : R.drawable.ic_delete);

          // Set the long click listener on the content
          if (!readOnly) {
            // Set a custom touch listener to handle the long click of the item
            productContent.setOnTouchListener(new ItemTouchListener(ShoppingListAdapter.this, productContent, productWrapper, category, item, productCheck));
            // Set the click listener to handle taps of the product checkbox
            productCheck.setOnClickListener(new ItemCheckClickListener(ShoppingListAdapter.this, item, category, productCheck, productContent));
          } else {
            productContent.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                // Load the item into the input field for editing
                MainActivity mainActivity = (MainActivity)listener;
                Log.e(MainActivity.logTag, "onAddItemEdit");
                // pendingIndex receives the category's row position, not the item's index.
                mainActivity.pendingIndex = pos;
                mainActivity.pendingItem = item;
                mainActivity.pendingCategory = category;
                mainActivity.searchEdit.setText(item.getDisplayedAs());
                // Places the cursor after the loaded text.
                mainActivity.searchEdit.setSelection(mainActivity.searchEdit.getText().length());
              }
            });
          }
          // Set the click listener on the icon to handle taps of the product delete button
          productDelete.setOnClickListener(new SuggestionDeleteClickListener(ShoppingListAdapter.this, category, productItem, pos, item));

          // Add the product row to the category layout if it has not been checked
          if (AppUtils.isNull(item.getCheckedTimeStamp())) {
            decorationHolder.productContainer.addView(productItem);
            // Fade out and remove the item if it's waiting to be toggled and others remain in the category
            if (!AppUtils.isNull(item.getClickRunnable()) && category.getShoppingListItems().size() > 1) {
              final ShoppingListItem itemToRemove = item;
              productItem.animate().alpha(0.0f).setDuration(200).withEndAction(new Runnable() {
                @Override
                public void run() {
                  decorationHolder.productContainer.removeView(productItem);
                  category.getShoppingListItems().remove(itemToRemove.getId());
                  for (int k = 0; k < items.size(); k++) {
                    if (items.get(k).getId() == category.getId()) {
                      notifyItemChanged(k);
                      break;
                    }
                  }
                }
              });
            }
          }
        }

        // The delete button removes the whole category
        decorationHolder.deleteCategoryButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            ((MainActivity)listener).deleteCategory(pos, category);
          }
        });
      }
    }
  }

  /**
   * Counts only regular categories. For example, IDs [-1, 5, 7, 1000, 1001] give 2.
   */
  public int getCategoryCount() {
    // Count the regular categories, skipping coachmarks, saved for later, checked items and ads
    int count = 0;
    for (int j = 0; j < items.size(); j++) {
      long id = items.get(j).getId();
      if (id != -1 && id != 999 && id != 1000 && id != 1001 && id != 1002) {
        count++;
      }
    }

    return count;
  }

  /**
   * Skips the ad entry, and skips category 1000 unless useAlt is true. For example, category 5
   * with 3 items, 1000 with 2 and 1001 with 4 gives 7, or 9 with useAlt. A null item map adds
   * nothing.
   */
  public int getShoppingListItemCount(boolean useAlt) {
    // Count the items in all categories except the ad, including saved for later items only if asked
    int count = 0;
    for (int i = 0; i < items.size(); i++) {
      if (items.get(i).getId() != 1002 && (items.get(i).getId() != 1000 || useAlt)) {
        if (!AppUtils.isNull(items.get(i).getShoppingListItems())) {
          count += items.get(i).getShoppingListItems().size();
        }
      }
    }

    return count;
  }

  /**
   * Method to apply a sort type to the checked items and refresh the list
   *
   * @param sortType sort type desired, specifying ascending/descending and alpha/chronological
   */
  public void applySortType(int sortType) {
    // Attempt to find the checked items category to sort it appropriately
    for (int i = 0; i < items.size(); i++) {
      // Only the first category with ID 1001 is updated. Without one, nothing is changed or
      // notified.
      if (items.get(i).getId() == 1001) {
        ArrayList<ShoppingListItem> subItems = new ArrayList<>();
        if (!AppUtils.isNull(items.get(i).getShoppingListItems())) {
          for (Map.Entry<String, ShoppingListItem> entry : items.get(i).getShoppingListItems().entrySet()) {
            entry.getValue().setSortType(sortType);
            subItems.add(entry.getValue());
          }
        }
        Collections.sort(subItems);

        notifyDataSetChanged();
        break;
      }
    }
  }

  // endregion


  // region Click Handlers

  /**
   * Method to set the edit mode flag for the adapter
   *
   * @param editMode boolean flag representing edit mode
   */
  public void setEditMode(boolean editMode) {
    // Set the internal flag and remove any coachmarks if they exist
    this.editMode = editMode;
    // Walks backwards so removing index i does not shift the entries still to visit; coachmarks at
    // 0 and 1 are removed as 1, then 0.
    for (int i = items.size() - 1; i >= 0; i--) {
      if (items.get(i).getId() == -1 || items.get(i).getId() == 999) {
        items.remove(i);
        notifyItemRemoved(i);
      }
    }

    // Notify that the data should be reloaded so it can now be configured for edit mode
    for (int i = 0; i < getItemCount(); i++) {
      notifyItemChanged(i);
    }
  }

  /**
   * Listener interface to capture generic events from the adapter
   */
  public interface ItemActionListener {

  }

  /**
   * CategoryViewHolder
   */
  public class CategoryViewHolder extends RecyclerView.ViewHolder {

    public final View highlightView;
    public final RelativeLayout categoryLayout;
    public final ImageView categoryIcon;
    public final TextView savedForLaterLabel;
    public final TextView categoryName;
    public final LinearLayout deleteCategoryButton;
    public final LinearLayout productContainer;
    public final MaterialCardView categoryCard;

    public CategoryViewHolder(View item) {
      super(item);

      highlightView = item.findViewById(R.id.v_highlight);
      categoryLayout = item.findViewById(R.id.rl_category);
      deleteCategoryButton = item.findViewById(R.id.ll_delete_category);
      productContainer = item.findViewById(R.id.ll_product_container);
      categoryCard = item.findViewById(R.id.cv_container);
      categoryIcon = item.findViewById(R.id.iv_category_icon);
      savedForLaterLabel = item.findViewById(R.id.tv_saved_for_later);
      categoryName = item.findViewById(R.id.tv_category_name);
    }

  }

  // endregion


  /**
   * CheckedItemsViewHolder
   */
  public class CheckedItemsViewHolder extends RecyclerView.ViewHolder {

    public final LinearLayout checkedProductContainer;
    public final LinearLayout deleteCheckedButton;
    public final ImageView listCompleteIcon;
    public final ImageView optionsIcon;
    public final TextView checkedItemsName;

    public CheckedItemsViewHolder(View item) {
      super(item);

      deleteCheckedButton = item.findViewById(R.id.ll_delete_checked_items);
      checkedProductContainer = item.findViewById(R.id.ll_product_container);
      listCompleteIcon = item.findViewById(R.id.iv_list_complete);
      optionsIcon = item.findViewById(R.id.iv_options);
      checkedItemsName = item.findViewById(R.id.tv_check_items_name);
    }

  }

  /**
   * CoachmarkViewHolder
   */
  public class CoachmarkViewHolder extends RecyclerView.ViewHolder {

    public final TextView coachmarkText;
    public final ImageView dismissButton;

    public CoachmarkViewHolder(View item) {
      super(item);

      CardView container = item.findViewById(R.id.cv_coachmark);
      dismissButton = item.findViewById(R.id.iv_dismiss_coachmark);
      coachmarkText = item.findViewById(R.id.tv_coachmark);
    }

  }

  /**
   * AdViewHolder
   */
  public class AdViewHolder extends RecyclerView.ViewHolder {

    public final LinearLayout adContainer;

    public AdViewHolder(View item) {
      super(item);

      adContainer = item.findViewById(R.id.ll_ad_container);
    }

  }

}
