/*
 * Binds a list of partner profiles into RecyclerView rows, where a profile with a null id acts as
 * a share-a-link entry. onBindViewHolder gives each row one of three looks: the link entry, a
 * photo row whose URL is resized and loaded through Glide as a circle, or a placeholder icon on a
 * background color looked up in colorMap by partner id. Clicks go to NewPartnerClickListener or
 * PartnerClickListener, and both reach listener. The removable flag only switches the action icon
 * between delete and add, and it is read at bind time, so a change shows only after the rows are
 * rebound.
 */
package app.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.model.UserProfile;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zaldevo.simplistic.R;

import java.util.ArrayList;
import java.util.HashMap;

import static app.util.AppUtils.dpToPx;
import static app.util.AppUtils.getShade;
import static app.util.AppUtils.isEmpty;
import static app.util.AppUtils.isNull;

public class AllPartnerAdapter extends RecyclerView.Adapter {

    public boolean removable;
    public final AllPartnerListener listener;
    public final ArrayList<UserProfile> partners;
    public final Context context;
    /**
     * Placeholder background colors keyed by partner id; a partner missing here falls back to the
     * 500 shade from getShade.
     */
    public final HashMap<String, Integer> colorMap;

    public AllPartnerAdapter(Context context, AllPartnerListener listener, ArrayList<UserProfile> partners, HashMap<String, Integer> colorMap) {
        this.context = context;
        this.listener = listener;
        this.partners = partners;
        this.colorMap = colorMap;
    }

    @Override
    public int getItemCount() {
        return partners.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_all_partner, parent, false);
        return new AllPartnerAdapter.AllPartnerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        AllPartnerAdapter.AllPartnerViewHolder holder = (AllPartnerAdapter.AllPartnerViewHolder) viewHolder;
        // The position is re-read from the holder, so the item is looked up at the holder's
        // current adapter position rather than at the one passed in.
        position = holder.getAdapterPosition();
        UserProfile partner = partners.get(position);

        // A null id marks the link entry: it shows the share-a-link text and the add icon, hides
        // the action icon, and a tap sends a null partner to sharePartner.
        if (isNull(partner.id)) {
            holder.nameText.setText(R.string.share_a_link);
            holder.photo.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_fat_add_item));
            holder.action.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new NewPartnerClickListener(this));
        } else {
            // Anonymous partners are labeled "Guest" whatever name they carry.
            holder.nameText.setText(partner.isAnonymous ? "Guest" : partner.name);
            if (!isEmpty(partner.photoUrl)) {
                String photoUrl = partner.photoUrl;
                //Facebook urls take a size query parameter
                if (photoUrl.contains("facebook")) {
                    photoUrl += "?type=large";
                } else {
                    //Swap the last 96px size token for a 450px one
                    int markerIndex = photoUrl.lastIndexOf("s96-c");
                    // Only the text from the last token onward is rewritten, so an earlier s96-c
                    // stays as it is; for example .../a/s96-c/p.jpg becomes .../a/s450-c/p.jpg.
                    photoUrl = photoUrl.substring(0, markerIndex) +
                            photoUrl.substring(markerIndex).replace("s96-c", "s450-c");
                }
                // Requests a 75dp square image cropped to a circle, with Glide caching both the
                // fetched and the resized image on disk.
                Glide.with(context).
                        load(Uri.parse(photoUrl)).
                        apply(new RequestOptions().override((int) dpToPx(context, 75), (int) dpToPx(context, 75))).
                        circleCrop().
                        diskCacheStrategy(DiskCacheStrategy.ALL).
                        into(holder.photo);

                // Rows are recycled, so the background and padding that the placeholder branch may
                // have left on this view are cleared here.
                holder.photo.setBackgroundColor(0);
                holder.photo.setPadding(0, 0, 0, 0);
            } else {
                Integer color = colorMap.get(partner.id);
                holder.photo.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_guest_mode));
                // The placeholder icon sits inset 15dp on a colored square.
                holder.photo.setBackgroundColor(isNull(color) ?
                        getShade(context, "500") :
                        color);
                holder.photo.setPadding(
                        (int) dpToPx(context, 15),
                        (int) dpToPx(context, 15),
                        (int) dpToPx(context, 15),
                        (int) dpToPx(context, 15));
            }
            // The action icon and the click listener are set on every bind because the link branch
            // hides the icon, and a recycled holder may come from that branch.
            holder.action.setImageDrawable(ContextCompat.getDrawable(context, removable ?
                    R.drawable.ic_delete :
                    R.drawable.ic_fat_add_item));
            holder.action.setVisibility(View.VISIBLE);
            holder.itemView.setOnClickListener(new PartnerClickListener(this, partner));
        }
    }

    /**
     * The click listeners cast this listener to PartnersFragment before calling it, so the adapter
     * must be given one; a null argument means the link row was tapped.
     */
    public interface AllPartnerListener {
        void sharePartner(UserProfile userProfile);
    }

    /**
     * Holds the photo, action icon and name views found in item_all_partner.
     */
    public class AllPartnerViewHolder extends RecyclerView.ViewHolder {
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
