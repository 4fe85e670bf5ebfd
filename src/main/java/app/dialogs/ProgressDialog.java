/*
 * Builds its content in code rather than from a layout: a horizontal row holding a spinning
 * ProgressBar and the message, set as the content of a plain Dialog. The caller keeps the returned
 * dialog and dismisses it when the wait ends.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small dialog with a spinner and an optional message, shown while the app waits.
 */
public class ProgressDialog extends Dialog {

    public ProgressDialog(Context context) {
        super(context);
    }

    /** Shows a new dialog; indeterminate is kept for its callers, the spinner always is. */
    public static ProgressDialog show(Context context, CharSequence message, boolean indeterminate,
                                      boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        ProgressDialog dialog = new ProgressDialog(context);
        LinearLayout layout = new LinearLayout(context);
        // Raw pixels, not scaled for screen density.
        layout.setPadding(48, 48, 48, 48);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(message);
        layout.addView(text);
        dialog.setContentView(layout);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }
}
