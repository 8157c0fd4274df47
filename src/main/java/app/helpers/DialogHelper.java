/*
 * Dialogs are shown through two static slots: showProgress fills the progress slot, and every
 * other show method builds an AlertDialog and passes it to show(Dialog), which dismisses whatever
 * holds the other slot before storing and showing the new one. The two slots are separate, so a
 * spinner and a message dialog can be on screen together, and hideProgress and hideDialog each
 * close only their own slot. Button texts in the confirm and alert dialogs pass through label(),
 * which swaps a blank text for a platform default.
 */
package app.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

/**
 * Shows the app's dialogs. It keeps one progress dialog and one other dialog at a time, so a
 * hide call closes whatever the matching show call opened, from any screen.
 */
public final class DialogHelper {

    /**
     * Null means no spinner is showing; set only by showProgress and cleared only by hideProgress.
     */
    private static Dialog progressDialog;
    /**
     * Set only in show(Dialog) and cleared only by hideDialog; null means nothing is held.
     */
    private static Dialog dialog;

    public static void showProgress(Context context) {
        // Closes any earlier spinner first, so a second call does not leave one on screen with no
        // reference left to dismiss it.
        hideProgress();
        // Not cancelable, so back or an outside tap cannot close it; only hideProgress does.
        progressDialog = new AlertDialog.Builder(context)
                .setView(new ProgressBar(context))
                .setCancelable(false)
                .show();
    }

    public static void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the field makes a repeated hide call a no-op.
            progressDialog = null;
        }
    }

    public static void hideDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Two buttons; a blank text gets the default label, a null listener just closes.
     */
    public static void showConfirmDialog(Context context, String title, String message, String positive, String negative,
                                         DialogInterface.OnClickListener onPositive, DialogInterface.OnClickListener onNegative) {
        // For example, a positive text of "" or "  " becomes the text of android.R.string.ok,
        // while "Save" stays "Save".
        show(new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(label(context, positive, android.R.string.ok), onPositive)
                .setNegativeButton(label(context, negative, android.R.string.cancel), onNegative));
    }

    public static void showConfirmDialog(Context context, String title, String message, String positive,
                                         DialogInterface.OnClickListener onPositive) {
        // The null negative text gets the default cancel label, and the null onNegative leaves
        // that button with no callback.
        showConfirmDialog(context, title, message, positive, null, onPositive, null);
    }

    /**
     * One button; a null or blank title shows no title.
     */
    public static void showAlertDialog(Context context, String title, String message, String buttonText,
                                       DialogInterface.OnClickListener listener) {
        show(new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(label(context, buttonText, android.R.string.ok), listener));
    }

    public static void showOptionalUpdateDialog(Activity activity, String title, String message, String positive, String negative,
                                                DialogInterface.OnClickListener onUpdate, DialogInterface.OnClickListener onDecline) {
        // Unlike the confirm and alert dialogs, these button texts are not passed through label(),
        // so no default is substituted.
        show(new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, onUpdate)
                .setNegativeButton(negative, onDecline));
    }

    /**
     * Cannot be cancelled, and its one button leaves it open.
     */
    public static void showRequiredUpdateDialog(Activity activity, String title, String message, String positive,
                                                final DialogInterface.OnClickListener onUpdate) {
        // The positive listener is null here; the real handler is attached to the button after the
        // dialog is shown.
        final AlertDialog required = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, null)
                .setCancelable(false)
                .create();
        // Must come before getButton, because an AlertDialog creates its buttons only when it is
        // shown.
        show(required);
        // A View.OnClickListener set straight on the button replaces the dialog's own click
        // handling, which would otherwise dismiss it.
        required.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls onUpdate with the dialog and BUTTON_POSITIVE, the same arguments a normal
                // dialog button callback receives.
                onUpdate.onClick(required, DialogInterface.BUTTON_POSITIVE);
            }
        });
    }

    private static void show(AlertDialog.Builder builder) {
        show(builder.create());
    }

    private static void show(Dialog next) {
        // Dismissing the old dialog before replacing the reference keeps the slot holding only the
        // dialog on screen.
        hideDialog();
        dialog = next;
        dialog.show();
    }

    private static String label(Context context, String text, int defaultLabel) {
        // trim() makes a whitespace-only text count as blank.
        return (text == null || text.trim().isEmpty()) ? context.getString(defaultLabel) : text;
    }
}
