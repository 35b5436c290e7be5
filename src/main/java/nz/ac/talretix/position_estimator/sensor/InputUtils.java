/*
 * Static helpers around the input method service. Hiding the keyboard needs a view's window token,
 * showing it goes through a toggle, and clearing a name field's error also hides the keyboard.
 */
package nz.ac.talretix.position_estimator.sensor;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard, and clears the error of a name input.
 */
public class InputUtils {

    public static void hideKeyboard(Activity activity) {
        // The decor view belongs to the activity's window, so its token works whichever view has
        // focus.
        hideKeyboard(activity, activity.getWindow().getDecorView());
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Activity activity) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's state, so calling this while the keyboard is
        // already shown hides it.
        manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Called once a name is accepted: the input's error goes and the keyboard is hidden.
     */
    public static void clearInputError(Context context, TextInputLayout layout) {
        layout.setError(null);
        hideKeyboard(context, layout);
    }
}
