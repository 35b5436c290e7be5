/*
 * Creates a modal progress dialog whose only exit for the user is its Cancel button, which closes
 * the dialog and then notifies the supplied listener.
 */
package nz.ac.talretix.position_estimator.estimator;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ProgressDialogFactory {



    public static ProgressDialog createProgressDialog(Context context,
                                                      String infoMessage,
                                                      final ProgressCancelListener listener) {
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(infoMessage);
        // With both outside touches and the back key disabled, onCancel fires only through the
        // button; a dialog dismissed by code never calls the listener.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialog.dismiss();
                // The listener is called after the dismiss, so the dialog is no longer showing
                // when it runs.
                listener.onCancel();
            }
        });
        return dialog;
    }




    public interface ProgressCancelListener {
        void onCancel();
    }
}
