/*
 * Builds AlertDialogs for the app: one with a single text field prefilled with a value, and one
 * with a plain message. Each has a title and a positive and a negative button. Both buttons get
 * null click listeners, so a click on either only closes the dialog. A caller that needs the typed
 * text has to reach the field and add its own handling.
 */
package nz.ac.talretix.position_estimator.estimator;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import nz.ac.talretix.gpsapp.R;

public class DialogFactory {

    public AlertDialog createEditTextDialog(Activity activity,
                                  String initialValueText,
                                  String title,
                                  String positiveButtonText,
                                  String negativeButtonText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // The layout is inflated with no parent because the builder, not a view group, takes it
        // over through setView.
        View dialogLayout = activity.getLayoutInflater()
                .inflate(R.layout.edit_text_dialog, null);

        EditText editText = (EditText)dialogLayout.findViewById(R.id.edit_text_dialog_input);
        editText.setText(initialValueText);
        // Selecting the whole initial value makes the user's first keystroke replace it instead of
        // adding to it.
        editText.selectAll();

        builder.setView(dialogLayout);
        builder.setTitle(title);
        builder.setPositiveButton(positiveButtonText, null);
        builder.setNegativeButton(negativeButtonText, null);

        return builder.create();
    }

    public AlertDialog createMessageDialog(Activity activity,
                                 String messageText,
                                 String title,
                                 String positiveButtonText,
                                 String negativeButtonText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(messageText);
        builder.setPositiveButton(positiveButtonText, null);
        builder.setNegativeButton(negativeButtonText, null);

        return builder.create();
    }
}
