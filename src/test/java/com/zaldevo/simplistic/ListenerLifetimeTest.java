/*
 * Checks that Firebase value listeners registered through BaseFirebaseActivity deliver data only
 * while the activity lives, and that the one-shot kind delivers a single callback per
 * registration. A single recorder appends every snapshot value to one shared list, and each
 * assertion counts that list after the main looper is drained. Registration, writes and draining
 * must stay in this order, or the counts drift.
 */
package com.zaldevo.simplistic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.listeners.BaseFirebaseActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListenerLifetimeTest {

    /**
     * Gives Robolectric a concrete activity that adds no behaviour of its own to
     * BaseFirebaseActivity.
     */
    public static class ScreenActivity extends BaseFirebaseActivity {
    }

    private final List<Object> seen = new ArrayList<>();

    private final ValueEventListener recorder = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // Appends even null values, so the size counts deliveries rather than stored data.
            seen.add(dataSnapshot.getValue());
        }

        @Override
        public void onCancelled(DatabaseError error) {
        }
    };

    private void idle() {
        // Runs every task queued on the main looper, so callbacks posted there arrive before the
        // next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listenersLiveWithTheActivityAndSingleReadsFireOnce() {
        ActivityController<ScreenActivity> controller = Robolectric.buildActivity(ScreenActivity.class).setup();
        DatabaseReference number = FirebaseDatabase.getInstance().getReference("production/version/number");
        DatabaseReference code = FirebaseDatabase.getInstance().getReference("production/version/code");

        controller.get().addListener(number, recorder);
        idle();
        number.setValue("2.0");
        idle();
        // Two deliveries: the initial empty read, then "2.0".
        assertEquals(2, seen.size());

        controller.get().addInitializedListener(code, recorder);
        idle();
        code.setValue(27);
        idle();
        // The one-shot registration on code adds exactly one entry across the add and the write.
        assertEquals(3, seen.size());
        // once fired, the same reference can be read again
        controller.get().addInitializedListener(code, recorder);
        idle();
        assertEquals(4, seen.size());

        // After destroy the activity must have dropped the number listener, so the write below
        // adds nothing.
        controller.pause().stop().destroy();
        number.setValue("3.0");
        idle();
        assertEquals(4, seen.size());
    }
}
