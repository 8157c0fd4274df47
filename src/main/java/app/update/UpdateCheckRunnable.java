/*
 * Shows the update prompt on the application's current activity. It hides any dialog DialogHelper
 * holds, marks a prompt as pending and stores whether it is required. It then opens either the
 * optional dialog with update and decline buttons or the required dialog with only an update
 * button. Text comes from the context field, while the dialog goes to app.currentActivity as read
 * when run executes.
 */
package app.update;

import android.content.Context;

import app.helpers.DialogHelper;
import com.zaldevo.simplistic.R;
import com.zaldevo.simplistic.application.SimpListicApplication;

public final class UpdateCheckRunnable implements Runnable {

    public final SimpListicApplication app;
    public final boolean forceUpdate;
    public final Context context;

    @Override
    public final void run() {
        DialogHelper.hideDialog();
        // The optional dialog's two buttons clear updatePromptPending again. The required dialog's
        // button never does, so it stays set.
        app.updatePromptPending = true;
        // Overwritten on each run, so an optional prompt that follows a required one sets
        // updateRequired back to false.
        app.updateRequired = forceUpdate;
        if (!forceUpdate)
            DialogHelper.showOptionalUpdateDialog(app.currentActivity, context.getResources().getString(R.string.app_update_title), context.getResources().getString(R.string.app_update_available), context.getResources().getString(R.string.action_update), context.getResources().getString(R.string.action_decline), new UpdateStoreListener(app), new UpdateDismissListener(app));
        else
            DialogHelper.showRequiredUpdateDialog(app.currentActivity, context.getResources().getString(R.string.app_update_title), context.getResources().getString(R.string.app_update_required), context.getResources().getString(R.string.action_update), new OpenStoreListener(app));
    }

    public UpdateCheckRunnable(SimpListicApplication app, boolean forceUpdate, Context context) {
        this.app = app;
        this.forceUpdate = forceUpdate;
        this.context = context;
    }
}
