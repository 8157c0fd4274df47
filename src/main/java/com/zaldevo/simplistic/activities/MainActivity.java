/*
 * Runs one shopping list on two screens, both instances of this activity: the list screen, and an
 * add-items screen started with the isAddItemsMode extra, which collects new rows in memory until
 * Done. Firebase Realtime Database listeners attached in onCreate and bindCurrentList fill the
 * category, product and partner maps. onClick, onItemSelected, onItemToggled, removeItem and
 * deleteCategory write changes under currentListRef, and each offers undo through the single
 * shared snackbar. Category rows use reserved ids: 1001 for checked items, 1002 for the add-items
 * placeholder and -1 for the coachmark. updateLayoutForMode keeps the floating buttons and the
 * empty state in step with the adapter after each change.
 */
package com.zaldevo.simplistic.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.adapters.AutocompleteAdapter;
import app.adapters.ShoppingListAdapter;
import app.helpers.DialogHelper;
import app.edititem.EditItemFragment;
import app.edititem.PartnersFragment;
import app.listeners.ActionButtonsUpdater;
import app.listeners.AdBannerListener;
import app.listeners.AdZoneListener;
import app.listeners.BaseFirebaseActivity;
import app.listeners.CategoryScrollListener;
import app.listeners.ConnectivityReceiver;
import app.listeners.CurrentListListener;
import app.listeners.IgnorablesListener;
import app.listeners.ListNameTextWatcher;
import app.listeners.MainDataListener;
import app.listeners.MainDrawerListener;
import app.listeners.MainTouchListener;
import app.listeners.NewListEditorActionListener;
import app.listeners.OtherProductsListener;
import app.listeners.PartnerListener;
import app.listeners.ProductHistoryListener;
import app.listeners.ProductSearchTextWatcher;
import app.listeners.ProductsListener;
import app.listeners.SearchActionListener;
import app.listeners.SearchHintRotator;
import app.listeners.SheetSlideListener;
import app.listeners.ShoppingListCheckedItemsListener;
import app.listeners.ShoppingListItemsListener;
import app.listeners.SignOutCompleteListener;
import app.listeners.UserCheckListener;
import app.model.Product;
import app.model.ShoppingList;
import app.model.ShoppingListCategory;
import app.model.ShoppingListItem;
import app.model.UserProfile;
import app.util.AppUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.Transaction;

import com.adadapted.android.sdk.AdAdaptedListManager;
import com.adadapted.android.sdk.core.atl.AddToListContent;
import com.adadapted.android.sdk.core.atl.AddToListItem;
import com.adadapted.android.sdk.ui.messaging.AdContentListener;
import com.adadapted.android.sdk.ui.view.AaZoneView;
import com.zaldevo.simplistic.R;
import com.zaldevo.simplistic.application.SimpListicApplication;
import com.zaldevo.simplistic.utils.FirebaseListenerHandler;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Implements the callbacks of the list and autocomplete adapters, the edit-item and partners
 * fragments, and the add-to-list content listener, so all of these report back into the methods
 * below and share this activity's fields.
 */
@SuppressWarnings({"NullableProblems", "Convert2Lambda"})
public class MainActivity extends BaseFirebaseActivity implements AdContentListener, View.OnClickListener, ShoppingListAdapter.ItemActionListener, AutocompleteAdapter.AutocompleteListener, EditItemFragment.EditItemCallback, PartnersFragment.PartnerActionListener {
    public static final String logTag = MainActivity.class.getSimpleName();

    public SimpListicApplication app;
    public FirebaseUser currentUser;
    public FirebaseAnalytics analytics;

    // These references are built from rootRef in onCreate and bindCurrentList. bindCurrentList
    // sets only the list ids and then stops while shoppingListsRef is null.
    public DatabaseReference rootRef, categoriesRef, otherProductsRef, productsRef, ignorablesRef, categoryOrderRef, productHistoryRef;
    public DatabaseReference partnersRef, shoppingListsRef, listFlagsRef, currentListRef, invitesRef, shareLinksRef;

    // Category objects keyed by their numeric id as a string. The items listener in
    // bindCurrentList stores loaded items straight into these objects, and onItemSelected copies
    // name and image from them into fresh rows.
    public LinkedHashMap<String, ShoppingListCategory> categoriesById;
    // productsByName is looked up by displayed text to reuse an otherProducts entry and raise its
    // weight. productsById is searched first by searchProducts and catalogProductsById second.
    // productsById also decides whether a product's history weight is raised on Done.
    public LinkedHashMap<String, Product> productsByName, catalogProductsById, productsById;
    // aliasToProductId maps a displayed alias to the product id whose history weight is raised.
    // Under key "0", categoryOrderMap holds a comma-separated list of category ids, and a
    // category's order is its index in that list.
    public LinkedHashMap<String, String> aliasToProductId, categoryOrderMap;
    // When it is non-empty, an empty list shows the "list complete" image and text, and
    // updateLayoutForMode may record completion.
    public LinkedHashMap<String, ShoppingListItem> completedItemsMap;
    // Partner profiles keyed by user id, filled by the partnersRef child listener in
    // bindCurrentList. That whole partner setup runs only while this map is empty.
    public HashMap<String, UserProfile> partnersById;
    // categories holds the rows shown by listAdapter and is changed in place, with notify calls
    // after each change. On the add-items screen it holds only rows added there, while
    // editCategories holds the list's saved rows; the Done branch of onClick merges the two.
    public ArrayList<ShoppingListCategory> categories, editCategories;
    public ArrayList<Product> autocompleteItems;

    // Only one snackbar is kept. Each new undo snackbar first dismisses the old one, which ends
    // that older undo chance, and resets fabLayout to full opacity.
    public Snackbar snackbar;
    public TextView doneText;
    public ImageView addButton;
    public ShoppingList currentList;
    public ShoppingListAdapter listAdapter;
    public String currentListId;

    public RelativeLayout defaultHeader, addItemsHeader, listNameLayout, headerRight;
    public LinearLayout searchLayout;
    public ImageView backButton, headerLeftIcon, clearListNameButton, clearTextButton, shareButton;
    public TextView headerText, headerDoneText, shareCountText, listNameText, listNameGuide, searchHintText;
    public EditText listTitleEdit, searchEdit;
    public DrawerLayout drawerLayout;
    public PartnersFragment partnersFragment;
    public RelativeLayout tutorialOverlay;
    public ImageView closeTutorialButton;
    public RecyclerView shoppingListView;
    public LinearLayoutManager listLayoutManager;
    public RecyclerView autocompleteView;
    public AutocompleteAdapter autocompleteAdapter;
    public RelativeLayout emptyListLayout;
    public ImageView emptyListImage;
    public TextView emptyListText;
    public RelativeLayout createNewListLayout;
    public ConstraintLayout fabLayout;
    public View animationHelperView;
    public ImageView editButton, optionsButton;
    public View bottomSheetBackground;
    public RelativeLayout bottomSheetLayout;
    public TextView startOverText, clearCheckedText, sortByText, sortChronologicallyText, sortAlphabeticallyText;
    public BottomSheetBehavior<View> bottomSheetBehavior;

    public AaZoneView topAdZone, bottomAdZone;
    public AaZoneView.Listener topAdListener, bottomAdListener;
    // When searchMode is true and the first row is neither 999 nor 1001, the 1002 placeholder row
    // is appended. adsEnabled, together with AppUtils.placeholderDisabled, decides whether
    // bottomAdZone may show.
    public boolean searchMode, adsEnabled, adsShown;

    public Context context;
    public SharedPreferences prefs, listPrefs;
    // Non-null while the edit-item fragment is open. Tapping Add or Done then closes it through
    // closeAddItems instead of opening the add-items screen.
    public EditItemFragment activeDialog;
    // coachmarkItem is the id -1 row inserted at the top by onItemToggled; while it is non-null,
    // no other coachmark is added. addItemsPlaceholder gets id and order 1002 in onCreate.
    public ShoppingListCategory coachmarkItem, selectedCategory, addItemsPlaceholder;
    // All five are created in onCreate only when a user is signed in. bindCurrentList attaches the
    // items, checked and users listeners and the invites listener to the current list, and
    // detaches them from the previous list.
    public ChildEventListener itemsListener, checkedListener, usersListener;
    public ValueEventListener invitesListener, listListener;
    // Registered in onResume and unregistered in onPause, so it receives broadcasts only while the
    // screen is in the foreground.
    public BroadcastReceiver connectivityReceiver;
    // Registered once, on the first trip to add-items, and unregistered in onDestroy.
    public BroadcastReceiver addItemsDoneReceiver;

    // Holds an item waiting to be replaced. onItemSelected removes it through removeItem before
    // adding the newly picked product, then clears pendingItem and pendingCategory, but not
    // pendingIndex.
    public int pendingIndex;
    public ShoppingListItem pendingItem;
    public ShoppingListCategory pendingCategory;
    // Items added by one add-to-list content delivery. onContentAvailable resets it per delivery,
    // and the undo action walks all of them.
    public ArrayList<ShoppingListItem> addedItems;
    // When it is non-blank, onItemSelected records this text, trimmed, as the typed part of the
    // item's displayed name. onContentAvailable blanks it so the ad title is used instead.
    public String searchText;
    // Has three states: null until bindCurrentList reads the list, then whether a
    // completedTimestamp exists. updateLayoutForMode turns false into true once, and the
    // "list_reactivated" checks need it to be true.
    public Boolean listCompleted;
    // isNewList means the list is not yet written, so the first commit creates it. needsSort is
    // set when a rename creates the list, so the next Done sorts categories. pendingDeletion marks
    // layout mode 2. interactionSuppressed makes onItemToggled ignore taps. coachmarkEligible
    // turns on after the first toggle. listenersAttached keeps listListener to one attachment.
    // snackbarOnAdd asks onItemSelected for one undo snackbar.
    public boolean addItemsMode, isNewList, needsSort, editActive, interactionSuppressed, coachmarkEligible, pendingDeletion, listenersAttached, snackbarOnAdd;
    public int searchHintIndex;

    // Builds autocomplete results for query in two passes: productsById first, then
    // catalogProductsById when fewer than 5 matches were found. Whole or prefix matches on name or
    // alias, ignoring case, come before substring matches. The query is used as given, so an
    // untrimmed query must also match its trailing spaces.
    public static ArrayList<Product> searchProducts(MainActivity activity, String query) {
        ArrayList<Product> matches = new ArrayList<>();
        ArrayList<Product> partialMatches = new ArrayList<>();
        for (Map.Entry<String, Product> entry : activity.productsById.entrySet()) {
            Product product = entry.getValue();
            String name = product.getName();
            // The loop ends, rather than skipping, at the first product whose category is 0, so
            // entries after it in productsById's insertion order are not examined.
            if (product.getCategory() == 0L) {
                break;
            }
            boolean matched = true;
            // The length check keeps substring inside the name. Example: query "mi" against name
            // "Milk" takes "Mi", which equals "mi" ignoring case, so Milk is a match; query
            // "milks" against "Milk" fails the length check.
            if (!AppUtils.isEmpty(name) && name.length() >= query.length()
                    && (name.equalsIgnoreCase(query) || name.substring(0, query.length()).equalsIgnoreCase(query))) {
                matches.add(product);
            } else {
                matched = false;
            }
            // The alias is tried only when the name failed, so each product enters matches at most
            // once in this pass.
            if (!matched) {
                String alias = product.getAlias();
                if (!AppUtils.isEmpty(alias) && alias.length() >= query.length()
                        && (alias.equalsIgnoreCase(query) || alias.substring(0, query.length()).equalsIgnoreCase(query))) {
                    matches.add(product);
                }
            }
        }
        // With 5 or more first-pass matches, the list is returned as found, unsorted and in map
        // order. Example: 3 matches trigger the catalog pass, and the final list is those 3 plus
        // catalog hits, sorted as described below.
        if (matches.size() < 5) {
            for (Map.Entry<String, Product> entry : activity.catalogProductsById.entrySet()) {
                String key = entry.getKey();
                boolean alreadyAdded = false;
                // Catalog entries whose id is already in matches are skipped. partialMatches is
                // not checked, so only full matches prevent repeats.
                for (Product match : matches) {
                    if (match.getId().equals(key)) {
                        alreadyAdded = true;
                        break;
                    }
                }
                if (alreadyAdded) {
                    continue;
                }
                Product product = entry.getValue();
                String name = product.getName();
                boolean matched;
                // A catalog name that fails the prefix test can still become a partial match by
                // containing the query, unless the query has a space.
                if (!AppUtils.isEmpty(name) && name.length() >= query.length()) {
                    if (!name.equalsIgnoreCase(query) && !name.substring(0, query.length()).equalsIgnoreCase(query)) {
                        // Queries with a space only match by prefix
                        if (query.indexOf(' ') >= 0 || !name.contains(query.toLowerCase())) {
                            matched = false;
                        } else {
                            // The substring test compares the raw name with the lowercased query.
                            // Example: query "milk" finds "Almond milk" but not "Almond Milk",
                            // whose "Milk" is capitalised.
                            partialMatches.add(product);
                            matched = true;
                        }
                    } else {
                        matches.add(product);
                        matched = true;
                    }
                } else {
                    matched = false;
                }
                if (!matched) {
                    String alias = product.getAlias();
                    if (!AppUtils.isEmpty(alias) && alias.length() >= query.length()) {
                        if (!alias.equalsIgnoreCase(query) && !alias.substring(0, query.length()).equalsIgnoreCase(query)) {
                            // The alias substring test uses the query exactly as typed, with no
                            // lowercasing on either side.
                            if (query.indexOf(' ') < 0 && alias.contains(query)) {
                                partialMatches.add(product);
                            }
                        } else {
                            matches.add(product);
                        }
                    }
                }
            }
            // Full matches and partial matches are each sorted by Product's natural order, and
            // then every partial match is placed after all full matches.
            Collections.sort(matches);
            Collections.sort(partialMatches);
            matches.addAll(partialMatches);
        }
        return matches;
    }

    // Adds the chosen product as a new item only to the in-memory categories, keyed by a random
    // UUID. The database write happens later, in the Done branch of onClick or in
    // onContentAvailable. Before building the item, it logs the selection, marks the tutorial as
    // seen, clears the search box and removes any pending item.
    @Override
    public void onItemSelected(Product product) {
        if (AppUtils.isNull(product)) {
            return;
        }
        String displayedAs;
        // Typed text takes priority over the product name as the base of displayedAs. A blank or
        // all-space search falls back to the name.
        if (!AppUtils.isNull(searchText) && !searchText.trim().isEmpty()) {
            displayedAs = searchText.trim();
        } else {
            displayedAs = product.getName();
        }
        // The prefix and suffix come from the autocomplete adapter and become the item's notes.
        // onContentAvailable sets both to "" before calling here.
        String leftNote = autocompleteAdapter.prefix;
        String rightNote = autocompleteAdapter.suffix;
        Bundle analyticsBundle = new Bundle();
        analyticsBundle.putString("query", searchEdit.getText().toString().trim());
        analyticsBundle.putString("string_with_results", displayedAs);
        analyticsBundle.putString("left_note", leftNote);
        analyticsBundle.putString("right_note", rightNote);
        analyticsBundle.putString("product_id", product.getId());
        analyticsBundle.putString("category_id", Long.toString(product.getCategory()));
        analyticsBundle.putString("product_name", product.getName());
        analytics.logEvent("autocomplete_selected", analyticsBundle);
        // This reactivation test appears in every undo path: the list has no open items, has at
        // least one checked item, and listCompleted is true. Adding an item to such a list logs
        // "list_reactivated".
        if (!AppUtils.isNull(currentList) && (AppUtils.isNull(currentList.getItems()) || currentList.getItems().isEmpty()) && !AppUtils.isNull(currentList.getCheckedItems()) && currentList.getCheckedItems().size() > 0 && !AppUtils.isNull(listCompleted) && listCompleted) {
            analytics.logEvent("list_reactivated", new Bundle());
        }
        // Picking a suggestion counts as having seen the tutorial, so the overlay is hidden for
        // good through the per-user listPrefs.
        if (!listPrefs.getBoolean("hasSeenTutorial", false)) {
            listPrefs.edit().putBoolean("hasSeenTutorial", true).apply();
            tutorialOverlay.setVisibility(View.GONE);
        }
        // displayedAs was already copied into a local, so clearing the box does not change the
        // item built below.
        searchEdit.setText("");
        if (!AppUtils.isNull(pendingItem) && !AppUtils.isNull(pendingCategory)) {
            removeItem(pendingIndex, pendingItem, pendingCategory);
            pendingItem = null;
            pendingCategory = null;
        }
        final ShoppingListItem item = new ShoppingListItem();
        item.setProduct(product);
        item.setLeftNote(leftNote);
        item.setRightNote(rightNote);
        // The alias replaces the name only when the typed text equals it ignoring case. Example:
        // prefix "2 ", typed "oj", alias "OJ", name "Orange juice" and suffix "" give "2 OJ";
        // typed "ora" gives "2 Orange juice".
        item.setDisplayedAs(leftNote.concat(displayedAs.trim().equalsIgnoreCase(product.getAlias()) ? product.getAlias() : product.getName()).concat(rightNote));
        // Every "<" is escaped in all three parts, and the product part is bolded only when the
        // category is not 0. Example: the case above with category 5 yields "2 <b>OJ</b>".
        item.setDisplayedAsHTML(leftNote.replace("<", "&lt;").concat(product.getCategory() != 0L ? "<b>" : "")
                .concat((displayedAs.trim().equalsIgnoreCase(product.getAlias()) ? product.getAlias() : product.getName()).replace("<", "&lt;"))
                .concat(product.getCategory() != 0L ? "</b>" : "").concat(rightNote.replace("<", "&lt;")));
        item.setQuantity(1);

        try {
            String categoryKey = String.valueOf(product.getCategory());
            // First tries to add the item to an existing row of the same category, so a category
            // never gets two rows from this method.
            for (int position = 0; position < categories.size(); position++) {
                if (categories.get(position).getId() == product.getCategory()) {
                    final ShoppingListCategory category = categories.get(position);
                    String itemKey = UUID.randomUUID().toString();
                    item.setId(itemKey);
                    categories.get(position).getShoppingListItems().put(itemKey, item);
                    // Swapping brings the row to the top; the row that was first moves to the old
                    // position, so both positions are redrawn. Example: category at 3 → rows 0 and
                    // 3 exchange.
                    if (position != 0) {
                        Collections.swap(categories, position, 0);
                        listAdapter.notifyItemChanged(position);
                    }
                    listAdapter.notifyItemChanged(0);
                    shoppingListView.scrollToPosition(0);
                    headerDoneText.setText(R.string.action_done);
                    // The bottom ad zone can show only while the adapter has no rows, so it hides
                    // as soon as this item exists.
                    bottomAdZone.setVisibility(!AppUtils.placeholderDisabled && adsEnabled && listAdapter.getItemCount() <= 0 ? View.VISIBLE : View.GONE);
                    // snackbarOnAdd is a one-shot flag: it is cleared here, so only the first item
                    // of an ad delivery reaches this block.
                    if (snackbarOnAdd) {
                        snackbarOnAdd = false;
                        addedItems.add(item);
                        listAdapter.flashingIds.add(item.getId());
                        if (!AppUtils.isNull(snackbar)) {
                            snackbar.dismiss();
                        }
                        snackbar = Snackbar.make(shoppingListView, "Item(s) added to the list", Snackbar.LENGTH_INDEFINITE);
                        snackbar.setDuration(3000);
                        snackbar.setActionTextColor(ContextCompat.getColor(context, R.color.primary_1));
                        // Taken after the swap, so this is 0, the row's new position, which the
                        // undo passes to removeItem.
                        final int finalPosition = categories.indexOf(category);
                        snackbar.setAction(R.string.action_undo, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                for (ShoppingListItem addedItem : addedItems) {
                                    removeItem(finalPosition, addedItem, category);
                                }
                            }
                        });
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(context, R.color.secondary_2));
                        snackbar.show();
                    }
                    // Returning here keeps the code below, which creates a new row, from running
                    // for the same item.
                    return;
                }
            }
            // No row yet for this category. Its template comes from categoriesById; an unknown
            // category id ends the method and the item is dropped without notice.
            ShoppingListCategory category = categoriesById.get(categoryKey);
            if (AppUtils.isNull(category)) {
                return;
            }
            String itemKey = UUID.randomUUID().toString();
            item.setId(itemKey);
            // A fresh row object with its own item map, so the shared template in categoriesById
            // is not given this screen's unsaved items.
            final ShoppingListCategory newCategory = new ShoppingListCategory();
            newCategory.setId(Long.parseLong(categoryKey));
            newCategory.setName(category.getName());
            newCategory.setImageUrl(category.getImageUrl());
            newCategory.setShoppingListItems(new HashMap<String, ShoppingListItem>());
            newCategory.getShoppingListItems().put(itemKey, item);
            // Order comes from the id's index in categoryOrderMap "0". Example: "3,7,12" gives
            // category 12 order 2, and an id not in the list gets -1. Ids -1, 999 and 1000 use
            // their own id as order.
            if (newCategory.getId() != -1L && newCategory.getId() != 999L && newCategory.getId() != 1000L) {
                if (!AppUtils.isNull(categoryOrderMap) && !AppUtils.isNull(categoryOrderMap.get("0"))) {
                    newCategory.setOrder(Arrays.asList(categoryOrderMap.get("0").split(",")).indexOf(String.valueOf(newCategory.getId())));
                }
            } else {
                newCategory.setOrder((int) newCategory.getId());
            }
            // The new row goes on top. The range change refreshes every position after it, and the
            // header swaps Back for Done because the screen now has something to save.
            categories.add(0, newCategory);
            listAdapter.notifyItemInserted(0);
            listAdapter.notifyItemRangeChanged(0, listAdapter.getItemCount());
            shoppingListView.scrollToPosition(0);
            backButton.setVisibility(View.GONE);
            headerDoneText.setVisibility(View.VISIBLE);
            headerDoneText.setText(R.string.action_done);
            listNameGuide.setVisibility(View.GONE);
            bottomAdZone.setVisibility(!AppUtils.placeholderDisabled && adsEnabled && listAdapter.getItemCount() <= 0 ? View.VISIBLE : View.GONE);

            // Same undo snackbar as above, but here the row was inserted at 0, so the undo removes
            // from newCategory at position 0.
            if (snackbarOnAdd) {
                snackbarOnAdd = false;
                addedItems.add(item);
                listAdapter.flashingIds.add(item.getId());
                if (!AppUtils.isNull(snackbar)) {
                    snackbar.dismiss();
                }
                snackbar = Snackbar.make(shoppingListView, "Item(s) added to the list", Snackbar.LENGTH_INDEFINITE);
                snackbar.setDuration(3000);
                snackbar.setActionTextColor(ContextCompat.getColor(context, R.color.primary_1));
                snackbar.setAction(R.string.action_undo, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (ShoppingListItem addedItem : addedItems) {
                            removeItem(0, addedItem, newCategory);
                        }
                    }
                });
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(context, R.color.secondary_2));
                snackbar.show();
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    // Back is handled in priority order: the open partners drawer, an open rename on the add-items
    // screen, an open edit-item dialog, list edit mode, an expanded bottom sheet, and only then
    // the default back, which goes through the finish override below.
    @Override
    public void onBackPressed() {
        // In the partners drawer, the header label is set to Cancel first. With flEdit gone, a
        // click is simulated only when the partners list is also gone. With flEdit visible, edit
        // mode is left if it is active, and otherwise the drawer closes.
        if (drawerLayout.isDrawerOpen(findViewById(R.id.fl_partners_fragment_container))) {
            partnersFragment.tvHeaderDone.setText(partnersFragment.context.getResources().getString(R.string.action_cancel));
            if (partnersFragment.flEdit.getVisibility() == View.GONE) {
                if (partnersFragment.llShoppingPartners.getVisibility() == View.GONE) {
                    partnersFragment.tvHeaderDone.performClick();
                }
            } else if (partnersFragment.editMode) {
                partnersFragment.setEditMode(false);
            } else {
                drawerLayout.closeDrawers();
            }
        } else if (addItemsMode && listNameText.getVisibility() == View.GONE) {
            searchLayout.setVisibility(View.VISIBLE);
            shoppingListView.setVisibility(View.VISIBLE);
            listNameGuide.setVisibility(View.GONE);
            listNameText.setVisibility(View.VISIBLE);
            listNameText.setText(AppUtils.currentListName);
            listNameText.setTextColor(ContextCompat.getColor(context, AppUtils.hasCustomName ? R.color.secondary_2 : R.color.base_3));
            new Handler().postDelayed(new ActionButtonsUpdater(this), 350L);
        } else if (!AppUtils.isNull(activeDialog)) {
            addButton.setVisibility(View.VISIBLE);
            addButton.performClick();
        } else {
            // Leaving edit mode takes priority over the bottom sheet and over leaving the screen.
            if (!AppUtils.isNull(listAdapter) && listAdapter.editMode) {
                listAdapter.setEditMode(false);
                updateLayoutForMode(0);
                return;
            }
            if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            } else {
                super.onBackPressed();
            }
        }
    }

    // Handles every tap registered in onCreate. Cases that break out of the switch end in
    // finish(): the Back arrow, the header-left icon after it opens the dashboard, and Cancel on
    // the add-items screen while no rename is open. All other cases return.
    @Override
    public void onClick(View v) {
        // Taps are ignored unless AppUtils.isClickAllowed() permits them.
        if (!AppUtils.isClickAllowed()) {
            return;
        }
        final Bundle bundle = new Bundle();
        Handler handler;
        Runnable runnable;
        switch (v.getId()) {
            case R.id.iv_add:
            case R.id.tv_done:
                // A floating bar that is not fully opaque is still animating, so Add and Done are
                // ignored until the fade ends.
                if (fabLayout.getAlpha() != 1f) {
                    return;
                }
                pendingDeletion = false;
                // Dismissing ends any pending undo, and the bar is forced back to full opacity and
                // visible at once.
                if (!AppUtils.isNull(snackbar)) {
                    snackbar.dismiss();
                    fabLayout.animate().alpha(1f).setDuration(0);
                    fabLayout.setVisibility(View.VISIBLE);
                }
                // With no dialog open, Done first leaves edit mode; otherwise Add opens a second
                // instance of this activity in add-items mode for the same list.
                if (AppUtils.isNull(activeDialog)) {
                    if (listAdapter.editMode) {
                        listAdapter.setEditMode(false);
                        updateLayoutForMode(0);
                        return;
                    }
                    // Closes this screen once the add-items screen reports it is done
                    if (AppUtils.isNull(addItemsDoneReceiver)) {
                        addItemsDoneReceiver = new BroadcastReceiver() {
                            @Override
                            public void onReceive(Context context, Intent intent) {
                                finish();
                            }
                        };
                        LocalBroadcastManager.getInstance(context).registerReceiver(addItemsDoneReceiver, new IntentFilter("broadcastIntent"));
                    }

                    // The add-items instance reads isAddItemsMode and currentShoppingListId in
                    // onCreate. This screen stays below it until that instance sends
                    // "broadcastIntent" on Done.
                    Intent shoppingListItemsIntent = new Intent(this, MainActivity.class);
                    shoppingListItemsIntent.putExtra("isAddItemsMode", true);
                    shoppingListItemsIntent.putExtra("currentShoppingListId", currentListId);
                    startActivity(shoppingListItemsIntent);
                    overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.no_anim);
                    return;
                }
                // A dialog is open, so the tap closes it instead of opening the add-items screen.
                closeAddItems(false);
                return;
            case R.id.iv_back:
                break;
            case R.id.iv_clear_list_name:
                listTitleEdit.setText("");
                return;
            case R.id.iv_clear_text:
                searchEdit.setText("");
                return;
            case R.id.iv_close_tutorial_overlay:
                if (!listPrefs.getBoolean("hasSeenTutorial", false)) {
                    listPrefs.edit().putBoolean("hasSeenTutorial", true).apply();
                    tutorialOverlay.setVisibility(View.GONE);
                }
                return;
            case R.id.iv_edit:
                if (fabLayout.getAlpha() != 1f) {
                    return;
                }
                analytics.logEvent("edit_pressed", bundle);
                coachmarkItem = null;
                selectedCategory = null;
                listAdapter.setEditMode(true);
                updateLayoutForMode(1);
                return;
            case R.id.iv_header_left:
                // CLEAR_TOP with SINGLE_TOP returns to a dashboard already in the back stack
                // instead of stacking a new one. The break then finishes this screen.
                startActivity(new Intent(context, DashboardActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                break;
            case R.id.iv_options: {
                if (fabLayout.getAlpha() != 1f) {
                    return;
                }
                analytics.logEvent("more_options_pressed", bundle);
                // Category 1001 is the checked-items row. Its presence decides which options the
                // bottom sheet offers.
                boolean hasCheckedItems = false;
                for (ShoppingListCategory category : categories) {
                    if (category.getId() == 1001L) {
                        hasCheckedItems = true;
                        break;
                    }
                }
                // Start Over shows unless the list is empty or the checked row is the only row.
                // Example: rows [5, 1001] → shown; [1001] → hidden.
                startOverText.setVisibility(!categories.isEmpty() && (categories.size() != 1 || !hasCheckedItems) ? View.VISIBLE : View.GONE);
                clearCheckedText.setVisibility(hasCheckedItems ? View.VISIBLE : View.GONE);
                // The sort options are always hidden when the sheet is opened from here.
                sortByText.setVisibility(View.GONE);
                sortChronologicallyText.setVisibility(View.GONE);
                sortAlphabeticallyText.setVisibility(View.GONE);
                if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
                return;
            }
            case R.id.rl_header_right:
                drawerLayout.openDrawer(Gravity.END);
                analytics.logEvent("active_list_partners_pressed", new Bundle());
                return;
            case R.id.tv_clear_checked:
                // After confirmation, all checked items are removed from the database, and a
                // 10-second undo snackbar is shown that can write them back.
                DialogHelper.showConfirmDialog(context, context.getResources().getString(R.string.clear_checked), getString(R.string.clear_checked_items_message), "", "", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (!AppUtils.isNull(snackbar)) {
                            snackbar.dismiss();
                            fabLayout.animate().alpha(1f).setDuration(0);
                            fabLayout.setVisibility(View.VISIBLE);
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("num_items_removed", String.valueOf(currentList.getCheckedItems().size()));
                        analytics.logEvent("clear_checked_items", bundle);
                        // A shallow copy of the checked map, taken before the delete, so the undo
                        // can rewrite the same entries.
                        final Map<String, ShoppingListItem> backup = new HashMap<>(currentList.getCheckedItems());
                        // Only the database node is removed; the screen is expected to update
                        // through the checked-items listener.
                        currentListRef.child("checkedItems").removeValue();
                        if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
                            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        }
                        snackbar = Snackbar.make(shoppingListView, context.getResources().getString(R.string.remove_checked_snackbar), Snackbar.LENGTH_INDEFINITE);
                        snackbar.setDuration(10000);
                        snackbar.setActionTextColor(ContextCompat.getColor(context, R.color.primary_1));
                        snackbar.setAction(R.string.action_undo, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!AppUtils.isNull(currentList) && (AppUtils.isNull(currentList.getItems()) || currentList.getItems().isEmpty()) && !AppUtils.isNull(currentList.getCheckedItems()) && currentList.getCheckedItems().size() > 0 && !AppUtils.isNull(listCompleted) && listCompleted) {
                                    analytics.logEvent("list_reactivated", new Bundle());
                                }
                                // The undo writes the whole saved map back in one call rather than
                                // item by item.
                                currentListRef.child("checkedItems").setValue(backup);
                            }
                        });
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(context, R.color.secondary_2));
                        snackbar.show();
                    }
                }, null);
                return;
            // Starts renaming on the list screen. Nothing happens while the search clear button is
            // showing.
            case R.id.tv_header:
                if (clearTextButton.getVisibility() == View.VISIBLE) {
                    return;
                }
                fabLayout.setVisibility(View.GONE);
                emptyListLayout.setVisibility(View.GONE);
                createNewListLayout.setVisibility(View.GONE);
                addItemsHeader.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.GONE);
                listNameGuide.setVisibility(View.VISIBLE);
                shoppingListView.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                headerLeftIcon.setVisibility(View.GONE);
                headerRight.setVisibility(View.GONE);
                listTitleEdit.setVisibility(View.VISIBLE);
                headerText.setVisibility(View.GONE);
                headerDoneText.setVisibility(View.VISIBLE);
                headerDoneText.setText(context.getResources().getString(R.string.action_cancel));
                // The field is prefilled only for a custom name. AppUtils.hasCustomName carries the isCustomName
                // flag that bindCurrentList copies from the list; a default name starts empty so
                // typing replaces it.
                listTitleEdit.setText(AppUtils.hasCustomName ? AppUtils.currentListName : "");
                listTitleEdit.setSelection(listTitleEdit.getText().length());
                listTitleEdit.requestFocus();
                bottomAdZone.setVisibility(View.GONE);
                // The keyboard is hidden from the search field and then shown again, so it serves
                // the list title field that now has focus.
                AppUtils.hideKeyboard(context, searchEdit.getWindowToken());
                AppUtils.showKeyboard(context);
                handler = new Handler();
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        listNameText.setVisibility(View.GONE);
                    }
                };
                // listNameText is hidden 350 ms later, after the other views have switched.
                handler.postDelayed(runnable, 350);
                return;
            case R.id.tv_header_done: {
                // Cancel and Done share this view, so the action is read from its current label,
                // compared with the Cancel string ignoring case.
                boolean isCancel = headerDoneText.getText().toString().equalsIgnoreCase(context.getString(R.string.action_cancel));
                if (isCancel) {
                    // Cancelling a rename in the list view restores the list. The empty-state
                    // views are chosen 350 ms later from listAdapter.getItemCount() and completedItemsMap.
                    if (!addItemsMode) {
                        fabLayout.setVisibility(View.VISIBLE);
                        shoppingListView.setVisibility(View.VISIBLE);
                        addItemsHeader.setVisibility(View.GONE);
                        listNameGuide.setVisibility(View.GONE);
                        headerLeftIcon.setVisibility(View.INVISIBLE);
                        headerRight.setVisibility(View.INVISIBLE);
                        headerText.setVisibility(View.VISIBLE);
                        AppUtils.hideKeyboard(context, searchEdit.getWindowToken());
                        handler = new Handler();
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                headerLeftIcon.setVisibility(View.VISIBLE);
                                headerRight.setVisibility(View.VISIBLE);
                                emptyListLayout.setVisibility(listAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
                                createNewListLayout.setVisibility(listAdapter.getItemCount() != 0 ? View.GONE : View.VISIBLE);
                                emptyListImage.setImageResource(completedItemsMap.size() > 0 ? R.drawable.happy_list : R.drawable.sad_list);
                                emptyListText.setText(completedItemsMap.size() > 0 ? R.string.list_complete : R.string.empty_list);
                            }
                        };
                        handler.postDelayed(runnable, 350);
                        return;
                    }
                    // On the add-items screen with no rename open, Cancel breaks to finish(), and
                    // rows not yet committed are discarded with the screen.
                    if (listNameText.getVisibility() == View.VISIBLE) {
                        break;
                    }
                    // Cancels an add-items rename. The name text is restored at once, and the
                    // header buttons are chosen 350 ms later from the adapter's item count.
                    searchLayout.setVisibility(View.VISIBLE);
                    shoppingListView.setVisibility(View.VISIBLE);
                    listNameGuide.setVisibility(View.GONE);
                    listNameText.setVisibility(View.VISIBLE);
                    listNameText.setText(AppUtils.currentListName);
                    listNameText.setTextColor(ContextCompat.getColor(context, !AppUtils.hasCustomName ? R.color.base_3 : R.color.secondary_2));
                    handler = new Handler();
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            // Back shows only while nothing has been added; Done replaces it once
                            // listAdapter.getItemCount() is above 0.
                            backButton.setVisibility(listAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
                            headerDoneText.setVisibility(listAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
                            headerDoneText.setText(listAdapter.getItemCount() > 0 ? R.string.action_done : R.string.action_cancel);
                            bottomAdZone.setVisibility(AppUtils.placeholderDisabled || !adsEnabled || listAdapter.getCategoryCount() > 0 ? View.GONE : View.VISIBLE);
                            searchEdit.requestFocus();
                        }
                    };
                    handler.postDelayed(runnable, 350);
                    return;
                }
                // A visible list name means this is Done on the add-items screen: the list is
                // created if needed, the new rows are merged and written, and this instance
                // becomes the list screen.
                if (listNameText.getVisibility() == View.VISIBLE) {
                    // A new list committed without a rename keeps the default name that onCreate
                    // previewed; AppUtils.listCounter is not raised on this path.
                    if (isNewList) {
                        isNewList = false;
                        DatabaseReference newListRef = shoppingListsRef.push();
                        ShoppingList newList = new ShoppingList();
                        newList.setId(newListRef.getKey());
                        newList.setName(listNameText.getText().toString().trim());
                        newList.setLastEditTimestamp(Calendar.getInstance().getTimeInMillis());
                        newList.setCreatedTimestamp(Calendar.getInstance().getTimeInMillis());
                        newList.setIsCustomName(false);
                        HashMap<String, Long> users = new HashMap<>();
                        users.put(currentUser.getUid(), Calendar.getInstance().getTimeInMillis());
                        newList.setUsers(users);
                        newListRef.setValue(newList);
                        // bindCurrentList attaches the listeners for the new list, but stops early
                        // while shoppingListsRef is null, so the fields below are assigned again
                        // here.
                        bindCurrentList(newListRef.getKey(), newList);
                        // The new list's entry under listFlagsRef starts as false.
                        listFlagsRef.child(newListRef.getKey()).setValue(Boolean.FALSE);
                        currentList = newList;
                        currentListId = newListRef.getKey();
                        listAdapter.listId = currentListId;
                        partnersFragment.setListName(currentList.getName());
                        partnersFragment.listId = currentListId;
                        AppUtils.currentListName = newList.getName();
                        // Storing the id lets later screens reopen this list as the current one.
                        prefs.edit().putString("currentShoppingListId", currentListId).apply();
                        analytics.logEvent("list_created", new Bundle());
                    } else if (needsSort) {
                        needsSort = false;
                        Collections.sort(categories);
                    }
                    AppUtils.hideKeyboard(context, searchEdit.getWindowToken());
                    // The list screen that opened this one finishes when it receives this
                    // broadcast, so this instance remains as the only list screen.
                    Intent intent = new Intent("broadcastIntent");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    // The search ad zone belongs to the add-items layout, so it is stopped and
                    // taken out of the view tree before the switch.
                    if (!AppUtils.isNull(bottomAdZone)) {
                        bottomAdZone.onStop();
                        ((ViewGroup) bottomAdZone.getParent()).removeView(bottomAdZone);
                    }
                    addItemsMode = false;
                    listAdapter.readOnly = false;
                    defaultHeader.setVisibility(View.VISIBLE);
                    addItemsHeader.setVisibility(View.GONE);
                    searchLayout.setVisibility(View.GONE);
                    listNameGuide.setVisibility(View.GONE);
                    searchEdit.setText("");
                    // Each added row's items are collected into newItems, and the row is merged
                    // into editCategories by order. A matching id merges items, a lower order
                    // inserts before k, and reaching the last k appends. Example: edit orders
                    // [2,5] and a new row of order 3 give [2,3,5].
                    ArrayList<ShoppingListItem> newItems = new ArrayList<>();
                    for (int j = 0; j < categories.size(); j++) {
                        newItems.addAll(categories.get(j).getShoppingListItems().values());
                        // With editCategories empty, this loop never runs and the added row is not
                        // copied; the second loop then leaves categories as it is.
                        for (int k = 0; k < editCategories.size(); k++) {
                            if (categories.get(j).getId() == editCategories.get(k).getId()) {
                                editCategories.get(k).getShoppingListItems().putAll(categories.get(j).getShoppingListItems());
                                break;
                            }
                            if (categories.get(j).getOrder() < editCategories.get(k).getOrder()) {
                                editCategories.add(k, categories.get(j));
                                break;
                            }
                            if (k == editCategories.size() - 1) {
                                editCategories.add(categories.get(j));
                                break;
                            }
                        }
                        listAdapter.notifyItemChanged(j);
                    }
                    // categories is rebuilt in editCategories' order. Rows already present are
                    // moved to index l after taking the saved items, and missing ones are
                    // inserted. An index past the end appends.
                    for (int l = 0; l < editCategories.size(); l++) {
                        int position = -1;
                        for (int k = 0; k < categories.size(); k++) {
                            if (editCategories.get(l).getId() == categories.get(k).getId()) {
                                position = k;
                                break;
                            }
                        }
                        if (position > -1) {
                            ShoppingListCategory category = categories.get(position);
                            category.getShoppingListItems().putAll(editCategories.get(l).getShoppingListItems());
                            categories.remove(position);
                            if (l > categories.size()) {
                                categories.add(category);
                                listAdapter.notifyItemMoved(position, categories.size() - 1);
                                listAdapter.notifyItemChanged(categories.size() - 1);
                            } else {
                                categories.add(l, category);
                                listAdapter.notifyItemMoved(position, l);
                                listAdapter.notifyItemChanged(l);
                            }
                        } else if (l > categories.size()) {
                            categories.add(editCategories.get(l));
                            listAdapter.notifyItemInserted(categories.size() - 1);
                        } else {
                            categories.add(l, editCategories.get(l));
                            listAdapter.notifyItemInserted(l);
                        }
                    }
                    shoppingListView.scrollToPosition(0);
                    // Each new item is now written to the database. The loop stops at the first
                    // item carrying a checked timestamp, so items after it are not saved.
                    for (ShoppingListItem item : newItems) {
                        if (!AppUtils.isNull(item.getCheckedTimeStamp())) {
                            break;
                        }
                        // An item with no product id is free text. It receives a fresh
                        // otherProducts key, and the entry is written only when no product with
                        // that exact text exists; otherwise the existing entry's weight is raised.
                        if (AppUtils.isEmpty(item.getProduct().getId())) {
                            String displayedAs = item.getDisplayedAs();
                            DatabaseReference newProductRef = otherProductsRef.push();
                            Product product = new Product();
                            product.setId(newProductRef.getKey());
                            product.setName(displayedAs);
                            product.setWeight(1);
                            item.getProduct().setId(newProductRef.getKey());
                            if (AppUtils.isNull(productsByName) || !productsByName.containsKey(displayedAs)) {
                                newProductRef.setValue(product);
                            } else {
                                Product existingProduct = productsByName.get(displayedAs);
                                if (!AppUtils.isNull(existingProduct)) {
                                    // Every weight transaction below follows this rule: a missing
                                    // weight commits the data unchanged, and otherwise the weight
                                    // increases by 1. Example: 4 becomes 5.
                                    otherProductsRef.child(existingProduct.getId()).child("weight").runTransaction(new Transaction.Handler() {
                                        @Override
                                        public Transaction.Result doTransaction(MutableData mutableData) {
                                            Integer weight = mutableData.getValue(Integer.class);
                                            if (AppUtils.isNull(weight)) {
                                                return Transaction.success(mutableData);
                                            }
                                            mutableData.setValue(weight.intValue() + 1);
                                            return Transaction.success(mutableData);
                                        }

                                        @Override
                                        public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
                                        }
                                    });
                                }
                            }
                        } else {
                            // A known product's catalog weight is raised by one for each time it
                            // is added.
                            productsRef.child(item.getProduct().getId()).child("weight").runTransaction(new Transaction.Handler() {
                                @Override
                                public Transaction.Result doTransaction(MutableData mutableData) {
                                    Integer weight = mutableData.getValue(Integer.class);
                                    if (AppUtils.isNull(weight)) {
                                        return Transaction.success(mutableData);
                                    }
                                    mutableData.setValue(weight.intValue() + 1);
                                    return Transaction.success(mutableData);
                                }

                                @Override
                                public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
                                }
                            });
                        }
                        // The push key replaces the temporary UUID, and the item is stored under
                        // items/category<id>, using its product's category.
                        DatabaseReference newItemRef = currentListRef.child("items").child("category" + item.getProduct().getCategory()).push();
                        item.setId(newItemRef.getKey());
                        item.setAddedTimeStamp(Calendar.getInstance().getTimeInMillis());
                        newItemRef.setValue(item);
                        // History weight is raised for products in productsById. Otherwise, text
                        // that is no known alias creates a history entry with weight 1, and a
                        // known alias raises the weight of the product it maps to.
                        if (!AppUtils.isNull(productsById.get(item.getProduct().getId()))) {
                            productHistoryRef.child(item.getProduct().getId()).child("weight").runTransaction(new Transaction.Handler() {
                                @Override
                                public Transaction.Result doTransaction(MutableData mutableData) {
                                    Integer weight = mutableData.getValue(Integer.class);
                                    if (AppUtils.isNull(weight)) {
                                        return Transaction.success(mutableData);
                                    }
                                    mutableData.setValue(weight.intValue() + 1);
                                    return Transaction.success(mutableData);
                                }

                                @Override
                                public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
                                }
                            });
                        } else if (!aliasToProductId.containsKey(item.getDisplayedAs())) {
                            Product newProductTemp = new Product(item.getProduct());
                            newProductTemp.setWeight(1);
                            productHistoryRef.child(newProductTemp.getId()).setValue(newProductTemp);
                        } else {
                            String aliasString = aliasToProductId.get(item.getDisplayedAs());
                            if (!AppUtils.isEmpty(aliasString)) {
                                productHistoryRef.child(aliasString).child("weight").runTransaction(new Transaction.Handler() {
                                    @Override
                                    public Transaction.Result doTransaction(MutableData mutableData) {
                                        Integer weight = mutableData.getValue(Integer.class);
                                        if (AppUtils.isNull(weight)) {
                                            return Transaction.success(mutableData);
                                        }
                                        mutableData.setValue(weight.intValue() + 1);
                                        return Transaction.success(mutableData);
                                    }

                                    @Override
                                    public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
                                    }
                                });
                            }
                        }
                        Bundle itemBundle = new Bundle();
                        itemBundle.putString("list_name", currentList.getName());
                        itemBundle.putString("item_id", item.getId());
                        itemBundle.putString("product_id", item.getProduct().getId());
                        itemBundle.putString("category_id", Long.toString(item.getProduct().getCategory()));
                        itemBundle.putString("displayed_as", item.getDisplayedAs());
                        itemBundle.putString("left_note", item.getLeftNote());
                        itemBundle.putString("right_note", item.getRightNote());
                        analytics.logEvent("item_added", itemBundle);
                        // Each saved item is also reported to AdAdaptedListManager under the list
                        // name.
                        AdAdaptedListManager.INSTANCE.itemAddedToList(currentList.getName(), item.getProduct().getName());
                    }
                    // A single lastEditTimestamp write covers the whole batch of items.
                    currentListRef.child("lastEditTimestamp").setValue(Calendar.getInstance().getTimeInMillis());
                    // In search mode the placeholder row is appended when neither 999 nor 1001
                    // leads the list, and the method returns; otherwise any placeholder is
                    // removed.
                    if (searchMode && (categories.size() < 1 || categories.get(0).getId() != 999L && categories.get(0).getId() != 1001L)) {
                        if (!AppUtils.placeholderDisabled && !categories.contains(addItemsPlaceholder)) {
                            bottomAdZone.setVisibility(View.GONE);
                            categories.add(addItemsPlaceholder);
                            listAdapter.notifyDataSetChanged();
                        }
                        return;
                    }
                    int position = categories.indexOf(addItemsPlaceholder);
                    if (position >= 0) {
                        categories.remove(addItemsPlaceholder);
                        listAdapter.notifyItemRemoved(position);
                        listAdapter.notifyItemRangeChanged(position, listAdapter.getItemCount());
                    }
                    return;
                }
                // A rename is being committed. A non-empty trimmed name becomes a custom name; an
                // empty one produces the default numbered name.
                String name = listTitleEdit.getText().toString().trim();
                if (!name.isEmpty()) {
                    AppUtils.hasCustomName = true;
                    // An existing list gets the name and the isCustomName flag as two separate
                    // writes.
                    if (!isNewList) {
                        shoppingListsRef.child(currentListId).child("name").setValue(name);
                        shoppingListsRef.child(currentListId).child("isCustomName").setValue(Boolean.TRUE);
                    } else {
                        // Renaming before the first Done creates the list here, and needsSort asks
                        // that later Done to sort the rows.
                        isNewList = false;
                        needsSort = true;
                        DatabaseReference newListRef = shoppingListsRef.push();
                        ShoppingList newList = new ShoppingList();
                        newList.setId(newListRef.getKey());
                        newList.setName(name);
                        newList.setLastEditTimestamp(Calendar.getInstance().getTimeInMillis());
                        newList.setCreatedTimestamp(Calendar.getInstance().getTimeInMillis());
                        newList.setIsCustomName(true);
                        HashMap<String, Long> users = new HashMap<>();
                        users.put(currentUser.getUid(), Calendar.getInstance().getTimeInMillis());
                        newList.setUsers(users);
                        newListRef.setValue(newList);
                        bindCurrentList(newListRef.getKey(), newList);
                        listFlagsRef.child(newListRef.getKey()).setValue(Boolean.FALSE);
                        currentList = newList;
                        currentListId = newListRef.getKey();
                        listAdapter.listId = currentListId;
                        partnersFragment.setListName(currentList.getName());
                        partnersFragment.listId = currentListId;
                        AppUtils.currentListName = newList.getName();
                        prefs.edit().putString("currentShoppingListId", currentListId).apply();
                        analytics.logEvent("list_created", new Bundle());
                    }
                } else {
                    AppUtils.hasCustomName = false;
                    // The counter AppUtils.listCounter is raised before use. With the counter at 2 the name
                    // is "LIST 3 - " followed by the abbreviated month and day, uppercased in the
                    // default locale. onCreate previews the same number as counter + 1.
                    SimpleDateFormat formatter = new SimpleDateFormat("MMM dd", Locale.getDefault());
                    AppUtils.listCounter++;
                    String defaultName = "LIST " + AppUtils.listCounter + " - " + formatter.format(Calendar.getInstance().getTime()).toUpperCase();
                    // An existing list falls back to the default name, with isCustomName set to
                    // false.
                    if (!isNewList) {
                        shoppingListsRef.child(currentListId).child("name").setValue(defaultName);
                        shoppingListsRef.child(currentListId).child("isCustomName").setValue(Boolean.FALSE);
                    } else {
                        isNewList = false;
                        DatabaseReference newListRef = shoppingListsRef.push();
                        ShoppingList newList = new ShoppingList();
                        newList.setId(newListRef.getKey());
                        newList.setName(defaultName);
                        newList.setLastEditTimestamp(Calendar.getInstance().getTimeInMillis());
                        newList.setCreatedTimestamp(Calendar.getInstance().getTimeInMillis());
                        newList.setIsCustomName(false);
                        HashMap<String, Long> users = new HashMap<>();
                        users.put(currentUser.getUid(), Calendar.getInstance().getTimeInMillis());
                        newList.setUsers(users);
                        newListRef.setValue(newList);
                        bindCurrentList(newListRef.getKey(), newList);
                        listFlagsRef.child(newListRef.getKey()).setValue(Boolean.FALSE);
                        currentList = newList;
                        currentListId = newListRef.getKey();
                        listAdapter.listId = currentListId;
                        partnersFragment.setListName(currentList.getName());
                        partnersFragment.listId = currentListId;
                        AppUtils.currentListName = newList.getName();
                        prefs.edit().putString("currentShoppingListId", currentListId).apply();
                        analytics.logEvent("list_created", new Bundle());
                    }
                }
                // On the list screen, the rename ends as Cancel does, and the empty-state views
                // are chosen 350 ms later.
                if (!addItemsMode) {
                    fabLayout.setVisibility(View.VISIBLE);
                    shoppingListView.setVisibility(View.VISIBLE);
                    addItemsHeader.setVisibility(View.GONE);
                    listNameGuide.setVisibility(View.GONE);
                    headerLeftIcon.setVisibility(View.INVISIBLE);
                    headerRight.setVisibility(View.INVISIBLE);
                    headerText.setVisibility(View.VISIBLE);
                    AppUtils.hideKeyboard(context, searchEdit.getWindowToken());
                    handler = new Handler();
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            headerLeftIcon.setVisibility(View.VISIBLE);
                            headerRight.setVisibility(View.VISIBLE);
                            emptyListLayout.setVisibility(listAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
                            createNewListLayout.setVisibility(listAdapter.getItemCount() != 0 ? View.GONE : View.VISIBLE);
                            emptyListImage.setImageResource(completedItemsMap.size() > 0 ? R.drawable.happy_list : R.drawable.sad_list);
                            emptyListText.setText(completedItemsMap.size() > 0 ? R.string.list_complete : R.string.empty_list);
                        }
                    };
                    handler.postDelayed(runnable, 350);
                    return;
                }
                // On the add-items screen, Back shows only while there are no rows, and Done
                // replaces it as soon as one exists.
                searchLayout.setVisibility(View.VISIBLE);
                shoppingListView.setVisibility(View.VISIBLE);
                listNameGuide.setVisibility(View.GONE);
                backButton.setVisibility(listAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
                headerDoneText.setVisibility(listAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
                headerDoneText.setText(listAdapter.getItemCount() > 0 ? R.string.action_done : R.string.action_cancel);
                listNameText.setVisibility(View.VISIBLE);
                listNameText.setText(AppUtils.currentListName);
                listNameText.setTextColor(ContextCompat.getColor(context, !AppUtils.hasCustomName ? R.color.base_3 : R.color.secondary_2));
                // Unlike onItemSelected, the ad zone check here uses getCategoryCount rather than
                // getItemCount.
                bottomAdZone.setVisibility(!AppUtils.placeholderDisabled && adsEnabled && listAdapter.getCategoryCount() <= 0 ? View.VISIBLE : View.GONE);
                searchEdit.requestFocus();
                return;
            }
            // Starts a rename on the add-items screen. The search and list are hidden, and the
            // title field is prefilled only for a custom name.
            case R.id.tv_list_name:
                if (clearTextButton.getVisibility() == View.VISIBLE) {
                    return;
                }
                searchLayout.setVisibility(View.GONE);
                shoppingListView.setVisibility(View.GONE);
                listNameGuide.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.GONE);
                headerDoneText.setVisibility(View.VISIBLE);
                headerDoneText.setText(context.getResources().getString(R.string.action_cancel));
                listTitleEdit.setText(AppUtils.hasCustomName ? AppUtils.currentListName : "");
                listTitleEdit.setSelection(listTitleEdit.getText().length());
                listTitleEdit.requestFocus();
                bottomAdZone.setVisibility(View.GONE);
                AppUtils.hideKeyboard(context, searchEdit.getWindowToken());
                AppUtils.showKeyboard(context);
                handler = new Handler();
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        listNameText.setVisibility(View.GONE);
                    }
                };
                handler.postDelayed(runnable, 350);
                return;
            // Alphabetical sorting switches between types 2 and 3; any stored value other than 2
            // becomes 2. Example: 2 → 3, 3 → 2, 0 → 2.
            case R.id.tv_sort_alphabetically: {
                int sortType;
                if (prefs.getInt("sortType", 0) == 2) {
                    prefs.edit().putInt("sortType", 3).apply();
                    sortType = 3;
                } else {
                    prefs.edit().putInt("sortType", 2).apply();
                    sortType = 2;
                }
                listAdapter.applySortType(sortType);
                if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                return;
            }
            // Chronological sorting switches between 0 and 1; any stored value other than 0
            // becomes 0. Example: 0 → 1, 1 → 0, 2 → 0.
            case R.id.tv_sort_chronologically: {
                int sortType;
                if (prefs.getInt("sortType", 0) == 0) {
                    prefs.edit().putInt("sortType", 1).apply();
                    sortType = 1;
                } else {
                    prefs.edit().putInt("sortType", 0).apply();
                    sortType = 0;
                }
                listAdapter.applySortType(sortType);
                if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                return;
            }
            // After confirmation, every open item is removed from the database, and a 10-second
            // undo snackbar is shown that restores them.
            case R.id.tv_start_over:
                DialogHelper.showConfirmDialog(context, context.getResources().getString(R.string.clear_list), getString(R.string.start_over_message), "", "", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        int itemsCount = 0;
                        if (!AppUtils.isNull(snackbar)) {
                            snackbar.dismiss();
                            fabLayout.animate().alpha(1f).setDuration(0);
                            fabLayout.setVisibility(View.VISIBLE);
                        }
                        if (!AppUtils.isNull(currentList) && !AppUtils.isNull(currentList.getItems())) {
                            // Items are counted across all category maps for analytics, and each
                            // removal is reported to AdAdaptedListManager.
                            for (Map.Entry<String, Map<String, ShoppingListItem>> categoryEntry : currentList.getItems().entrySet()) {
                                itemsCount += categoryEntry.getValue().size();
                                for (Map.Entry<String, ShoppingListItem> itemEntry : categoryEntry.getValue().entrySet()) {
                                    AdAdaptedListManager.INSTANCE.itemDeletedFromList(currentList.getName(), itemEntry.getValue().getProduct().getName());
                                }
                            }
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("num_items_removed", String.valueOf(itemsCount));
                        analytics.logEvent("start_over", bundle);
                        // A shallow copy of the category map, or an empty map when the list has no
                        // items, so the undo always has something to write.
                        final Map<String, Map<String, ShoppingListItem>> backup = !AppUtils.isNull(currentList) && !AppUtils.isNull(currentList.getItems()) ? new HashMap<>(currentList.getItems()) : new HashMap<String, Map<String, ShoppingListItem>>();
                        currentListRef.child("items").removeValue();
                        if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
                            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        }
                        snackbar = Snackbar.make(shoppingListView, context.getResources().getString(R.string.start_over_snackbar), Snackbar.LENGTH_INDEFINITE);
                        snackbar.setDuration(10000);
                        snackbar.setActionTextColor(ContextCompat.getColor(context, R.color.primary_1));
                        snackbar.setAction(R.string.action_undo, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!AppUtils.isNull(currentList) && (AppUtils.isNull(currentList.getItems()) || currentList.getItems().isEmpty()) && !AppUtils.isNull(currentList.getCheckedItems()) && currentList.getCheckedItems().size() > 0 && !AppUtils.isNull(listCompleted) && listCompleted) {
                                    analytics.logEvent("list_reactivated", new Bundle());
                                }
                                // The whole map is restored in one write, and each item is then
                                // reported as added again.
                                currentListRef.child("items").setValue(backup);
                                for (Map.Entry<String, Map<String, ShoppingListItem>> categoryEntry : backup.entrySet()) {
                                    for (Map.Entry<String, ShoppingListItem> itemEntry : categoryEntry.getValue().entrySet()) {
                                        AdAdaptedListManager.INSTANCE.itemAddedToList(currentList.getName(), itemEntry.getValue().getProduct().getName());
                                    }
                                }
                            }
                        });
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(context, R.color.secondary_2));
                        snackbar.show();
                    }
                }, null);
                return;
            // Tapping the dimmed background behind the sheet collapses the sheet.
            case R.id.v_bsheet_bg:
                if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                return;
            default:
                return;
        }
        finish();
    }

    // Handles add-to-list content from an ad. Each item becomes a product named by its title and
    // goes through onItemSelected. On the list screen it is also written to the database at once;
    // on the add-items screen it waits for Done. Every item and the content are then acknowledged.
    @Override
    public void onContentAvailable(String s, AddToListContent atlContent) {
        Log.e(s, "onContentAvailable");
        // placeholderDisabled is read through AppUtils by every later placeholder and ad-zone
        // check, so once content arrives the placeholder stays off.
        AppUtils.placeholderDisabled = true;
        int adPosition = categories.indexOf(addItemsPlaceholder);
        if (adPosition >= 0) {
            categories.remove(addItemsPlaceholder);
            listAdapter.notifyItemRemoved(adPosition);
            listAdapter.notifyItemRangeChanged(adPosition, listAdapter.getItemCount());
        }
        addedItems = new ArrayList<>();
        List<AddToListItem> items = atlContent.getItems();
        for (int i = 0; i < items.size(); i++) {
            // Before each call, the flag, search text and notes are reset, so onItemSelected uses
            // the ad title without notes.
            snackbarOnAdd = true;
            searchText = "";
            autocompleteAdapter.prefix = "";
            autocompleteAdapter.suffix = "";
            AddToListItem adListItemAd = items.get(i);
            shoppingListView.scrollToPosition(0);
            String displayedAs = adListItemAd.getTitle();
            // push() only generates a key. The product is written below only when its name is not
            // already in productsByName.
            DatabaseReference newProductRef = otherProductsRef.push();
            Product product = new Product();
            product.setId(newProductRef.getKey());
            product.setName(displayedAs);
            product.setWeight(1);
            onItemSelected(product);
            Bundle bundle;
            String zoneName;
            // On the list screen the item is written directly, because no Done step will follow.
            if (!addItemsMode) {
                ShoppingListItem item = new ShoppingListItem();
                item.setProduct(product);
                item.setDisplayedAs(displayedAs);
                item.setDisplayedAsHTML(displayedAs);
                item.setQuantity(1);
                if (!AppUtils.isNull(productsByName) && productsByName.containsKey(displayedAs)) {
                    Product existingProduct = productsByName.get(displayedAs);
                    if (!AppUtils.isNull(existingProduct)) {
                        otherProductsRef.child(existingProduct.getId()).child("weight").runTransaction(new Transaction.Handler() {
                            @Override
                            public Transaction.Result doTransaction(MutableData mutableData) {
                                Integer weight = mutableData.getValue(Integer.class);
                                if (AppUtils.isNull(weight)) {
                                    return Transaction.success(mutableData);
                                }
                                mutableData.setValue(weight.intValue() + 1);
                                return Transaction.success(mutableData);
                            }

                            @Override
                            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
                            }
                        });
                    }
                } else {
                    newProductRef.setValue(product);
                }
                // The path is built from the product's category, as in the Done branch of onClick.
                DatabaseReference newItemRef = currentListRef.child("items").child("category" + item.getProduct().getCategory()).push();
                item.setId(newItemRef.getKey());
                item.setAddedTimeStamp(Calendar.getInstance().getTimeInMillis());
                // The pushed key is added to flashingIds, which the adapter reads from
                // listAdapter.
                listAdapter.flashingIds.add(newItemRef.getKey());
                newItemRef.setValue(item);
                addedItems.add(item);
                // An ad title that matches a known alias raises that product's history weight;
                // otherwise a history entry with weight 1 is written.
                if (aliasToProductId.containsKey(item.getDisplayedAs())) {
                    String aliasString = aliasToProductId.get(item.getDisplayedAs());
                    if (!AppUtils.isEmpty(aliasString)) {
                        productHistoryRef.child(aliasString).child("weight").runTransaction(new Transaction.Handler() {
                            @Override
                            public Transaction.Result doTransaction(MutableData mutableData) {
                                Integer weight = mutableData.getValue(Integer.class);
                                if (AppUtils.isNull(weight)) {
                                    return Transaction.success(mutableData);
                                }
                                mutableData.setValue(weight.intValue() + 1);
                                return Transaction.success(mutableData);
                            }

                            @Override
                            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
                            }
                        });
                    }
                } else {
                    Product historyProduct = new Product(item.getProduct());
                    historyProduct.setWeight(1);
                    productHistoryRef.child(historyProduct.getId()).setValue(historyProduct);
                }
                Bundle itemBundle = new Bundle();
                itemBundle.putString("list_name", currentList.getName());
                itemBundle.putString("item_id", item.getId());
                itemBundle.putString("product_id", item.getProduct().getId());
                itemBundle.putString("category_id", Long.toString(item.getProduct().getCategory()));
                itemBundle.putString("displayed_as", item.getDisplayedAs());
                itemBundle.putString("left_note", item.getLeftNote());
                itemBundle.putString("right_note", item.getRightNote());
                analytics.logEvent("item_added", itemBundle);
                currentListRef.child("lastEditTimestamp").setValue(Calendar.getInstance().getTimeInMillis());
                AdAdaptedListManager.INSTANCE.itemAddedToList(currentList.getName(), adListItemAd.getTitle());
                bundle = new Bundle();
                // These zone id strings match the ids passed to init for the two zones in
                // onCreate.
                bundle.putString("zoneId", "ADADAPTED_LIST_ZONE_ID");
                zoneName = "active_list";
            } else {
                bundle = new Bundle();
                bundle.putString("zoneId", "ADADAPTED_SEARCH_ZONE_ID");
                zoneName = "search";
            }
            bundle.putString("zoneName", zoneName);
            analytics.logEvent("ad_clicked", bundle);
            atlContent.itemAcknowledge(adListItemAd);
        }
        // On the list screen this replaces the snackbar from onItemSelected. Its undo deletes each
        // added item by id under items/category0.
        if (!addItemsMode) {
            if (!AppUtils.isNull(snackbar)) {
                snackbar.dismiss();
                if (!addItemsMode) {
                    fabLayout.animate().alpha(1f).setDuration(0);
                    fabLayout.setVisibility(View.VISIBLE);
                }
            }
            snackbar = Snackbar.make(shoppingListView, "Item(s) added to the list", Snackbar.LENGTH_INDEFINITE);
            snackbar.setDuration(3000);
            snackbar.setActionTextColor(ContextCompat.getColor(context, R.color.primary_1));
            snackbar.setAction(R.string.action_undo, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (ShoppingListItem addedItem : addedItems) {
                        Bundle bundle = new Bundle();
                        bundle.putString("item_id", addedItem.getId());
                        bundle.putString("product_id", addedItem.getProduct().getId());
                        bundle.putString("category_id", Long.toString(addedItem.getProduct().getCategory()));
                        bundle.putString("displayed_as", addedItem.getDisplayedAs());
                        bundle.putString("left_note", addedItem.getLeftNote());
                        bundle.putString("right_note", addedItem.getRightNote());
                        analytics.logEvent("item_removed", bundle);
                        AdAdaptedListManager.INSTANCE.itemDeletedFromList(currentList.getName(), addedItem.getProduct().getName());
                        currentListRef.child("items").child("category0").child(addedItem.getId()).removeValue();
                    }
                    currentListRef.child("lastEditTimestamp").setValue(Calendar.getInstance().getTimeInMillis());
                }
            });
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(context, R.color.secondary_2));
            snackbar.show();
        }
        atlContent.acknowledge();
    }

    // Sets up the screen in a fixed order: empty maps and the placeholder row, views and adapters,
    // the mode read from the intent, the Firebase user, database references and listeners, and the
    // ad zones. It ends by telling the application the activity was created.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;
        // Shared preferences for the app as a whole. listPrefs, opened below, is separate for each
        // user id.
        prefs = getSharedPreferences("sharedPrefs", MODE_PRIVATE);
        categoriesById = new LinkedHashMap<>();
        productsByName = new LinkedHashMap<>();
        catalogProductsById = new LinkedHashMap<>();
        productsById = new LinkedHashMap<>();
        aliasToProductId = new LinkedHashMap<>();
        categoryOrderMap = new LinkedHashMap<>();
        completedItemsMap = new LinkedHashMap<>();
        partnersById = new HashMap<>();
        categories = new ArrayList<>();
        editCategories = new ArrayList<>();
        autocompleteItems = new ArrayList<>();
        searchText = "";
        // The placeholder row is created once here and reused, so contains and indexOf can find it
        // by identity.
        addItemsPlaceholder = new ShoppingListCategory();
        addItemsPlaceholder.setId(1002L);
        addItemsPlaceholder.setOrder(1002);

        defaultHeader = findViewById(R.id.rl_header_default);
        addItemsHeader = findViewById(R.id.rl_header_add_items);
        listNameLayout = findViewById(R.id.rl_list_name);
        headerRight = findViewById(R.id.rl_header_right);
        searchLayout = findViewById(R.id.ll_search);
        headerLeftIcon = findViewById(R.id.iv_header_left);
        clearListNameButton = findViewById(R.id.iv_clear_list_name);
        clearTextButton = findViewById(R.id.iv_clear_text);
        backButton = findViewById(R.id.iv_back);
        shareButton = findViewById(R.id.iv_share);
        headerText = findViewById(R.id.tv_header);
        headerDoneText = findViewById(R.id.tv_header_done);
        shareCountText = findViewById(R.id.tv_share_count);
        listNameText = findViewById(R.id.tv_list_name);
        listNameGuide = findViewById(R.id.tv_list_name_guide);
        searchHintText = findViewById(R.id.tv_search_hint);
        listTitleEdit = findViewById(R.id.edt_list_title);
        searchEdit = findViewById(R.id.edt_search);
        searchEdit.requestFocus();
        listNameText.setText(AppUtils.currentListName);
        listNameText.setTextColor(ContextCompat.getColor(context, AppUtils.hasCustomName ? R.color.secondary_2 : R.color.base_3));
        tutorialOverlay = findViewById(R.id.rl_tutorial_overlay);
        closeTutorialButton = findViewById(R.id.iv_close_tutorial_overlay);

        shoppingListView = findViewById(R.id.rv_shopping_list);
        listLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        shoppingListView.setLayoutManager(listLayoutManager);
        // categories is changed in place throughout the class, followed by notify calls on this
        // adapter.
        listAdapter = new ShoppingListAdapter(context, this, categories, categoriesById, this);
        shoppingListView.setAdapter(listAdapter);
        RecyclerView.ItemAnimator animator = shoppingListView.getItemAnimator();
        // Without change animations, notifyItemChanged redraws a row in place instead of
        // crossfading it.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        autocompleteView = findViewById(R.id.rv_autocomplete);
        autocompleteView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        autocompleteAdapter = new AutocompleteAdapter(context, this, autocompleteItems, categoriesById);
        autocompleteView.setAdapter(autocompleteAdapter);

        emptyListLayout = findViewById(R.id.rl_empty_list);
        createNewListLayout = findViewById(R.id.rl_create_new_list);
        emptyListImage = findViewById(R.id.iv_empty_list);
        emptyListText = findViewById(R.id.tv_empty_list);
        fabLayout = findViewById(R.id.cl_fat);
        animationHelperView = findViewById(R.id.v_animation_helper);
        doneText = findViewById(R.id.tv_done);
        addButton = findViewById(R.id.iv_add);
        editButton = findViewById(R.id.iv_edit);
        optionsButton = findViewById(R.id.iv_options);
        bottomSheetBackground = findViewById(R.id.v_bsheet_bg);
        bottomSheetLayout = findViewById(R.id.rl_bottom_sheet);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetLayout);
        startOverText = findViewById(R.id.tv_start_over);
        clearCheckedText = findViewById(R.id.tv_clear_checked);
        sortByText = findViewById(R.id.tv_sort_by);
        sortChronologicallyText = findViewById(R.id.tv_sort_chronologically);
        sortAlphabeticallyText = findViewById(R.id.tv_sort_alphabetically);
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.setScrimColor(ContextCompat.getColor(context, R.color.secondary_2_translucent));
        MainDrawerListener drawerListener = new MainDrawerListener(this);
        drawerLayout.addDrawerListener(drawerListener);
        // The partners fragment is added into the drawer container. listener routes its actions
        // back to this activity.
        partnersFragment = new PartnersFragment();
        partnersFragment.listener = this;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.fl_partners_fragment_container, partnersFragment, PartnersFragment.TAG);
        transaction.commit();

        // The mode comes only from the intent. In add-items mode the list is read-only, and the
        // search header replaces the default header.
        addItemsMode = getIntent().getBooleanExtra("isAddItemsMode", false);
        listAdapter.readOnly = addItemsMode;
        defaultHeader.setVisibility(addItemsMode ? View.GONE : View.VISIBLE);
        addItemsHeader.setVisibility(addItemsMode ? View.VISIBLE : View.GONE);
        searchLayout.setVisibility(addItemsMode ? View.VISIBLE : View.GONE);
        if (addItemsMode) {
            // SearchHintRotator first runs 3 seconds after the screen opens.
            new Handler().postDelayed(new SearchHintRotator(this), 3000L);
        }

        currentListId = getIntent().getStringExtra("currentShoppingListId");
        listAdapter.listId = currentListId;
        partnersFragment.listId = currentListId;
        isNewList = getIntent().getBooleanExtra("isNewList", false);
        // A new list shows its future default name using listCounter + 1; the counter itself is
        // raised only when a rename commits an empty name.
        if (addItemsMode && isNewList) {
            SimpleDateFormat formatter = new SimpleDateFormat("MMM dd", Locale.getDefault());
            AppUtils.hasCustomName = false;
            AppUtils.currentListName = "LIST " + (AppUtils.listCounter + 1) + " - " + formatter.format(Calendar.getInstance().getTime()).toUpperCase();
            listNameText.setText(AppUtils.currentListName);
            listNameText.setTextColor(ContextCompat.getColor(context, R.color.base_3));
        } else if (!addItemsMode) {
            // On the list screen the progress dialog stays until the items listener in
            // bindCurrentList reports data or is cancelled.
            DialogHelper.showProgress(context);
        }

        listNameText.setOnClickListener(this);
        backButton.setOnClickListener(this);
        headerLeftIcon.setOnClickListener(this);
        headerRight.setOnClickListener(this);
        clearListNameButton.setOnClickListener(this);
        clearTextButton.setOnClickListener(this);
        closeTutorialButton.setOnClickListener(this);
        headerText.setOnClickListener(this);
        headerDoneText.setOnClickListener(this);

        listTitleEdit.addTextChangedListener(new ListNameTextWatcher(this));
        listTitleEdit.setOnEditorActionListener(new NewListEditorActionListener(this));
        searchEdit.addTextChangedListener(new ProductSearchTextWatcher(this));
        searchEdit.setOnEditorActionListener(new SearchActionListener(this));
        doneText.setOnClickListener(this);
        addButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        optionsButton.setOnClickListener(this);
        shoppingListView.addOnScrollListener(new CategoryScrollListener(this));
        shoppingListView.setOnTouchListener(new MainTouchListener(this));
        bottomSheetBackground.setOnClickListener(this);
        startOverText.setOnClickListener(this);
        clearCheckedText.setOnClickListener(this);
        sortChronologicallyText.setOnClickListener(this);
        sortAlphabeticallyText.setOnClickListener(this);
        SheetSlideListener sheetListener = new SheetSlideListener(this);
        bottomSheetBehavior.addBottomSheetCallback(sheetListener);

        // With no signed-in user, the session is ended: preferences are cleared, and Firebase,
        // Facebook and Google sign-outs run, with SignOutCompleteListener handling the end of the
        // Google sign-out.
        currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (AppUtils.isNull(currentUser)) {
            DialogHelper.showProgress(context);
            Toast.makeText(context, "Session Expired. Please login again.", Toast.LENGTH_SHORT).show();
            prefs.edit().clear().apply();
            FirebaseAuth.getInstance().signOut();
            LoginManager.getInstance().logOut();
            // Builds the default sign-in options with an ID token request, then signs out of Google
            GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(getString(R.string.default_web_client_id)).requestEmail().build();
            GoogleSignIn.getClient(context, options).signOut().addOnCompleteListener(this, new SignOutCompleteListener(this));
        } else {
            analytics = FirebaseAnalytics.getInstance(context);
            String userId = currentUser.getUid();
            analytics.setUserId(userId);
            // Per-user preferences, so tutorial state is kept separately for each user.
            listPrefs = getSharedPreferences("sharedPrefs" + currentUser.getUid(), MODE_PRIVATE);
            boolean isGuest = prefs.getBoolean("isGuest", false);
            // The welcome toast is skipped for guests and shown only while AppUtils.showWelcome is true; it is
            // then cleared.
            if (!isGuest && AppUtils.showWelcome) {
                AppUtils.showWelcome = false;
                Toast.makeText(context, "Welcome " + currentUser.getDisplayName() + "!", Toast.LENGTH_SHORT).show();
            }
            // The tutorial overlay shows only on the add-items screen and only until
            // hasSeenTutorial is set.
            tutorialOverlay.setVisibility(!addItemsMode || listPrefs.getBoolean("hasSeenTutorial", false) ? View.GONE : View.VISIBLE);
            analytics.setUserProperty("environment", "production");
            analytics.setUserProperty("is_guest", Boolean.toString(isGuest));
        }

        // The global data is loaded here: categories ordered by key, catalog products and product
        // history ordered by weight, plus other products and ignorables. The current list's own
        // nodes are attached later by bindCurrentList.
        if (!AppUtils.isNull(currentUser)) {
            rootRef = FirebaseDatabase.getInstance().getReference();
            categoriesRef = rootRef.child("categories");
            addInitializedListenerWithOptions(categoriesRef, new MainDataListener(this), categoriesRef.orderByKey());
            otherProductsRef = rootRef.child("production").child("otherProducts");
            attachListener(otherProductsRef, new OtherProductsListener(this));
            productsRef = rootRef.child("production").child("products");
            addInitializedListenerWithOptions(productsRef, new ProductsListener(this), productsRef.orderByChild("weight"));
            ignorablesRef = rootRef.child("ignorables");
            addInitializedListener(ignorablesRef, new IgnorablesListener(this));
            // History, partners and invites live under the current user's id, so each user sees
            // only their own.
            productHistoryRef = rootRef.child("production").child("users").child(currentUser.getUid()).child("data").child("productHistory");
            addInitializedListenerWithOptions(productHistoryRef, new ProductHistoryListener(this), productHistoryRef.orderByChild("weight"));
            partnersRef = rootRef.child("production").child("partners").child(currentUser.getUid());
            invitesRef = rootRef.child("production").child("shoppingListInvites").child(currentUser.getUid());
        }

        if (!AppUtils.isNull(currentUser)) {
            itemsListener = new ShoppingListItemsListener(this);
            checkedListener = new ShoppingListCheckedItemsListener(this);
            usersListener = new PartnerListener(this);
            invitesListener = new UserCheckListener(this);
            listListener = new CurrentListListener(this);
        }

        // The connectivity receiver is created once; onResume registers it.
        if (AppUtils.isNull(connectivityReceiver)) {
            connectivityReceiver = new ConnectivityReceiver(this);
        }

        // The top zone is built in code and handed to the adapter as adView; the bottom zone comes
        // from the layout. onStart starts both with their listeners.
        topAdListener = new AdZoneListener(this);
        topAdZone = new AaZoneView(context);
        topAdZone.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        topAdZone.init("ADADAPTED_LIST_ZONE_ID");
        listAdapter.adView = topAdZone;
        bottomAdListener = new AdBannerListener(this);
        bottomAdZone = findViewById(R.id.az_ad);
        bottomAdZone.init("ADADAPTED_SEARCH_ZONE_ID");

        // A searchQuery extra prefills the search box on the add-items screen, with the cursor at
        // the end.
        if (addItemsMode) {
            String query = getIntent().getStringExtra("searchQuery");
            if (!AppUtils.isEmpty(query)) {
                searchEdit.setText(query);
                searchEdit.setSelection(searchEdit.getText().length());
            }
        }

        app = (SimpListicApplication) getApplication();
        app.onActivityCreated(this, savedInstanceState);
    }

    // Unregisters the receiver registered in onResume, and ends any undo snackbar so it cannot act
    // after the screen leaves.
    @Override
    public void onPause() {
        context.unregisterReceiver(connectivityReceiver);
        AppUtils.hideKeyboard(context, searchEdit.getWindowToken());
        if (!AppUtils.isNull(snackbar)) {
            snackbar.dismiss();
            if (!addItemsMode) {
                fabLayout.animate().alpha(1f).setDuration(0);
                fabLayout.setVisibility(View.VISIBLE);
            }
        }
        super.onPause();
    }

    // Removes a whole category row from the database and offers a 10-second undo. Row 1001 clears
    // checked items; any other row clears items/category<id> and reports each of its items as
    // deleted.
    public void deleteCategory(int position, ShoppingListCategory category) {
        Log.e(logTag, "onDeleteCategoryClick");
        Bundle bundle = new Bundle();
        bundle.putString("category_id", Long.toString(category.getId()));
        bundle.putString("category_name", category.getName());
        analytics.logEvent("category_removed", bundle);
        if (!AppUtils.isNull(snackbar)) {
            snackbar.dismiss();
            fabLayout.animate().alpha(1f).setDuration(0);
            fabLayout.setVisibility(View.VISIBLE);
        }
        pendingDeletion = true;
        updateLayoutForMode(2);
        // The list object is captured before the delete, and the undo writes that object back over
        // the whole list node.
        final ShoppingList shoppingList = currentList;
        // Category 1001 holds the checked items
        if (category.getId() == 1001L) {
            currentListRef.child("checkedItems").removeValue();
        } else {
            currentListRef.child("items").child("category" + category.getId()).removeValue();
            if (!AppUtils.isNull(shoppingList) && !AppUtils.isNull(shoppingList.getItems())) {
                for (Map.Entry<String, Map<String, ShoppingListItem>> categoryEntry : shoppingList.getItems().entrySet()) {
                    // Only the removed category's items leave the list.
                    if (!categoryEntry.getKey().equals("category" + category.getId())) continue;
                    for (Map.Entry<String, ShoppingListItem> itemEntry : categoryEntry.getValue().entrySet()) {
                        AdAdaptedListManager.INSTANCE.itemDeletedFromList(currentList.getName(), itemEntry.getValue().getProduct().getName());
                    }
                }
            }
        }
        // The message names the row at position, so position must index the same category in
        // categories.
        snackbar = Snackbar.make(shoppingListView, category.getId() == 1001L ? context.getResources().getString(R.string.remove_checked_snackbar) : context.getResources().getString(R.string.remove_category_snackbar, categories.get(position).getName()), Snackbar.LENGTH_INDEFINITE);
        snackbar.setDuration(10000);
        snackbar.setActionTextColor(ContextCompat.getColor(context, R.color.primary_1));
        snackbar.setAction(R.string.action_undo, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.isNull(currentList) && (AppUtils.isNull(currentList.getItems()) || currentList.getItems().isEmpty()) && !AppUtils.isNull(currentList.getCheckedItems()) && currentList.getCheckedItems().size() > 0 && !AppUtils.isNull(listCompleted) && listCompleted) {
                    analytics.logEvent("list_reactivated", new Bundle());
                }
                // The undo turns edit mode back on before restoring, and reports only the removed
                // category's items as added again.
                listAdapter.setEditMode(true);
                currentListRef.setValue(shoppingList);
                if (!AppUtils.isNull(shoppingList) && !AppUtils.isNull(shoppingList.getItems())) {
                    for (Map.Entry<String, Map<String, ShoppingListItem>> categoryEntry : shoppingList.getItems().entrySet()) {
                        // Only the removed category's items come back.
                        if (!categoryEntry.getKey().equals("category" + category.getId())) continue;
                        for (Map.Entry<String, ShoppingListItem> itemEntry : categoryEntry.getValue().entrySet()) {
                            AdAdaptedListManager.INSTANCE.itemAddedToList(currentList.getName(), itemEntry.getValue().getProduct().getName());
                        }
                    }
                }
            }
        });
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(context, R.color.secondary_2));
        snackbar.show();
    }

    // Closes the edit-item fragment by popping the back stack and clears activeDialog. When the
    // fragment closed its own snackbar, this switches to layout mode 2 with pendingDeletion set.
    public void closeAddItems(boolean snackbarClosed) {
        AppUtils.hideKeyboard(context, searchEdit.getWindowToken());
        if (!AppUtils.isNull(snackbar)) {
            snackbar.dismiss();
            fabLayout.animate().alpha(1f).setDuration(0);
            fabLayout.setVisibility(View.VISIBLE);
        }
        addButton.setVisibility(View.VISIBLE);
        if (pendingDeletion || snackbarClosed) {
            if (snackbarClosed) {
                pendingDeletion = true;
            }
            updateLayoutForMode(2);
        }
        getSupportFragmentManager().popBackStack();
        activeDialog = null;
    }

    // Toggles an item between open and checked in the database; the list listeners then update the
    // screen. Ignored while interactionSuppressed is set.
    public void onItemToggled(ShoppingListItem item, ShoppingListCategory category) {
        if (interactionSuppressed) {
            return;
        }
        if (!AppUtils.isNull(snackbar)) {
            snackbar.dismiss();
            fabLayout.animate().alpha(1f).setDuration(0);
            fabLayout.setVisibility(View.VISIBLE);
        }
        // Tapping a checked item, except in edit mode, moves it back to items under its product's
        // category and clears its checked timestamp.
        if (category.getId() == 1001L) {
            if (listAdapter.editMode) {
                return;
            }
            Log.e(logTag, "onCheckedItemClick");
            if (!AppUtils.isNull(currentList) && (AppUtils.isNull(currentList.getItems()) || currentList.getItems().isEmpty()) && !AppUtils.isNull(currentList.getCheckedItems()) && currentList.getCheckedItems().size() > 0 && !AppUtils.isNull(listCompleted) && listCompleted) {
                analytics.logEvent("list_reactivated", new Bundle());
            }
            Bundle bundle = new Bundle();
            bundle.putString("list_name", currentList.getName());
            bundle.putString("item_id", item.getId());
            bundle.putString("product_id", item.getProduct().getId());
            bundle.putString("category_id", Long.toString(item.getProduct().getCategory()));
            bundle.putString("displayed_as", item.getDisplayedAs());
            bundle.putString("left_note", item.getLeftNote());
            bundle.putString("right_note", item.getRightNote());
            analytics.logEvent("item_added_back", bundle);
            AdAdaptedListManager.INSTANCE.itemAddedToList(currentList.getName(), item.getProduct().getName());
            item.setCheckedTimeStamp(null);
            currentListRef.child("checkedItems").child(item.getId()).removeValue();
            currentListRef.child("items").child("category" + item.getProduct().getCategory()).child(item.getId()).setValue(item);
            currentListRef.child("lastEditTimestamp").setValue(Calendar.getInstance().getTimeInMillis());
        } else {
            Log.e(logTag, "onShoppingListItemClick");
            Bundle bundle = new Bundle();
            bundle.putString("item_id", item.getId());
            bundle.putString("product_id", item.getProduct().getId());
            bundle.putString("category_id", Long.toString(item.getProduct().getCategory()));
            bundle.putString("displayed_as", item.getDisplayedAs());
            bundle.putString("left_note", item.getLeftNote());
            bundle.putString("right_note", item.getRightNote());
            analytics.logEvent("item_checked_off", bundle);
            AdAdaptedListManager.INSTANCE.itemCrossedOffList(currentList.getName(), item.getProduct().getName());
            // Checking off stamps the time and moves the item from its category node into
            // checkedItems, keyed by the same item id.
            item.setCheckedTimeStamp(Calendar.getInstance().getTimeInMillis());
            currentListRef.child("items").child("category" + category.getId()).child(item.getId()).removeValue();
            currentListRef.child("checkedItems").child(item.getId()).setValue(item);
            currentListRef.child("lastEditTimestamp").setValue(Calendar.getInstance().getTimeInMillis());
            // The coachmark appears only from the second toggle on, once more than one open item
            // remains, and while neither preference flag is set. It is added after 125 ms at the
            // top as row -1.
            if (coachmarkEligible && AppUtils.isNull(coachmarkItem) && listAdapter.getShoppingListItemCount(false) > 1 && !prefs.getBoolean("saveForLater" + currentListId, false) && !prefs.getBoolean("saveForLaterCoachmarkCompleted", false)) {
                coachmarkItem = new ShoppingListCategory();
                coachmarkItem.setId(-1L);
                coachmarkItem.setOrder(-1);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        categories.add(0, coachmarkItem);
                        listAdapter.notifyItemInserted(0);
                        listAdapter.notifyItemRangeChanged(0, listAdapter.getItemCount());
                        shoppingListView.scrollToPosition(0);
                    }
                }, 125L);
            }
        }
        // Set after every toggle that passes the checks above, so the first toggle after the
        // screen opens never shows the coachmark.
        coachmarkEligible = true;
    }

    // Deletes an item and offers a 10-second undo that restores it and turns edit mode back on. On
    // the add-items screen, the row is only edited in memory, with no database write and no undo.
    public void removeItem(int position, final ShoppingListItem item, final ShoppingListCategory category) {
        View.OnClickListener undoListener;
        if (category.getId() == 1001L) {
            Log.e(logTag, "onCheckedItemDelete");
            Bundle bundle = new Bundle();
            bundle.putString("item_id", item.getId());
            bundle.putString("product_id", item.getProduct().getId());
            bundle.putString("category_id", Long.toString(item.getProduct().getCategory()));
            bundle.putString("displayed_as", item.getDisplayedAs());
            bundle.putString("left_note", item.getLeftNote());
            bundle.putString("right_note", item.getRightNote());
            analytics.logEvent("item_removed", bundle);
            AdAdaptedListManager.INSTANCE.itemDeletedFromList(currentList.getName(), item.getProduct().getName());
            if (!AppUtils.isNull(snackbar)) {
                snackbar.dismiss();
                fabLayout.animate().alpha(1f).setDuration(0);
                fabLayout.setVisibility(View.VISIBLE);
            }
            pendingDeletion = true;
            updateLayoutForMode(2);
            currentListRef.child("checkedItems").child(item.getId()).removeValue();
            snackbar = Snackbar.make(shoppingListView, "Removed " + item.getDisplayedAs(), Snackbar.LENGTH_INDEFINITE);
            snackbar.setDuration(10000);
            snackbar.setActionTextColor(ContextCompat.getColor(context, R.color.primary_1));
            undoListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!AppUtils.isNull(currentList) && (AppUtils.isNull(currentList.getItems()) || currentList.getItems().isEmpty()) && !AppUtils.isNull(currentList.getCheckedItems()) && currentList.getCheckedItems().size() > 0 && !AppUtils.isNull(listCompleted) && listCompleted) {
                        analytics.logEvent("list_reactivated", new Bundle());
                    }
                    listAdapter.setEditMode(true);
                    currentListRef.child("checkedItems").child(item.getId()).setValue(item);
                }
            };
        } else {
            Log.e(logTag, "onShoppingListItemDelete");
            // In add-items mode only the item is removed when its row has others; otherwise the
            // whole row goes. position must point at that row in categories.
            if (addItemsMode) {
                if (!categories.isEmpty()) {
                    if (categories.get(position).getShoppingListItems().size() > 1) {
                        categories.get(position).getShoppingListItems().remove(item.getId());
                        listAdapter.notifyItemRangeChanged(position, 1);
                    } else {
                        categories.remove(position);
                        listAdapter.notifyItemRangeRemoved(position, 1);
                        listAdapter.notifyItemRangeChanged(position, categories.size());
                    }
                }
                backButton.setVisibility(listAdapter.getCategoryCount() > 0 ? View.GONE : View.VISIBLE);
                headerDoneText.setVisibility(listAdapter.getCategoryCount() > 0 ? View.VISIBLE : View.GONE);
                listNameGuide.setVisibility(View.GONE);
                bottomAdZone.setVisibility(!AppUtils.placeholderDisabled && adsEnabled && listAdapter.getCategoryCount() <= 0 ? View.VISIBLE : View.GONE);
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("item_id", item.getId());
            bundle.putString("product_id", item.getProduct().getId());
            bundle.putString("category_id", Long.toString(item.getProduct().getCategory()));
            bundle.putString("displayed_as", item.getDisplayedAs());
            bundle.putString("left_note", item.getLeftNote());
            bundle.putString("right_note", item.getRightNote());
            analytics.logEvent("item_removed", bundle);
            AdAdaptedListManager.INSTANCE.itemDeletedFromList(currentList.getName(), item.getProduct().getName());
            if (!AppUtils.isNull(snackbar)) {
                snackbar.dismiss();
                fabLayout.animate().alpha(1f).setDuration(0);
                fabLayout.setVisibility(View.VISIBLE);
            }
            pendingDeletion = true;
            updateLayoutForMode(2);
            currentListRef.child("items").child("category" + category.getId()).child(item.getId()).removeValue();
            snackbar = Snackbar.make(shoppingListView, "Removed " + item.getDisplayedAs(), Snackbar.LENGTH_INDEFINITE);
            snackbar.setDuration(10000);
            snackbar.setActionTextColor(ContextCompat.getColor(context, R.color.primary_1));
            undoListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!AppUtils.isNull(currentList) && (AppUtils.isNull(currentList.getItems()) || currentList.getItems().isEmpty()) && !AppUtils.isNull(currentList.getCheckedItems()) && currentList.getCheckedItems().size() > 0 && !AppUtils.isNull(listCompleted) && listCompleted) {
                        analytics.logEvent("list_reactivated", new Bundle());
                    }
                    listAdapter.setEditMode(true);
                    currentListRef.child("items").child("category" + category.getId()).child(item.getId()).setValue(item);
                    AdAdaptedListManager.INSTANCE.itemAddedToList(currentList.getName(), item.getProduct().getName());
                }
            };
        }
        snackbar.setAction(R.string.action_undo, undoListener);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(context, R.color.secondary_2));
        snackbar.show();
    }

    // Sets the floating bar for editIntent 0 (normal), 1 (edit) or 2 (pending deletion, with Done
    // shown). Any other value only shows the bar. On the add-items screen the bar is always
    // hidden.
    public void updateLayoutForMode(int editIntent) {
        if (addItemsMode) {
            fabLayout.setVisibility(View.GONE);
            return;
        }
        fabLayout.setVisibility(View.VISIBLE);
        // This is the add button's own params object. The casts below change it, and
        // setLayoutParams at the end applies the change.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) addButton.getLayoutParams();
        if (editIntent != 0) {
            // In edit and pending-deletion modes, Edit and Options are hidden, the empty state is
            // hidden, the add button turns 45 degrees, and the bar moves to the bottom-right
            // corner.
            if (editIntent == 1 || editIntent == 2) {
                animationHelperView.setVisibility(View.GONE);
                editButton.setVisibility(View.GONE);
                optionsButton.setVisibility(View.GONE);
                doneText.setVisibility(editIntent == 2 ? View.VISIBLE : View.GONE);
                emptyListLayout.setVisibility(View.GONE);
                createNewListLayout.setVisibility(View.GONE);
                ((ConstraintLayout.LayoutParams) addButton.getLayoutParams()).leftMargin = 0;
                addButton.animate().rotation(45f).setDuration(300);
                ((CoordinatorLayout.LayoutParams) fabLayout.getLayoutParams()).gravity = Gravity.BOTTOM | Gravity.END;
            }
        } else {
            animationHelperView.setVisibility(View.VISIBLE);
            // Edit and Options need at least one row, and a first row that is not the 1002
            // placeholder.
            editButton.setVisibility(listAdapter.getItemCount() > 0 && listAdapter.items.get(0).getId() != 1002L ? View.VISIBLE : View.GONE);
            optionsButton.setVisibility(listAdapter.getItemCount() > 0 && listAdapter.items.get(0).getId() != 1002L ? View.VISIBLE : View.GONE);
            doneText.setVisibility(View.GONE);
            emptyListLayout.setVisibility(listAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
            createNewListLayout.setVisibility(listAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            emptyListImage.setImageResource(completedItemsMap.size() > 0 ? R.drawable.happy_list : R.drawable.sad_list);
            emptyListText.setText(completedItemsMap.size() > 0 ? R.string.list_complete : R.string.empty_list);
            ((ConstraintLayout.LayoutParams) addButton.getLayoutParams()).leftMargin = (int) AppUtils.dpToPx(context, listAdapter.getItemCount() != 0 && listAdapter.items.get(0).getId() != 1002L ? 8f : 0f);
            addButton.animate().rotation(0f).setDuration(300);
            ((CoordinatorLayout.LayoutParams) fabLayout.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            // Completion is recorded once: no regular category is left, completed items exist, and
            // listCompleted is known and false. While listCompleted is still null, nothing is
            // recorded.
            if (listAdapter.getCategoryCount() == 0 && completedItemsMap.size() > 0 && !AppUtils.isNull(listCompleted) && !listCompleted) {
                listCompleted = Boolean.TRUE;
                currentListRef.child("completedTimestamp").setValue(Calendar.getInstance().getTimeInMillis());
                analytics.logEvent("list_completed", new Bundle());
            }
        }
        addButton.setLayoutParams(layoutParams);
    }

    // Makes listId the current list: updates the ids, names and header, moves the item, checked,
    // users and invites listeners to it, loads its share link, and sets up partner tracking once.
    // New lists also come through here.
    public final void bindCurrentList(String listId, ShoppingList list) {
        currentListId = listId;
        listAdapter.listId = listId;
        partnersFragment.listId = listId;
        // Without shoppingListsRef no list node can be addressed, so only the ids are updated.
        if (AppUtils.isNull(shoppingListsRef)) {
            return;
        }
        currentList = list;
        if (!AppUtils.isNull(list)) {
            partnersFragment.setListName(currentList.getName());
            AppUtils.currentListName = currentList.getName();
            AppUtils.hasCustomName = currentList.getIsCustomName();
            headerText.setText(currentList.getName());
            headerText.setBackground(ContextCompat.getDrawable(context, R.drawable.pill_secondary_3));
            headerText.setVisibility(View.VISIBLE);
            listNameText.setText(AppUtils.currentListName);
            listNameText.setTextColor(ContextCompat.getColor(context, AppUtils.hasCustomName ? R.color.secondary_2 : R.color.base_3));
            // listCompleted is set only once per screen, from whether the list has a
            // completedTimestamp.
            if (AppUtils.isNull(listCompleted)) {
                listCompleted = !AppUtils.isNull(currentList.getCompletedTimestamp());
            }
        }
        // listListener is attached to the first list bound and is never moved to a later one.
        if (!listenersAttached) {
            listenersAttached = true;
            DatabaseReference listRef = shoppingListsRef.child(currentListId);
            addListener(listRef, listListener);
        }
        // The previous list's child listeners are detached. The invites query is also taken out of
        // listenerHandler's INITIALIZED bucket before its listener is removed.
        if (!AppUtils.isNull(currentListRef)) {
            removeListener(currentListRef.child("items"), itemsListener);
            removeListener(currentListRef.child("checkedItems"), checkedListener);
            removeListener(currentListRef.child("users"), usersListener);
            Query invitesQuery = invitesRef.child(currentListRef.getKey());
            FirebaseListenerHandler handler = listenerHandler;
            if (handler != null) {
                Lifecycle.State state = Lifecycle.State.INITIALIZED;
                if (handler.valueListeners.containsKey(state)) {
                    handler.valueListeners.get(state).remove(invitesQuery);
                }
                invitesQuery.removeEventListener(invitesListener);
            }
        }
        currentListRef = shoppingListsRef.child(currentListId);
        // The first full read of items builds the rows; afterwards the child listener attached at
        // the end of onDataChange handles changes.
        addInitializedListener(currentListRef.child("items"), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.e(logTag, "ShoppingListItems onDataChange");
                for (DataSnapshot categorySnapshot : dataSnapshot.getChildren()) {
                    if (!AppUtils.isEmpty(categorySnapshot.getKey())) {
                        try {
                            // Non-digits are stripped from the node key, so "category12" becomes
                            // "12". Keys with no known category are skipped.
                            String categoryId = categorySnapshot.getKey().replaceAll("[^\\d.]", "");
                            ShoppingListCategory category = categoriesById.get(categoryId);
                            if (!AppUtils.isNull(category)) {
                                LinkedHashMap<String, ShoppingListItem> shoppingListItems = new LinkedHashMap<>();
                                for (DataSnapshot itemSnapshot : categorySnapshot.getChildren()) {
                                    ShoppingListItem item = itemSnapshot.getValue(ShoppingListItem.class);
                                    // Items whose product is missing are dropped.
                                    if (!AppUtils.isNull(item) && !AppUtils.isNull(item.getProduct())) {
                                        shoppingListItems.put(itemSnapshot.getKey(), item);
                                    }
                                }
                                // The category object from categoriesById itself receives the
                                // items and is added to editCategories on the add-items screen or
                                // to categories otherwise.
                                category.setId(Long.parseLong(categoryId));
                                category.setShoppingListItems(shoppingListItems);
                                (addItemsMode ? editCategories : categories).add(category);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Order follows the rule used in onItemSelected. The list screen also treats 1002
                // as special, so the placeholder sorts last by its own id.
                if (addItemsMode) {
                    for (ShoppingListCategory category : editCategories) {
                        if (category.getId() != -1L && category.getId() != 999L && category.getId() != 1000L) {
                            if (!AppUtils.isNull(categoryOrderMap) && !AppUtils.isNull(categoryOrderMap.get("0"))) {
                                category.setOrder(Arrays.asList(categoryOrderMap.get("0").split(",")).indexOf(String.valueOf(category.getId())));
                            }
                        } else {
                            category.setOrder((int) category.getId());
                        }
                    }
                    Collections.sort(editCategories);
                } else {
                    for (ShoppingListCategory category : categories) {
                        if (category.getId() != -1L && category.getId() != 999L && category.getId() != 1000L && category.getId() != 1002L) {
                            if (!AppUtils.isNull(categoryOrderMap) && !AppUtils.isNull(categoryOrderMap.get("0"))) {
                                category.setOrder(Arrays.asList(categoryOrderMap.get("0").split(",")).indexOf(String.valueOf(category.getId())));
                            }
                        } else {
                            category.setOrder((int) category.getId());
                        }
                    }
                    Collections.sort(categories);
                    listAdapter.notifyDataSetChanged();
                }
                // The empty state and buttons are refreshed after each full load, which can also
                // record list completion.
                updateLayoutForMode(0);
                if (!addItemsMode) {
                    // On the list screen the placeholder is appended or removed by the same rule
                    // as after Done.
                    if (searchMode && (categories.size() < 1 || categories.get(0).getId() != 999L && categories.get(0).getId() != 1001L)) {
                        if (!AppUtils.placeholderDisabled && !categories.contains(addItemsPlaceholder)) {
                            bottomAdZone.setVisibility(View.GONE);
                            categories.add(addItemsPlaceholder);
                        }
                    } else {
                        int index = categories.indexOf(addItemsPlaceholder);
                        if (index >= 0) {
                            categories.remove(addItemsPlaceholder);
                            listAdapter.notifyItemRemoved(index);
                            listAdapter.notifyItemRangeChanged(index, listAdapter.getItemCount());
                        }
                    }
                }
                DatabaseReference itemsRef = currentListRef.child("items");
                attachListener(itemsRef, itemsListener);
                // The progress dialog shown in onCreate is hidden on data and on cancellation
                // alike.
                DialogHelper.hideProgress();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e(logTag, "ShoppingListItems onCancelled");
                DialogHelper.hideProgress();
            }
        });
        DatabaseReference checkedItemsRef = currentListRef.child("checkedItems");
        // Checked items and users are watched through their own listeners; users are ordered by
        // value.
        attachListener(checkedItemsRef, checkedListener);
        DatabaseReference usersRef = currentListRef.child("users");
        Query usersQuery = currentListRef.child("users").orderByValue();
        attachListenerWithOptions(usersRef, usersListener, usersQuery);
        DatabaseReference listInvitesRef = invitesRef.child(currentListId);
        addListener(listInvitesRef, invitesListener);
        // Anonymous users get no share link. Others reuse the stored link, or build a short
        // dynamic link and store it.
        if (!currentUser.isAnonymous()) {
            shareLinksRef = rootRef.child("production").child("users").child(currentUser.getUid()).child("data").child("shoppingListShareLinks").child(currentListId);
            addInitializedListener(shareLinksRef, new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    String shareLink = dataSnapshot.getValue(String.class);
                    if (!AppUtils.isEmpty(shareLink)) {
                        partnersFragment.shareLink = shareLink;
                    } else {
                        // The long link carries the user id and the list id joined by a hyphen,
                        // plus the app's package name.
                        String listDeeplinkUrl = "https://links.example/?link=https://www.app.example/?data=" + currentUser.getUid() + "-" + currentListId + "&apn=" + "com.zaldevo.simplistic";
                        DynamicLink.Builder builder = FirebaseDynamicLinks.getInstance().createDynamicLink();
                        Uri deepLinkUri = Uri.parse(listDeeplinkUrl);
                        builder.setLongLink(deepLinkUri);
                        builder.setAndroidParameters(new DynamicLink.AndroidParameters.Builder("com.zaldevo.simplistic").setMinimumVersion(21).build());
                        builder.buildShortDynamicLink().addOnCompleteListener(MainActivity.this, new OnCompleteListener<ShortDynamicLink>() {
                            @Override
                            public void onComplete(Task<ShortDynamicLink> task) {
                                // Only a successful result with a short link is stored, both in
                                // the fragment and in the database.
                                if (task.isSuccessful() && !AppUtils.isNull(task.getResult()) && !AppUtils.isNull(task.getResult().getShortLink())) {
                                    String link = task.getResult().getShortLink().toString();
                                    partnersFragment.shareLink = link;
                                    shareLinksRef.setValue(link);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }
        // Partner tracking is set up only while partnersById is empty.
        if (partnersById.isEmpty()) {
            addInitializedListenerWithOptions(currentListRef.child("users"), new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    final ArrayList<String> usersWithSharedLists = new ArrayList<>();
                    for (DataSnapshot userSnapshot : dataSnapshot.getChildren()) {
                        // Everyone in the list's users except the current user counts as a partner
                        // for the num_partners property.
                        if (!currentUser.getUid().equals(userSnapshot.getKey())) {
                            usersWithSharedLists.add(userSnapshot.getKey());
                        }
                    }
                    if (usersWithSharedLists.isEmpty()) {
                        partnersFragment.showEmptyState();
                        analytics.setUserProperty("num_partners", "0");
                    } else {
                        analytics.setUserProperty("num_partners", String.valueOf(usersWithSharedLists.size()));
                    }
                    // Watches the user's partners node. A change updates a known partner's weight,
                    // an addition loads the profile, and a removal drops the partner from the map
                    // and the fragment.
                    attachListener(partnersRef, new ChildEventListener() {
                        @Override
                        public void onChildChanged(DataSnapshot dataSnapshot, String previousKey) {
                            UserProfile user = partnersById.get(dataSnapshot.getKey());
                            if (!AppUtils.isNull(user)) {
                                user.weight = dataSnapshot.getValue(Integer.class).intValue();
                                partnersById.put(dataSnapshot.getKey(), user);
                            }
                        }

                        @Override
                        public void onChildAdded(DataSnapshot dataSnapshot, String previousKey) {
                            // A partner entry with no integer value is deleted from the database,
                            // and nothing more is done with it.
                            if (AppUtils.isNull(dataSnapshot.getValue(Integer.class))) {
                                if (!AppUtils.isEmpty(dataSnapshot.getKey())) {
                                    partnersRef.child(dataSnapshot.getKey()).removeValue();
                                }
                                return;
                            }
                            if (!AppUtils.isEmpty(dataSnapshot.getKey()) && !partnersById.containsKey(dataSnapshot.getKey())) {
                                final int weight = dataSnapshot.getValue(Integer.class).intValue();
                                addInitializedListener(rootRef.child("production").child("users").child(dataSnapshot.getKey()), new ValueEventListener() {
                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                        Log.e(logTag, "Partners onCancelled " + databaseError.getMessage());
                                    }

                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        UserProfile user = dataSnapshot.getValue(UserProfile.class);
                                        if (!AppUtils.isNull(user)) {
                                            user.id = dataSnapshot.getKey();
                                            user.weight = weight;
                                            // The user's own id and already known partners are
                                            // skipped. The fragment lists a partner only when that
                                            // partner is not a user of this list.
                                            if (!currentUser.getUid().equals(user.id) && !partnersById.containsKey(user.id)) {
                                                partnersById.put(user.id, user);
                                                if (!usersWithSharedLists.contains(user.id)) {
                                                    partnersFragment.insertPartner(user);
                                                }
                                                analytics.setUserProperty("num_partners", String.valueOf(partnersById.size()));
                                            }
                                        } else {
                                            // A partner whose profile is missing has both the
                                            // partner entry and the user node removed.
                                            partnersRef.child(dataSnapshot.getKey()).removeValue();
                                            rootRef.child("production").child("users").child(dataSnapshot.getKey()).removeValue();
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                        }

                        @Override
                        public void onChildMoved(DataSnapshot dataSnapshot, String previousKey) {
                        }

                        @Override
                        public void onChildRemoved(DataSnapshot dataSnapshot) {
                            addInitializedListener(rootRef.child("production").child("users").child(dataSnapshot.getKey()), new ValueEventListener() {
                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    Log.e(logTag, "Partners onCancelled " + databaseError.getMessage());
                                }

                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    UserProfile user = dataSnapshot.getValue(UserProfile.class);
                                    // A missing profile is replaced with an empty one, so removal
                                    // still works by id.
                                    if (AppUtils.isNull(user)) {
                                        user = new UserProfile();
                                    }
                                    user.id = dataSnapshot.getKey();
                                    partnersById.remove(user.id);
                                    partnersFragment.removePartner(user);
                                    analytics.setUserProperty("num_partners", String.valueOf(partnersById.size()));
                                }
                            });
                        }
                    });
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Log.e(logTag, "drPartners onCancelled");
                }
            }, currentListRef.child("users").orderByValue());
        }
    }

    // The exit animation depends on the mode: the add-items screen slides down, and the list
    // screen slides out to the right.
    @Override
    public void finish() {
        super.finish();
        if (addItemsMode) {
            overridePendingTransition(R.anim.no_anim, R.anim.slide_out_to_bottom);
        } else {
            overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        }
    }

    // Unregisters the receiver registered on the first trip to add-items.
    @Override
    public void onDestroy() {
        app.onActivityDestroyed(this);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(addItemsDoneReceiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        app.onActivityResumed(this);
        // Paired with the unregister in onPause.
        context.registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    @Override
    public void onStart() {
        super.onStart();
        topAdZone.onStart(topAdListener, this);
        bottomAdZone.onStart(bottomAdListener, this);
        // An isShareCountClicked extra opens the partners drawer each time the screen starts.
        if (getIntent().getBooleanExtra("isShareCountClicked", false)) {
            drawerLayout.openDrawer(Gravity.END);
        }
    }

    @Override
    public void onStop() {
        // Stops both ad zones started in onStart.
        topAdZone.onStop(this);
        bottomAdZone.onStop(this);
        super.onStop();
    }
}
