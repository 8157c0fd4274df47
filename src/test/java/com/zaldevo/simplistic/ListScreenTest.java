/*
 * Checks views and stored data together after each user step on list L1. signIn resets shared
 * state before each test: it signs in an anonymous user, sets the AppUtils flags and counter, and
 * clears the sharedPrefs file. open writes the list and its items, starts the activity and settles
 * the looper. The other helpers find cards and rows by measuring and laying out the RecyclerView,
 * press views, and read back paths under the list. Snackbar, dialog and started-activity helpers
 * read what each action leaves behind, so most actions end with settle() before the next
 * assertion.
 */
package com.zaldevo.simplistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.zaldevo.simplistic.activities.DashboardActivity;
import com.zaldevo.simplistic.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The list view of MainActivity, driven as a user does, with the list L1 in the database stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ListScreenTest {

    /**
     * Prefix of list L1's node: at() and the seeding in open() append relative paths to it, so it
     * must keep its trailing slash.
     */
    private static final String LIST = "production/shoppingLists/L1/";
    private String uid;
    private MainActivity screen;

    /**
     * Runs before each test. The AppUtils fields are static and the prefs file outlives
     * activities, so both are reset here; a test that needs a coachmark pref set writes it after
     * this runs.
     */
    @Before
    public void signIn() {
        FirebaseAuth.getInstance().signInAnonymously();
        uid = FirebaseAuth.getInstance().getUid();
        AppUtils.showWelcome = false;
        AppUtils.placeholderDisabled = false;
        AppUtils.listCounter = 2;
        prefs().edit().clear().commit();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
    }

    /**
     * Sets the product's category and name, with displayedAs and displayedAsHTML both equal to the
     * name. Map.of rejects nulls, so checkedTimeStamp goes into a mutable copy instead; open items
     * pass null here and checked items pass a timestamp.
     */
    private static Map<String, Object> item(String id, long category, String name, Long checked) {
        Map<String, Object> item = new HashMap<>(Map.of("id", id, "product", Map.of("category", category, "name", name),
                "displayedAs", name, "displayedAsHTML", name));
        item.put("checkedTimeStamp", checked);
        return item;
    }

    /** Seeds list L1 ("Weekly") with items given as path, item pairs under the list, and opens it. */
    private MainActivity open(Object... items) {
        // Writes the name with isCustomName, the user's membership in L1 and the user's name, then
        // each path and item pair. Items must come in pairs, or the i + 1 read runs past the
        // array.
        Db.put(LIST + "name", "Weekly");
        Db.put(LIST + "isCustomName", true);
        Db.put(LIST + "users/" + uid, 1L);
        Db.put("production/users/" + uid + "/name", "Me");
        for (int i = 0; i < items.length; i += 2) {
            Db.put(LIST + items[i], items[i + 1]);
        }
        // The list id travels in the currentShoppingListId extra; opensAndShowsTheListLive shows
        // that without it the screen starts the dashboard and finishes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("currentShoppingListId", "L1").putExtra("isShareCountClicked", false);
        screen = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle();
        return screen;
    }

    private void settle() {
        // 600 ms of looper time is longer than the 500 ms double-tap window of the check button,
        // so delayed posts have run when this returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Lets the drawer's slide run: it moves only as the screen is drawn. */
    private void drawFrames() {
        // Twenty frames, 50 ms of looper time apart, one second in total, each drawn into a
        // 1080x1920 bitmap.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            screen.getWindow().getDecorView().draw(canvas);
        }
    }

    private void click(int id) {
        // Looks inside cl_fat first, so an id found there wins over a copy elsewhere; otherwise it
        // searches the whole screen.
        View fab = screen.findViewById(R.id.cl_fat).findViewById(id);
        (fab != null ? fab : screen.findViewById(id)).performClick();
        settle();
    }

    /** The cards on screen, each as its title and its rows' names joined by "|"; rows collects the rows by name. */
    private List<String> cards(Map<String, View> rows) {
        // For example, a Dairy & Eggs card holding Cheese and Milk gives "Dairy &
        // Eggs|Cheese|Milk", and a coachmark card has no product rows and gives only its message.
        List<String> cards = new ArrayList<>();
        for (int i = 0; i < screen.listAdapter.getItemCount(); i++) {
            View card = card(i);
            StringBuilder text = new StringBuilder();
            for (int id : new int[]{R.id.tv_category_name, R.id.tv_check_items_name, R.id.tv_coachmark}) {
                text.append(card.findViewById(id) == null ? "" : ((TextView) card.findViewById(id)).getText());
            }
            ViewGroup products = card.findViewById(R.id.ll_product_container);
            for (int j = 0; products != null && j < products.getChildCount(); j++) {
                CharSequence name = ((TextView) products.getChildAt(j).findViewById(R.id.tv_prod_name)).getText();
                text.append('|').append(name);
                rows.put(name.toString(), products.getChildAt(j));
            }
            cards.add(text.toString());
        }
        return cards;
    }

    private List<String> cards() {
        return cards(new HashMap<>());
    }

    private View card(int position) {
        // Laying the list out 20000 px tall gives every card a view holder;
        // findViewHolderForAdapterPosition returns null for positions that were not laid out.
        RecyclerView list = screen.findViewById(R.id.rv_shopping_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private View row(String name) {
        Map<String, View> rows = new HashMap<>();
        List<String> cards = cards(rows);
        // Fails with the current card texts when no row has that name; if two rows share a name,
        // the last one seen wins.
        assertTrue(name + " in " + cards, rows.containsKey(name));
        return rows.get(name);
    }

    private void touch(View view, int action) {
        // Both events land at the view's origin with the same timestamp, so any hold time between
        // down and up has to come from the caller.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 0, 0, 0));
    }

    private void longPress(String name) {
        View text = row(name).findViewById(R.id.tv_prod_name);
        touch(text, MotionEvent.ACTION_DOWN);
        settle();
        // the row tells a tap from a hold by the wall clock (Calendar), which the looper does not move
        try {
            // 200 ms of real time between down and up is what makes this a hold;
            // checksItemsOffAndCompletesTheList sends down and up with no pause and gets a tap.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        touch(text, MotionEvent.ACTION_UP);
        settle();
    }

    /**
     * Missing nodes come back null, maps as Map and numbers as Long.
     */
    private static Object at(String path) {
        return Db.get(LIST + path);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private int shown(int id) {
        return screen.findViewById(id).getVisibility();
    }

    private void tap(String name, int id) {
        row(name).findViewById(id).performClick();
        settle();
    }

    private String snackbar() {
        return ((TextView) screen.snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    private void undo() {
        screen.snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        settle();
    }

    /**
     * Presses the positive button of the latest dialog, which is the confirmation used by Start
     * over and Clear checked.
     */
    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private Class<?> nextStarted() {
        // Pops the next start from the application's queue, so a lone call discards a queued start
        // before a later check.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : shadowOf(intent).getIntentClass();
    }

    @Test
    public void opensAndShowsTheListLive() {
        // The seeded "3,2,1" is read by the screen, and the cards follow it: category 2 comes
        // before category 1 here, and category 3 comes before category 2 once Bread is added
        // below.
        Db.put("lbo/0", "3,2,1");
        open("items/category2/a", item("a", 2, "Milk", null), "items/category1/b", item("b", 1, "Bananas", null),
                "checkedItems/d", item("d", 2, "Eggs", 5L));
        assertEquals("Weekly", text(R.id.tv_header));
        assertEquals(Arrays.asList("Dairy & Eggs|Milk", "Produce|Bananas", "Checked items|Eggs"), cards());

        // someone else adds, checks off, removes and renames
        Db.put(LIST + "items/category3/c", item("c", 3, "Bread", null));
        Db.put(LIST + "items/category2/e", item("e", 2, "Cheese", null));
        Db.put(LIST + "items/category1/b", null);
        Db.put(LIST + "checkedItems/b", item("b", 1, "Bananas", 6L));
        Db.put(LIST + "checkedItems/d", null);
        Db.put(LIST + "name", "Party");
        settle();
        assertEquals("Party", text(R.id.tv_header));
        assertEquals(Arrays.asList("Bakery|Bread", "Dairy & Eggs|Cheese|Milk", "Checked items|Bananas"), cards());
        // a node whose key names no category is passed over as it comes, changes and goes
        Db.put(LIST + "items/misc/x", item("x", 2, "Tea", null));
        Db.put(LIST + "items/misc/y", item("y", 2, "Jam", null));
        Db.put(LIST + "items/misc", null);
        settle();
        assertEquals(Arrays.asList("Bakery|Bread", "Dairy & Eggs|Cheese|Milk", "Checked items|Bananas"), cards());

        // With no open items, the checked card takes the title List Complete; with nothing left at
        // all, the empty-list view shows with the sad_list image.
        Db.put(LIST + "items", null);
        settle();
        assertEquals(Arrays.asList("List Complete|Bananas"), cards());
        Db.put(LIST + "checkedItems", null);
        settle();
        assertEquals(View.VISIBLE, shown(R.id.rl_empty_list));
        assertEquals("Your list is empty", text(R.id.tv_empty_list));
        assertEquals(R.drawable.sad_list, shadowOf(((ImageView) screen.findViewById(R.id.iv_empty_list)).getDrawable()).getCreatedFromResId());

        // without a list id the dashboard opens instead
        nextStarted();
        MainActivity noList = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        settle();
        assertEquals(DashboardActivity.class, nextStarted());
        assertTrue(noList.isFinishing());
    }

    @Test
    public void renamesTheList() {
        open("items/category2/a", item("a", 2, "Milk", null));
        click(R.id.tv_header);
        TextView done = screen.findViewById(R.id.tv_header_done);
        TextView field = screen.findViewById(R.id.edt_list_title);
        assertEquals(View.VISIBLE, field.getVisibility());
        assertEquals("Weekly", field.getText().toString());
        // The field opens filled with the current name, so the button starts as Cancel.
        assertEquals("Cancel", done.getText().toString());
        field.setText("Party");
        assertEquals("Done", done.getText().toString());
        click(R.id.tv_header_done);
        assertEquals("Party", at("name"));
        assertEquals(true, at("isCustomName"));
        assertEquals("Party", text(R.id.tv_header));
        assertEquals(View.VISIBLE, shown(R.id.tv_header));

        // the keyboard's Go does the same
        click(R.id.tv_header);
        field.setText("Picnic");
        // Goes through the field's editor-action listener, the same path the keyboard uses.
        field.onEditorAction(EditorInfo.IME_ACTION_GO);
        settle();
        assertEquals("Picnic", at("name"));

        // Cancel (a blank or unchanged name reads as Cancel) restores the header and writes nothing
        click(R.id.tv_header);
        field.setText("");
        assertEquals("Cancel", done.getText().toString());
        click(R.id.tv_header_done);
        assertEquals("Picnic", at("name"));
        assertEquals(View.VISIBLE, shown(R.id.tv_header));
        assertEquals(View.GONE, shown(R.id.rl_header_add_items));
    }

    @Test
    public void checksItemsOffAndCompletesTheList() {
        // Marks the save-for-later coachmark as done, so no coachmark card shifts the card list in
        // this test.
        prefs().edit().putBoolean("saveForLaterCoachmarkCompleted", true).commit();
        open("items/category2/a", item("a", 2, "Milk", null), "items/category3/c", item("c", 3, "Bread", null));
        tap("Milk", R.id.iv_check_edit);
        // Milk moves from items to checkedItems with a timestamp, and the emptied category2 node
        // disappears.
        assertNull(at("items/category2"));
        assertNotNull(((Map<?, ?>) at("checkedItems/a")).get("checkedTimeStamp"));
        assertEquals(Arrays.asList("Bakery|Bread", "Checked items|Milk"), cards());

        // a second tap within 500 ms cancels
        View check = row("Bread").findViewById(R.id.iv_check_edit);
        // Two clicks with no settle between them fall inside the window, so Bread stays in items.
        check.performClick();
        check.performClick();
        settle();
        assertNotNull(at("items/category3/c"));

        // a short tap on the name checks the last open item: the list is complete
        View name = row("Bread").findViewById(R.id.tv_prod_name);
        // Down and up with no pause read as a tap, unlike longPress.
        touch(name, MotionEvent.ACTION_DOWN);
        touch(name, MotionEvent.ACTION_UP);
        settle();
        assertNull(at("items"));
        // Checking the last open item deletes items and writes completedTimestamp, and the single
        // remaining card lists both checked items under List Complete.
        assertNotNull(at("completedTimestamp"));
        assertEquals(Arrays.asList("List Complete|Bread|Milk"), cards());
    }

    @Test
    public void addsACheckedItemBack() {
        open("items/category3/c", item("c", 3, "Bread", null), "checkedItems/d", item("d", 2, "Eggs", 5L));
        // Clicking a checked row moves it back under items into its product's category, category2
        // for Eggs, without its timestamp, and the Dairy & Eggs card then comes first.
        row("Eggs").performClick();
        settle();
        assertNull(at("checkedItems"));
        Map<?, ?> back = (Map<?, ?>) at("items/category2/d");
        assertEquals("Eggs", back.get("displayedAs"));
        assertFalse(back.containsKey("checkedTimeStamp"));
        assertEquals(Arrays.asList("Dairy & Eggs|Eggs", "Bakery|Bread"), cards());
    }

    @Test
    public void editModeDeletesWithUndo() {
        open("items/category2/a", item("a", 2, "Milk", null), "items/category2/e", item("e", 2, "Cheese", null),
                "items/category3/c", item("c", 3, "Bread", null), "checkedItems/d", item("d", 2, "Eggs", 5L));
        click(R.id.iv_edit);
        // Edit mode shows the delete button on every row; Bread's is checked as a sample.
        assertEquals(View.VISIBLE, row("Bread").findViewById(R.id.iv_delete).getVisibility());

        tap("Bread", R.id.iv_delete);
        assertNull(at("items/category3"));
        assertEquals("Removed Bread", snackbar());
        undo();
        assertEquals("Bread", ((Map<?, ?>) at("items/category3/c")).get("displayedAs"));

        // Card 0 is Dairy & Eggs with two items, and card 2 is the checked-items card; both delete
        // areas must be expanded in edit mode.
        assertTrue(card(0).findViewById(R.id.ll_delete_category).getHeight() > 0);
        assertTrue(card(2).findViewById(R.id.ll_delete_checked_items).getHeight() > 0);
        // Deleting a category removes its whole node, and undo must bring back both of its items.
        card(0).findViewById(R.id.ll_delete_category).performClick();
        settle();
        assertNull(at("items/category2"));
        assertEquals("Dairy & Eggs removed", snackbar());
        undo();
        assertEquals(2, ((Map<?, ?>) at("items/category2")).size());

        card(2).findViewById(R.id.ll_delete_checked_items).performClick();
        settle();
        assertNull(at("checkedItems"));
        assertEquals("Checked items removed", snackbar());
        undo();
        assertNotNull(at("checkedItems/d"));

        // Done leaves edit mode, sets the delete buttons to INVISIBLE rather than GONE, and shows
        // the edit icon again.
        click(R.id.tv_done);
        assertFalse(screen.listAdapter.editMode);
        assertEquals(View.INVISIBLE, row("Bread").findViewById(R.id.iv_delete).getVisibility());
        assertEquals(View.VISIBLE, shown(R.id.iv_edit));
    }

    @Test
    public void savesForLaterAndAddsBackWithCoachmarks() {
        open("items/category2/a", item("a", 2, "Milk", null), "items/category2/e", item("e", 2, "Cheese", null),
                "items/category3/c", item("c", 3, "Bread", null), "items/category1/b", item("b", 1, "Bananas", null));
        // the save-for-later coachmark comes after the second item checked off; dismissing it stores its pref
        tap("Bananas", R.id.iv_check_edit);
        tap("Bread", R.id.iv_check_edit);
        // The coachmark is a card of its own at position 0, so its message is the whole card
        // string.
        assertEquals("Long-press an item to save it for later", cards().get(0));
        card(0).findViewById(R.id.iv_dismiss_coachmark).performClick();
        settle();
        assertTrue(prefs().getBoolean("saveForLaterL1", false));
        assertEquals("Dairy & Eggs|Cheese|Milk", cards().get(0));

        // The hold moves Milk from category2 to category1000 with a savedForLaterTimeStamp, and a
        // Saved for Later card appears next to the add-back coachmark.
        longPress("Milk");
        assertNull(at("items/category2/a"));
        assertNotNull(((Map<?, ?>) at("items/category1000/a")).get("savedForLaterTimeStamp"));
        assertEquals("Item saved for later", snackbar());
        assertTrue(screen.snackbar.isShownOrQueued());
        assertTrue(cards().contains("Long-press a saved item to add it back to the list"));
        assertTrue(cards().contains("Saved for Later|Milk"));
        // Undo puts Milk back in category2 and removes category1000 entirely.
        undo();
        assertNull(at("items/category1000"));
        assertNotNull(at("items/category2/a"));

        // The first hold saves Milk again. The second, on the saved row, adds it back without its
        // timestamp and marks the add-back coachmark as done.
        longPress("Milk");
        longPress("Milk");
        assertEquals("Item added back to list", snackbar());
        assertNull(at("items/category1000"));
        assertFalse(((Map<?, ?>) at("items/category2/a")).containsKey("savedForLaterTimeStamp"));
        assertTrue(prefs().getBoolean("addItemBackCoachmarkCompleted", false));
        assertFalse(cards().contains("Long-press a saved item to add it back to the list"));
    }

    @Test
    public void startsOverAndClearsCheckedWithUndo() {
        open("items/category2/a", item("a", 2, "Milk", null), "checkedItems/d", item("d", 2, "Eggs", 5L));
        View sheet = screen.findViewById(R.id.rl_bottom_sheet);
        // Before any tap, the bottom sheet's top sits at or below its parent's bottom edge, so the
        // sheet is off screen.
        assertTrue(sheet.getTop() >= ((View) sheet.getParent()).getHeight());
        click(R.id.iv_options);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, screen.bottomSheetBehavior.getState());
        assertEquals(View.VISIBLE, shown(R.id.tv_start_over));
        assertEquals(View.VISIBLE, shown(R.id.tv_clear_checked));
        // Start over empties items after confirmation, and undo restores them.
        click(R.id.tv_start_over);
        confirm();
        assertNull(at("items"));
        assertEquals("List cleared", snackbar());
        undo();
        assertNotNull(at("items/category2/a"));

        click(R.id.tv_clear_checked);
        confirm();
        assertNull(at("checkedItems"));
        assertEquals("Checked items removed", snackbar());
        undo();
        assertNotNull(at("checkedItems/d"));

        // only checked items: no Start over; no checked items: no Clear checked
        Db.put(LIST + "items", null);
        click(R.id.iv_options);
        assertEquals(View.GONE, shown(R.id.tv_start_over));
        assertEquals(View.VISIBLE, shown(R.id.tv_clear_checked));
        Db.put(LIST + "items/category2/a", item("a", 2, "Milk", null));
        Db.put(LIST + "checkedItems", null);
        click(R.id.iv_options);
        assertEquals(View.VISIBLE, shown(R.id.tv_start_over));
        assertEquals(View.GONE, shown(R.id.tv_clear_checked));
    }

    @Test
    public void sortsCheckedItems() {
        open("checkedItems/a", item("a", 1, "Apples", 3L), "checkedItems/b", item("b", 3, "Bread", 1L),
                "checkedItems/c", item("c", 2, "Cheese", 2L), "items/category1/x", item("x", 1, "Bananas", null));
        // The default order is newest check first: Apples (3), Cheese (2), Bread (1) by
        // checkedTimeStamp.
        assertEquals("Checked items|Apples|Cheese|Bread", cards().get(1));
        card(1).findViewById(R.id.iv_options).performClick();
        settle();
        TextView chronologically = screen.findViewById(R.id.tv_sort_chronologically);
        assertEquals(View.VISIBLE, chronologically.getVisibility());
        assertEquals("Oldest first", chronologically.getText().toString());
        // sortType toggles between 1 (oldest first: Bread, Cheese, Apples) and 0 on the
        // chronological option, and between 2 (Apples, Bread, Cheese) and 3 (the reverse) on the
        // alphabetical one.
        click(R.id.tv_sort_chronologically);
        assertEquals(1, prefs().getInt("sortType", -1));
        assertEquals("Checked items|Bread|Cheese|Apples", cards().get(1));
        click(R.id.tv_sort_chronologically);
        assertEquals(0, prefs().getInt("sortType", -1));
        click(R.id.tv_sort_alphabetically);
        assertEquals(2, prefs().getInt("sortType", -1));
        assertEquals("Checked items|Apples|Bread|Cheese", cards().get(1));
        click(R.id.tv_sort_alphabetically);
        assertEquals(3, prefs().getInt("sortType", -1));
        assertEquals("Checked items|Cheese|Bread|Apples", cards().get(1));
    }

    @Test
    public void pendingInviteIsAcceptedAndRemovalLeavesTheList() {
        // An invite marked "new" is accepted when the list opens: L1 is added to the user's
        // shoppingLists and the invite is removed.
        Db.put("production/shoppingListInvites/" + uid + "/L1", "new");
        open("items/category2/a", item("a", 2, "Milk", null));
        assertEquals(true, Db.get("production/users/" + uid + "/data/shoppingLists/L1"));
        assertNull(Db.get("production/shoppingListInvites/" + uid + "/L1"));

        // Writing false to the invite while the list is open makes the user leave: the user's
        // shoppingLists entry and L1's users entry are both deleted, the dashboard starts and the
        // screen finishes.
        Db.put("production/shoppingListInvites/" + uid + "/L1", false);
        settle();
        assertNull(Db.get("production/users/" + uid + "/data/shoppingLists/L1"));
        assertNull(at("users/" + uid));
        assertEquals(DashboardActivity.class, nextStarted());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backClosesEachLayerInTurnAndHousekeeping() {
        Db.put("production/users/P1/name", "Pat");
        // P1 is seeded as a second member of L1, with a name of its own.
        open("items/category2/a", item("a", 2, "Milk", null), "users/P1", 2L);
        // a lost connection is logged
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        screen.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
        assertTrue(FirebaseAnalytics.getInstance(screen).events.contains("internet_dropped"));

        // Back closes one layer per press: the end drawer, then the dialog, then edit mode, then
        // the bottom sheet, and only then the activity.
        click(R.id.rl_header_right);
        drawFrames();
        assertTrue(screen.drawerLayout.isDrawerOpen(Gravity.END));
        screen.onBackPressed();
        drawFrames();
        assertFalse(screen.drawerLayout.isDrawerOpen(Gravity.END));

        click(R.id.iv_edit);
        // Tapping the check button while in edit mode opens a dialog, which the screen holds in
        // activeDialog.
        tap("Milk", R.id.iv_check_edit);
        assertNotNull(screen.activeDialog);
        screen.onBackPressed();
        settle();
        assertNull(screen.activeDialog);
        assertTrue(screen.listAdapter.editMode);
        screen.onBackPressed();
        settle();
        assertFalse(screen.listAdapter.editMode);

        click(R.id.iv_options);
        screen.onBackPressed();
        settle();
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, screen.bottomSheetBehavior.getState());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());

        // open() reseeds the same data and starts a fresh activity; the left header icon must then
        // start the dashboard and finish it.
        MainActivity again = open();
        nextStarted();
        click(R.id.iv_header_left);
        assertEquals(DashboardActivity.class, nextStarted());
        assertTrue(again.isFinishing());
    }
}
