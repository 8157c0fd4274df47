/*
 * Mirrors the current shopping list from the database into the activity. Each change is read as a
 * ShoppingList and stored on the activity, and its name is copied into AppUtils statics, the
 * partners fragment, the header and the list-name text. Header styling and the layout refresh
 * through updateLayoutForMode(0) are skipped while the adapter is in edit mode or a dialog is
 * open, so they do not disturb an edit in progress.
 */
package app.listeners;

import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.model.ShoppingList;

import com.zaldevo.simplistic.R;
import com.zaldevo.simplistic.activities.MainActivity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import app.util.AppUtils;

public class CurrentListListener implements ValueEventListener {
    public final MainActivity activity;

    public CurrentListListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        Log.e(MainActivity.logTag, "Shopping List onDataChange");

        // A missing or deleted list stores null here, and the name updates below are skipped.
        this.activity.currentList = dataSnapshot.getValue(ShoppingList.class);

        if (!AppUtils.isNull(this.activity.currentList)) {
            AppUtils.currentListName = this.activity.currentList.getName();
            AppUtils.hasCustomName = this.activity.currentList.getIsCustomName();
            this.activity.partnersFragment.setListName(this.activity.currentList.getName());
            this.activity.headerText.setText(this.activity.currentList.getName());
            this.activity.listNameText.setText(AppUtils.currentListName);
            if (!this.activity.listAdapter.editMode && AppUtils.isNull(this.activity.activeDialog)) {
                this.activity.headerText.setBackground(ContextCompat.getDrawable(this.activity.context, R.drawable.pill_secondary_3));
                this.activity.headerText.setVisibility(View.VISIBLE);
                // Custom names are coloured secondary_2 and generated names base_3.
                this.activity.listNameText.setTextColor(ContextCompat.getColor(this.activity.context, AppUtils.hasCustomName ? R.color.secondary_2 : R.color.base_3));
            }
            // listCompleted is filled only from the first non-null snapshot: it is true when the
            // list has a completed timestamp. Later snapshots leave it alone because it is no
            // longer null.
            if (AppUtils.isNull(this.activity.listCompleted)) {
                this.activity.listCompleted = !AppUtils.isNull(this.activity.currentList.getCompletedTimestamp());
            }
        }
        // This refresh runs even when the list came back null.
        if (!this.activity.listAdapter.editMode && AppUtils.isNull(this.activity.activeDialog)) {
            this.activity.updateLayoutForMode(0);
        }

    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        Log.e(MainActivity.logTag, "Shopping List onCancelled");
    }
}
