/*
 * Keeps the partners fragment and the share button in step with the users child of the current
 * list. Each added child is a user id whose value is the time that user was added. Its profile is
 * loaded through addInitializedListener and inserted into currentPartners, newest first, skipping
 * the signed-in user. Each removed child loads the profile again, takes the user out of
 * currentPartners and passes it to insertPartner. After either change, the edit frame, the empty
 * state and the share count are refreshed from the adapters.
 */
package app.listeners;

import android.util.Log;
import android.view.View;

import app.edititem.PartnersFragment;
import app.model.UserProfile;

import com.zaldevo.simplistic.R;
import com.zaldevo.simplistic.activities.MainActivity;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import androidx.core.content.ContextCompat;

import app.util.AppUtils;

public class PartnerListener implements ChildEventListener {
    public final MainActivity activity;

    public PartnerListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChildAdded(DataSnapshot dataSnapshot, String previousChildKey) {
        // A child with no timestamp value is deleted from the list's users and not shown.
        if (AppUtils.isNull(dataSnapshot.getValue(Long.class))) {
            if (!AppUtils.isEmpty(dataSnapshot.getKey())) {
                this.activity.currentListRef.child("users").child(dataSnapshot.getKey()).removeValue();
            }
            return;
        }
        // Captured for the inner listener, which stamps it onto the loaded profile.
        long addedTimestamp = dataSnapshot.getValue(Long.class).longValue();
        if (!AppUtils.isEmpty(dataSnapshot.getKey())) {
            this.activity.addInitializedListener(this.activity.rootRef.child("production").child("users").child(dataSnapshot.getKey()), new ValueEventListener() {
                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Log.e(MainActivity.logTag, "Partners onCancelled " + databaseError.getMessage());
                }

                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    UserProfile user = dataSnapshot.getValue(UserProfile.class);
                    if (!AppUtils.isNull(user)) {
                        // The id and the added time come from the database key and the list entry,
                        // not from the stored profile.
                        user.id = dataSnapshot.getKey();
                        user.addedTimestamp = addedTimestamp;
                        // The signed-in user is never shown as their own partner.
                        if (!(PartnerListener.this.activity.currentUser.getUid().equals(user.id))) {
                            PartnersFragment partnersFragment = PartnerListener.this.activity.partnersFragment;
                            // Anonymous users and users without a photo get an avatar colour from
                            // getShade once per id; later loads reuse the colour already in
                            // avatarColors.
                            if ((user.isAnonymous || AppUtils.isEmpty(user.photoUrl)) && AppUtils.isNull(partnersFragment.avatarColors.get(user.id))) {
                                partnersFragment.avatarColors.put(user.id, AppUtils.getShade(partnersFragment.context, "500"));
                            }
                            partnersFragment.removePartner(user);
                            UserProfile oldUser = ((MainActivity) partnersFragment.activity).partnersById.get(user.id);
                            if (!AppUtils.isNull(oldUser)) {
                                // weight is carried over from the copy in partnersById, so a
                                // reloaded profile keeps it.
                                user.weight = oldUser.weight;
                            }
                            if (partnersFragment.currentPartners.isEmpty()) {
                                partnersFragment.currentPartners.add(user);
                                partnersFragment.currentAdapter.notifyDataSetChanged();
                            } else {
                                // keep partners ordered by added time, newest first
                                int i = 0;
                                // The scan steps past every partner whose addedTimestamp is
                                // greater than or equal to the new one and inserts before the
                                // first older one, or at the end when i reaches size. The
                                // condition i <= size is what lets the end be reached. For
                                // example, with [300, 200, 100], a new 250 stops at i=1, giving
                                // [300, 250, 200, 100], and a new 200 goes in at i=2, after the
                                // existing 200. break ends the loop after the single insert.
                                while (i <= partnersFragment.currentPartners.size()) {
                                    if (i != partnersFragment.currentPartners.size() && partnersFragment.currentPartners.get(i).addedTimestamp >= user.addedTimestamp) {
                                        i++;
                                        continue;
                                    }
                                    partnersFragment.currentPartners.add(i, user);
                                    partnersFragment.currentAdapter.notifyItemInserted(i);

                                    partnersFragment.currentAdapter.notifyItemRangeChanged(i, partnersFragment.currentPartners.size() - 1);
                                    partnersFragment.rvCurrentPartners.scrollToPosition(i);
                                    break;
                                }
                            }
                            partnersFragment.ivShoppingPartnersEmpty.setVisibility(View.GONE);
                            partnersFragment.tvCurrentlySharedWith.setVisibility(View.VISIBLE);
                            partnersFragment.rvCurrentPartners.setVisibility(View.VISIBLE);
                            // The edit frame shows when allAdapter has more than one item or
                            // currentAdapter has any.
                            partnersFragment.flEdit.setVisibility(partnersFragment.allAdapter.getItemCount() > 1 || partnersFragment.currentAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
                            int numShares = PartnerListener.this.activity.partnersFragment.currentAdapter.getItemCount();
                            // At least one current partner shows the group icon with a count
                            // badge; none shows the plus icon with no badge.
                            if (numShares > 0) {
                                PartnerListener.this.activity.shareButton.setImageDrawable(ContextCompat.getDrawable(PartnerListener.this.activity.context, R.drawable.ic_share_group));
                                PartnerListener.this.activity.shareCountText.setVisibility(View.VISIBLE);
                                PartnerListener.this.activity.shareCountText.setText(String.valueOf(numShares));
                            } else {
                                PartnerListener.this.activity.shareButton.setImageDrawable(ContextCompat.getDrawable(PartnerListener.this.activity.context, R.drawable.ic_share_group_plus));
                                PartnerListener.this.activity.shareCountText.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // A user id with no profile is deleted both from this list's users and
                        // from production/users.
                        PartnerListener.this.activity.currentListRef.child("users").child(dataSnapshot.getKey()).removeValue();
                        PartnerListener.this.activity.rootRef.child("production").child("users").child(dataSnapshot.getKey()).removeValue();
                    }
                }
            });
        }
    }

    @Override
    public void onChildMoved(DataSnapshot dataSnapshot, String previousChildKey) {

    }

    /**
     * A changed timestamp is ignored, so a partner keeps the position it got when it was added.
     */
    @Override
    public void onChildChanged(DataSnapshot dataSnapshot, String previousChildKey) {

    }

    @Override
    public void onChildRemoved(DataSnapshot dataSnapshot) {
        // The removed user's profile is loaded again so insertPartner gets a full UserProfile; if
        // it is gone, an empty profile carrying only the id is used.
        this.activity.addInitializedListener(this.activity.rootRef.child("production").child("users").child(dataSnapshot.getKey()), new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError error) {
                Log.e(MainActivity.logTag, "Partners onCancelled " + error.getMessage());
            }

            @Override
            public void onDataChange(DataSnapshot snapshot) {
                UserProfile user = snapshot.getValue(UserProfile.class);
                if (AppUtils.isNull(user)) {
                    user = new UserProfile();
                }
                user.id = snapshot.getKey();
                PartnersFragment partnersFragment = PartnerListener.this.activity.partnersFragment;
                // Only the first match is removed; break stops the scan because the indices shift
                // after a remove.
                for (int i = 0; i < partnersFragment.currentPartners.size(); i++) {
                    UserProfile partner = partnersFragment.currentPartners.get(i);
                    if (partner.id.equals(user.id)) {
                        partnersFragment.currentPartners.remove(i);
                        partnersFragment.currentAdapter.notifyItemRemoved(i);
                        break;
                    }
                }
                // insertPartner runs whether or not the user was found in currentPartners.
                partnersFragment.insertPartner(user);
                if (partnersFragment.currentPartners.isEmpty()) {
                    partnersFragment.showEmptyState();
                }
                partnersFragment.flEdit.setVisibility(partnersFragment.allAdapter.getItemCount() > 1 || partnersFragment.currentAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
                int numShares = PartnerListener.this.activity.partnersFragment.currentAdapter.getItemCount();
                if (numShares > 0) {
                    PartnerListener.this.activity.shareButton.setImageDrawable(ContextCompat.getDrawable(PartnerListener.this.activity.context, R.drawable.ic_share_group));
                    PartnerListener.this.activity.shareCountText.setVisibility(View.VISIBLE);
                    PartnerListener.this.activity.shareCountText.setText(String.valueOf(numShares));
                    // return skips the plus-icon branch below.
                    return;
                }
                PartnerListener.this.activity.shareButton.setImageDrawable(ContextCompat.getDrawable(PartnerListener.this.activity.context, R.drawable.ic_share_group_plus));
                PartnerListener.this.activity.shareCountText.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
    }
}
