/*
 * Binds each ShoppingList in the items array to a dashboard row. It picks backgrounds from
 * highlightMode and the list's highlighted flag, and it shows the name, a new-shared label, a
 * completed check and a count of the other users. Clicks on the row, the share count and the
 * options icon go to three listener objects. Each of those objects holds this adapter and the
 * bound position, and reaches the activity through the listener field. updateHighlight is the only
 * method here that changes highlight state and notifies the RecyclerView.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.model.ShoppingList;
import app.util.AppUtils;
import com.zaldevo.simplistic.R;

import java.util.ArrayList;
import java.util.Map;

public class DashboardListAdapter extends RecyclerView.Adapter<DashboardListAdapter.ShoppingListViewHolder> {

    /**
     * When true, a highlighted row tints the outer frame and keeps a white inner box. When false,
     * the frame is transparent and the inner box itself carries the highlight drawable.
     */
    public boolean highlightMode;
    public final Context context;
    public final ListCallback listener;
    public final ArrayList<ShoppingList> items;
    /**
     * This id is left out of the shared count in onBindViewHolder. It starts as an empty string,
     * so a caller must set it before binding for the user's own entry to be skipped.
     */
    public String currentUserId;

    public DashboardListAdapter(Context context, ListCallback listener, ArrayList<ShoppingList> items) {
        this.context = context;
        this.listener = listener;
        // This is the same list object the caller passed in, not a copy, so later changes to it
        // show up here only after the adapter is notified.
        this.items = items;
        currentUserId = "";
    }

    @Override
    public ShoppingListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing attachToRoot false leaves attaching the row to RecyclerView, while the parent
        // still supplies layout params.
        View v = LayoutInflater.from(context).inflate(R.layout.item_dashboard_shopping_list, parent, false);
        return new ShoppingListViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ShoppingListViewHolder holder, int position) {
        // The parameter is replaced by holder.getAdapterPosition(). The listeners below capture
        // this value at bind time, so a row that moves keeps its old position until it is rebound.
        position = holder.getAdapterPosition();

        if (highlightMode) {
            holder.frameContainer.setBackground(items.get(position).isHighlighted() ? ContextCompat.getDrawable(context,R.drawable.box_primary_1_round) : new ColorDrawable(Color.TRANSPARENT));
            holder.rowContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.box_white_round));
        } else {
            holder.frameContainer.setBackground(new ColorDrawable(Color.TRANSPARENT));
            holder.rowContainer.setBackground(ContextCompat.getDrawable(context, items.get(position).isHighlighted() ? R.drawable.box_primary_4_round : R.drawable.box_white_round));
        }
        holder.nameText.setText(items.get(position).getName());
        holder.newSharedText.setVisibility(items.get(position).isNew() ? View.VISIBLE : View.GONE);
        // Shown only when the getItems() test fails and the getCheckedItems() test passes. Each
        // test needs AppUtils.isNull false and a non-empty collection.
        holder.completedCheck.setVisibility(!AppUtils.isNull(items.get(position).getItems()) && !items.get(position).getItems().isEmpty() ? View.GONE : !AppUtils.isNull(items.get(position).getCheckedItems()) && !items.get(position).getCheckedItems().isEmpty() ? View.VISIBLE : View.GONE);

        // Counts the entries of getUsers() whose key differs from currentUserId. For example, keys
        // {u1, a, b} with currentUserId "u1" give 2, and a map that fails the isNull test gives 0.
        int sharedCount = 0;
        if (!AppUtils.isNull(items.get(position).getUsers())) {
            for (Map.Entry<String, Long> entry : items.get(position).getUsers().entrySet()) {
                if (!entry.getKey().equals(currentUserId))
                    sharedCount += 1;
            }
        }

        // INVISIBLE keeps the container's space in the layout, unlike GONE, so the row keeps the
        // same shape with or without a count.
        if (sharedCount == 0) {
            holder.shareCountContainer.setVisibility(View.INVISIBLE);
        } else {
            holder.shareCountContainer.setVisibility(View.VISIBLE);
            holder.shareCountText.setText(String.valueOf(sharedCount));
        }

        // New listener objects are made on every bind and replace those set on a recycled holder.
        holder.shareCountContainer.setOnClickListener(new ShareClickListener(this, position));
        // sharedCount is passed on so the options sheet can choose its leave or delete label.
        holder.optionsButton.setOnClickListener(new OptionsClickListener(this, position, sharedCount));
        holder.itemView.setOnClickListener(new DetailClickListener(this, position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The mode applies to the whole adapter, yet only this position is passed to
     * notifyItemRangeChanged(position, 1).
     */
    public void updateHighlight(boolean mode, boolean highlighted, int position) {
        this.highlightMode = mode;
        items.get(position).setHighlighted(highlighted);
        // A range of one item here acts like notifyItemChanged(position) and rebinds only this
        // row.
        notifyItemRangeChanged(position, 1);
    }

    /**
     * Has no methods. The click listeners cast the stored instance to DashboardActivity, so the
     * object passed in as listener must be that activity.
     */
    public interface ListCallback {

    }

    /**
     * Looks up the row's views once per inflated row, so onBindViewHolder reuses the fields
     * instead of searching the view tree on every bind.
     */
    public class ShoppingListViewHolder extends RecyclerView.ViewHolder {

        public final FrameLayout frameContainer;
        public final RelativeLayout rowContainer;
        public final RelativeLayout shareCountContainer;
        public final TextView nameText;
        public final TextView newSharedText;
        public final TextView shareCountText;
        public final ImageView completedCheck;
        public final ImageView optionsButton;

        public ShoppingListViewHolder(View v) {
            super(v);
            frameContainer = v.findViewById(R.id.fl_container);
            rowContainer = v.findViewById(R.id.rl_container);
            shareCountContainer = v.findViewById(R.id.rl_share_count);
            nameText = v.findViewById(R.id.tv_shopping_list_name);
            newSharedText = v.findViewById(R.id.tv_new_shared_list);
            shareCountText = v.findViewById(R.id.tv_share_count);
            completedCheck = v.findViewById(R.id.iv_completed_list_check);
            optionsButton = v.findViewById(R.id.iv_options);
        }
    }
}
