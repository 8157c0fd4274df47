package app.listeners;

import android.view.View;

import app.helpers.DialogHelper;

import com.zaldevo.simplistic.R;
import com.zaldevo.simplistic.activities.MainActivity;
import com.google.android.material.snackbar.Snackbar;

import shared.util.AppUtils;

/**
 * The snapshot holds the partner count that is being deleted. It is kept so undo can write the old
 * values back.
 */
public class DeletePartnerListener implements b.e.c.s.u {
    public final MainActivity activity;
    public final String partnerId;
    public final String partnerName;
    public final int quantity;

    public DeletePartnerListener(MainActivity activity, String partnerId, String partnerName, int quantity) {
        this.activity = activity;
        this.partnerId = partnerId;
        this.partnerName = partnerName;
        this.quantity = quantity;
    }

    @Override
    public void b(b.e.c.s.c dataSnapshot) {
        int partnerNum;
        Integer numPartners = b.e.c.s.y.b1.q.a.b(dataSnapshot.a_4.q.getValue(), Integer.class);
        if (AppUtils.isNull(numPartners)) {
            // A missing count is written back as 0 on undo.
            partnerNum = 0;
        } else {
            partnerNum = numPartners;
        }
        this.activity.rootRef.j("production").j("partners").j(this.partnerId).j(this.activity.currentUser.X()).m();
        this.activity.partnersRef.j(this.partnerId).m();
        // The snackbar is anchored to the partners fragment's edit control.
        this.activity.snackbar = Snackbar.j(this.activity.partnersFragment.flEdit, this.activity.context.getResources().getString(R.string.delete_shopping_partner_snackbar, this.partnerName), -2);
        this.activity.snackbar.h = 10000;
        this.activity.snackbar.l(g.i.c.a.b(this.activity.context, R.color.primary_1));
        this.activity.snackbar.k(R.string.action_undo, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Undo writes back both values: partnerNum under production partners and quantity
                // under partnersRef.
                DeletePartnerListener.this.activity.rootRef.j("production").j("partners").j(DeletePartnerListener.this.partnerId).j(DeletePartnerListener.this.activity.currentUser.X()).o(partnerNum);
                DeletePartnerListener.this.activity.partnersRef.j(DeletePartnerListener.this.partnerId).o(DeletePartnerListener.this.quantity);
            }
        });
        this.activity.snackbar.f.setBackgroundColor(g.i.c.a.b(this.activity.context, R.color.secondary_2));
        this.activity.snackbar.m();
        // The loading dialog is hidden after both a read and a cancel.
        DialogHelper.hideLoadingDialog();
    }

    @Override
    public void a(b.e.c.s.d databaseError) {
        DialogHelper.hideLoadingDialog();
    }
}
