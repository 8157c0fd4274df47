/*
 * Removes a partner from the current shopping list when the partner's delete icon is tapped. It
 * reaches MainActivity through the listener of the adapter's PartnersFragment. It then deletes the
 * partner under the list's users node, sets the partner's invite for this list to false, and shows
 * a snackbar whose undo action is a ShareInviteClickListener. When the fragment has no listener,
 * the app process is restarted through ProcessPhoenix instead.
 */
package app.adapters;

import android.view.View;

import androidx.core.content.ContextCompat;

import app.edititem.PartnersFragment;
import app.listeners.ShareInviteClickListener;
import app.model.UserProfile;

import com.zaldevo.simplistic.R;
import com.zaldevo.simplistic.activities.MainActivity;
import com.google.android.material.snackbar.Snackbar;
import com.jakewharton.processphoenix.ProcessPhoenix;

import static app.util.AppUtils.isEmpty;
import static app.util.AppUtils.isNull;

public class RemovePartnerClickListener implements View.OnClickListener {

    public final UserProfile partner;
    public final CurrentPartnerAdapter owner;

    public RemovePartnerClickListener(CurrentPartnerAdapter owner, UserProfile partner) {
        this.owner = owner;
        this.partner = partner;
    }

    @Override
    public void onClick(View v) {
        PartnersFragment fragment = (PartnersFragment) owner.listener;
        // Without a fragment listener there is no MainActivity to write through, so the else
        // branch restarts the app instead.
        if (!isNull(fragment.listener)) {
            String id = partner.id;
            String name = partner.name;
            MainActivity activity = (MainActivity) fragment.listener;
            // The database changes happen at once; the snackbar only offers undo through
            // ShareInviteClickListener with the partner id.
            activity.currentListRef.child("users").child(id).removeValue();
            activity.rootRef.child("production").child("shoppingListInvites").child(id).child(activity.currentListId).setValue(Boolean.FALSE);
            // The message holds the partner's name followed by " from " and the list name, or only
            // the list name with the guest wording when the partner has no name.
            Snackbar snackbar = Snackbar.make(activity.partnersFragment.flEdit,
                    activity.context.getResources().getString(!isEmpty(name) ?
                                    R.string.remove_shopping_partner_snackbar :
                                    R.string.remove_guest_snackbar,
                            !isEmpty(name) ?
                                    name + " from " + activity.currentList.getName() :
                                    activity.currentList.getName()),
                    Snackbar.LENGTH_INDEFINITE);
            // setDuration replaces LENGTH_INDEFINITE, so the snackbar closes after 10000 ms unless
            // it is dismissed sooner.
            snackbar.setDuration(10000);
            snackbar.setActionTextColor(ContextCompat.getColor(activity.context, R.color.primary_1));
            snackbar.setAction(R.string.action_undo, new ShareInviteClickListener(activity, id));
            // Kept on the activity, and shown through that field.
            activity.snackbar = snackbar;
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(activity.context, R.color.secondary_2));
            activity.snackbar.show();
        } else {
            ProcessPhoenix.triggerRebirth(fragment.context);
        }

    }
}
