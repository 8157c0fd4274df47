package app.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.UserProfile;

import com.zaldevo.simplistic.R;

import java.util.ArrayList;
import java.util.HashMap;

import static common.util.AppUtils.dpToPx;
import static common.util.AppUtils.getShade;
import static common.util.AppUtils.isBlank;
import static common.util.AppUtils.isNull;

/**
 * Lists partners to pick from. An entry with a null id is the "share a link" row. `removable` only
 * swaps the action icon.
 */
public class AllPartnerAdapter extends RecyclerView.e_2 {

    public boolean removable;
    public final AllPartnerListener listener;
    public final ArrayList<UserProfile> partners;
    public final Context context;
    public final HashMap<String, Integer> colorMap;

    public AllPartnerAdapter(Context context, AllPartnerListener listener, ArrayList<UserProfile> partners, HashMap<String, Integer> colorMap) {
        this.context = context;
        this.listener = listener;
        this.partners = partners;
        this.colorMap = colorMap;
    }

    @Override
    public int a() {
        return partners.size();
    }

    @Override
    public RecyclerView.a0 h(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_all_partner, parent, false);
        return new AllPartnerAdapter.AllPartnerViewHolder(view);
    }

    @Override
    public void g(RecyclerView.a0 viewHolder, int position) {
        AllPartnerAdapter.AllPartnerViewHolder holder = (AllPartnerAdapter.AllPartnerViewHolder) viewHolder;
        position = holder.e();
        UserProfile partner = partners.get(position);

        // A null id marks the share row. It hides the action icon, and a click shares with no
        // partner.
        if (isNull(partner.id)) {
            holder.nameText.setText(R.string.share_a_link);
            holder.photo.setImageDrawable(g.i.c.a.b_2.b(context, R.drawable.ic_fat_add_item));
            holder.action.setVisibility(View.GONE);
            holder.b_4.setOnClickListener(new NewPartnerClickListener(this));
        } else {
            holder.nameText.setText(partner.isAnonymous ? "Guest" : partner.name);
            if (!isBlank(partner.photoUrl)) {
                String photoUrl = partner.photoUrl;
                //Facebook urls take a size query parameter
                if (photoUrl.contains("facebook")) {
                    photoUrl += "?type=large";
                } else {
                    //Swap the last 96px size token for a 450px one
                    int markerIndex = photoUrl.lastIndexOf("s96-c");
                    // Example: ".../s96-c/photo.jpg" becomes ".../s450-c/photo.jpg". Only the text
                    // from the last occurrence onward is replaced.
                    photoUrl = photoUrl.substring(0, markerIndex) +
                            photoUrl.substring(markerIndex).replace("s96-c", "s450-c");
                }
                b.c.a.b_2.d(context).
                        f(Uri.parse(photoUrl)).
                        a(new b.c.a.p.g_2().h((int) dpToPx(context, 75), (int) dpToPx(context, 75))).
                        b().
                        e(b.c.a.l.s.k.a_4).
                        u(holder.photo);

                // Clears the fallback background and padding left by a reused holder from a row
                // without a photo.
                holder.photo.setBackgroundColor(0);
                holder.photo.setPadding(0, 0, 0, 0);
            } else {
                // Without a photo, the guest icon sits on the mapped color or shade "500". It is
                // padded 15dp, where the current partner list uses 22dp.
                Integer color = colorMap.get(partner.id);
                holder.photo.setImageDrawable(g.i.c.a.b_2.b(context, R.drawable.ic_guest_mode));
                holder.photo.setBackgroundColor(isNull(color) ?
                        getShade(context, "500") :
                        color);
                holder.photo.setPadding(
                        (int) dpToPx(context, 15),
                        (int) dpToPx(context, 15),
                        (int) dpToPx(context, 15),
                        (int) dpToPx(context, 15));
            }
            // With `removable` set, the delete icon shows, but the click still goes to
            // sharePartner.
            holder.action.setImageDrawable(g.i.c.a.b_2.b(context, removable ?
                    R.drawable.ic_delete :
                    R.drawable.ic_fat_add_item));
            holder.action.setVisibility(View.VISIBLE);
            // Set on every bind, since a reused holder may carry the share row's listener.
            holder.b_4.setOnClickListener(new PartnerClickListener(this, partner));
        }
    }

    public interface AllPartnerListener {
    }

    public class AllPartnerViewHolder extends RecyclerView.a0 {
        public final ImageView photo;
        public final ImageView action;
        public final TextView nameText;

        public AllPartnerViewHolder(View v) {
            super(v);

            photo = v.findViewById(R.id.iv_profile_pic);
            action = v.findViewById(R.id.iv_plus);
            nameText = v.findViewById(R.id.tv_profile_name);
        }
    }

}
