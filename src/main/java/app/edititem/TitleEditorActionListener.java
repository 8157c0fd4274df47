/*
 * Saves a new list title for PartnersFragment when the keyboard's Go action is pressed in the
 * rename field, repeating the Done button's save, writing name and isCustomName under the list
 * node and then closing rename mode.
 */
package app.edititem;

import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.zaldevo.simplistic.R;

import app.util.AppUtils;

public class TitleEditorActionListener implements TextView.OnEditorActionListener {

    public final PartnersFragment partnersFragment;

    public TitleEditorActionListener(PartnersFragment partnersFragment) {
        this.partnersFragment = partnersFragment;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Go action is handled; any other action does nothing.
        if (actionId == EditorInfo.IME_ACTION_GO) {
            // The label check makes an unchanged or empty title, shown as Cancel by
            // TitleTextWatcher, skip the save.
            if (partnersFragment.tvHeaderDone.getText().toString().equalsIgnoreCase(partnersFragment
                    .context.getString(R.string
                            .action_done))) {
                String inputText = partnersFragment.edtListTitle.getText().toString().trim();
                // Unlike the Done button, rename mode closes here only after a save. The edit
                // button visibility is not recomputed, so it stays hidden as rename mode left it.
                if (!inputText.isEmpty()) {
                    AppUtils.hasCustomName = true;
                    FirebaseDatabase.getInstance().getReference().child("production").child
                            ("shoppingLists").child(partnersFragment.listId).child("name").setValue(inputText);
                    FirebaseDatabase.getInstance()
                            .getReference().child("production").child
                            ("shoppingLists").child(partnersFragment.listId).child
                            ("isCustomName").setValue(true);
                    partnersFragment.rlEditListName.setVisibility(View.GONE);
                    partnersFragment.rlHeaderDefault.setVisibility(View.VISIBLE);
                    partnersFragment.llShoppingPartners.setVisibility(View.VISIBLE);
                    partnersFragment.tvListNameGuide.setVisibility(View.GONE);
                    AppUtils.hideKeyboard(partnersFragment.context, partnersFragment.edtListTitle
                            .getWindowToken());
                    // The empty image is updated 35 ms later, showing only when currentPartners is
                    // empty.
                    new Handler().postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    partnersFragment.ivShoppingPartnersEmpty.setVisibility(partnersFragment.currentPartners.isEmpty()
                                            ? View.VISIBLE : View.GONE);
                                }
                            }, 35);
                }
            }
        }
        // Returns true for every action, so the event counts as handled even when nothing was
        // saved.
        return true;
    }

}
