package app.adapters;

import android.view.View;

import app.edititem.PartnersFragment;
import app.listeners.UndoPartnerRemovalListener;
import app.model.UserProfile;

import com.zaldevo.simplistic.R;
import com.zaldevo.simplistic.activities.MainActivity;
import com.google.android.material.snackbar.Snackbar;
import com.jakewharton.processphoenix.ProcessPhoenix;

import static common.util.AppUtils.isBlank;
import static common.util.AppUtils.isNull;

/**
 * Removes a partner from the current shopping list and shows an undo snackbar.
 */
public class RemovePartnerClickListener implements View.OnClickListener {

    public final UserProfile partner;
    public final CurrentPartnerAdapter owner;

    public RemovePartnerClickListener(CurrentPartnerAdapter owner, UserProfile partner) {
        this.owner = owner;
        this.partner = partner;
    }

    @Override
    public void onClick(View v) {
        // owner.listener must be a PartnersFragment, and its listener a MainActivity, or the casts
        // throw.
        PartnersFragment fragment = (PartnersFragment) owner.listener;
        if (!isNull(fragment.listener)) {
            String id = partner.id;
            String name = partner.name;
            MainActivity activity = (MainActivity) fragment.listener;
            // The database changes happen at once; the snackbar only offers undo through
            // UndoPartnerRemovalListener with the partner id.
            activity.shoppingListRef.j("users").j(id).m();
            activity.database.j("production").j("shoppingListInvites").j(id).j(activity.userId).o(Boolean.FALSE);
            // A named partner gives "name from listName". A blank name uses the guest string with
            // only the list name.
            Snackbar snackbar = Snackbar.j(activity.partnersFragment.flEdit,
                    activity.context.getResources().getString(!isBlank(name) ?
                                    R.string.remove_shopping_partner_snackbar :
                                    R.string.remove_guest_snackbar,
                            !isBlank(name) ?
                                    name + " from " + activity.currentList.getName() :
                                    activity.currentList.getName()),
                    Snackbar.LENGTH_INDEFINITE);
            snackbar.h = 10000;
            snackbar.l(g.i.c.a.b(activity.context, R.color.primary_1));
            snackbar.k(R.string.action_undo, new UndoPartnerRemovalListener(activity, id));
            // Stored on the activity before it is shown.
            activity.undoSnackbar = snackbar;
            snackbar.f.setBackgroundColor(g.i.c.a.b(activity.context, R.color.secondary_2));
            activity.undoSnackbar.m();
        } else {
            // With no fragment listener the click falls back to ProcessPhoenix.
            ProcessPhoenix.a(fragment.context);
        }

    }
}
