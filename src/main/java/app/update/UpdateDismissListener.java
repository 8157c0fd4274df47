package app.update;

import android.content.DialogInterface;

import app.helpers.DialogHelper;
import com.zaldevo.simplistic.application.SimpListicApplication;

/**
 * Decline button of the optional update dialog. It clears updatePromptPending, then closes the dialog.
 */
public final class UpdateDismissListener implements DialogInterface.OnClickListener {

    public final SimpListicApplication app;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        app.updatePromptPending = false;
        DialogHelper.hideDialog();
    }

    public UpdateDismissListener(SimpListicApplication app) {
        this.app = app;
    }
}
