/*
 * Sends a tap on the share-a-link row to the adapter's listener as sharePartner(null), casting
 * that listener to PartnersFragment.
 */
package app.adapters;

import android.view.View;

import app.edititem.PartnersFragment;

public class NewPartnerClickListener implements View.OnClickListener {
    public final AllPartnerAdapter adapter;

    public NewPartnerClickListener(AllPartnerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        ((PartnersFragment) adapter.listener).sharePartner(null);
    }
}
