/*
 * Fills DisplayDistanceActivity's annotated fields from a layout: ten required views are found by
 * id and cast to their declared types, then five strings are read from the source view's
 * resources. No click listeners are wired here, because the activity attaches its own button
 * listener after binding. unbind clears only the view fields, leaves the strings, and throws if it
 * is called twice.
 */
package nz.ac.talretix.position_estimator.activities;

import android.content.Context;
import android.content.res.Resources;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import nz.ac.talretix.gpsapp.R;

public class DisplayDistanceActivity_ViewBinding implements Unbinder {
  private DisplayDistanceActivity target;

  public DisplayDistanceActivity_ViewBinding(DisplayDistanceActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout or the view is not the given class,
    // and the quoted field name appears in that error. Assignments run in order, so a failure
    // leaves the earlier fields already set.
    target.mOriginSpinner = Utils.findRequiredViewAsType(source, R.id.origin_point_spinner, "field 'mOriginSpinner'", Spinner.class);
    target.mEndSpinner = Utils.findRequiredViewAsType(source, R.id.end_point_spinner, "field 'mEndSpinner'", Spinner.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mNavigationView = Utils.findRequiredViewAsType(source, R.id.navigation_view, "field 'mNavigationView'", NavigationView.class);
    target.mNavigationViewFooter = Utils.findRequiredViewAsType(source, R.id.navigation_view_footer, "field 'mNavigationViewFooter'", NavigationView.class);
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer, "field 'mDrawerLayout'", DrawerLayout.class);
    target.mDistanceOutput = Utils.findRequiredViewAsType(source, R.id.distance_output, "field 'mDistanceOutput'", TextView.class);
    target.mBearingOutput = Utils.findRequiredViewAsType(source, R.id.bearing_output, "field 'mBearingOutput'", TextView.class);
    target.mAltitudeOutput = Utils.findRequiredViewAsType(source, R.id.altitude_diff_output, "field 'mAltitudeOutput'", TextView.class);
    target.mGetDistanceBtn = Utils.findRequiredViewAsType(source, R.id.get_distance_btn, "field 'mGetDistanceBtn'", Button.class);
    // The activity passes the format strings read here to String.format to render its distance,
    // bearing and altitude values.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.mToolbarTitle = res.getString(R.string.display_distance_toolbar);
    target.mAltitudeFormat = res.getString(R.string.altitude_format);
    target.mDistanceFormat = res.getString(R.string.distance_format);
    target.mBearingFormat = res.getString(R.string.bearing_format);
    target.mProcessMsg = res.getString(R.string.dialog_process_measurements);
  }

  @Override
  public void unbind() {
    DisplayDistanceActivity target = this.target;
    // target is captured and cleared before the fields, so a repeated call fails at once rather
    // than touching a released activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mOriginSpinner = null;
    target.mEndSpinner = null;
    target.mToolbar = null;
    target.mNavigationView = null;
    target.mNavigationViewFooter = null;
    target.mDrawerLayout = null;
    target.mDistanceOutput = null;
    target.mBearingOutput = null;
    target.mAltitudeOutput = null;
    target.mGetDistanceBtn = null;
  }
}
