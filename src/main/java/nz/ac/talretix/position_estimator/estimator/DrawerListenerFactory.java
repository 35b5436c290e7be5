/*
 * Supplies two listeners: one for a drawer that acts only when the drawer closes, and one for a
 * click that hides the soft keyboard and then dismisses a given dialog. Both capture their
 * arguments in anonymous classes. The callback, view and dialog passed in therefore stay
 * referenced for as long as the listener is registered.
 */
package nz.ac.talretix.position_estimator.estimator;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;

import nz.ac.talretix.position_estimator.callback.Callback;
import nz.ac.talretix.position_estimator.sensor.InputUtils;

public class DrawerListenerFactory {

    public DrawerLayout.DrawerListener createDrawerListener(final Callback callback) {
        return new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Closing the drawer is the only event that triggers an update; sliding, opening
                // and state changes are ignored.
                callback.onUpdate();
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        };
    }

    public View.OnClickListener createDismissingClickListener(final Context context,
                                                              final View view, final AlertDialog dialog) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden for the view passed to the factory, not for the clicked
                // view v, so pass the field that held input focus.
                InputUtils.hideKeyboard(context, view);
                dialog.dismiss();
            }
        };
    }
}
