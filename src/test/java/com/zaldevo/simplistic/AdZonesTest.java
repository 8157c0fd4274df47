/*
 * Exercises how MainActivity places its two AaZoneView ad zones and handles sponsored add-to-list
 * content. signInWithAList signs in anonymously and stores list -Lgroceries with Bananas and Milk,
 * plus one other product. Each test then opens the activity and calls the zones' listener and
 * contentListener callbacks directly, with Db.idle() after each step. It checks where the top zone
 * sits, whether the bottom banner shows, what Db.get returns, and which analytics and
 * AdAdaptedListManager events were recorded.
 */
package com.zaldevo.simplistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import com.adadapted.android.sdk.AdAdaptedListManager;
import com.adadapted.android.sdk.core.atl.AddToListContent;
import com.adadapted.android.sdk.core.atl.AddToListItem;
import com.adadapted.android.sdk.ui.view.AaZoneView;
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

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AdZonesTest {
    /**
     * LIST is both the key under production/shoppingLists and the currentShoppingListId extra;
     * ITEMS prefixes the category nodes such as category0.
     */
    private static final String LIST = "-Lgroceries";
    private static final String ITEMS = "production/shoppingLists/" + LIST + "/items/";
    private ActivityController<MainActivity> controller;

    @Before
    public void signInWithAList() {
        // Both are static. One test sets placeholderDisabled to true and the last test compares
        // the whole event list, so each run starts from false and an empty list.
        AppUtils.placeholderDisabled = false;
        AdAdaptedListManager.INSTANCE.events.clear();
        String uid = FirebaseAuth.getInstance().signInAnonymously().getResult().getUser().getUid();
        Map<String, Object> list = new HashMap<>();
        list.put("id", LIST);
        list.put("name", "GROCERIES");
        list.put("isCustomName", true);
        list.put("users", Map.of(uid, 1L));
        // Items sit under a category node and then their id; category0 stays empty for sponsored
        // items.
        list.put("items", Map.of("category1", Map.of("-Li1", item("-Li1", "p01", 1, "Bananas")),
                "category2", Map.of("-Li2", item("-Li2", "p04", 2, "Milk"))));
        Db.put("production/shoppingLists/" + LIST, list);
        Db.put("production/users/" + uid + "/data/shoppingLists/" + LIST, true);
        // Oat Milk already has weight 3, so a sponsored Oat Milk is expected to raise it to 4,
        // while Granola has no entry and must be created.
        Db.put("production/otherProducts/-Lo1", Map.of("id", "-Lo1", "name", "Oat Milk", "category", 0L, "weight", 3L));
    }

    private static Map<String, Object> item(String id, String productId, long category, String name) {
        return Map.of("id", id, "displayedAs", name, "displayedAsHTML", name, "quantity", 1L, "addedTimeStamp", 1L,
                "product", Map.of("id", productId, "name", name, "category", category, "weight", 1L));
    }

    private MainActivity open(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        Db.idle();
        return controller.get();
    }

    private MainActivity openList() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("currentShoppingListId", LIST);
        intent.putExtra("isShareCountClicked", false);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return open(intent);
    }

    /**
     * Walks up from view through each parent that is a View until it meets root. The top of the
     * hierarchy has a non-View parent, so a zone taken out of the list gives false.
     */
    private static boolean shows(View root, View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == root) {
                return true;
            }
        }
        return false;
    }

    /**
     * Depth-first search for the first TextView whose text equals the string. contentEquals
     * accepts any CharSequence, so styled text still matches, and null means none was found.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Advances the main looper clock 600 ms, running whatever falls due in that time.
     */
    private static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /**
     * onAdLoaded puts the top zone into the list, onAdLoadFailed and onZoneHasAds(false) take it
     * out, and with placeholderDisabled a load no longer adds it.
     */
    @Test
    public void listAdSlotFollowsTheTopZone() {
        MainActivity activity = openList();
        View list = activity.findViewById(R.id.rv_shopping_list);
        AaZoneView zone = activity.topAdZone;
        zone.listener.onAdLoaded();
        Db.idle();
        assertTrue(shows(list, zone));
        zone.listener.onAdLoadFailed();
        Db.idle();
        assertFalse(shows(list, zone));
        zone.listener.onAdLoaded();
        Db.idle();
        assertTrue(shows(list, zone));
        zone.listener.onZoneHasAds(false);
        Db.idle();
        assertFalse(shows(list, zone));
        // ads off: no slot
        AppUtils.placeholderDisabled = true;
        zone.listener.onAdLoaded();
        Db.idle();
        assertFalse(shows(list, zone));
    }

    @Test
    public void searchAdBannerShowsInAddItemsModeAfterItsFirstLoad() {
        MainActivity listView = openList();
        later();
        listView.findViewById(R.id.iv_add).performClick();
        // Tapping iv_add starts another MainActivity; its intent is taken from the shadow and
        // opened as the add-items screen.
        MainActivity activity = open(shadowOf(listView).getNextStartedActivity());
        View banner = activity.findViewById(R.id.az_ad);
        assertSame(banner, activity.bottomAdZone);
        // the add-items screen gets no list slot
        activity.topAdZone.listener.onAdLoaded();
        Db.idle();
        assertFalse(shows(activity.findViewById(R.id.rv_shopping_list), activity.topAdZone));
        activity.bottomAdZone.listener.onAdLoaded();
        Db.idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        activity.bottomAdZone.listener.onAdLoadFailed();
        // No Db.idle() runs before this check, so the failed load hides the banner at once.
        assertEquals(View.GONE, banner.getVisibility());

        // a sponsored item joins Other, below the card picked last, and its undo takes out that item alone
        for (String text : new String[]{"paper plates", "milk"}) {
            activity.searchEdit.setText(text);
            Db.idle();
            RecyclerView suggestions = activity.findViewById(R.id.rv_autocomplete);
            // Nothing is laid out on its own under Robolectric, so the suggestions are measured
            // and laid out by hand at 1080 by 4000 pixels to create rows before the first is
            // tapped.
            suggestions.measure(0, 0);
            suggestions.layout(0, 0, 1080, 4000);
            suggestions.getChildAt(0).performClick();
            Db.idle();
        }
        activity.bottomAdZone.contentListener.onContentAvailable("ADADAPTED_SEARCH_ZONE_ID",
                new AddToListContent(Arrays.asList(new AddToListItem("Granola"))));
        Db.idle();
        View list = activity.findViewById(R.id.rv_shopping_list);
        assertNotNull(findText(list, "Granola"));
        // Undo is found by its string anywhere under the window's decor view.
        findText(activity.getWindow().getDecorView(), activity.getString(R.string.action_undo)).performClick();
        Db.idle();
        assertNull(findText(list, "Granola"));
        assertNotNull(findText(list, "Milk"));
        assertNotNull(findText(list, "paper plates"));
    }

    /**
     * Follows one sponsored delivery through storage, rows, the zone, acknowledgement, analytics,
     * the snackbar and undo.
     */
    @Test
    public void sponsoredItemsAreAddedStoredAcknowledgedAndUndone() {
        MainActivity activity = openList();
        activity.topAdZone.listener.onAdLoaded();
        Db.idle();
        AddToListItem oatMilk = new AddToListItem("Oat Milk");
        AddToListItem granola = new AddToListItem("Granola");
        AddToListContent content = new AddToListContent(Arrays.asList(oatMilk, granola));
        activity.topAdZone.contentListener.onContentAvailable("ADADAPTED_LIST_ZONE_ID", content);
        Db.idle();

        // Both items land in category0, two entries in all.
        Map<?, ?> stored = (Map<?, ?>) Db.get(ITEMS + "category0");
        assertEquals(2, stored.size());
        assertEquals(4L, Db.get("production/otherProducts/-Lo1/weight"));
        Map<?, ?> others = (Map<?, ?>) Db.get("production/otherProducts");
        // Granola's generated key is unknown, so it is looked for by name among the other
        // products.
        assertTrue(others.values().stream().anyMatch(p -> "Granola".equals(((Map<?, ?>) p).get("name"))));
        assertNotNull(Db.get("production/shoppingLists/" + LIST + "/lastEditTimestamp"));
        View list = activity.findViewById(R.id.rv_shopping_list);
        assertNotNull(findText(list, "Oat Milk"));
        assertNotNull(findText(list, "Granola"));
        // Once items came from the top zone, that zone no longer sits in the list.
        assertFalse(shows(list, activity.topAdZone));
        // Both items are acknowledged in delivery order, and the content as a whole is marked
        // acknowledged.
        assertEquals(Arrays.asList(oatMilk, granola), content.acknowledgedItems);
        assertTrue(content.acknowledged);
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity);
        // Events and parameter bundles are parallel lists, so the index of the first ad_clicked
        // event picks its bundle.
        int clicked = analytics.events.indexOf("ad_clicked");
        assertEquals("ADADAPTED_LIST_ZONE_ID", analytics.eventParams.get(clicked).getString("zoneId"));
        assertEquals("active_list", analytics.eventParams.get(clicked).getString("zoneName"));

        View snackbar = findText(activity.getWindow().getDecorView(), "Item(s) added to the list");
        assertNotNull(snackbar);
        findText(activity.getWindow().getDecorView(), activity.getString(R.string.action_undo)).performClick();
        Db.idle();
        // Undo removes the whole category0 node and Granola's row.
        assertNull(Db.get(ITEMS + "category0"));
        assertNull(findText(list, "Granola"));
        // the placeholder is no longer offered
        activity.topAdZone.listener.onAdLoaded();
        Db.idle();
        assertFalse(shows(list, activity.topAdZone));
    }

    /**
     * Checks the listener wiring, that cross-off, delete and undo each reach AdAdaptedListManager,
     * and that stopping the screen clears all four zone listeners.
     */
    @Test
    public void zonesFollowTheScreenAndListEventsReachTheListManager() {
        MainActivity activity = openList();
        // Each zone's ad listener is the activity's matching field; the activity itself is both
        // zones' content listener.
        assertSame(activity.topAdListener, activity.topAdZone.listener);
        assertSame(activity.bottomAdListener, activity.bottomAdZone.listener);
        assertSame(activity, activity.topAdZone.contentListener);
        assertSame(activity, activity.bottomAdZone.contentListener);

        View list = activity.findViewById(R.id.rv_shopping_list);
        ((View) findText(list, "Bananas").getParent().getParent()).findViewById(R.id.iv_check_edit).performClick();
        later();
        later();
        // iv_edit puts the rows in edit mode, which offers the iv_delete then tapped on Milk's
        // row.
        activity.findViewById(R.id.iv_edit).performClick();
        Db.idle();
        ((View) findText(list, "Milk").getParent().getParent()).findViewById(R.id.iv_delete).performClick();
        later();
        // Undo after the delete puts Milk back, which is reported as an add.
        findText(activity.getWindow().getDecorView(), activity.getString(R.string.action_undo)).performClick();
        Db.idle();
        // Each event is joined with spaces as action, list name and item name; exactly these three
        // must appear, in this order.
        assertEquals(Arrays.asList("crossed_off GROCERIES Bananas", "deleted GROCERIES Milk", "added GROCERIES Milk"),
                AdAdaptedListManager.INSTANCE.events.stream().map(e -> String.join(" ", e)).collect(Collectors.toList()));

        controller.pause().stop();
        assertNull(activity.topAdZone.listener);
        assertNull(activity.bottomAdZone.listener);
        assertNull(activity.topAdZone.contentListener);
        assertNull(activity.bottomAdZone.contentListener);
    }
}
