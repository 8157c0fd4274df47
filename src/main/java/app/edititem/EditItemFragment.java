/*
 * Lets the user replace an existing shopping-list item by searching products and picking one. A
 * SearchTextWatcher on the search box runs findMatches word by word, refills the results list and
 * sets prefix and the adapter's note strings. A selection, reported through
 * AutocompleteAdapter.AutocompleteListener or the keyboard's Go action, reaches onItemSelected.
 * That method builds the new item, writes it to the Realtime Database, deletes editedItem,
 * increments product and per-user weight counters, logs analytics and closes through listener. The
 * host activity and listener are cast to MainActivity throughout, and list_id, currentCategory and
 * editedItem must be set before a selection is made.
 */
package app.edititem;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.AutocompleteAdapter;
import app.model.Product;
import app.model.ShoppingListCategory;
import app.model.ShoppingListItem;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;

import com.zaldevo.simplistic.R;
import com.zaldevo.simplistic.activities.MainActivity;
import com.google.firebase.auth.FirebaseAuth;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

@SuppressWarnings("unchecked")
public class EditItemFragment extends FirebaseListenerFragment implements View.OnClickListener, AutocompleteAdapter.AutocompleteListener {
    public static final String TAG = EditItemFragment.class.getSimpleName();

    /**
     * Receives closeAddItems after an edit or a search-icon tap; it is cast to MainActivity, so it
     * must be one.
     */
    public EditItemCallback listener;

    public Activity activity;
    public Context context;
    public RecyclerView resultsView;
    public AutocompleteAdapter adapter;
    /**
     * Created in onCreate and passed to the adapter in onCreateView; SearchTextWatcher clears and
     * refills this same list object on every text change.
     */
    public ArrayList<Product> results;
    public ImageView iv_search, iv_clear_text;
    public EditText edt_search;
    /**
     * The words of the query that matched products, each followed by a space, as built by
     * SearchTextWatcher; onCreate starts it as "" so the trim() in onItemSelected has a string to
     * work on.
     */
    public String prefix;

    /**
     * The item being replaced; onItemSelected deletes it and reads its fields for the edit log, so
     * it must be non-null by then.
     */
    public ShoppingListItem editedItem;
    /**
     * The category bucket editedItem is stored in; an id of 1000 keeps the new item in
     * category1000 instead of moving it to its product's category.
     */
    public ShoppingListCategory currentCategory;
    public String list_id;
    public View rootView;

    /**
     * Returns products whose name or alias starts with searchString, ignoring case, in two passes.
     * The first pass walks the activity's productsById. Only when that yields fewer than five does
     * a second pass walk catalogProductsById, skip ids already found and also collect substring
     * hits, which are appended after all prefix hits. For "mil", a catalog "Milk" is a prefix hit
     * and "oat milk" a substring hit, giving [..., Milk, oat milk]. Order within each pass follows
     * the maps' iteration order.
     */
    public static ArrayList<Product> findMatches(EditItemFragment fragment, String searchString) {
        ArrayList<Product> secondMatches = new ArrayList<>();

        ArrayList<Product> matches = new ArrayList<>();
        for (Map.Entry<String, Product> entry : ((MainActivity) fragment.activity).productsById.entrySet()) {
            Product value = entry.getValue();
            String name = value.getName();
            // Stop at the first uncategorised product
            if (value.getCategory() == 0L) {
                break;
            }
            boolean checked = false;
            // The length check keeps substring(0, searchString.length()) in range; a name shorter
            // than the query cannot match.
            if (!AppUtils.isEmpty(name) && name.length() >= searchString.length()) {
                if (name.equalsIgnoreCase(searchString) || name.substring(0, searchString.length()).equalsIgnoreCase(searchString)) {
                    matches.add(value);
                    checked = true;
                }
            }
            if (!checked) {
                String tempAlias = value.getAlias();
                // Aliases are tried only when the name did not match, and only if the current list
                // is missing or has no items, or the product's name is absent from an existing
                // category1000 bucket or from its own category bucket.
                if (!AppUtils.isEmpty(tempAlias) && tempAlias.length() >= searchString.length()
                        && (AppUtils.isNull(((MainActivity) fragment.activity).currentList) || AppUtils.isNull(((MainActivity) fragment.activity).currentList.getItems()) || ((MainActivity) fragment.activity).currentList.getItems().isEmpty()
                        || !AppUtils.isNull(((MainActivity) fragment.activity).currentList.getItems().get("category1000")) && !((MainActivity) fragment.activity).currentList.getItems().get("category1000").containsKey(value.getName())
                        || !AppUtils.isNull(((MainActivity) fragment.activity).currentList.getItems().get("category" + value.getCategory())) && !((MainActivity) fragment.activity).currentList.getItems().get("category" + value.getCategory()).containsKey(value.getName()))) {
                    if (tempAlias.equalsIgnoreCase(searchString)
                            || tempAlias.substring(0, searchString.length()).equalsIgnoreCase(searchString)) {
                        matches.add(value);
                    }
                }
            }
        }
        matches.addAll(secondMatches);
        secondMatches.clear();
        // Catalog products only top up a short list; with five or more matches from the first pass
        // the catalog is not read at all.
        if (matches.size() < 5) {
            for (Map.Entry<String, Product> entry : ((MainActivity) fragment.activity).catalogProductsById.entrySet()) {
                String key = entry.getKey();
                boolean checked = false;
                // Linear scan by id, so a product already matched in the first pass is not listed
                // twice.
                for (Product accounted : matches) {
                    if (accounted.getId().equals(key)) {
                        checked = true;
                        break;
                    }
                }
                if (!checked) {
                    Product value = entry.getValue();
                    String name = value.getName();
                    boolean matched = false;
                    if (!AppUtils.isEmpty(name) && name.length() >= searchString.length()) {
                        if (name.equalsIgnoreCase(searchString) || name.substring(0, searchString.length()).equalsIgnoreCase(searchString)) {
                            matches.add(value);
                            matched = true;
                        } else if (searchString.indexOf(' ') < 0 && name.contains(searchString.toLowerCase())) {
                            // Substring hits need a one-word query. The query is lower-cased but
                            // the name is not, so "mil" finds "oat milk" but not "Oat Milk".
                            secondMatches.add(value);
                            matched = true;
                        }
                    }
                    if (!matched) {
                        String tempAlias = value.getAlias();
                        if (!AppUtils.isEmpty(tempAlias) && tempAlias.length() >= searchString.length()
                                && (AppUtils.isNull(((MainActivity) fragment.activity).currentList) || AppUtils.isNull(((MainActivity) fragment.activity).currentList.getItems()) || ((MainActivity) fragment.activity).currentList.getItems().isEmpty()
                                || !AppUtils.isNull(((MainActivity) fragment.activity).currentList.getItems().get("category1000")) && !((MainActivity) fragment.activity).currentList.getItems().get("category1000").containsKey(value.getName())
                                || !AppUtils.isNull(((MainActivity) fragment.activity).currentList.getItems().get("category" + value.getCategory())) && !((MainActivity) fragment.activity).currentList.getItems().get("category" + value.getCategory()).containsKey(value.getName()))) {
                            if (tempAlias.equalsIgnoreCase(searchString)
                                    || tempAlias.substring(0, searchString.length()).equalsIgnoreCase(searchString)) {
                                matches.add(value);
                            } else if (searchString.indexOf(' ') < 0 && tempAlias.contains(searchString)) {
                                // Unlike the name check, the alias substring check uses the query
                                // as typed, without lower-casing it.
                                secondMatches.add(value);
                            }
                        }
                    }
                }
            }
            // Substring hits go last, so every prefix hit from both passes ranks above them.
            matches.addAll(secondMatches);
        }
        return matches;
    }

    /**
     * Replaces editedItem with a new item for the chosen product. It logs the query, builds the
     * item from the adapter's note strings, records usage counts, writes the new item and removes
     * the old one, logs the edit and closes.
     */
    @Override
    public void onItemSelected(Product product) {
        // Save search input for analytics
        String result, leftNote, rightNote;
        // When the watcher found a matching prefix, that prefix is the text that produced the
        // result; otherwise the product name is used. The result then decides whether the item
        // shows the alias or the name.
        if (!AppUtils.isEmpty(prefix.trim())) {
            result = prefix.trim();
        } else {
            result = product.getName();
        }
        // adapter.prefix and adapter.suffix hold the typed text before and after the matched
        // words, as set by SearchTextWatcher; they become the item's left and right notes.
        leftNote = adapter.prefix;
        rightNote = adapter.suffix;

        // Log query for analytics
        Bundle bundle = new Bundle();
        bundle.putString("query", edt_search.getText().toString().trim());
        bundle.putString("string_with_results", result);
        bundle.putString("left_note", leftNote);
        bundle.putString("right_note", rightNote);
        bundle.putString("product_id", product.getId());
        bundle.putString("category_id", Long.toString(product.getCategory()));
        bundle.putString("product_name", product.getName());
        ((MainActivity) activity).analytics.logEvent("autocomplete_selected", bundle);

        // The notes and result are read before this line because clearing the box runs
        // SearchTextWatcher again, which resets prefix and results.
        edt_search.setText("");

        if (!AppUtils.isNull(product)) {
            // Create item
            ShoppingListItem item = new ShoppingListItem();
            item.setProduct(product);
            item.setLeftNote(leftNote);
            item.setRightNote(rightNote);
            // Uses the alias when the matched text equals it ignoring case, else the name, wrapped
            // in the notes. Notes "2 " and " large" with the name "Milk" give "2 Milk large".
            item.setDisplayedAs(leftNote.concat(result.trim().equalsIgnoreCase(product.getAlias()) ? product.getAlias() : product.getName()).concat(rightNote));
            // HTML form of the same text: each "<" in the notes and the product text becomes
            // "&lt;", and the product text is bold unless its category is 0.
            item.setDisplayedAsHTML(leftNote.replace("<", "&lt;")
                    .concat(product.getCategory() != 0L ? "<b>" : "")
                    .concat((result.trim().equalsIgnoreCase(product.getAlias()) ? product.getAlias() : product.getName()).replace("<", "&lt;"))
                    .concat(product.getCategory() != 0L ? "</b>" : "")
                    .concat(rightNote.replace("<", "&lt;")));
            item.setQuantity(1); // Default number for new items

            // Increment product statistics
            if (!AppUtils.isEmpty(item.getProduct().getId())) { // Existing product has id
                FirebaseDatabase.getInstance().getReference("production").child("products").child(item.getProduct().getId()).child("weight").runTransaction(new Transaction.Handler() {
                    @Override
                    public Transaction.Result doTransaction(MutableData mutableData) {
                        // Firebase may first run doTransaction with a null local value. A null is
                        // committed unchanged, and only an existing number is incremented by one.
                        Integer p = mutableData.getValue(Integer.class);
                        if (!AppUtils.isNull(p)) {
                            mutableData.setValue(p + 1);
                        }
                        return Transaction.success(mutableData);
                    }

                    @Override
                    public void onComplete(DatabaseError error, boolean committed, DataSnapshot snapshot) {

                    }
                });
            } else {
                String displayedAs = item.getDisplayedAs();
                DatabaseReference ref = FirebaseDatabase.getInstance().getReference("production").child("otherProducts");
                // push() creates a new unique key. The item's product takes that key in both
                // branches below, whether or not a product with the same displayed text already
                // exists.
                DatabaseReference newRef = ref.push();
                Product newProduct = new Product();
                newProduct.setId(newRef.getKey());
                newProduct.setName(displayedAs);
                newProduct.setWeight(1);
                item.getProduct().setId(newRef.getKey());
                // Lookup is by the exact displayed text, notes included. A missing productsByName
                // map counts as not found, so a new otherProducts entry with weight 1 is written.
                if (AppUtils.isNull(((MainActivity) activity).productsByName) || !((MainActivity) activity).productsByName.containsKey(displayedAs)) { // Insert product if it is not in db
                    newRef.setValue(newProduct);
                } else { // Increment weight if in db
                    Product p = ((MainActivity) activity).productsByName.get(displayedAs);
                    if (!AppUtils.isNull(p)) {
                        // For a known name, only that product's stored weight is incremented, and
                        // nothing is written at newRef.
                        ref.child(p.getId()).child("weight").runTransaction(new Transaction.Handler() {
                            @Override
                            public Transaction.Result doTransaction(MutableData mutableData) {
                                Integer p = mutableData.getValue(Integer.class);
                                if (!AppUtils.isNull(p)) {
                                    mutableData.setValue(p + 1);
                                }
                                return Transaction.success(mutableData);
                            }

                            @Override
                            public void onComplete(DatabaseError error, boolean committed, DataSnapshot snapshot) {

                            }
                        });
                    }
                }
            }
            DatabaseReference itemRef = FirebaseDatabase.getInstance().getReference("production").child("shoppingLists").child(list_id).child("items").child("category" + (currentCategory.getId() != 1000L ? item.getProduct().getCategory() : 1000L)).push(); // Push item ID
            item.setId(itemRef.getKey());
            item.setAddedTimeStamp(Calendar.getInstance().getTimeInMillis());
            itemRef.setValue(item);
            // Removes the replaced item from the bucket it was shown in, keyed by editedItem's id.
            FirebaseDatabase.getInstance().getReference("production").child("shoppingLists").child(list_id).child("items").child("category" + currentCategory.getId()).child(editedItem.getId()).removeValue();
            // Marks the list as changed, using the current time in milliseconds.
            FirebaseDatabase.getInstance().getReference("production").child("shoppingLists").child(list_id).child("lastEditTimestamp").setValue(Calendar.getInstance().getTimeInMillis());

            // Increment user product weight
            if (!AppUtils.isNull(((MainActivity) activity).productsById.get(item.getProduct().getId()))) {
                // Products in productsById increment their per-user history weight. Otherwise, a
                // displayed text not in aliasToProductId is stored as a copy of the product with
                // weight 1, and a known text increments the weight of the product it maps to.
                FirebaseDatabase.getInstance().getReference("production").child("users").child(FirebaseAuth.getInstance().getUid()).child("data").child("productHistory").child(item.getProduct().getId()).child("weight").runTransaction(new Transaction.Handler() {
                    @Override
                    public Transaction.Result doTransaction(MutableData mutableData) {
                        Integer p = mutableData.getValue(Integer.class);
                        if (!AppUtils.isNull(p)) {
                            mutableData.setValue(p + 1);
                        }
                        return Transaction.success(mutableData);
                    }

                    @Override
                    public void onComplete(DatabaseError error, boolean committed, DataSnapshot snapshot) {

                    }
                });
            } else {
                if (!((MainActivity) activity).aliasToProductId.containsKey(item.getDisplayedAs())) {
                    Product userProduct = new Product(item.getProduct());
                    userProduct.setWeight(1);
                    FirebaseDatabase.getInstance().getReference("production").child("users").child(FirebaseAuth.getInstance().getUid()).child("data").child("productHistory").child(userProduct.getId()).setValue(userProduct);
                } else {
                    String id = ((MainActivity) activity).aliasToProductId.get(item.getDisplayedAs());
                    if (!AppUtils.isEmpty(id)) {
                        FirebaseDatabase.getInstance().getReference("production").child("users").child(FirebaseAuth.getInstance().getUid()).child("data").child("productHistory").child(id).child("weight").runTransaction(new Transaction.Handler() {
                            @Override
                            public Transaction.Result doTransaction(MutableData mutableData) {
                                Integer p = mutableData.getValue(Integer.class);
                                if (!AppUtils.isNull(p)) {
                                    mutableData.setValue(p + 1);
                                }
                                return Transaction.success(mutableData);
                            }

                            @Override
                            public void onComplete(DatabaseError error, boolean committed, DataSnapshot snapshot) {

                            }
                        });
                    }
                }
            }
            // Log edit
            Bundle edit = new Bundle();
            // Pairs the replaced item's fields with the new item's. After that, closeAddItems is
            // passed true only when the displayed text changed, compared ignoring case.
            edit.putString("previous_item_id", editedItem.getId());
            edit.putString("previous_product_id", editedItem.getProduct().getId());
            edit.putString("previous_category_id", Long.toString(editedItem.getProduct().getCategory()));
            edit.putString("previous_displayed_as", editedItem.getDisplayedAs());
            edit.putString("previous_left_note", editedItem.getLeftNote());
            edit.putString("previous_right_note", editedItem.getRightNote());
            edit.putString("current_item_id", item.getId());
            edit.putString("current_product_id", item.getProduct().getId());
            edit.putString("current_category_id", Long.toString(item.getProduct().getCategory()));
            edit.putString("current_displayed_as", item.getDisplayedAs());
            edit.putString("current_left_note", item.getLeftNote());
            edit.putString("current_right_note", item.getRightNote());
            ((MainActivity) activity).analytics.logEvent("item_edited", edit);

            ((MainActivity) listener).closeAddItems(!editedItem.getDisplayedAs().equalsIgnoreCase(item.getDisplayedAs()));
        }
    }


    public interface EditItemCallback {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit_item, container, false);
        iv_search = rootView.findViewById(R.id.iv_search);
        iv_clear_text = rootView.findViewById(R.id.iv_clear_text);
        edt_search = rootView.findViewById(R.id.edt_search);
        resultsView = rootView.findViewById(R.id.rv_autocomplete);
        resultsView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        // The adapter gets the list created in onCreate, which SearchTextWatcher refills before it
        // calls notifyDataSetChanged.
        adapter = new AutocompleteAdapter(context, this, results, ((MainActivity) activity).categoriesById);
        resultsView.setAdapter(adapter);

        edt_search.requestFocus();
        iv_search.setOnClickListener(this);
        iv_clear_text.setOnClickListener(this);

        // The watcher is attached before the text is pre-filled below, so setting editedItem's
        // text runs a search at once and suggestions appear without typing.
        edt_search.addTextChangedListener(new SearchTextWatcher(this));
        edt_search.setOnEditorActionListener(new SearchEditorActionListener(this));

        if (!AppUtils.isNull(editedItem)) {
            edt_search.setText(editedItem.getDisplayedAs());
            // Puts the cursor after the pre-filled text so typing continues from its end.
            edt_search.setSelection(edt_search.getText().length());
        }
        return rootView;
    }

    @Override
    public void onPause() {
        // Hides the keyboard and dismisses any activity snackbar when the fragment leaves the
        // foreground.
        AppUtils.hideKeyboard(context, edt_search.getWindowToken());
        if (!AppUtils.isNull(((MainActivity) activity).snackbar)) {
            ((MainActivity) activity).snackbar.dismiss();
        }
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored while AppUtils.isClickAllowed() returns false.
        if (!AppUtils.isClickAllowed()) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_search:
                // While text is present, SearchTextWatcher shows this icon as a back arrow;
                // tapping it closes without reporting a change.
                if (!edt_search.getText().toString().isEmpty()) {
                    ((MainActivity) listener).closeAddItems(false);
                }
                break;

            case R.id.iv_clear_text:
                // Setting "" runs SearchTextWatcher, which empties results and hides this clear
                // icon.
                edt_search.setText("");
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These fields are set before any view exists because onCreateView and the watcher read
        // them; results must be non-null before the adapter is built.
        context = getContext();
        activity = getActivity();
        results = new ArrayList<>();
        prefix = "";
        // Resize is the default; SearchTextWatcher switches to adjust-nothing while suggestions
        // are shown and back again when there are none.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reopens the keyboard only when the search box kept focus, which requestFocus in
        // onCreateView gives it.
        if (edt_search.hasFocus()) {
            AppUtils.showKeyboard(context);
        }
    }
}
