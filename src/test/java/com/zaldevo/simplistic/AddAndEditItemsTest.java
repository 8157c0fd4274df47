/*
 * Drives MainActivity in add-items mode, and the item editor dialog, under Robolectric.
 * signInWithAList signs in anonymously, stores list L1 with the user as member, marks the tutorial
 * seen in the user's preferences and moves the looper clock on. Each test then opens the screen
 * with an intent from intent() or openNewList. The helpers type text, lay out RecyclerViews so
 * their rows exist, click after a 600 ms wait and gather row texts by view id. The tests compare
 * those texts and the values Db.get returns for items, weights and timestamps.
 */
package com.zaldevo.simplistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.zaldevo.simplistic.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Issue 8: adding items (MainActivity in add-items mode) and editing one (EditItemFragment). */
@RunWith(RobolectricTestRunner.class)
public class AddAndEditItemsTest {
    /**
     * LIST is the full path of list L1; intents name the list by its bare id.
     */
    private static final String LIST = "production/shoppingLists/L1";
    /**
     * Static, so it counts setup runs across the fresh instance JUnit makes for each test; each
     * run waits one hour longer than the last.
     */
    private static int run;
    private String uid;

    @Before
    public void signInWithAList() {
        FirebaseAuth.getInstance().signInAnonymously();
        uid = FirebaseAuth.getInstance().getUid();
        Db.put(LIST, map("id", "L1", "name", "Groceries", "isCustomName", true, "users", map(uid, 1L)));
        Db.put(user("shoppingLists/L1"), true);
        tutorialSeen(true);
        // the click debounce keeps its last time across tests, whose clocks start over: start later
        wait(++run * 3600_000);
    }

    /**
     * Pairs alternate arguments as key and value into a HashMap, so keys must be Strings; an odd
     * count fails on kv[i + 1].
     */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private String user(String path) {
        return "production/users/" + uid + "/data/" + path;
    }

    /**
     * The preference file name carries the uid, so each signed-in user has their own tutorial
     * flag; commit writes it before any activity reads it.
     */
    private void tutorialSeen(boolean seen) {
        RuntimeEnvironment.getApplication().getSharedPreferences("sharedPrefs" + uid, Context.MODE_PRIVATE)
                .edit().putBoolean("hasSeenTutorial", seen).commit();
    }

    private static void wait(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static Intent intent(boolean addItems) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        return addItems ? intent.putExtra("isAddItemsMode", true).putExtra("currentShoppingListId", "L1")
                : intent.putExtra("currentShoppingListId", "L1");
    }

    private static MainActivity open(Intent intent) {
        MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        wait(600);
        return a;
    }

    /**
     * The 600 ms wait before each tap lets the click debounce pass, and Db.idle() runs after it.
     */
    private static void click(View v) {
        wait(600);
        v.performClick();
        Db.idle();
    }

    /**
     * Robolectric lays nothing out on its own, so the RecyclerView is measured and laid out at
     * 1080 by 4000 pixels to create its child rows.
     */
    private static RecyclerView shown(View root, int id) {
        RecyclerView rv = root.findViewById(id);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 4000);
        return rv;
    }

    /**
     * Returns, top row first, the text of every view with textId inside each shown row of the list
     * listId.
     */
    private static List<String> texts(View root, int listId, int textId) {
        List<String> out = new ArrayList<>();
        RecyclerView rv = shown(root, listId);
        for (int i = 0; i < rv.getChildCount(); i++) {
            collect(rv.getChildAt(i), textId, out);
        }
        return out;
    }

    /**
     * Recurses through view groups, adding a matching view's text without looking inside that
     * view.
     */
    private static void collect(View v, int id, List<String> out) {
        if (v.getId() == id) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), id, out);
            }
        }
    }

    private static List<String> suggestions(View root) {
        return texts(root, R.id.rv_autocomplete, R.id.tv_prod_name);
    }

    private static List<String> rows(MainActivity a) {
        return texts(a.getWindow().getDecorView(), R.id.rv_shopping_list, R.id.tv_prod_name);
    }

    private static void type(EditText field, String text) {
        field.setText(text);
        Db.idle();
    }

    private static void pick(View root, int position) {
        shown(root, R.id.rv_autocomplete).getChildAt(position).performClick();
        Db.idle();
    }

    /**
     * Asserts that node is a map with exactly one child and returns that child, for nodes whose
     * keys are generated.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> only(Object node) {
        Map<String, Object> children = (Map<String, Object>) node;
        assertEquals(1, children.size());
        return (Map<String, Object>) children.values().iterator().next();
    }

    @Test
    public void searchProducts() {
        Db.put(user("productHistory/h1"), map("category", 5L, "name", "Mint tea", "weight", 3L));
        Db.put(user("productHistory/h2"), map("category", 9L, "name", "Kiwi pie", "weight", 1L));
        MainActivity a = open(intent(true));
        View root = a.getWindow().getDecorView();
        // fewer than five of the user's own matches: the catalog's join them, full matches sorted by weight
        type(a.searchEdit, "mi");
        // Milk comes from the catalog and Mint tea from the user's history, then the typed text
        // closes the list.
        assertEquals(Arrays.asList("Milk", "Mint tea", "mi"), suggestions(root));
        // prefix matches first, then partial ones by weight; four at most, then the typed text
        type(a.searchEdit, "a");
        assertEquals(Arrays.asList("Apples", "Bread", "Bananas", "Chicken", "a"), suggestions(root));
        // A leading quantity and trailing words are kept around the matched product: 2 milk fresh
        // suggests 2 Milk fresh, with prefix "2 " and suffix " fresh" held by the adapter.
        type(a.searchEdit, "2 milk fresh");
        assertEquals(Arrays.asList("2 Milk fresh", "2 milk fresh"), suggestions(root));
        assertEquals("2 ", a.autocompleteAdapter.prefix);
        assertEquals(" fresh", a.autocompleteAdapter.suffix);
        // a category with no picture shows no icon
        type(a.searchEdit, "kiwi");
        assertEquals(Arrays.asList("Kiwi pie", "kiwi"), suggestions(root));
        // INVISIBLE keeps the icon's space in the row.
        assertEquals(View.INVISIBLE, shown(root, R.id.rv_autocomplete).getChildAt(0).findViewById(R.id.iv_category_icon).getVisibility());
        click(a.clearTextButton);
        assertEquals("", a.searchEdit.getText().toString());
        assertEquals(View.GONE, a.autocompleteView.getVisibility());
    }

    @Test
    public void pickAProduct() {
        MainActivity a = open(intent(true));
        View root = a.getWindow().getDecorView();
        // Until the first pick the header shows back and hides Done; after it they swap.
        assertEquals(View.VISIBLE, a.backButton.getVisibility());
        assertEquals(View.GONE, a.headerDoneText.getVisibility());
        type(a.searchEdit, "2 milk fresh");
        pick(root, 0);
        assertEquals(Arrays.asList("2 Milk fresh"), rows(a));
        assertEquals(View.GONE, a.backButton.getVisibility());
        assertEquals(View.VISIBLE, a.headerDoneText.getVisibility());
        assertEquals("Done", a.headerDoneText.getText().toString());
        // Go picks the product whose alias was typed, labelled with the alias
        type(a.searchEdit, "loaf");
        a.searchEdit.onEditorAction(EditorInfo.IME_ACTION_GO);
        Db.idle();
        type(a.searchEdit, "paper plates");
        pick(root, 0);
        // Cards are ordered by most recent pick: paper plates went to Other last, loaf to Bakery
        // before it, and Milk to Dairy & Eggs first.
        assertEquals(Arrays.asList("Other", "Bakery", "Dairy & Eggs"), texts(root, R.id.rv_shopping_list, R.id.tv_category_name));
        assertEquals(Arrays.asList("paper plates", "loaf", "2 Milk fresh"), rows(a));
        assertNull(Db.get(LIST + "/items"));
    }

    /**
     * Builds a stored item whose HTML text is the bold name, with empty notes and weight 1.
     */
    private static Map<String, Object> item(String id, long category, String name) {
        return map("id", id, "displayedAs", name, "displayedAsHTML", "<b>" + name + "</b>", "quantity", 1L, "leftNote", "",
                "rightNote", "", "product", map("category", category, "name", name, "weight", 1L));
    }

    @Test
    public void doneSaves() {
        // Milk is already in the user's history with weight 4, and the list already holds Bread
        // under category3.
        Db.put(user("productHistory/p04"), map("category", 2L, "name", "Milk", "alias", "whole milk", "weight", 4L));
        Db.put(LIST + "/items/category3/i0", item("i0", 3L, "Bread"));
        MainActivity list = open(intent(false));
        // The list screen's add button starts the add-items screen, whose intent is opened as a
        // new activity.
        click(list.addButton);
        Intent sent = shadowOf(list).getNextStartedActivity();
        MainActivity a = open(sent);
        View root = a.getWindow().getDecorView();
        type(a.searchEdit, "milk");
        pick(root, 0);
        type(a.searchEdit, "paper plates");
        pick(root, 0);
        click(a.headerDoneText);

        // After Done the same activity shows the saved list with Milk, Bread and paper plates.
        assertEquals(Arrays.asList("Milk", "Bread", "paper plates"), rows(a));
        Map<String, Object> milk = only(Db.get(LIST + "/items/category2"));
        assertEquals("Milk", milk.get("displayedAs"));
        assertNotNull(milk.get("addedTimeStamp"));
        assertEquals(101L, Db.get("production/products/p04/weight"));
        // The history weight of Milk goes from 4 to 5. Paper plates, unknown before, becomes a new
        // other product.
        assertEquals(5L, Db.get(user("productHistory/p04/weight")));
        Map<String, Object> other = only(Db.get("production/otherProducts"));
        assertEquals("paper plates", other.get("name"));
        assertEquals("paper plates", only(Db.get(LIST + "/items/category0")).get("displayedAs"));
        assertNotNull(Db.get(LIST + "/lastEditTimestamp"));
        // Done finishes the list screen that started this one, while this one stays open and
        // leaves add-items mode.
        assertTrue(list.isFinishing());
        assertFalse(a.isFinishing());
        assertFalse(a.addItemsMode);
    }

    @Test
    public void doneRaisesTheWeightOfKnownProducts() {
        // jam jar starts at weight 2 and Scones at 7; after Done each is expected one higher.
        Db.put("production/otherProducts/o1", map("category", 0L, "name", "jam jar", "weight", 2L));
        MainActivity a = open(intent(true));
        View root = a.getWindow().getDecorView();
        // a catalog product that arrives while the screen is open
        Db.put("production/products/p99", map("category", 3L, "name", "Scones", "alias", "scone", "weight", 7L));
        type(a.searchEdit, "scones");
        pick(root, 0);
        type(a.searchEdit, "jam jar");
        pick(root, 0);
        click(a.headerDoneText);
        assertEquals(8L, Db.get("production/products/p99/weight"));
        assertEquals(3L, only(Db.get("production/otherProducts")).get("weight"));
    }

    @Test
    public void backOrCancelWithNothingPickedWritesNothing() {
        MainActivity a = open(intent(true));
        click(a.backButton);
        assertTrue(a.isFinishing());
        MainActivity b = open(intent(true));
        b.onBackPressed();
        assertTrue(b.isFinishing());
        assertNull(Db.get(LIST + "/items"));
        assertNull(Db.get(LIST + "/lastEditTimestamp"));
    }

    private static MainActivity openNewList() {
        // With listCounter at 2 the default name is numbered 3, as LIST 3 followed by the
        // upper-cased day.
        AppUtils.listCounter = 2;
        return open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("isAddItemsMode", true).putExtra("isNewList", true));
    }

    /**
     * Drops L1 from the user's lists and expects exactly one left, the new list. That list must
     * also be saved as currentShoppingListId in the plain sharedPrefs file and carry both
     * timestamps and the user as member.
     */
    @SuppressWarnings("unchecked")
    private String newListId() {
        Map<String, Object> lists = (Map<String, Object>) Db.get(user("shoppingLists"));
        lists.remove("L1");
        assertEquals(1, lists.size());
        String id = lists.keySet().iterator().next();
        assertEquals(id, RuntimeEnvironment.getApplication().getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE)
                .getString("currentShoppingListId", null));
        Map<String, Object> stored = (Map<String, Object>) Db.get("production/shoppingLists/" + id);
        assertNotNull(stored.get("createdTimestamp"));
        assertNotNull(stored.get("lastEditTimestamp"));
        assertTrue(((Map<String, Object>) stored.get("users")).containsKey(uid));
        return id;
    }

    @Test
    public void createANewList() {
        // Built the way the expected name is, as a short month and a two-digit day, upper-cased.
        String day = new SimpleDateFormat("MMM dd", Locale.getDefault()).format(Calendar.getInstance().getTime()).toUpperCase();
        MainActivity a = openNewList();
        assertEquals("LIST 3 - " + day, a.listNameText.getText().toString());
        type(a.searchEdit, "milk");
        pick(a.getWindow().getDecorView(), 0);
        click(a.headerDoneText);
        String id = newListId();
        assertEquals("LIST 3 - " + day, Db.get("production/shoppingLists/" + id + "/name"));
        assertEquals(false, Db.get("production/shoppingLists/" + id + "/isCustomName"));
        assertEquals("Milk", only(Db.get("production/shoppingLists/" + id + "/items/category2")).get("displayedAs"));

        // Clearing the first new list's entry lets newListId find the second list as the only one
        // besides L1.
        Db.put(user("shoppingLists/" + id), null);
        MainActivity named = openNewList();
        // Tapping the name opens the title editor; the extra 400 ms lets it show before text is
        // typed into it.
        click(named.listNameText);
        wait(400);
        assertTrue(named.listTitleEdit.isShown());
        type(named.listTitleEdit, "Party");
        // Done with a typed title and no items already creates the list, named Party with
        // isCustomName true.
        click(named.headerDoneText);
        id = newListId();
        assertEquals("Party", Db.get("production/shoppingLists/" + id + "/name"));
        assertEquals(true, Db.get("production/shoppingLists/" + id + "/isCustomName"));
        assertEquals("Party", named.listNameText.getText().toString());
        type(named.searchEdit, "milk");
        pick(named.getWindow().getDecorView(), 0);
        click(named.headerDoneText);
        // A second Done on the same screen adds to that list instead of creating another.
        assertEquals(id, newListId());
        assertEquals("Milk", only(Db.get("production/shoppingLists/" + id + "/items/category2")).get("displayedAs"));
    }

    @Test
    public void tutorialAndHints() {
        tutorialSeen(false);
        MainActivity a = open(intent(true));
        assertEquals(View.VISIBLE, a.tutorialOverlay.getVisibility());
        click(a.closeTutorialButton);
        assertEquals(View.GONE, a.tutorialOverlay.getVisibility());
        // Closing the overlay stores the flag, so a new screen no longer shows it.
        assertEquals(View.GONE, open(intent(true)).tutorialOverlay.getVisibility());

        tutorialSeen(false);
        ActivityController<MainActivity> hinted = Robolectric.buildActivity(MainActivity.class, intent(true)).setup();
        MainActivity b = hinted.get();
        wait(600);
        type(b.searchEdit, "milk");
        pick(b.getWindow().getDecorView(), 0);
        // Picking a product also hides the overlay and records hasSeenTutorial in listPrefs.
        assertEquals(View.GONE, b.tutorialOverlay.getVisibility());
        assertTrue(b.listPrefs.getBoolean("hasSeenTutorial", false));

        // Over the waits shown, the hint moves on one entry at a time and wraps from the third
        // back to the first.
        String[] hints = b.getResources().getStringArray(R.array.search_hint_cycle);
        wait(3000);
        assertEquals(hints[1], b.searchHintText.getText().toString());
        wait(4000);
        assertEquals(hints[2], b.searchHintText.getText().toString());
        wait(4000);
        assertEquals(hints[0], b.searchHintText.getText().toString());
        // the cycle ends with the screen
        hinted.pause().stop().destroy();
        wait(4000);
        // Once destroyed, the screen's hint index stays where it was through a further 8 s.
        int last = b.searchHintIndex;
        wait(8000);
        assertEquals(last, b.searchHintIndex);
    }

    @Test
    public void changeAJustPickedItem() {
        MainActivity a = open(intent(true));
        View root = a.getWindow().getDecorView();
        type(a.searchEdit, "milk");
        pick(root, 0);
        type(a.searchEdit, "bread");
        pick(root, 0);
        assertEquals(Arrays.asList("Bread", "Milk"), rows(a));
        ArrayList<View> names = new ArrayList<>();
        shown(root, R.id.rv_shopping_list).findViewsWithText(names, "Milk", View.FIND_VIEWS_WITH_TEXT);
        // Tapping a picked row's name puts its text back in the search field. The next pick
        // replaces that row, so Eggs takes Milk's place at the top.
        names.get(0).performClick();
        Db.idle();
        assertEquals("Milk", a.searchEdit.getText().toString());
        type(a.searchEdit, "eggs");
        pick(root, 0);
        assertEquals(Arrays.asList("Eggs", "Bread"), rows(a));
        // The delete icon of the first row removes Eggs alone.
        click(shown(root, R.id.rv_shopping_list).getChildAt(0).findViewById(R.id.iv_delete));
        assertEquals(Arrays.asList("Bread"), rows(a));
        // a pick into a card lower down brings it to the top; each card's rows still act on their own card
        type(a.searchEdit, "milk");
        pick(root, 0);
        type(a.searchEdit, "bagels");
        pick(root, 0);
        names.clear();
        shown(root, R.id.rv_shopping_list).findViewsWithText(names, "Milk", View.FIND_VIEWS_WITH_TEXT);
        // Two parents up from a name view is its row, so the delete acts on Milk's own row; Bagels
        // and Bread remain.
        click(((View) names.get(0).getParent().getParent()).findViewById(R.id.iv_delete));
        assertEquals(Arrays.asList("Bagels", "Bread"), rows(a));
        assertNull(Db.get(LIST + "/items"));
    }

    @Test
    public void editAnExistingItem() {
        Db.put(LIST + "/items/category2/i1", item("i1", 2L, "Milk"));
        MainActivity a = open(intent(false));
        View root = a.getWindow().getDecorView();
        // The edit button puts rows in edit mode, where iv_check_edit opens the editor held in
        // activeDialog.
        click(a.editButton);
        click(shown(root, R.id.rv_shopping_list).getChildAt(0).findViewById(R.id.iv_check_edit));
        View editor = a.activeDialog.getView();
        EditText field = editor.findViewById(R.id.edt_search);
        assertEquals("Milk", field.getText().toString());
        // Submitting the unchanged text closes the editor and leaves i1 in place.
        click(editor.findViewById(R.id.iv_search));
        assertNull(a.activeDialog);
        assertNotNull(Db.get(LIST + "/items/category2/i1"));

        click(shown(root, R.id.rv_shopping_list).getChildAt(0).findViewById(R.id.iv_check_edit));
        editor = a.activeDialog.getView();
        type((EditText) editor.findViewById(R.id.edt_search), "2 eggs");
        pick(editor, 0);
        // Picking 2 eggs replaces i1 with a new item under category2, labelled 2 Eggs.
        assertNull(Db.get(LIST + "/items/category2/i1"));
        assertEquals("2 Eggs", only(Db.get(LIST + "/items/category2")).get("displayedAs"));
        assertEquals(86L, Db.get("production/products/p05/weight"));
        // The edit sets the catalog weight of p05 to the value shown and starts a history entry at
        // 1.
        assertEquals(1L, Db.get(user("productHistory/p05/weight")));
        assertNotNull(Db.get(LIST + "/lastEditTimestamp"));
        assertNull(Db.get(LIST + "/timestamp"));
        assertTrue(FirebaseAnalytics.getInstance(a).events.contains("item_edited"));
        assertNull(a.activeDialog);
        assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void searchQueryFromTheIntent() {
        // A searchQuery extra fills the search field on open.
        MainActivity a = open(intent(true).putExtra("searchQuery", "bread"));
        assertEquals("bread", a.searchEdit.getText().toString());
    }
}
