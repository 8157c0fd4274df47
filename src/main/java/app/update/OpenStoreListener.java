package app.update;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.zaldevo.simplistic.application.SimpListicApplication;

/**
 * Button of the required update dialog. Unlike UpdateStoreListener, it leaves updatePromptPending set
 * and does not close the dialog.
 */
public final class OpenStoreListener implements DialogInterface.OnClickListener {

    public final SimpListicApplication app;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.zaldevo.simplistic"));
        // Needed because app is not an activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(intent);
    }

    public OpenStoreListener(SimpListicApplication app) {
        this.app = app;
    }
}
