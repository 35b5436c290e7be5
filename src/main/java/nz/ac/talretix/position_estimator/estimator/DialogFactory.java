package nz.ac.talretix.position_estimator.estimator;

import android.app.Activity;
import android.support.v7.app.d;
import android.view.View;
import android.widget.EditText;

import nz.ac.talretix.gpsapp.R;

public class DialogFactory {

    /**
     * The layout must contain R.id.edit_text_dialog_input, otherwise findViewById returns null and
     * setText throws NullPointerException.
     */
    public d createEditTextDialog(Activity activity,
                                  String initialValueText,
                                  String title,
                                  String positiveButtonText,
                                  String negativeButtonText) {
        d.a builder = new d.a(activity);

        View dialogLayout = activity.getLayoutInflater()
                .inflate(R.layout.edit_text_dialog, null);

        EditText editText = (EditText)dialogLayout.findViewById(R.id.edit_text_dialog_input);
        editText.setText(initialValueText);
        // The whole initial value is selected, so typing replaces it instead of appending.
        editText.selectAll();

        builder.b(dialogLayout);
        builder.a(title);
        builder.a(positiveButtonText, null);
        builder.b(negativeButtonText, null);

        return builder.b();
    }

    /**
     * No listeners are attached to either button here.
     */
    public d createMessageDialog(Activity activity,
                                 String messageText,
                                 String title,
                                 String positiveButtonText,
                                 String negativeButtonText) {
        d.a builder = new d.a(activity);
        builder.a(title);
        builder.b(messageText);
        builder.a(positiveButtonText, null);
        builder.b(negativeButtonText, null);

        return builder.b();
    }
}
