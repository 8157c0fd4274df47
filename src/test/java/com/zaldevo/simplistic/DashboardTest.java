/*
 * Tests DashboardActivity under Robolectric: the live rows of the user's lists, opening, creating,
 * deleting and leaving lists, the drawer, sign-out, expired sessions, guest hand-off and invites.
 * Each test signs in as a guest or with a Google credential, seeds lists and the user's entries
 * for them through list() and Db.put, and opens the screen with open(), which destroys any earlier
 * dashboard first. settle() advances the main looper 600 ms after each step, so delayed work and
 * the click debounce in AppUtils pass. The tests then read rows, sheets, snackbars, started
 * intents, preferences and AppUtils fields.
 */
package com.zaldevo.simplistic;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.zaldevo.simplistic.activities.DashboardActivity;
import com.zaldevo.simplistic.activities.LinkedAccountsActivity;
import com.zaldevo.simplistic.activities.MainActivity;
import com.zaldevo.simplistic.activities.SplashActivity;
import com.zaldevo.simplistic.activities.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    private static final int R_SNACK_TEXT = com.google.android.material.R.id.snackbar_text;

    private String uid;
    private ActivityController<DashboardActivity> controller;
    private DashboardActivity activity;

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("sharedPrefs", 0);
    }

    /**
     * A guest signs in anonymously; anyone else signs in with a Google credential whose token
     * carries the name, email and picture the drawer test expects. isGuest is stored to match.
     */
    private void signIn(boolean guest) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        if (guest) {
            uid = auth.signInAnonymously().getResult().getUser().getUid();
        } else {
            String claims = "{\"sub\":\"g1\",\"name\":\"Ann Lee\",\"email\":\"ann@example.com\","
                    + "\"picture\":\"https://photos.example/a/s96-c/me.jpg\",\"email_verified\":true}";
            String token = "e30." + Base64.getUrlEncoder().encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".sig";
            uid = auth.signInWithCredential(GoogleAuthProvider.getCredential(token, null)).getResult().getUser().getUid();
        }
        prefs().edit().putBoolean("isGuest", guest).apply();
    }

    private String mine(String path) {
        return "production/users/" + uid + "/data/" + path;
    }

    /** A list holding the user (and others), and the user's entry for it. */
    private Map<String, Object> list(String id, String name, long created, Object entry, String... others) {
        // The user joins with role 1 and each other member with role 2. Copying into HashMaps lets
        // callers change the returned list and store it again.
        Map<String, Object> users = new HashMap<>(Map.of(uid, 1L));
        for (String other : others) {
            users.put(other, 2L);
        }
        Map<String, Object> list = new HashMap<>(Map.of("id", id, "name", name, "createdTimestamp", created, "users", users));
        Db.put("production/shoppingLists/" + id, list);
        // entry is what the user's own node for this list holds: true makes the row show the new
        // shared label, while false does not.
        Db.put(mine("shoppingLists/" + id), entry);
        return list;
    }

    /**
     * Destroys the previous dashboard first, so only one is alive at a time.
     */
    private void open() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        controller = Robolectric.buildActivity(DashboardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class)).setup();
        activity = controller.get();
        // the click debounce may still hold a time from another test
        while (!AppUtils.isClickAllowed()) {
            settle();
        }
        settle();
    }

    /** Lets events, layout and animations run, and the click debounce pass. */
    private static void settle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private boolean visible(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        view(id).performClick();
        settle();
    }

    /**
     * Takes the row's view holder by adapter position, so the row must be laid out; a row with no
     * holder gives null and the lookup fails.
     */
    private View row(int position) {
        return ((RecyclerView) view(R.id.rv_shopping_lists)).findViewHolderForAdapterPosition(position).itemView;
    }

    private void clickInRow(int position, int id) {
        row(position).findViewById(id).performClick();
        settle();
    }

    private boolean shows(int position, int id) {
        return row(position).findViewById(id).getVisibility() == View.VISIBLE;
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < ((RecyclerView) view(R.id.rv_shopping_lists)).getAdapter().getItemCount(); i++) {
            names.add(text(row(i), R.id.tv_shopping_list_name));
        }
        return names;
    }

    /**
     * Taps the positive button of the latest dialog, which must be an AlertDialog.
     */
    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /**
     * Takes the next started intent and checks that it targets screen; with no intent left the
     * call fails.
     */
    private Intent started(Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The options sheet is on screen, or its backdrop is. */
    private boolean sheetShown() {
        View sheet = view(R.id.ll_bottom_sheet_options);
        // The sheet counts as shown once its top is above its parent's bottom edge, that is, slid
        // up into view.
        return sheet.getTop() < ((View) sheet.getParent()).getHeight() || visible(R.id.v_bsheet_bg);
    }

    /**
     * The resource id the row container's background drawable was built from, used to tell the
     * highlight from the plain box.
     */
    private static int background(View row) {
        return shadowOf(row.findViewById(R.id.rl_container).getBackground()).getCreatedFromResId();
    }

    @Test
    public void showMyListsLive() {
        signIn(false);
        open();
        assertTrue(visible(R.id.ll_dashboard_empty));

        list("a", "Groceries", 100L, false);
        list("b", "Party", 200L, true, "friend", "other");
        Map<String, Object> done = list("c", "Done", 50L, false);
        done.put("checkedItems", Map.of("i1", Map.of("name", "Milk")));
        Db.put("production/shoppingLists/c", done);
        // old's entry is a whole list object rather than a flag. Opening is expected to add the
        // user to that list's users and turn the entry into false.
        Db.put(mine("shoppingLists/old"), Map.of("id", "old", "name", "Old", "createdTimestamp", 300L));
        Db.put(mine("shoppingListShareLinks/b"), "https://share.example/b");
        // a key whose list is gone
        Db.put(mine("shoppingLists/gone"), false);
        open();
        assertFalse(visible(R.id.ll_dashboard_empty));
        // Rows are sorted by createdTimestamp, newest first: Old 300, Party 200, Groceries 100,
        // Done 50.
        assertEquals(List.of("Old", "Party", "Groceries", "Done"), names());
        assertTrue(shows(1, R.id.tv_new_shared_list));
        // Party has two other members, so its share count reads 2; Groceries has none and hides
        // the count.
        assertEquals("2", text(row(1), R.id.tv_share_count));
        assertFalse(shows(2, R.id.rl_share_count));
        assertTrue(shows(3, R.id.iv_completed_list_check));
        assertNotNull(Db.get("production/shoppingLists/old/users/" + uid));
        assertEquals(false, Db.get(mine("shoppingLists/old")));

        // Changes made while the screen is open update the rows. Later, at 400, leads; Groceries'
        // entry turning true gives it the new label; clearing Done's entry drops its row.
        list("d", "Later", 400L, true);
        Db.put(mine("shoppingLists/a"), true);
        Db.put(mine("shoppingLists/c"), null);
        settle();
        assertEquals(List.of("Later", "Old", "Party", "Groceries"), names());
        assertTrue(shows(0, R.id.tv_new_shared_list));
        assertTrue(shows(3, R.id.tv_new_shared_list));

        // Removing the user from Party's users drops the row and deletes the user's entry and
        // share link for it.
        Db.put("production/shoppingLists/b/users/" + uid, null);
        settle();
        assertEquals(List.of("Later", "Old", "Groceries"), names());
        assertNull(Db.get(mine("shoppingLists/b")));
        assertNull(Db.get(mine("shoppingListShareLinks/b")));
    }

    @Test
    public void openAListFromItsRowOrShareBadge() {
        signIn(false);
        list("a", "Groceries", 100L, true, "friend");
        open();
        // Opening from the row sends the list id with isShareCountClicked false, sets the entry to
        // false, saves the list as current and clears the new label.
        clickInRow(0, R.id.fl_container);
        Intent intent = started(MainActivity.class);
        assertEquals("a", intent.getStringExtra("currentShoppingListId"));
        assertFalse(intent.getBooleanExtra("isShareCountClicked", true));
        assertEquals(false, Db.get(mine("shoppingLists/a")));
        assertEquals("a", prefs().getString("currentShoppingListId", null));
        assertFalse(shows(0, R.id.tv_new_shared_list));

        // The share badge opens the same list with isShareCountClicked true.
        clickInRow(0, R.id.rl_share_count);
        intent = started(MainActivity.class);
        assertEquals("a", intent.getStringExtra("currentShoppingListId"));
        assertTrue(intent.getBooleanExtra("isShareCountClicked", false));
    }

    @Test
    public void createANewListCountingTodaysLists() {
        signIn(false);
        long now = Calendar.getInstance().getTimeInMillis();
        list("a", "Today 1", now - 1000, false);
        list("b", "Today 2", now, false);
        list("c", "Last year", now - 366L * 24 * 3600 * 1000, false);
        open();
        // Starting from 7, the new-list tap sets listCounter to 2, the count of lists created
        // today.
        AppUtils.listCounter = 7;
        click(R.id.iv_new_list);
        Intent intent = started(MainActivity.class);
        // The new list has no id yet; the screen is asked for add-items mode on a new list.
        assertTrue(intent.getBooleanExtra("isAddItemsMode", false));
        assertTrue(intent.getBooleanExtra("isNewList", false));
        assertNull(intent.getStringExtra("currentShoppingListId"));
        assertEquals(2, AppUtils.listCounter);
    }

    @Test
    public void deleteOrLeaveAListWithUndo() {
        signIn(false);
        list("a", "Groceries", 100L, false);
        list("b", "Party", 200L, true, "friend");
        Db.put(mine("shoppingListShareLinks/a"), "https://share.example/a");
        open();
        assertFalse(sheetShown());

        // Party, created later, is row 0, so row 1 is the user's own Groceries, whose sheet offers
        // Delete list.
        clickInRow(1, R.id.iv_options);
        assertTrue(sheetShown());
        assertEquals("Delete list", text(view(R.id.tv_delete_shopping_list), R.id.tv_delete_shopping_list));
        // Deleting removes the user's entry and share link and takes the user out of the list's
        // users; the snackbar names the list.
        click(R.id.tv_delete_shopping_list);
        assertFalse(sheetShown());
        assertNull(Db.get(mine("shoppingLists/a")));
        assertNull(Db.get(mine("shoppingListShareLinks/a")));
        assertNull(Db.get("production/shoppingLists/a/users/" + uid));
        assertEquals(List.of("Party"), names());
        assertEquals("Groceries deleted", text(activity.getWindow().getDecorView(), R_SNACK_TEXT));
        activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        // another list's options open before the restore completes
        clickInRow(0, R.id.iv_options);
        assertEquals(true, Db.get(mine("shoppingLists/b")));
        click(R.id.v_bsheet_bg);
        // After the sheet is closed, the user is back in the list, the entry is false and
        // Groceries returns below Party.
        assertNotNull(Db.get("production/shoppingLists/a/users/" + uid));
        assertEquals(false, Db.get(mine("shoppingLists/a")));
        assertEquals(List.of("Party", "Groceries"), names());

        clickInRow(0, R.id.iv_options);
        // Party has another member, so its sheet offers to leave instead.
        assertEquals("Leave shared list", text(view(R.id.tv_delete_shopping_list), R.id.tv_delete_shopping_list));
        click(R.id.v_bsheet_bg);
        assertFalse(sheetShown());
        clickInRow(0, R.id.iv_options);
        // Back with the sheet open closes the sheet and keeps the screen.
        activity.onBackPressed();
        settle();
        assertFalse(sheetShown());
        assertFalse(activity.isFinishing());
        clickInRow(0, R.id.iv_options);
        click(R.id.tv_delete_shopping_list);
        // Leaving removes the user from Party's users and drops its row.
        assertEquals("You left Party", text(activity.getWindow().getDecorView(), R_SNACK_TEXT));
        assertNull(Db.get("production/shoppingLists/b/users/" + uid));
        assertEquals(List.of("Groceries"), names());
    }

    @Test
    public void drawerShowsTheAccountAndOpensPages() {
        signIn(false);
        open();
        click(R.id.iv_header_left);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Robolectric draws no frames, so the drawer's slide is stepped as each frame would
        for (int frame = 0; frame < 40; frame++) {
            // Forty steps of 16 ms give the slide 640 ms in all.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // Name and email come from the claims in the sign-in token.
        assertEquals("Ann Lee", text(view(R.id.tv_profile_name), R.id.tv_profile_name));
        assertEquals("ann@example.com", text(view(R.id.tv_profile_email), R.id.tv_profile_email));
        // A Glide target tag on the picture shows that a load was started for it.
        assertNotNull(view(R.id.iv_profile_pic).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag));
        assertFalse(visible(R.id.ll_guest_message));
        assertTrue(visible(R.id.tv_sign_out));
        assertEquals("V 1.6.0.11.22.0", text(view(R.id.tv_version), R.id.tv_version));

        // Titles and URLs line up by index with cards, and each card's tap must start WebActivity
        // with them.
        String[][] pages = {{"Feedback", "https://www.shoplist.example/#customer-feedback"},
                {"Vision", "https://www.shoplist.example"},
                {"Terms and Privacy", "https://www.shoplist.example/terms-and-privacy"}};
        int[] cards = {R.id.cv_feedback, R.id.cv_vision, R.id.ll_terms_privacy};
        for (int i = 0; i < cards.length; i++) {
            click(cards[i]);
            Intent intent = started(WebActivity.class);
            assertEquals(pages[i][0], intent.getStringExtra("title"));
            assertEquals(pages[i][1], intent.getStringExtra("url"));
        }
        click(R.id.ll_linked_accounts);
        started(LinkedAccountsActivity.class);

        // Signed in again as a guest, the drawer shows the guest message and hides the account
        // details, linked accounts and sign-out.
        signIn(true);
        open();
        assertTrue(visible(R.id.ll_guest_message));
        assertFalse(visible(R.id.rl_user_details));
        assertFalse(visible(R.id.ll_linked_accounts));
        assertFalse(visible(R.id.tv_sign_out));
    }

    @Test
    public void signOutClearsEverythingAndGoesToSplash() {
        signIn(false);
        prefs().edit().putString("currentShoppingListId", "a").apply();
        // A Facebook token and a default Google account are stored first, so the sign-out is seen
        // to clear both.
        AccessToken.setCurrentAccessToken(new AccessToken("t", "app", "fb1", null, null, null, null, null, null, null));
        Storage.getInstance(RuntimeEnvironment.getApplication()).saveDefaultGoogleSignInAccount(
                GoogleSignInAccount.createDefault(), GoogleSignInOptions.DEFAULT_SIGN_IN);
        open();
        click(R.id.tv_sign_out);
        confirm();
        // After confirming, the preferences are empty, no Firebase user is signed in, and the
        // screen finishes into the splash screen.
        assertTrue(prefs().getAll().isEmpty());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
        started(SplashActivity.class);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void expiredSessionSignsOutToSplash() {
        // The preferences still say guest while no Firebase user is signed in, which the screen
        // treats as an expired session.
        prefs().edit().putBoolean("isGuest", true).apply();
        FirebaseAuth.getInstance().signOut();
        open();
        assertEquals("Session Expired. Please login again.", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().contains("isGuest"));
        started(SplashActivity.class);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void guestSignMeInHandsItsDataToSplash() {
        signIn(true);
        list("a", "Guest list", 100L, false);
        Db.put(mine("productHistory/p1"), Map.of("name", "Bread", "category", 3L, "weight", 5L));
        AppUtils.openedFromApp = false;
        open();
        click(R.id.tv_sign_me_in);
        confirm();
        assertTrue(AppUtils.openedFromApp);
        // The guest's lists and product history are left in AppUtils for the splash screen.
        assertEquals("Guest list", AppUtils.pendingShoppingLists.get(0).getName());
        assertEquals("p1 Bread", AppUtils.pendingProducts.get(0).getId() + " " + AppUtils.pendingProducts.get(0).getName());
        started(SplashActivity.class);
    }

    @Test
    public void invitesAddOrRemoveLists() {
        signIn(false);
        open();
        // Both lists are stored with a null entry for the user.
        list("a", "Shared", 100L, null, "friend");
        list("b", "Other", 200L, null, "friend");
        String invites = "production/shoppingListInvites/" + uid;
        Db.put(invites + "/a", true);
        // Invites of true and of "new" both add their list with entry true, and the invites node
        // is then cleared.
        Db.put(invites + "/b", "new");
        settle();
        assertEquals(List.of("Other", "Shared"), names());
        assertEquals(true, Db.get(mine("shoppingLists/a")));
        assertNull(Db.get(invites));

        Db.put(mine("shoppingListShareLinks/a"), "https://share.example/a");
        // An invite of false removes the list, its entry and its share link, and again clears the
        // invites node.
        Db.put(invites + "/a", false);
        settle();
        assertEquals(List.of("Other"), names());
        assertNull(Db.get(mine("shoppingLists/a")));
        assertNull(Db.get(mine("shoppingListShareLinks/a")));
        assertNull(Db.get(invites));
    }

    @Test
    public void returningFlashesTheLastListAndLogsSharing() {
        signIn(false);
        list("a", "Party", 200L, false, "friend");
        list("b", "Groceries", 100L, false);
        open();
        clickInRow(0, R.id.fl_container);
        // Pausing and resuming brings the dashboard back after the list was opened from row 0.
        controller.pause().resume();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        // 100 ms after the return, the last opened list's row is highlighted; two settles later,
        // 1.2 s more, it is plain white again.
        assertEquals(R.drawable.box_primary_4_round, background(row(0)));
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity);
        // Party has 2 members and Groceries 1, so 3 members over 2 lists gives 1.50, and one list
        // is shared.
        assertEquals("1.50", analytics.userProperties.get("avg_users_per_list"));
        assertEquals("1", analytics.userProperties.get("num_shared_lists"));
        settle();
        settle();
        assertEquals(R.drawable.box_white_round, background(row(0)));
    }
}
