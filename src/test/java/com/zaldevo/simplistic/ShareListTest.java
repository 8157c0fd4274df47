/*
 * Drives the partners drawer of MainActivity under Robolectric, end to end against the database
 * paths under production/. Before each test, a Google sign-in is made from a hand-built token and
 * user, partner and list records are seeded. Each test then opens a list through the same intent
 * extras the dashboard uses. It clicks views, advances time and the drawer's scroll with settle,
 * and checks the stored values, the rendered names, dialogs, snackbars and started intents. Each
 * test builds its own activity, and settle must follow every action before any state is read.
 */
package com.zaldevo.simplistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.edititem.PartnersFragment;
import app.util.AppUtils;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.zaldevo.simplistic.activities.MainActivity;
import com.zaldevo.simplistic.activities.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShareListTest {

    /**
     * Uid of the signed-in Google user, used to build every per-user path.
     */
    private String me;
    private MainActivity activity;
    private PartnersFragment fragment;

    /**
     * Arguments alternate key, value; an odd count throws at kv[i + 1] and a non-String key throws
     * on the cast, e.g. map("ann", 2L, "bob", 5L) gives {ann=2, bob=5}.
     */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static String jwt(String sub, String name) {
        String payload = "{\"sub\":\"" + sub + "\",\"name\":\"" + name + "\",\"email\":\"" + sub + "@mail.example\"}";
        return "e30." + Base64.encodeToString(payload.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + ".sig";
    }

    @Before
    public void signInAndSeed() {
        // getResult is read at once, so the sign-in task must already be complete here; an
        // unfinished Task would throw instead.
        me = FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(jwt("g-me", "Me"), null))
                .getResult().getUser().getUid();
        Db.put("production/users/" + me, map("name", "Me"));
        Db.put("production/users/ann", map("name", "Ann"));
        Db.put("production/users/bob", map("name", "Bob"));
        Db.put("production/users/cy", map("name", "Cy"));
        // Counts ann 2, bob 5, cy 1; openPartnersDrawer expects Bob before Ann and no Cy in that
        // list, since cy is already a user of L1.
        Db.put("production/partners/" + me, map("ann", 2L, "bob", 5L, "cy", 1L));
        // Reverse entry that deletePartnerWithUndo expects to be removed and then restored to 3.
        Db.put("production/partners/ann/" + me, 3L);
        Db.put("production/users/" + me + "/data/shoppingLists/L1", true);
        // User values 100 and 200; sharing or undo is expected to write a value above 200 for the
        // added user.
        Db.put("production/shoppingLists/L1", map("id", "L1", "name", "Picnic", "isCustomName", true,
                "users", map(me, 100L, "cy", 200L)));
    }

    private void open(boolean shareCountClicked) {
        open("L1", shareCountClicked);
    }

    // as the dashboard opens a list
    private void open(String listId, boolean shareCountClicked) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("currentShoppingListId", listId).putExtra("isShareCountClicked", shareCountClicked);
        // setup carries the activity through create, start and resume before the looper is
        // stepped.
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // activity is assigned before settle so the drawer scroll is stepped too.
        settle();
        fragment = activity.partnersFragment;
    }

    // Robolectric draws no frames, so the drawer's slide is stepped here as frames would step it
    private void settle() {
        // 30 steps of 20 ms advance 600 ms of simulated time per call; activity is null only
        // before the first open.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (activity != null) {
                activity.drawerLayout.computeScroll();
            }
        }
    }

    private static String names(RecyclerView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Reads only attached child rows, each followed by ';', so two rows give "Bob;Cy;".
            sb.append(((TextView) list.getChildAt(i).findViewById(R.id.tv_profile_name)).getText()).append(';');
        }
        return sb.toString();
    }

    private String snackbarText() {
        return ((TextView) activity.snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    private void undo() {
        activity.snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        settle();
    }

    private Intent nextStarted() {
        // Removes and returns the oldest recorded start, or null when nothing was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private int shareIcon() {
        // Resource id the share icon was inflated from, so the plain and plus variants can be told
        // apart.
        return shadowOf(((ImageView) activity.findViewById(R.id.iv_share)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void openPartnersDrawer() {
        open(false);
        assertFalse(activity.drawerLayout.isDrawerOpen(Gravity.END));
        activity.findViewById(R.id.rl_header_right).performClick();
        settle();
        assertTrue(activity.drawerLayout.isDrawerOpen(Gravity.END));
        assertEquals("Share a link;Bob;Ann;", names(fragment.rvAllPartners));
        assertEquals("Cy;", names(fragment.rvCurrentPartners));
        // One other user, cy, is on L1 besides me, giving a count of 1.
        assertEquals("1", ((TextView) activity.findViewById(R.id.tv_share_count)).getText().toString());
        assertEquals(R.drawable.ic_share_group, shareIcon());
    }

    @Test
    public void shareWithPartner() {
        open(true);
        assertTrue(activity.drawerLayout.isDrawerOpen(Gravity.END));
        // Index 0 is the "Share a link" row, so index 1 is Bob.
        fragment.rvAllPartners.getChildAt(1).performClick();
        settle();
        // Bob's partner count rises from 5 to 6, and he moves from the partner list to the list's
        // users with a "new" invite.
        assertEquals(6L, Db.get("production/partners/" + me + "/bob"));
        assertTrue((Long) Db.get("production/shoppingLists/L1/users/bob") > 200L);
        assertEquals("new", Db.get("production/shoppingListInvites/bob/L1"));
        assertEquals("Share a link;Ann;", names(fragment.rvAllPartners));
        assertEquals("Bob;Cy;", names(fragment.rvCurrentPartners));
        assertEquals("2", ((TextView) activity.findViewById(R.id.tv_share_count)).getText().toString());
    }

    @Test
    public void shareByLink() {
        open(true);
        // The "Share a link" row stores a link for L1 and starts a send intent quoting the list
        // name.
        fragment.rvAllPartners.getChildAt(0).performClick();
        settle();
        Intent send = nextStarted();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String link = (String) Db.get("production/users/" + me + "/data/shoppingListShareLinks/L1");
        assertEquals("Hey, I want to share \"Picnic\" with you on ShopTogether! Start shopping with me: " + link,
                send.getStringExtra(Intent.EXTRA_TEXT));
        // Resolving the stored link must give back a deep link whose data parameter joins the
        // owner uid and list id.
        Uri deepLink = FirebaseDynamicLinks.getInstance().getDynamicLink(new Intent().setData(Uri.parse(link))).getResult().getLink();
        assertEquals(me + "-L1", deepLink.getQueryParameter("data"));
    }

    @Test
    public void guestIsAskedToSignInBeforeSharing() {
        // Anonymous sign-in replaces the Google user, and the guest gets its own list G1 and one
        // history product.
        String guest = FirebaseAuth.getInstance().signInAnonymously().getResult().getUser().getUid();
        Db.put("production/users/" + guest, map("name", "Guest", "isAnonymous", true));
        Db.put("production/users/" + guest + "/data/shoppingLists/G1", true);
        Db.put("production/users/" + guest + "/data/productHistory/p07", map("name", "Bread", "category", 3L, "weight", 2L));
        Db.put("production/shoppingLists/G1", map("id", "G1", "name", "Guest list", "users", map(guest, 1L)));
        // Cleared first, so the later true can only come from confirming the dialog.
        AppUtils.openedFromApp = false;
        open("G1", true);
        fragment.rvAllPartners.getChildAt(0).performClick();
        settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.sign_in_to_share),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Nothing is launched until the guest confirms.
        assertNull(nextStarted());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(SplashActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(AppUtils.openedFromApp);
        // One pending list and the history product are carried over to the sign-in flow.
        assertEquals("Guest list", AppUtils.pendingShoppingLists.get(0).getName());
        assertEquals(1, AppUtils.pendingShoppingLists.size());
        assertEquals("Bread", AppUtils.pendingProducts.get(0).getName());
    }

    @Test
    public void removePartnerFromListWithUndo() {
        open(true);
        // Edit mode exposes the delete icon on current partners.
        fragment.flEdit.performClick();
        settle();
        fragment.rvCurrentPartners.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        settle();
        // Removal drops cy from the list's users and marks the invite false.
        assertNull(Db.get("production/shoppingLists/L1/users/cy"));
        assertEquals(false, Db.get("production/shoppingListInvites/cy/L1"));
        assertEquals("Removed Cy from Picnic", snackbarText());
        // With no current partners left, the empty view and the plus icon show.
        assertEquals(View.GONE, fragment.rvCurrentPartners.getVisibility());
        assertEquals(View.VISIBLE, fragment.ivShoppingPartnersEmpty.getVisibility());
        assertEquals(R.drawable.ic_share_group_plus, shareIcon());
        undo();
        // Undo writes a fresh value above 200 and restores the invite as true.
        assertTrue((Long) Db.get("production/shoppingLists/L1/users/cy") > 200L);
        assertEquals(true, Db.get("production/shoppingListInvites/cy/L1"));
        assertEquals(View.VISIBLE, fragment.rvCurrentPartners.getVisibility());
        assertEquals("Cy;", names(fragment.rvCurrentPartners));
        assertEquals(R.drawable.ic_share_group, shareIcon());
    }

    @Test
    public void deletePartnerWithUndo() {
        open(true);
        fragment.flEdit.performClick();
        settle();
        // Index 2 is Ann after the link row and Bob.
        fragment.rvAllPartners.getChildAt(2).performClick();
        settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Remove Ann from this list?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // Confirming removes the partnership in both directions.
        assertNull(Db.get("production/partners/" + me + "/ann"));
        assertNull(Db.get("production/partners/ann/" + me));
        assertEquals("Ann removed from the list", snackbarText());
        assertEquals("Share a link;Bob;", names(fragment.rvAllPartners));
        undo();
        // Undo restores both original counts, 2 and 3, and Ann's row.
        assertEquals(2L, Db.get("production/partners/" + me + "/ann"));
        assertEquals(3L, Db.get("production/partners/ann/" + me));
        assertEquals("Share a link;Bob;Ann;", names(fragment.rvAllPartners));
    }

    @Test
    public void renameListFromDrawer() {
        open(true);
        fragment.tvHeader.performClick();
        settle();
        assertEquals(View.VISIBLE, fragment.rlEditListName.getVisibility());
        assertEquals("Picnic", fragment.edtListTitle.getText().toString());
        // The clear icon empties the field before a new name is typed.
        fragment.ivClearListName.performClick();
        settle();
        assertEquals("", fragment.edtListTitle.getText().toString());
        fragment.edtListTitle.setText("Barbecue");
        fragment.tvHeaderDone.performClick();
        settle();
        assertEquals("Barbecue", Db.get("production/shoppingLists/L1/name"));
        assertEquals(View.GONE, fragment.rlEditListName.getVisibility());
        assertEquals("Barbecue", fragment.tvHeader.getText().toString());

        // With isCustomName false, the editor is expected to open empty rather than showing the
        // current name.
        Db.put("production/shoppingLists/L1/isCustomName", false);
        fragment.tvHeader.performClick();
        settle();
        assertEquals("", fragment.edtListTitle.getText().toString());
        fragment.edtListTitle.setText("Party");
        // Passes the action bits of the field's imeOptions, as pressing the keyboard's action key
        // would; this path saves too and sets isCustomName true.
        fragment.edtListTitle.onEditorAction(fragment.edtListTitle.getImeOptions() & EditorInfo.IME_MASK_ACTION);
        settle();
        assertEquals("Party", Db.get("production/shoppingLists/L1/name"));
        assertEquals(true, Db.get("production/shoppingLists/L1/isCustomName"));
        assertEquals(View.GONE, fragment.rlEditListName.getVisibility());
    }

    @Test
    public void backLeavesEditorThenEditModeThenClosesDrawer() {
        open(true);
        // From the default header, the back icon closes the drawer straight away.
        fragment.ivBack.performClick();
        settle();
        assertFalse(activity.drawerLayout.isDrawerOpen(Gravity.END));

        activity.findViewById(R.id.rl_header_right).performClick();
        settle();
        fragment.tvHeader.performClick();
        settle();
        // Back leaves the name editor first, keeping the drawer open.
        activity.onBackPressed();
        settle();
        assertEquals(View.GONE, fragment.rlEditListName.getVisibility());
        assertEquals(View.VISIBLE, fragment.rlHeaderDefault.getVisibility());
        assertTrue(activity.drawerLayout.isDrawerOpen(Gravity.END));
        fragment.flEdit.performClick();
        settle();
        // A second back only leaves edit mode.
        activity.onBackPressed();
        settle();
        assertFalse(fragment.editMode);
        assertTrue(activity.drawerLayout.isDrawerOpen(Gravity.END));
        // Only the third back closes the drawer, and the activity stays alive.
        activity.onBackPressed();
        settle();
        assertFalse(activity.drawerLayout.isDrawerOpen(Gravity.END));
        assertFalse(activity.isFinishing());
    }
}
