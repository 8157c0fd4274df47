/*
 * Resets the partners panel whenever the main drawer closes; the other drawer callbacks do
 * nothing. If the edit frame is gone, the header done button is clicked in code; otherwise an
 * active edit mode is turned off. Nothing happens while partnersFragment is null.
 */
package app.listeners;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;

import com.zaldevo.simplistic.activities.MainActivity;

import static app.util.AppUtils.isNull;

public class MainDrawerListener implements DrawerLayout.DrawerListener {

    public final MainActivity activity;

    public MainDrawerListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerClosed(@NonNull View drawerView) {
        if (!isNull(activity.partnersFragment)) {
            if (activity.partnersFragment.flEdit.getVisibility() == View.GONE) {
                activity.partnersFragment.tvHeaderDone.performClick();
            } else if (activity.partnersFragment.editMode) {
                activity.partnersFragment.setEditMode(false);
            }
        }
    }

    @Override
    public void onDrawerOpened(@NonNull View drawerView) {
    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }
}
