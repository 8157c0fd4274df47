/*
 * Shows the user's shopping lists in a RecyclerView, with a side drawer for profile, links and
 * sign-out, and an options bottom sheet for deleting or leaving a list with a timed undo. onCreate
 * binds the views and builds the adapter over the shoppingLists array, then calls refreshSession.
 * refreshSession either signs an expired session out to SplashActivity or fills the drawer from
 * the Firebase user. Only when a user exists does onCreate build the database references and
 * attach a ShoppingListListener to the user's list index. openList and the new-list button hand
 * off to MainActivity, and the list id saved in shared preferences lets onResume briefly highlight
 * that list on return and report sharing figures to analytics.
 */
package com.zaldevo.simplistic.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.DashboardListAdapter;
import app.helpers.DialogHelper;
import app.listeners.BaseFirebaseActivity;
import app.listeners.BottomSheetSlideListener;
import app.listeners.ShoppingListListener;
import app.model.Product;
import app.model.ShoppingList;
import app.util.AppUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zaldevo.simplistic.R;
import com.zaldevo.simplistic.application.SimpListicApplication;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Handles clicks for every drawer, header and bottom-sheet view registered in onCreate, implements
 * DrawerLayout.DrawerListener with empty callbacks, and serves as the adapter's ListCallback; the
 * base class supplies addInitializedListener, which is used to attach Firebase listeners.
 */
public class DashboardActivity extends BaseFirebaseActivity
        implements View.OnClickListener, DrawerLayout.DrawerListener, DashboardListAdapter.ListCallback {

    public static final String TAG = DashboardActivity.class.getSimpleName();
    /**
     * Always gives exactly two decimals, so an average of 7 users over 3 lists, 2.333..., is
     * reported as "2.33".
     */
    public static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("0.00");
    /**
     * Only read in this file, by the bottom-sheet background tap, to clear that row's highlight.
     */
    public int selectedPosition;
    /**
     * Guards the refresh in onResume; it is never reset to false in this file.
     */
    public boolean pendingRefresh;
    public Context context;
    /**
     * Latest undo prompt for a delete or leave; it is dismissed on pause, on a background tap and
     * before a new delete.
     */
    public Snackbar undoSnackbar;
    public DrawerLayout drawerLayout;
    public RelativeLayout drawerContainer, userDetailsLayout;
    public LinearLayout guestMessageLayout;
    public LinearLayout linkedAccountsLayout;
    public LinearLayout termsPrivacyLayout;
    public ImageView profilePicView;
    public ImageView backView;
    public CardView feedbackCard;
    public CardView visionCard;
    public TextView signMeInView;
    public TextView profileNameView;
    public TextView profileEmailView;
    public TextView signOutView;
    public ImageView simplisticLogoView;
    public ImageView headerLeftView;
    public ImageView newListView;
    public LinearLayout dashboardLayout;
    public LinearLayout dashboardEmptyLayout;
    public View contentView;
    public RecyclerView shoppingListsView;
    public DashboardListAdapter listAdapter;
    public FrameLayout bottomSheetFrame;
    public BottomSheetBehavior bottomSheetBehavior;
    public View bottomSheetBackground;
    public LinearLayout bottomSheetOptionsLayout;
    public TextView deleteListView;
    public BottomSheetBehavior optionsBottomSheetBehavior;
    /**
     * Created once in onCreate and passed to the adapter; openList, onResume and the new-list
     * count read it, and the sign-in flow hands it to AppUtils.pendingShoppingLists.
     */
    public ArrayList<ShoppingList> shoppingLists;
    public SharedPreferences sharedPrefs;
    /**
     * List chosen for the options sheet; delete does nothing while it is null, and it is cleared
     * by the background tap or after an undo write completes.
     */
    public ShoppingList selectedList;
    public SimpListicApplication application;
    public FirebaseUser currentUser;
    public FirebaseAnalytics analytics;
    /**
     * database, shareLinksRef, listsRef and userListsRef are built in onCreate only when a user is
     * signed in.
     */
    public DatabaseReference database;
    public DatabaseReference userListsRef;
    public DatabaseReference listsRef;
    public DatabaseReference invitesRef;
    public DatabaseReference shareLinksRef;

    /**
     * Re-reads the Firebase user and syncs the screen with it. With no user it shows progress,
     * clears every shared preference and signs out of Firebase, Facebook and Google, then opens
     * SplashActivity and finishes once the Google sign-out task completes, whether it succeeded or
     * not. With a user it sets the analytics id, hands the uid to the adapter, and shows either
     * the guest drawer or the profile name, email and picture. listAdapter, sharedPrefs and the
     * drawer views must already exist, which is why onCreate calls it only after binding them.
     */
    public final void refreshSession() {
        // Arming pendingRefresh one second later keeps the onResume that runs right after onCreate
        // from refreshing a second time, while any resume after that delay does refresh.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pendingRefresh = true;
            }
        }, 1000);
        currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (AppUtils.isNull(currentUser)) {
            DialogHelper.showProgress(context);
            Toast.makeText(context, "Session Expired. Please login again.", Toast.LENGTH_SHORT).show();
            // Clearing preferences also drops isGuest and currentShoppingListId, so the next
            // session starts from their defaults.
            sharedPrefs.edit().clear().apply();
            FirebaseAuth.getInstance().signOut();
            LoginManager.getInstance().logOut();

            // Google sign-in options with email and ID token, used to sign the Google client out
            // Built only to get a client whose signOut can be awaited before leaving this screen.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(getString(R.string.default_web_client_id)).requestEmail().build();

            GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(context, gso);
            mGoogleSignInClient.signOut()
                    .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            // The listener is registered against this activity, so it is skipped
                            // if the activity stops before the sign-out task finishes.
                            DialogHelper.hideProgress();
                            Intent intent = new Intent(context, SplashActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
                            finish();
                        }
                    });
        } else {
            analytics = FirebaseAnalytics.getInstance(context);
            analytics.setUserId(currentUser.getUid());
            // The adapter receives the uid here, before onCreate attaches the list listener that
            // follows this call.
            listAdapter.currentUserId = currentUser.getUid();
            // A missing flag reads as false, so the full profile is shown.
            boolean isGuest = sharedPrefs.getBoolean("isGuest", false);
            if (isGuest) {
                userDetailsLayout.setVisibility(View.GONE);
                linkedAccountsLayout.setVisibility(View.GONE);
                signOutView.setVisibility(View.GONE);
                guestMessageLayout.setVisibility(View.VISIBLE);
            } else {
                profileNameView.setText(currentUser.getDisplayName());
                profileEmailView.setText(currentUser.getEmail());
                Log.e("DATMUG", "name updated to: " + currentUser.getEmail());
                if (!AppUtils.isNull(currentUser.getPhotoUrl())) {
                    String currentProfilePicUrl = currentUser.getPhotoUrl().toString();
                    String updatedProfilePicUrl;

                    // Request a larger profile picture than the provider's default
                    if (currentProfilePicUrl.contains("facebook")) {
                        updatedProfilePicUrl = currentProfilePicUrl + "?type=large";
                    } else {
                        int start = currentProfilePicUrl.lastIndexOf("s96-c");
                        if (start < 0) {
                            updatedProfilePicUrl = currentProfilePicUrl;
                        } else {
                            String firstPart = currentProfilePicUrl.substring(0, start);
                            String lastPart = currentProfilePicUrl.substring(currentProfilePicUrl.lastIndexOf("s96-c"));
                            updatedProfilePicUrl = firstPart + lastPart.replace("s96-c", "s450-c");
                        }
                    }

                    // The 75dp square is converted to pixels for the device density; Glide then
                    // crops it to a circle and caches both the source and the transformed image on
                    // disk.
                    RequestOptions options = new RequestOptions().override((int) AppUtils.dpToPx(context, 75), (int) AppUtils.dpToPx(context, 75));
                    Glide.with(context).load(Uri.parse(updatedProfilePicUrl)).apply(options).circleCrop()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(profilePicView);
                }
                // One-shot flag: it is cleared before the toast so that later refreshes do not
                // greet again.
                if (AppUtils.showWelcome) {
                    AppUtils.showWelcome = false;
                    Toast.makeText(context, "Welcome " + currentUser.getDisplayName() + "!", Toast.LENGTH_SHORT).show();
                }
            }

            // Both properties are set for guests and signed-in users alike; is_guest is sent as
            // "true" or "false".
            analytics.setUserProperty("environment", "production");
            analytics.setUserProperty("is_guest", Boolean.toString(isGuest));
        }
    }

    /**
     * Back closes layers from the outermost inward: an open drawer first, then a non-collapsed
     * options sheet, and only then the default back action.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(drawerContainer)) {
            drawerLayout.closeDrawers();
        } else {
            if (optionsBottomSheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
                optionsBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Drawer callbacks required by DrawerLayout.DrawerListener; they do nothing.
     */
    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {

    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    /**
     * Only delegates to Activity.finish.
     */
    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Dismissing on pause ends the undo window when the user leaves the screen; the removal writes
     * already issued stay in place.
     */
    @Override
    public void onPause() {
        if (!AppUtils.isNull(undoSnackbar)) {
            undoSnackbar.dismiss();
        }
        super.onPause();
    }

    /**
     * Opens a list in MainActivity. index must point at shoppingList within shoppingLists, because
     * the Firebase write uses shoppingList's id while the local isNew flag is cleared by index.
     */
    public void openList(int index, ShoppingList shoppingList, boolean isPartnerButtonPressed) {

        if (!AppUtils.isClickAllowed()) {
            return;
        }

        // Writes false to the user's own entry for this list, the same value undo restores, and
        // clears the local new mark so the row updates without waiting for Firebase.
        userListsRef.child(shoppingList.getId()).setValue(false);
        shoppingLists.get(index).setIsNew(false);

        // Every highlight is cleared, so no row is still lit when the user returns.
        for (int i = 0; i < shoppingLists.size(); i++) {
            shoppingLists.get(i).setHighlighted(false);
        }
        listAdapter.notifyDataSetChanged();

        // Presses on the partner button are logged with an empty bundle and also passed to
        // MainActivity as isShareCountClicked.
        if (isPartnerButtonPressed) {
            Bundle bundle = new Bundle();
            analytics.logEvent("dashboard_partners_pressed", bundle);
        }

        // onResume reads this saved id to highlight the list on return, then blanks it.
        sharedPrefs.edit().putString("currentShoppingListId", shoppingList.getId()).apply();
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("currentShoppingListId", shoppingList.getId());
        intent.putExtra("isShareCountClicked", isPartnerButtonPressed);
        // REORDER_TO_FRONT brings an existing MainActivity instance forward instead of stacking a
        // new one; the id also travels in the intent extras.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    /**
     * Notifies the application and refreshes the session only once the delay has armed it, then
     * updates the list view. When a list id was saved, one pass over the lists highlights that row
     * for one second and gathers sharing figures: for lists with 1, 2 and 4 users, userCount is 7,
     * avg_users_per_list is "2.33" and num_shared_lists is 2, because only lists with more than
     * one user count as shared.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.application.onActivityResumed(this);
        Log.e("DATMUG", "onResume");
        if (pendingRefresh) {
            refreshSession();
        }
        // The adapter is null only before onCreate builds it; the empty-state layout replaces the
        // list when there are no items.
        if (!AppUtils.isNull(listAdapter)) {
            listAdapter.notifyDataSetChanged();
            dashboardLayout.setVisibility(listAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
            dashboardEmptyLayout.setVisibility(listAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            String currentListId = sharedPrefs.getString("currentShoppingListId", "");
            // The non-empty check also keeps the average below from dividing by zero, and it
            // limits the analytics to resumes that have a saved list id.
            if (!AppUtils.isEmpty(currentListId) && !AppUtils.isNull(shoppingLists) && !shoppingLists.isEmpty()) {
                float userCount = 0.0f;
                int numSharedLists = 0;
                for (int i = 0; i < shoppingLists.size(); i++) {
                    int listUserCount = shoppingLists.get(i).getUsers().size();
                    userCount += listUserCount;
                    if (listUserCount > 1) {
                        numSharedLists++;
                    }
                    if (shoppingLists.get(i).getId().equals(currentListId)) {
                        listAdapter.updateHighlight(false, true, i);
                        // finalI copies the loop index so the delayed Runnable clears the
                        // highlight on that same row after the loop has moved on.
                        int finalI = i;
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listAdapter.updateHighlight(false, false, finalI);
                            }
                        }, 1000);
                    }
                }
                analytics.setUserProperty("avg_users_per_list", DECIMAL_FORMAT.format(userCount / shoppingLists.size()));
                analytics.setUserProperty("num_shared_lists", String.valueOf(numSharedLists));

            }
            // Blanked on every resume once the adapter exists, so the highlight and analytics
            // above run once per opened list.
            sharedPrefs.edit().putString("currentShoppingListId", "").apply();
        }
    }

    /**
     * Order matters: the views and the adapter are set up before refreshSession, which uses them,
     * and the database references are built after it, only if it found a user. With no user,
     * refreshSession has already started the sign-out and no listener is attached.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_dashboard);

        context = this;
        sharedPrefs = context.getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        shoppingLists = new ArrayList();

        drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.setScrimColor(ContextCompat.getColor(context, R.color.secondary_2_translucent));
        drawerContainer = findViewById(R.id.rl_drawer);
        userDetailsLayout = drawerContainer.findViewById(R.id.rl_user_details);
        guestMessageLayout = drawerContainer.findViewById(R.id.ll_guest_message);
        linkedAccountsLayout = drawerContainer.findViewById(R.id.ll_linked_accounts);
        termsPrivacyLayout = drawerContainer.findViewById(R.id.ll_terms_privacy);
        profilePicView = drawerContainer.findViewById(R.id.iv_profile_pic);
        backView = drawerContainer.findViewById(R.id.iv_back);
        feedbackCard = drawerContainer.findViewById(R.id.cv_feedback);
        visionCard = drawerContainer.findViewById(R.id.cv_vision);
        signMeInView = drawerContainer.findViewById(R.id.tv_sign_me_in);
        profileNameView = drawerContainer.findViewById(R.id.tv_profile_name);
        profileEmailView = drawerContainer.findViewById(R.id.tv_profile_email);
        signOutView = drawerContainer.findViewById(R.id.tv_sign_out);
        TextView versionView = drawerContainer.findViewById(R.id.tv_version);
        final String appVersion = "V 1.6.0.11.22.0";
        versionView.setText(appVersion);

        simplisticLogoView = findViewById(R.id.iv_simplistic_logo);
        headerLeftView = findViewById(R.id.iv_header_left);
        newListView = findViewById(R.id.iv_new_list);
        dashboardLayout = findViewById(R.id.ll_dashboard);
        dashboardEmptyLayout = findViewById(R.id.ll_dashboard_empty);
        contentView = findViewById(android.R.id.content);
        shoppingListsView = findViewById(R.id.rv_shopping_lists);

        shoppingListsView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        listAdapter = new DashboardListAdapter(context, this, shoppingLists);
        shoppingListsView.setAdapter(listAdapter);
        shoppingListsView.getItemAnimator().setChangeDuration(100L);

        bottomSheetFrame = findViewById(R.id.fl_bottom_sheet);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetFrame);
        // The plain bottom sheet starts hidden; slides of the options sheet are reported to
        // BottomSheetSlideListener.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBackground = findViewById(R.id.v_bsheet_bg);
        bottomSheetOptionsLayout = findViewById(R.id.ll_bottom_sheet_options);
        optionsBottomSheetBehavior = BottomSheetBehavior.from(bottomSheetOptionsLayout);
        deleteListView = findViewById(R.id.tv_delete_shopping_list);
        // Each of these views routes to onClick below, which dispatches on the view id.
        backView.setOnClickListener(this);
        signMeInView.setOnClickListener(this);
        feedbackCard.setOnClickListener(this);
        visionCard.setOnClickListener(this);
        linkedAccountsLayout.setOnClickListener(this);
        termsPrivacyLayout.setOnClickListener(this);
        signOutView.setOnClickListener(this);
        headerLeftView.setOnClickListener(this);
        newListView.setOnClickListener(this);
        bottomSheetBackground.setOnClickListener(this);
        deleteListView.setOnClickListener(this);
        optionsBottomSheetBehavior.addBottomSheetCallback(new BottomSheetSlideListener(this));

        refreshSession();

        if (!AppUtils.isNull(currentUser)) {
            // Progress is shown before the listener is attached to the user's list index at
            // production/users/<uid>/data/shoppingLists.
            DialogHelper.showProgress(context);
            database = FirebaseDatabase.getInstance().getReference();
            shareLinksRef = database.child("production").child("users").child(currentUser.getUid()).child("data").child("shoppingListShareLinks");
            listsRef = database.child("production").child("shoppingLists");
            userListsRef = database.child("production").child("users").child(currentUser.getUid()).child("data").child("shoppingLists");
            ValueEventListener eventListener = new ShoppingListListener(this);
            addInitializedListener(userListsRef, eventListener);
        }
        // The application is told about creation last, after session and database setup; onResume
        // and onDestroy send it the matching events.
        application = (SimpListicApplication) getApplication();
        application.onActivityCreated(this, bundle);
    }

    /**
     * Every case returns right after handling its view, and an id with no case does nothing.
     */
    @Override
    public void onClick(View view) {
        // Mis-clicking prevention covers every click, including closing the drawer.
        if (!AppUtils.isClickAllowed()) {
            return;
        }

        Bundle bundle;
        Intent intent;
        switch (view.getId()) {
            case R.id.iv_back:
                drawerLayout.closeDrawers();
                return;
            case R.id.cv_feedback:
                // The first bundle carries the source for the analytics event; a fresh bundle then
                // carries the title and url extras for WebActivity. The other two website entries
                // follow the same pattern.
                bundle = new Bundle();
                bundle.putString("source", "Feedback");
                analytics.logEvent("website_opened", bundle);
                bundle = new Bundle();
                bundle.putString("title", "Feedback");
                bundle.putString("url", "https://www.shoplist.example/#customer-feedback");
                intent = new Intent(context, WebActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                return;
            case R.id.cv_vision:
                bundle = new Bundle();
                bundle.putString("source", "Vision");
                analytics.logEvent("website_opened", bundle);
                bundle = new Bundle();
                bundle.putString("title", "Vision");
                bundle.putString("url", "https://www.shoplist.example");
                intent = new Intent(context, WebActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                return;
            case R.id.ll_linked_accounts:
                intent = new Intent(context, LinkedAccountsActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                return;

            case R.id.ll_terms_privacy:
                bundle = new Bundle();
                bundle.putString("source", "Terms and Privacy");
                analytics.logEvent("website_opened", bundle);
                bundle = new Bundle();
                bundle.putString("title", "Terms and Privacy");
                bundle.putString("url", "https://www.shoplist.example/terms-and-privacy");
                intent = new Intent(context, WebActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                return;

            case R.id.tv_sign_out:
                // Asks for confirmation first; on confirm it runs the same sign-out sequence
                // refreshSession uses for an expired session, ending in SplashActivity.
                DialogHelper.showConfirmDialog(context, "", context.getResources().getString(R.string.sign_out_confirm), "",
                        "", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                DialogHelper.showProgress(context);
                                sharedPrefs.edit().clear().apply();
                                FirebaseAuth.getInstance().signOut();
                                LoginManager.getInstance().logOut();
                                // Google sign-in options with email and ID token, used to sign the Google client out
                                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(getString(R.string.default_web_client_id)).requestEmail().build();

                                GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(context, gso);
                                mGoogleSignInClient.signOut()
                                        .addOnCompleteListener(DashboardActivity.this, new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(Task<Void> task) {
                                                DialogHelper.hideProgress();
                                                Intent intent = new Intent(context, SplashActivity.class);
                                                startActivity(intent);
                                                overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
                                                finish();
                                            }
                                        });
                            }
                        }, null);
                return;
            case R.id.tv_sign_me_in:
                // After confirmation, reads the user's product history, stores it and the current
                // lists in AppUtils static fields, then opens SplashActivity without finishing
                // this screen.
                DialogHelper.showConfirmDialog(context, context.getResources().getString(R.string.sign_in),
                        context.getResources().getString(R.string.guest_sign_in_confirm),
                        context.getResources().getString(R.string.action_ok),
                        context.getResources().getString(R.string.action_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                DialogHelper.showProgress(context);
                                // The read path is production/users/<uid>/data/productHistory,
                                // under the database root set up in onCreate.
                                DatabaseReference productHistoryRef = database.child("production").child("users").child(
                                        currentUser.getUid()).child("data").child("productHistory");
                                ValueEventListener eventListener = new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        Log.e(TAG, "ProductHistory onDataChange");
                                        AppUtils.openedFromApp = true;
                                        AppUtils.pendingShoppingLists = shoppingLists;
                                        AppUtils.pendingProducts = new ArrayList();
                                        // Children that map to null are skipped, and each product
                                        // that is kept takes its Firebase key as its id.
                                        for (DataSnapshot child : dataSnapshot.getChildren()) {
                                            Product product = child.getValue(Product.class);
                                            if (!AppUtils.isNull(product)) {
                                                product.setId(child.getKey());
                                                AppUtils.pendingProducts.add(product);
                                            }
                                        }
                                        DialogHelper.hideProgress();
                                        Intent intent = new Intent(context, SplashActivity.class);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                        Log.e(TAG, "ProductHistory onCancelled");
                                        AppUtils.openedFromApp = true;
                                        AppUtils.pendingShoppingLists = shoppingLists;
                                        AppUtils.pendingProducts = new ArrayList();
                                        DialogHelper.hideProgress();
                                        Intent intent = new Intent(context, SplashActivity.class);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
                                    }
                                };
                                addInitializedListener(productHistoryRef, eventListener);
                            }
                        }, null);
                return;
            case R.id.iv_header_left:
                drawerLayout.openDrawer(GravityCompat.START);
                return;
            case R.id.iv_new_list:

                // Count the lists created today
                AppUtils.listCounter = 0;
                for (ShoppingList shoppingList : shoppingLists) {

                    if (!AppUtils.isNull(shoppingList.getCreatedTimestamp())) {
                        Calendar currentDate = Calendar.getInstance();
                        Calendar shoppingListCreatedDate = Calendar.getInstance();
                        shoppingListCreatedDate.setTimeInMillis(shoppingList.getCreatedTimestamp());
                        int currentDateType;
                        // Year is checked first, then month, and otherwise day of month is used,
                        // so the difference is zero only when all three match. For example, a list
                        // made on the same day number of an earlier month takes the MONTH branch
                        // and is not counted. Lists with no created timestamp are skipped.
                        if (currentDate.get(Calendar.YEAR) != shoppingListCreatedDate.get(Calendar.YEAR)) {
                            currentDateType = Calendar.YEAR;
                        } else if (currentDate.get(Calendar.MONTH) != shoppingListCreatedDate.get(Calendar.MONTH)) {
                            currentDateType = Calendar.MONTH;
                        } else {
                            currentDateType = Calendar.DAY_OF_MONTH;
                        }

                        int createdDaysDiff = currentDate.get(currentDateType) - shoppingListCreatedDate.get(currentDateType);
                        AppUtils.listCounter += (createdDaysDiff == 0 ? 1 : 0);
                    }
                }

                // Opens MainActivity with no list id, in new-list and add-items mode.
                // listCounter is refreshed just before.
                intent = new Intent(context, MainActivity.class);
                intent.putExtra("isAddItemsMode", true);
                intent.putExtra("isNewList", true);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.no_anim);
                return;
            // Tapping the dimmed background cancels the selection: it dismisses the pending undo,
            // clears selectedList so a later undo tap only closes its prompt, collapses the
            // options sheet and removes the highlight from the row at selectedPosition.
            case R.id.v_bsheet_bg:
                if (!AppUtils.isNull(undoSnackbar)) {
                    undoSnackbar.dismiss();
                }
                selectedList = null;
                if (optionsBottomSheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
                    optionsBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                listAdapter.updateHighlight(true, false, selectedPosition);
                return;
            // Any earlier undo prompt is dismissed first, so only the newest removal can be
            // undone.
            case R.id.tv_delete_shopping_list:
                if (!AppUtils.isNull(selectedList)) {
                    if (!AppUtils.isNull(undoSnackbar)) {
                        undoSnackbar.dismiss();
                    }
                    // Removes the user's entry for the list, its share link, its invite and the
                    // user's membership under the list's users. Undo restores only the membership
                    // and the user's entry.
                    userListsRef.child(selectedList.getId()).removeValue();
                    shareLinksRef.child(selectedList.getId()).removeValue();
                    final String listName = selectedList.getName();
                    invitesRef.child(selectedList.getId()).removeValue();
                    listsRef.child(selectedList.getId()).child("users").child(currentUser.getUid()).removeValue();

                    if (optionsBottomSheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
                        optionsBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }

                    // The button label decides the message: text containing "Delete" uses the
                    // deleted-list string and anything else the left-list string, each filled in
                    // with the list name.
                    boolean isList = deleteListView.getText().toString().contains("Delete");
                    String snackbarText = context.getResources().getString(isList ? R.string.delete_shopping_list_snackbar : R.string.left_shopping_list_snackbar, listName);
                    // Created as indefinite and then given a 10000 ms duration, so it shows for
                    // ten seconds unless it is dismissed earlier.
                    undoSnackbar = Snackbar.make(shoppingListsView, snackbarText, Snackbar.LENGTH_INDEFINITE);
                    undoSnackbar.setDuration(10000);
                    undoSnackbar.setActionTextColor(ContextCompat.getColor(context, R.color.primary_1));
                    undoSnackbar.setAction(R.string.action_undo, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // With no selected list there is nothing to restore, so the prompt
                            // just closes.
                            if (AppUtils.isNull(selectedList)) {
                                if (!AppUtils.isNull(undoSnackbar)) {
                                    undoSnackbar.dismiss();
                                }
                            } else {
                                selectedList.setHighlighted(false);
                                // The membership is written back with the current time in
                                // milliseconds. The user's own entry is restored as false only
                                // after that write completes, then the selection is dropped.
                                // Both act on the list undone, even if another is selected by then.
                                final ShoppingList restoredList = selectedList;
                                listsRef.child(selectedList.getId()).child("users").child(currentUser.getUid()).setValue(Calendar.getInstance().getTimeInMillis()).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(Task<Void> task) {
                                        userListsRef.child(restoredList.getId()).setValue(false);
                                        if (selectedList == restoredList) {
                                            selectedList = null;
                                        }
                                    }
                                });
                            }
                        }
                    });
                    undoSnackbar.getView().setBackgroundColor(ContextCompat.getColor(context, R.color.secondary_2));
                    undoSnackbar.show();
                    // Logged as soon as the removals are issued, whether or not the user later
                    // undoes them.
                    analytics.logEvent("list_deleted", new Bundle());
                }
                return;
        }
    }

    /**
     * The application hears of the destroy before the activity's own teardown runs.
     */
    @Override
    public void onDestroy() {
        application.onActivityDestroyed(this);
        super.onDestroy();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
    }
}
