/*
 * Binds the partners already on the current list into RecyclerView rows, each with a name and
 * either a circular photo loaded by Glide or a placeholder icon on a color taken from colorMap.
 * The highlighted flag switches every row between a bordered background with a visible delete icon
 * and a plain row with the icon gone. The flag is read during binding, so a change shows only
 * after the rows are rebound. Tapping the delete icon runs RemovePartnerClickListener, which casts
 * listener to PartnersFragment.
 */
package app.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

public class CurrentPartnerAdapter extends RecyclerView.Adapter {

    public boolean highlighted;
    public final CurrentPartnerListener listener;
    public final ArrayList<UserProfile> partners;
    public final Context context;
    /**
     * Placeholder background colors keyed by partner id; ids missing here use the 500 shade from
     * getShade.
     */
    public final HashMap<String, Integer> colorMap;

    public CurrentPartnerAdapter(Context context, CurrentPartnerListener listener, ArrayList<UserProfile> partners, HashMap<String, Integer> colorMap) {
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
        View view = LayoutInflater.from(context).inflate(R.layout.item_current_partner, parent, false);
        return new CurrentPartnerAdapter.CurrentPartnerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        CurrentPartnerAdapter.CurrentPartnerViewHolder holder = (CurrentPartnerAdapter.CurrentPartnerViewHolder) viewHolder;
        position = holder.getAdapterPosition();
        UserProfile partner = partners.get(position);

        // Both branches set the background and the delete icon's visibility, so a recycled row
        // never keeps the other state.
        if (highlighted) {
            holder.container.setBackground(ContextCompat.getDrawable(context, R.drawable.pill_white_border_primary1));
            holder.deleteIcon.setVisibility(View.VISIBLE);
        } else {
            holder.container.setBackgroundResource(0);
            holder.deleteIcon.setVisibility(View.GONE);
        }
        // Anonymous partners are labeled "Guest".
        holder.nameText.setText(partner.isAnonymous ? "Guest" : partner.name);
        if (!isEmpty(partner.photoUrl)) {
            String photoUrl = partner.photoUrl;
            //Facebook urls take a size query parameter
            if (photoUrl.contains("facebook")) {
                photoUrl += "?type=large";
            } else {
                //Swap the last 96px size token for a 450px one
                int markerIndex = photoUrl.lastIndexOf("s96-c");
                // Only the last s96-c token is swapped, so .../s96-c/p.jpg becomes
                // .../s450-c/p.jpg.
                photoUrl = photoUrl.substring(0, markerIndex) +
                        photoUrl.substring(markerIndex).replace("s96-c", "s450-c");
            }
            // Loaded as a 75dp square and cropped to a circle, with Glide caching both the fetched
            // and the resized image on disk.
            Glide.with(context).
                    load(Uri.parse(photoUrl)).
                    apply(new RequestOptions().override((int) dpToPx(context, 75), (int) dpToPx(context, 75))).
                    circleCrop().
                    diskCacheStrategy(DiskCacheStrategy.ALL).
                    into(holder.photo);

            // Clears the background and padding that the placeholder branch may have left on a
            // recycled view.
            holder.photo.setBackgroundColor(0);
            holder.photo.setPadding(0, 0, 0, 0);
        } else {
            Integer color = colorMap.get(partner.id);
            holder.photo.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_guest_mode));
            holder.photo.setBackgroundColor(isNull(color) ?
                    getShade(context, "500") :
                    color);
            // The placeholder icon is inset 22dp on each side, more than the 15dp used in
            // AllPartnerAdapter rows.
            holder.photo.setPadding(
                    (int) dpToPx(context, 22),
                    (int) dpToPx(context, 22),
                    (int) dpToPx(context, 22),
                    (int) dpToPx(context, 22));
        }
        // Set on every bind so that the delete icon acts on the partner now shown in this row; the
        // icon can only be tapped while it is visible.
        holder.deleteIcon.setOnClickListener(new RemovePartnerClickListener(this, partner));
    }

    /**
     * Declares no methods; RemovePartnerClickListener casts the instance to PartnersFragment, so
     * that is the type the adapter must receive.
     */
    public interface CurrentPartnerListener {
    }

    public class CurrentPartnerViewHolder extends RecyclerView.ViewHolder {
        public final ImageView photo;
        public final RelativeLayout container;
        public final ImageView deleteIcon;
        public final TextView nameText;

        public CurrentPartnerViewHolder(View v) {
            super(v);

            container = v.findViewById(R.id.rl_container);
            photo = v.findViewById(R.id.iv_profile_pic);
            deleteIcon = v.findViewById(R.id.iv_delete);
            nameText = v.findViewById(R.id.tv_profile_name);
        }
    }

}
