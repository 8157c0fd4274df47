package app.listeners;

import android.view.MotionEvent;
import android.view.View;

import com.zaldevo.simplistic.activities.MainActivity;

public class MainTouchListener implements View.OnTouchListener {

    public final MainActivity activity;

    public MainTouchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Lifting a finger clears editActive. Returning false leaves the event unconsumed, so
        // the view still handles the touch.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                activity.editActive = false;
                break;
        }
        return false;
    }
}
