/*
 * Sends a tap on a partner row to the adapter's listener as sharePartner with that row's profile,
 * casting the listener to PartnersFragment; the profile is fixed when the row is bound.
 */
package app.adapters;

import android.view.View;

import app.edititem.PartnersFragment;
import app.model.UserProfile;

public class PartnerClickListener implements View.OnClickListener {
    public final UserProfile partner;
    public final AllPartnerAdapter adapter;

    public PartnerClickListener(AllPartnerAdapter adapter, UserProfile partner) {
        this.adapter = adapter;
        this.partner = partner;
    }

    @Override
    public void onClick(View v) {
        ((PartnersFragment) adapter.listener).sharePartner(partner);
    }
}
