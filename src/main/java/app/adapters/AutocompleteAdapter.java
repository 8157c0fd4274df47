/*
 * Shows product suggestions for a search field as RecyclerView rows built from small HTML strings.
 * Items with a nonzero category appear as prefix, then the matched alias or name in bold, then
 * suffix, with a category icon from categoryMap and an arrow. Category 0 items appear as a colored
 * name with an add button. prefix, suffix and searchAlias are set from outside and read on every
 * bind, and picking a category 0 item through getItem or AutocompleteClickListener clears prefix
 * and suffix.
 */
package app.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.model.Product;
import app.model.ShoppingListCategory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zaldevo.simplistic.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import static app.util.AppUtils.dpToPx;
import static app.util.AppUtils.isEmpty;
import static app.util.AppUtils.isNull;

public class AutocompleteAdapter extends RecyclerView.Adapter {

    /**
     * The text shown before and after the matched word; both start empty, and each has < escaped
     * before it goes into the HTML.
     */
    public String prefix;
    public String suffix;
    /**
     * When this equals an item's alias, ignoring case, the alias is shown in bold instead of the
     * item's name.
     */
    public String searchAlias;
    public final ArrayList<Product> items;
    public final Context context;
    public final AutocompleteListener listener;
    /**
     * Categories keyed by the decimal string of a product's category number, so category 3 is
     * looked up as "3".
     */
    public final LinkedHashMap<String, ShoppingListCategory> categoryMap;

    public AutocompleteAdapter(Context context, AutocompleteListener listener, ArrayList<Product> items, LinkedHashMap<String, ShoppingListCategory> categoryMap) {
        this.context = context;
        this.listener = listener;
        this.items = items;
        prefix = "";
        suffix = "";
        searchAlias = "";
        this.categoryMap = categoryMap;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_autocomplete, parent, false);
        return new AutocompleteAdapter.AutocompleteViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        AutocompleteAdapter.AutocompleteViewHolder holder = (AutocompleteAdapter.AutocompleteViewHolder) viewHolder;
        position = holder.getAdapterPosition();
        String content;
        // A nonzero category gives prefix + <b>alias or name</b> + suffix; for example, prefix "2
        // " and name "Milk" give "2 <b>Milk</b>" followed by the suffix.
        if (items.get(position).getCategory() != 0) {
            content = prefix.replace("<", "&lt;"); //escape "<" so user text isn't parsed as tags
            content += "<b>" + (searchAlias.equalsIgnoreCase(items.get(position).getAlias()) ?
                    items.get(position).getAlias().replace("<", "&lt;") :
                    items.get(position).getName().replace("<", "&lt;")) + "</b>";
            content += (!isNull(suffix) ? "" : " ") + suffix.replace("<", "&lt;");

            ShoppingListCategory category = categoryMap.get(String.valueOf(items.get(position).getCategory()));
            // With no category or no image URL the icon is hidden but still keeps its layout
            // space, because INVISIBLE does not collapse it.
            if (isNull(category) || isEmpty(category.getImageUrl())) {
                holder.categoryIcon.setVisibility(View.INVISIBLE);
            } else {
                holder.categoryIcon.setVisibility(View.VISIBLE);
                Glide.with(context).
                        load(Uri.parse(category.getImageUrl())).
                        apply(new RequestOptions().override((int) dpToPx(context, 30), (int) dpToPx(context, 30))).
                        diskCacheStrategy(DiskCacheStrategy.ALL).
                        into(holder.categoryIcon);
            }
            // The tint is set whether or not an image was loaded, multiplying the icon's colors by
            // secondary_2.
            holder.categoryIcon.setColorFilter(ContextCompat.getColor(context, R.color.secondary_2), PorterDuff.Mode.MULTIPLY);
            holder.arrow.setVisibility(View.VISIBLE);
            holder.addButton.setVisibility(View.GONE);
        } else {
            content = "<font color=#374266>" + items.get(position).getName().replace("<", "&lt;") + "</font>"; //escape "<" so user text isn't parsed as tags
            // Category 0 rows have no icon or arrow and show the add button instead.
            holder.categoryIcon.setVisibility(View.INVISIBLE);
            holder.arrow.setVisibility(View.GONE);
            holder.addButton.setVisibility(View.VISIBLE);
        }

        // Html.fromHtml turns the b and font tags built above into styled text.
        holder.productName.setText(Html.fromHtml(content));

        // The listener keeps the position from this bind, and it reads the item again only when
        // the row is tapped.
        holder.itemView.setOnClickListener(new AutocompleteClickListener(this, position));
    }

    /**
     * Returns the item at position, or null when the index is out of range; picking a category 0
     * item also clears prefix and suffix, in the same way as the click path.
     */
    public Product getItem(int position) {
        try {
            if (items.get(position).getCategory() == 0) {
                prefix = "";
                suffix = "";
            }
            return items.get(position);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return null;
        }
    }

    public interface AutocompleteListener {
        void onItemSelected(Product product);
    }

    public class AutocompleteViewHolder extends RecyclerView.ViewHolder {
        public final ImageView categoryIcon;
        public final ImageView arrow;
        public final TextView productName;
        public final TextView addButton;

        public AutocompleteViewHolder(View v) {
            super(v);

            categoryIcon = v.findViewById(R.id.iv_category_icon);
            arrow = v.findViewById(R.id.iv_arrow);
            productName = v.findViewById(R.id.tv_prod_name);
            addButton = v.findViewById(R.id.tv_add);
        }
    }

}
