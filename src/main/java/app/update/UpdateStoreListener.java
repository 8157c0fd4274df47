/*
 * Sends the user from the optional update dialog to the store page with an ACTION_VIEW intent
 * started on the application.
 */
package app.update;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.zaldevo.simplistic.application.SimpListicApplication;

/**
 * Update button of the optional dialog. It clears updatePromptPending before opening the store page.
 */
public final class UpdateStoreListener implements DialogInterface.OnClickListener {

    public final SimpListicApplication app;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        app.updatePromptPending = false;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.zaldevo.simplistic"));
        // Without FLAG_ACTIVITY_NEW_TASK, Android throws when startActivity is called on an
        // application context rather than an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(intent);
    }

    public UpdateStoreListener(SimpListicApplication app) {
        this.app = app;
    }
}
