/*
 * Tests the update prompt that WebActivity shows from the production/version node. A higher code
 * offers an update that can be declined, a required update hides Not now and stays up, and code 26
 * shows nothing. Each case writes the node, builds the activity and advances the looper before
 * reading the newest dialog.
 */
package com.zaldevo.simplistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.zaldevo.simplistic.activities.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UpdatePromptTest {

    private final DatabaseReference version = FirebaseDatabase.getInstance().getReference("production/version");

    /**
     * code and isUpdateRequired are written before the activity is built, so the values are there
     * when it reads them.
     */
    private AlertDialog openWith(int code, boolean required) {
        version.child("code").setValue(code);
        version.child("isUpdateRequired").setValue(required);
        Robolectric.buildActivity(WebActivity.class).setup();
        return settle();
    }

    /**
     * getLatestDialog gives null when no dialog has been shown, which currentVersionShowsNothing
     * relies on.
     */
    private AlertDialog settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private String nextStarted() {
        shadowOf(Looper.getMainLooper()).idle();
        // Started intents are read from the application's shadow; getDataString returns the
        // intent's URI, here the market link for the app's package.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : intent.getDataString();
    }

    @Test
    public void newerVersionOffersUpdateAndDecline() {
        AlertDialog dialog = openWith(27, false);
        assertTrue(dialog.isShowing());
        assertEquals("Update available", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Not now", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("market://details?id=com.zaldevo.simplistic", nextStarted());

        // Writing a higher code while the activity is open shows the prompt again, so the activity
        // keeps following the node.
        version.child("code").setValue(28);
        dialog = settle();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Not now starts nothing and closes the dialog.
        assertNull(nextStarted());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void requiredUpdateHasOnlyUpdateAndStays() {
        AlertDialog dialog = openWith(27, true);
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Back is pressed after Update; the required prompt must neither close nor stop the market
        // link from opening.
        dialog.onBackPressed();
        assertEquals("market://details?id=com.zaldevo.simplistic", nextStarted());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void currentVersionShowsNothing() {
        assertNull(openWith(26, false));
    }
}
