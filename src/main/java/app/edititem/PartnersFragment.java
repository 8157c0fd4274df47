/*
 * Shows the partners screen for one shopping list. It has a horizontal strip of known partners
 * (allPartners, which keeps a placeholder at index 0) and a vertical list of partners the list is
 * currently shared with. onCreate creates the lists and the color map, and onCreateView hands
 * those same objects to both adapters, so onCreate must run first; after that, inserts and
 * removals only need notify calls. Taps go through onClick for renaming and toggling edit mode,
 * and through sharePartner, called by the adapters, which invites a partner, deletes one, or
 * builds and sends a share link. Renames write name and isCustomName under
 * production/shoppingLists/<listId>, as TitleEditorActionListener also does. TitleTextWatcher sets
 * the Done/Cancel label that both save paths check.
 */
package app.edititem;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.AllPartnerAdapter;
import app.adapters.CurrentPartnerAdapter;
import app.helpers.DialogHelper;
import app.firebase.PartnerListenerWrapper;
import app.listeners.CounterTransactionHandler;
import app.listeners.DeletePartnerListener;
import app.model.Product;
import app.model.ShoppingList;
import app.model.UserProfile;
import app.util.AppUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import com.zaldevo.simplistic.R;
import com.zaldevo.simplistic.activities.MainActivity;
import com.zaldevo.simplistic.activities.SplashActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.jakewharton.processphoenix.ProcessPhoenix;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves as the click listener for its own views and as the listener for both partner adapters,
 * which call back into sharePartner.
 */
public class PartnersFragment extends FirebaseListenerFragment implements View.OnClickListener,
        AllPartnerAdapter.AllPartnerListener,
        CurrentPartnerAdapter.CurrentPartnerListener {

    /**
     * Has no members; the listener field of this type is cast to MainActivity wherever it is used.
     */
    public interface PartnerActionListener {
    }

    public static final String TAG = PartnersFragment.class.getSimpleName();

    public View rootView;
    public Context context;
    public Activity activity;
    public FrameLayout flEdit;
    public RelativeLayout rlHeaderDefault;
    public RelativeLayout rlEditListName;
    public LinearLayout llShoppingPartners;
    public ImageView ivBack;
    public ImageView ivEdit;
    public ImageView ivClearListName;
    public ImageView ivShoppingPartnersEmpty;
    public TextView tvHeader;
    public TextView tvHeaderDone;
    public TextView tvListNameGuide;
    public TextView tvCurrentlySharedWith;
    public EditText edtListTitle;
    public RecyclerView rvAllPartners;
    public RecyclerView rvCurrentPartners;
    /**
     * Keyed by partner id. An entry is added only for anonymous partners or those where
     * AppUtils.isEmpty(photoUrl) holds, and an existing entry is never replaced, so a partner keeps its
     * first color.
     */
    public HashMap<String, Integer> avatarColors;
    /**
     * Passed as the same object to AllPartnerAdapter, so the adapter reads it directly. Index 0 is
     * the placeholder added in onCreate, so real partners start at index 1.
     */
    public ArrayList<UserProfile> allPartners;
    /**
     * Passed to CurrentPartnerAdapter; insertPartner leaves out any partner whose id appears here,
     * and the rename paths use its emptiness to show the empty image.
     */
    public ArrayList<UserProfile> currentPartners;
    public CurrentPartnerAdapter currentAdapter;
    public AllPartnerAdapter allAdapter;

    /**
     * Starts as "" in onCreate and is the key for rename writes, the share link data and the
     * stored share link path, so it must be set before those actions run.
     */
    public String listId;
    public String listName;
    /**
     * Cached short link; while it is empty, a share tap builds a new one, and once set, later taps
     * reuse it.
     */
    public String shareLink;
    /**
     * Set in onCreateView from the signed-in user; while it is empty, link sharing does nothing.
     */
    public String userId;

    /**
     * Counts failed list reads during one anonymous share flow and is reset to 0 when the flow
     * finishes, so every read of that flow shares this one counter.
     */
    public int failedReads;

    /**
     * Cast to MainActivity wherever it is used; when it is null, the back, invite and delete
     * actions restart the process through ProcessPhoenix instead.
     */
    public PartnerActionListener listener;
    /**
     * Toggled by the edit button; while true, tapping a partner asks to delete it instead of
     * inviting it.
     */
    public boolean editMode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Relies on context, the lists and the color map from onCreate, which runs before this
        // method.
        rootView = inflater.inflate(R.layout.fragment_partners, container, false);

        flEdit = rootView.findViewById(R.id.fl_edit);

        rlHeaderDefault = rootView.findViewById(R.id.rl_header_default);
        rlEditListName = rootView.findViewById(R.id.rl_edit_list_name);

        llShoppingPartners = rootView.findViewById(R.id.ll_shopping_partners);

        ivBack = rootView.findViewById(R.id.iv_back);
        ivEdit = rootView.findViewById(R.id.iv_edit);
        ivClearListName = rootView.findViewById(R.id.iv_clear_list_name);
        ivShoppingPartnersEmpty = rootView.findViewById(R.id.iv_shopping_partners_empty);

        tvHeader = rootView.findViewById(R.id.tv_header);
        tvHeaderDone = rootView.findViewById(R.id.tv_header_done);
        tvListNameGuide = rootView.findViewById(R.id.tv_list_name_guide);
        tvCurrentlySharedWith = rootView.findViewById(R.id.tv_currently_shared_with);

        edtListTitle = rootView.findViewById(R.id.edt_list_title);

        rvAllPartners = rootView.findViewById(R.id.rv_all_partners);
        rvAllPartners.setLayoutManager(new LinearLayoutManager(context,
                LinearLayoutManager.HORIZONTAL, false));
        // Both adapters share the one avatarColors map, so a partner gets the same color in both
        // lists.
        allAdapter = new AllPartnerAdapter(context, this, allPartners, avatarColors);
        rvAllPartners.setAdapter(allAdapter);

        rvCurrentPartners = rootView.findViewById(R.id.rv_current_partners);
        rvCurrentPartners.setLayoutManager(new LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL, false));
        currentAdapter = new CurrentPartnerAdapter(context, this, currentPartners, avatarColors);
        rvCurrentPartners.setAdapter(currentAdapter);

        flEdit.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivClearListName.setOnClickListener(this);
        tvHeader.setOnClickListener(this);
        tvHeaderDone.setOnClickListener(this);
        // The watcher keeps the Done/Cancel label current, and the editor action listener saves
        // the title when the keyboard's Go action is pressed.
        edtListTitle.addTextChangedListener(new TitleTextWatcher(this));
        edtListTitle.setOnEditorActionListener(new TitleEditorActionListener(this));

        // With no signed-in user, userId stays unset and sharePartner's link branch is skipped.
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (!AppUtils.isNull(currentUser)) {
            userId = currentUser.getUid();
            currentUser.getDisplayName();
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here and used by every later method, including onCreateView for the layout
        // managers and adapters.
        context = getContext();
        activity = getActivity();
        avatarColors = new HashMap<>();
        // Index 0 holds an empty entry; real partners are inserted after it
        allPartners = new ArrayList<>(Collections.singletonList(new UserProfile()));
        currentPartners = new ArrayList<>();
        // Both stay empty until other code sets them; setListName sets listName.
        listId = "";
        listName = "";
        // With ADJUST_RESIZE the window shrinks when the soft keyboard opens, so the title field
        // stays visible above it.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onPause() {
        // Casts the host to MainActivity, as the rest of the fragment does, and dismisses any open
        // snackbar before the fragment pauses.
        if (!AppUtils.isNull(((MainActivity) activity).snackbar)) {
            ((MainActivity) activity).snackbar.dismiss();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // listener is cast to MainActivity, so whatever is assigned to it must be that activity.
        // When AppUtils.isNull(listener) holds, ProcessPhoenix.triggerRebirth is called instead.
        if (!AppUtils.isNull(listener)) {
            MainActivity mainActivity = ((MainActivity) listener);
            if (!AppUtils.isNull(mainActivity.drawerLayout)) {
                mainActivity.drawerLayout.closeDrawers();
            }
        } else {
            ProcessPhoenix.triggerRebirth(context);
        }

        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // No click is handled unless AppUtils.isClickAllowed() returns true.
        if (!AppUtils.isClickAllowed()) {
            return;
        }

        // An open snackbar is dismissed before every handled tap.
        if (!AppUtils.isNull(((MainActivity) activity).snackbar)) {
            ((MainActivity) activity).snackbar.dismiss();
        }

        switch (view.getId()) {
            case R.id.fl_edit:
                // The edit button toggles edit mode, which updates both adapters and the icon.
                setEditMode(!editMode);
                break;
            case R.id.iv_back:
                // With a listener, back closes MainActivity's drawers; without one, the process is
                // restarted.
                if (!AppUtils.isNull(listener)) {
                    MainActivity mainActivity = ((MainActivity) listener);
                    if (!AppUtils.isNull(mainActivity.drawerLayout)) {
                        mainActivity.drawerLayout.closeDrawers();
                    }
                } else {
                    ProcessPhoenix.triggerRebirth(context);
                }
                break;
            case R.id.tv_header:
                // Tapping the header switches to rename mode: the edit row and guide appear, and
                // the partner sections and edit button are hidden.
                rlEditListName.setVisibility(View.VISIBLE);
                llShoppingPartners.setVisibility(View.GONE);
                ivShoppingPartnersEmpty.setVisibility(View.GONE);
                tvListNameGuide.setVisibility(View.VISIBLE);
                flEdit.setVisibility(View.GONE);
                // The field is prefilled with AppUtils.currentListName only when AppUtils.hasCustomName is set, and is empty
                // otherwise.
                edtListTitle.setText(AppUtils.hasCustomName ? AppUtils.currentListName : "");
                // Puts the cursor after the prefilled text.
                edtListTitle.setSelection(edtListTitle.getText().length());
                edtListTitle.requestFocus();
                AppUtils.hideKeyboard(context, edtListTitle.getWindowToken());
                AppUtils.showKeyboard(context);
                // The default header is hidden 150 ms after the keyboard request rather than at
                // once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rlHeaderDefault.setVisibility(View.GONE);
                    }
                }, 150);
                break;
            case R.id.tv_header_done:
                // Saves only when the label reads Done, compared case-insensitively.
                // TitleTextWatcher sets Done only for a non-empty trimmed title that differs from
                // currentListName. For example, with currentListName "Groceries", typing "
                // Groceries " trims to an equal string, the label reads Cancel, and nothing is
                // written.
                if (tvHeaderDone.getText().toString().equalsIgnoreCase(context.getString(R.string
                        .action_done))) {
                    String inputText = edtListTitle.getText().toString().trim();
                    if (!inputText.isEmpty()) {
                        AppUtils.hasCustomName = true;
                        // Name and isCustomName are written as two separate setValue calls under
                        // the same list node.
                        FirebaseDatabase.getInstance().getReference().child("production").child("shoppingLists").child(listId).child("name")
                                .setValue(inputText);
                        FirebaseDatabase.getInstance().getReference().child("production").child("shoppingLists").child(listId)
                                .child("isCustomName")
                                .setValue(true);
                    }
                }
                // The default layout is restored whether or not anything was saved.
                rlEditListName.setVisibility(View.GONE);
                rlHeaderDefault.setVisibility(View.VISIBLE);
                llShoppingPartners.setVisibility(View.VISIBLE);
                tvListNameGuide.setVisibility(View.GONE);
                // The edit button shows only when allAdapter has more than the placeholder row or
                // currentAdapter has any row. For example, counts of 1 and 0 hide it.
                flEdit.setVisibility(allAdapter.getItemCount() > 1 ||
                        currentAdapter.getItemCount() != 0 ?
                        View.VISIBLE : View.GONE);
                AppUtils.hideKeyboard(context, edtListTitle.getWindowToken());
                // The empty image is updated 35 ms later, after the layout switch, and shows only
                // when currentPartners is empty.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ivShoppingPartnersEmpty.setVisibility(currentPartners.isEmpty() ?
                                View.VISIBLE : View.GONE);
                    }
                }, 35);
                break;
            case R.id.iv_clear_list_name:
                // Clearing the field makes TitleTextWatcher switch the label to Cancel.
                edtListTitle.setText("");
                break;
        }
    }

    /**
     * Writes to tvHeader, so it must be called after onCreateView has bound the views.
     */
    public void setListName(String name) {
        listName = name;
        tvHeader.setText(name);
    }

    /**
     * Flags both adapters and redraws all their rows. In edit mode the icon becomes the add
     * drawable rotated 45 degrees; otherwise it is the edit drawable at 0.
     */
    public void setEditMode(boolean isEdit) {
        editMode = isEdit;

        allAdapter.removable = isEdit;
        allAdapter.notifyDataSetChanged();
        currentAdapter.highlighted = editMode;
        currentAdapter.notifyDataSetChanged();

        int ivEditRes = editMode ? R.drawable.ic_fat_add_item : R.drawable.ic_fat_edit_list;
        Drawable editDrawable = ContextCompat.getDrawable(context, ivEditRes);
        ivEdit.setImageDrawable(editDrawable);
        ivEdit.setRotation(editMode ? 45f : 0f);
    }

    /**
     * Returns without changes unless MainActivity.partnersById has an entry for this id. The
     * stored entry supplies the weight that decides where the partner is placed.
     */
    public void insertPartner(UserProfile userProfile) {
        MainActivity mainActivity = ((MainActivity) activity);
        UserProfile partner = mainActivity.partnersById.get(userProfile.id);
        if (AppUtils.isNull(partner)) {
            return;
        }

        userProfile.weight = partner.weight;

        // Only partners drawn without a photo get a color, taken from AppUtils.getShade with
        // "500".
        if (userProfile.isAnonymous || AppUtils.isEmpty(userProfile.photoUrl)) {
            if (AppUtils.isNull(avatarColors.get(userProfile.id))) {
                avatarColors.put(userProfile.id, AppUtils.getShade(context, "500"));
            }
        }

        // Linear scan by id; a partner already in currentPartners is not added to allPartners, but
        // the edit button visibility is still refreshed.
        boolean isCurrentPartner = false;
        for (int i = 0; i < currentPartners.size(); i++) {
            if (currentPartners.get(i).id.equals(userProfile.id)) {
                isCurrentPartner = true;
                break;
            }
        }

        if (!isCurrentPartner) {
            // With the placeholder present, allPartners is not empty, so entries normally go
            // through the weighted insert below; an entry with an empty id is not inserted there.
            if (allPartners.isEmpty() && AppUtils.isEmpty(userProfile.id)) {
                allPartners.add(userProfile);
                allAdapter.notifyDataSetChanged();
            } else {
                // Insert before the first partner with a lower weight, or at the end
                for (int i = 1; i <= allPartners.size(); i++) {
                    // Scanning starts at 1 to stay behind the placeholder, and the scan reaches
                    // size to allow appending. For example, with [placeholder, A(5), B(3)],
                    // inserting C(4) fails at i=1 (5<4 is false) and succeeds at i=2 (3<4), giving
                    // [placeholder, A, C, B]. Equal weights go after the existing ones.
                    if (!AppUtils.isEmpty(userProfile.id) &&
                            (i == allPartners.size() || allPartners.get(i).weight
                                    < userProfile.weight)) {
                        allPartners.add(i, userProfile);
                        allAdapter.notifyItemInserted(i);
                        // The rows after the insert point shift, so they are rebound.
                        allAdapter.notifyItemRangeChanged(i, allPartners.size() -
                                1);
                        break;
                    }
                }
            }
        }

        // Uses the same visibility rule as closing rename mode: it hides only with at most the
        // placeholder in allAdapter and no current partners.
        flEdit.setVisibility(allAdapter.getItemCount() <= 1 &&
                currentAdapter.getItemCount() == 0 ?
                View.GONE : View.VISIBLE);
    }

    /**
     * Removes only the first entry whose id matches. Entries where AppUtils.isNull(id) holds are skipped.
     * When no entry matches, only the button visibility is refreshed.
     */
    public void removePartner(UserProfile userProfile) {
        for (int i = 0; i < allPartners.size(); i++) {
            if (!AppUtils.isNull(allPartners.get(i).id) && allPartners.get
                    (i).id.equals(userProfile.id)) {
                allPartners.remove(i);
                // Only the removed position is notified; later rows shift without a rebind.
                allAdapter.notifyItemRemoved(i);
                break;
            }
        }

        // The edit button visibility is recomputed even when no entry matched.
        flEdit.setVisibility(allAdapter.getItemCount() <= 1 &&
                currentAdapter.getItemCount() == 0 ?
                View.GONE : View.VISIBLE);
    }

    /**
     * Hides the current-partner section and shows the empty image; it does not clear
     * currentPartners itself.
     */
    public void showEmptyState() {
        tvCurrentlySharedWith.setVisibility(View.GONE);
        rvCurrentPartners.setVisibility(View.GONE);
        ivShoppingPartnersEmpty.setVisibility(View.VISIBLE);
        currentAdapter.notifyDataSetChanged();
    }

    @Override
    public void sharePartner(final UserProfile userProfile) {
        if (AppUtils.isNull(userProfile)) {
            if (AppUtils.isClickAllowed()) {
                if (!AppUtils.isEmpty(userId)) {
                    ((MainActivity) activity).analytics.logEvent("share_link", new Bundle());

                    // Anonymous users are asked to sign in first. Confirming reads every list id
                    // under listFlagsRef and loads each list. It then hands the loaded lists
                    // (AppUtils.pendingShoppingLists) and all products (AppUtils.pendingProducts) to SplashActivity.
                    boolean isAnonymous = FirebaseAuth.getInstance().getCurrentUser().isAnonymous();
                    if (isAnonymous) {
                        // Only the confirm button has a handler; cancel just closes the dialog.
                        DialogHelper.showConfirmDialog(context, "",
                                getString(R.string.sign_in_to_share), getString(R.string
                                        .sign_in), getString(R.string.action_cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        DialogHelper.hideDialog();
                                        // The progress dialog stays up until one of the finishing
                                        // blocks, or the error callback, hides it.
                                        DialogHelper.showProgress(context);
                                        DatabaseReference listFlagsRef = ((MainActivity) activity).listFlagsRef;
                                        ValueEventListener valueEventListener = new ValueEventListener() {
                                            @Override
                                            public void onCancelled(DatabaseError error) {
                                                // If the list-flags read is cancelled, the progress
                                                // is hidden, the error message is shown, and nothing
                                                // is handed to SplashActivity.
                                                DialogHelper.hideProgress();
                                                DialogHelper.showAlertDialog(context, "",
                                                        error.getMessage(),
                                                        context.getResources().getString(
                                                                R.string.action_ok),
                                                        null);
                                            }

                                            @Override
                                            public void onDataChange(DataSnapshot listFlagsSnapshot) {
                                                final ArrayList<ShoppingList> shoppingLists =
                                                        new ArrayList<>();
                                                final ArrayList<String> listFlagsIds =
                                                        new ArrayList<>();
                                                // Only children with a non-empty key count as list
                                                // ids, and their number is the target that the
                                                // per-list reads must reach.
                                                for (DataSnapshot snapshot : listFlagsSnapshot.getChildren()) {
                                                    String key = snapshot.getKey();
                                                    if (!AppUtils.isEmpty(key)) {
                                                        listFlagsIds.add(key);
                                                    }
                                                }

                                                // With no list ids the flow finishes at once.
                                                // pendingShoppingLists is empty, every value in
                                                // productsById is copied into a fresh
                                                // pendingProducts list, openedFromApp is set, and
                                                // SplashActivity starts with the slide animations.
                                                if (listFlagsIds.isEmpty()) {
                                                    DialogHelper.hideProgress();
                                                    failedReads = 0;
                                                    AppUtils.openedFromApp = true;
                                                    AppUtils.pendingShoppingLists = shoppingLists;
                                                    AppUtils.pendingProducts = new ArrayList<>();
                                                    for (Map.Entry<String, Product> entry :
                                                            ((MainActivity) activity).productsById
                                                                    .entrySet()) {
                                                        AppUtils.pendingProducts.add(entry.getValue());
                                                    }
                                                    Intent intent = new Intent(context,
                                                            SplashActivity.class);
                                                    startActivity(intent);
                                                    activity.overridePendingTransition(
                                                            R.anim.slide_in_from_left,
                                                            R.anim.slide_out_to_right);
                                                } else {
                                                    // One read per list id. A success adds a list and a
                                                    // failure bumps failedReads, and whichever callback
                                                    // brings the sum to the id count finishes the flow.
                                                    // For example, with 3 ids, 2 loads and 1 failure
                                                    // give 2 + 1 = 3, so it proceeds with 2 lists. The
                                                    // finishing blocks in the empty, error and success
                                                    // paths must stay identical.
                                                    for (int i = 0; i < listFlagsIds.size(); i++) {
                                                        DatabaseReference shoppingListRef =
                                                                ((MainActivity) activity)
                                                                        .shoppingListsRef.child(
                                                                        listFlagsIds.get(i));
                                                        ValueEventListener shoppingListEventListener = new ValueEventListener() {
                                                            @Override
                                                            public void onCancelled(DatabaseError error) {
                                                                // A failed read counts toward the total, so one
                                                                // unreadable list does not stop the flow from
                                                                // finishing.
                                                                failedReads++;
                                                                if (shoppingLists.size() +
                                                                        failedReads >=
                                                                        listFlagsIds.size()) {
                                                                    DialogHelper.hideProgress();
                                                                    failedReads = 0;
                                                                    AppUtils.openedFromApp = true;
                                                                    AppUtils.pendingShoppingLists = shoppingLists;
                                                                    AppUtils.pendingProducts = new ArrayList<>();
                                                                    for (Map.Entry<String, Product> entry :
                                                                            ((MainActivity) activity)
                                                                                    .productsById
                                                                                    .entrySet()) {
                                                                        AppUtils.pendingProducts.add(entry.getValue());
                                                                    }
                                                                    Intent intent = new Intent(
                                                                            context,
                                                                            SplashActivity.class);
                                                                    startActivity(intent);
                                                                    activity.overridePendingTransition(
                                                                            R.anim.slide_in_from_left,
                                                                            R.anim.slide_out_to_right);
                                                                }
                                                            }

                                                            @Override
                                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                                shoppingLists.add(
                                                                        dataSnapshot.getValue(
                                                                                ShoppingList.class));
                                                                // Uses >= rather than ==, so the finishing check is
                                                                // the same test in both callbacks.
                                                                if (shoppingLists.size() +
                                                                        failedReads >=
                                                                        listFlagsIds.size()) {
                                                                    DialogHelper.hideProgress();
                                                                    failedReads = 0;
                                                                    AppUtils.openedFromApp = true;
                                                                    AppUtils.pendingShoppingLists = shoppingLists;
                                                                    AppUtils.pendingProducts = new ArrayList<>();
                                                                    for (Map.Entry<String, Product> entry :
                                                                            ((MainActivity) activity)
                                                                                    .productsById
                                                                                    .entrySet()) {
                                                                        AppUtils.pendingProducts.add(entry.getValue());
                                                                    }
                                                                    Intent intent = new Intent(
                                                                            context,
                                                                            SplashActivity.class);
                                                                    startActivity(intent);
                                                                    activity.overridePendingTransition(
                                                                            R.anim.slide_in_from_left,
                                                                            R.anim.slide_out_to_right);
                                                                }
                                                            }
                                                        };
                                                        // Each read goes through firebaseHandler, wrapped in
                                                        // PartnerListenerWrapper with State.INITIALIZED.
                                                        // When firebaseHandler is null, nothing is
                                                        // registered for that id.
                                                        if (firebaseHandler != null) {
                                                            firebaseHandler.addValueListener(
                                                                    shoppingListRef,
                                                                    new PartnerListenerWrapper(
                                                                            firebaseHandler,
                                                                            shoppingListEventListener,
                                                                            Lifecycle.State.INITIALIZED,
                                                                            shoppingListRef),
                                                                    null,
                                                                    true);
                                                        }
                                                    }
                                                }
                                            }
                                        };
                                        // The list-flags read starts only here, after the listener
                                        // above is built, and only when firebaseHandler is
                                        // non-null.
                                        if (firebaseHandler != null) {
                                            firebaseHandler.addValueListener(listFlagsRef, new
                                                    PartnerListenerWrapper
                                                    (firebaseHandler, valueEventListener,
                                                            Lifecycle.State.INITIALIZED, listFlagsRef),
                                                    null, true);
                                        }
                                    }
                                }, null);
                    } else if (AppUtils.isEmpty(shareLink)) {
                        // The long link's data parameter is userId, a hyphen, then listId, so both
                        // must be set before sharing.
                        String link = "https://links.example/?link=https://www.app" +
                                ".example/?data=" + userId + "-" + listId + "&apn=com.zaldevo.simplistic";
                        // A short link is built only while AppUtils.isEmpty(shareLink) holds. The result is
                        // kept in shareLink and stored under the user's
                        // shoppingListShareLinks/<listId>, and later taps reuse it in the last
                        // branch below.
                        DynamicLink.Builder shortLinkBuilder = FirebaseDynamicLinks.getInstance().createDynamicLink();
                        shortLinkBuilder.setLongLink(Uri.parse(link));

                        // The Android parameters name the app package with a minimum version of
                        // 21.
                        shortLinkBuilder.setAndroidParameters(new DynamicLink.AndroidParameters
                                .Builder("com.zaldevo.simplistic").setMinimumVersion(21).build());

                        // Passing activity ties the completion callback to that activity's
                        // lifecycle.
                        shortLinkBuilder.buildShortDynamicLink().addOnCompleteListener(activity, new
                                OnCompleteListener<ShortDynamicLink>() {
                            @Override
                            public void onComplete(Task<ShortDynamicLink> task) {
                                // If the task succeeds but has no result or no short link, nothing
                                // happens and shareLink stays empty.
                                if (task.isSuccessful()) {
                                    if (!AppUtils.isNull(task.getResult()) &&
                                            !AppUtils.isNull(task.getResult().getShortLink())) {
                                        shareLink = task.getResult().getShortLink().toString();

                                        // The link is stored under
                                        // production/users/<userId>/data/shoppingListShareLinks/<listId>
                                        // alongside the in-memory cache.
                                        FirebaseDatabase.getInstance().getReference().child("production").child("users")
                                                .child(userId).child("data").child
                                                ("shoppingListShareLinks")
                                                .child(listId).setValue(shareLink);

                                        // The message quotes listName and ends with the link, and
                                        // it is sent as plain text through ACTION_SEND.
                                        String message = "Hey, I want to share \"" + listName +
                                                "\" with you on ShopTogether! Start shopping with me: " +
                                                shareLink;
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_SEND);
                                        intent.putExtra(Intent.EXTRA_TEXT, message);
                                        intent.setType("text/plain");
                                        startActivity(intent);
                                    }
                                } else {
                                    // Only warn when the device cannot reach the internet
                                    // The probe runs off the main thread, where network access
                                    // throws, and the warning is shown back on it.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            NetworkInfo activeNetworkInfo = ((ConnectivityManager) context
                                                    .getSystemService(Context.CONNECTIVITY_SERVICE))
                                                    .getActiveNetworkInfo();
                                            boolean isOnline = false;
                                            // With no active network, the HTTP probe is skipped
                                            // and isOnline stays false.
                                            if (activeNetworkInfo != null) {
                                                try {
                                                    HttpURLConnection connection = (HttpURLConnection)
                                                            new URL("http://www.google.com").openConnection();
                                                    connection.setRequestProperty("User-Agent", "Test");
                                                    connection.setRequestProperty("Connection", "close");
                                                    // The connection times out after 1.5 seconds. Only a
                                                    // 200 response counts as online, and an IOException
                                                    // leaves isOnline false.
                                                    connection.setConnectTimeout(1500);
                                                    connection.connect();
                                                    isOnline = connection.getResponseCode() == 200;
                                                } catch (IOException e) {
                                                    Log.e("DeviceUtils", "Error checking internet connection", e);
                                                }
                                            } else {
                                                Log.d("DeviceUtils", "No network available!");
                                            }
                                            // The warning appears only when offline; a failed link
                                            // request while online shows nothing.
                                            if (!isOnline) {
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        DialogHelper.showAlertDialog(context, null,
                                                                context.getResources().getString(R.string
                                                                        .connect_internet_to_share),
                                                                context.getResources().getString
                                                                        (R.string.action_ok), null);
                                                    }
                                                });
                                            }
                                        }
                                    }).start();
                                }
                            }
                        });
                    } else {
                        // Reuses the cached link, building the same message as the success branch.
                        String message = "Hey, I want to share \"" + listName + "\" with you on " +
                                "ShopTogether! Start shopping with me: " + shareLink;
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_TEXT, message);
                        intent.setType("text/plain");
                        startActivity(intent);
                    }
                }
            }
        } else {
            if (editMode) {
                // Both button labels are passed empty. Confirming shows a progress dialog on
                // MainActivity's context and attaches a DeletePartnerListener to
                // production/partners/<partnerId>/<currentUid> through addInitializedListener,
                // passing the partner's id, name and weight.
                DialogHelper.showConfirmDialog(context, "", getString(R.string.confirm_delete_partner,
                        userProfile.name), "", "", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!AppUtils.isNull(listener)) {
                            MainActivity mainActivity = (MainActivity) listener;
                            DialogHelper.showProgress(mainActivity.context);
                            mainActivity.addInitializedListener(mainActivity.rootRef.child("production")
                                            .child("partners").child(userProfile.id)
                                            .child(mainActivity.currentUser.getUid()),
                                    new DeletePartnerListener(mainActivity, userProfile.id,
                                            userProfile.name, userProfile.weight));
                        } else {
                            ProcessPhoenix.triggerRebirth(context);
                        }
                    }
                }, null);
            } else {
                ((MainActivity) activity).analytics.logEvent("share_with_partner", new Bundle());

                if (!AppUtils.isNull(listener)) {
                    MainActivity mainActivity = (MainActivity) listener;
                    // Three separate writes: a counter transaction on partnersRef/<id>, the
                    // current time in milliseconds under the current list's users/<id>, and "new"
                    // under production/shoppingListInvites/<id>/<currentListId>.
                    mainActivity.partnersRef.child(userProfile.id)
                            .runTransaction(new CounterTransactionHandler(mainActivity));
                    mainActivity.currentListRef.child("users").child(userProfile.id)
                            .setValue(Calendar.getInstance().getTimeInMillis());
                    mainActivity.rootRef.child("production").child("shoppingListInvites")
                            .child(userProfile.id).child(mainActivity.currentListId).setValue("new");
                } else {
                    ProcessPhoenix.triggerRebirth(context);
                }
            }
        }
    }
}
