/*
 * Binds MainActivity's views, button handlers and resource values in the constructor, and releases
 * the view bindings again in unbind. The constructor looks up each required view under the source
 * view and stores it directly in the activity's fields. It then connects the start, stop and reset
 * buttons to the activity's handler methods and copies integers and strings from the app
 * resources. The target and the three button views are kept so that unbind can null the view
 * fields and detach the listeners. unbind must follow the constructor and may run only once.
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
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import nz.ac.talretix.gpsapp.R;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind, which treats a null here as an earlier unbind.
   */
  private MainActivity target;

  /**
   * Kept only so unbind can remove this button's click listener. The stop and reset fields below
   * do the same for their buttons.
   */
  private View startBtnView;

  private View stopBtnView;

  private View resetBtnView;

  /**
   * source is the root view searched for every id, and its context supplies the Resources read at
   * the end. If a view is missing or has the wrong type, its lookup throws, and every field
   * assigned after that lookup stays unset.
   */
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with the quoted field description if the id is not under source or the
    // view is not of the given class. A layout that loses one of these ids therefore fails here
    // rather than later through a null field.
    target.mLonOutput = Utils.findRequiredViewAsType(source, R.id.gps_longitude_value, "field 'mLonOutput'", TextView.class);
    target.mLatOutput = Utils.findRequiredViewAsType(source, R.id.gps_latitude_value, "field 'mLatOutput'", TextView.class);
    target.mAltOutput = Utils.findRequiredViewAsType(source, R.id.gps_altitude_value, "field 'mAltOutput'", TextView.class);
    target.mSamplesOutput = Utils.findRequiredViewAsType(source, R.id.gps_samples_value, "field 'mSamplesOutput'", TextView.class);
    target.mStateOutput = Utils.findRequiredViewAsType(source, R.id.status_state_value, "field 'mStateOutput'", TextView.class);
    target.mRuntimeOutput = Utils.findRequiredViewAsType(source, R.id.status_runtime_value, "field 'mRuntimeOutput'", TextView.class);
    target.mSatelliteOutput = Utils.findRequiredViewAsType(source, R.id.status_satellites_value, "field 'mSatelliteOutput'", TextView.class);
    target.mLatUncertainty = Utils.findRequiredViewAsType(source, R.id.uncertainty_latitude_value, "field 'mLatUncertainty'", TextView.class);
    target.mLonUncertainty = Utils.findRequiredViewAsType(source, R.id.uncertainty_longitude_value, "field 'mLonUncertainty'", TextView.class);
    target.mAltUncertainty = Utils.findRequiredViewAsType(source, R.id.uncertainty_altitude_value, "field 'mAltUncertainty'", TextView.class);
    target.mAltitudeDiffOutput = Utils.findRequiredViewAsType(source, R.id.altitude_diff_output, "field 'mAltitudeDiffOutput'", TextView.class);
    target.mDistanceOutput = Utils.findRequiredViewAsType(source, R.id.distance_output, "field 'mDistanceOutput'", TextView.class);
    target.mBearingOutput = Utils.findRequiredViewAsType(source, R.id.bearing_output, "field 'mBearingOutput'", TextView.class);
    target.mOriginSpinner = Utils.findRequiredViewAsType(source, R.id.origin_spinner, "field 'mOriginSpinner'", Spinner.class);
    target.mProcessOrigin = Utils.findRequiredViewAsType(source, R.id.processing_label, "field 'mProcessOrigin'", TextView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mNavigationView = Utils.findRequiredViewAsType(source, R.id.navigation_view, "field 'mNavigationView'", NavigationView.class);
    target.mNavigationViewFooter = Utils.findRequiredViewAsType(source, R.id.navigation_view_footer, "field 'mNavigationViewFooter'", NavigationView.class);
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer, "field 'mDrawerLayout'", DrawerLayout.class);
    // The buttons are first fetched as plain views because the same view receives both the field
    // and the click listener. The description names both uses, so a failure points at either one.
    view = Utils.findRequiredView(source, R.id.start_btn, "field 'mStartBtn' and method 'onStartBtnClick'");
    target.mStartBtn = Utils.castView(view, R.id.start_btn, "field 'mStartBtn'", Button.class);
    startBtnView = view;
    // The debouncing listener filters clicks that come in quick succession, so a double tap
    // reaches onStartBtnClick once. doClick ignores its view argument.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStartBtnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.stop_btn, "field 'mStopBtn' and method 'onStopBtnClick'");
    target.mStopBtn = Utils.castView(view, R.id.stop_btn, "field 'mStopBtn'", Button.class);
    stopBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStopBtnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.reset_btn, "field 'mResetBtn' and method 'onResetBtnClick'");
    target.mResetBtn = Utils.castView(view, R.id.reset_btn, "field 'mResetBtn'", Button.class);
    resetBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onResetBtnClick();
      }
    });

    // Resource values are copied once, when the binding is made. Later configuration changes do
    // not refresh them unless a new binding is created.
    Context context = source.getContext();
    Resources res = context.getResources();
    // These two are read with getInteger, so these fields hold ints, while every value below is
    // read as a string.
    target.mLocationProviderGPS = res.getInteger(R.integer.location_provider_gps);
    target.mLocationProviderNetwork = res.getInteger(R.integer.location_provider_network);
    target.mToolbarTitle = res.getString(R.string.main_toolbar);
    target.mTimestampFormat = res.getString(R.string.timestamp_format);
    target.mSaveDialogTitle = res.getString(R.string.save_measurements_dialog_title);
    target.mSaveDialogOkBtn = res.getString(R.string.save_dialog_positive_btn);
    target.mCancelBtn = res.getString(R.string.negative_btn_default);
    target.mStateStopped = res.getString(R.string.state_stopped);
    target.mStateWaiting = res.getString(R.string.state_waiting);
    target.mStateRecording = res.getString(R.string.state_recording);
    target.mSavingCollectionMsg = res.getString(R.string.toast_collection_saving);
    target.mSaveOkMsg = res.getString(R.string.toast_collection_save_ok);
    target.mSaveFailMsg = res.getString(R.string.toast_collection_save_fail);
    target.mAltitudeFormat = res.getString(R.string.altitude_format);
    target.mLatLonFormat = res.getString(R.string.lat_lon_format);
    target.mDistanceFormat = res.getString(R.string.distance_format);
    target.mBearingFormat = res.getString(R.string.bearing_format);
    target.mUncertaintyFormat = res.getString(R.string.uncertainty_format);
    target.mNoMeasurementsStr = res.getString(R.string.error_no_measurements);
    target.mNameExistsStr = res.getString(R.string.error_collection_exists);
    target.mNoNameStr = res.getString(R.string.error_no_name);
    target.mNoOriginName = res.getString(R.string.origin_none_selected_name);
    target.mProcessMsg = res.getString(R.string.dialog_process_measurements);
    target.mPrefsName = res.getString(R.string.prefs_name);
    target.mPrefsLocationProvider = res.getString(R.string.pref_location_provider);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // The first unbind clears target, so a second call finds null here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the view fields drops the activity's references into the view hierarchy. The
    // resource values set by the constructor are left in place.
    target.mLonOutput = null;
    target.mLatOutput = null;
    target.mAltOutput = null;
    target.mSamplesOutput = null;
    target.mStateOutput = null;
    target.mRuntimeOutput = null;
    target.mSatelliteOutput = null;
    target.mLatUncertainty = null;
    target.mLonUncertainty = null;
    target.mAltUncertainty = null;
    target.mAltitudeDiffOutput = null;
    target.mDistanceOutput = null;
    target.mBearingOutput = null;
    target.mOriginSpinner = null;
    target.mProcessOrigin = null;
    target.mToolbar = null;
    target.mNavigationView = null;
    target.mNavigationViewFooter = null;
    target.mDrawerLayout = null;
    target.mStartBtn = null;
    target.mStopBtn = null;
    target.mResetBtn = null;

    // Removing the listeners detaches the anonymous classes that capture target, so the button
    // views no longer lead back to the activity.
    startBtnView.setOnClickListener(null);
    startBtnView = null;
    stopBtnView.setOnClickListener(null);
    stopBtnView = null;
    resetBtnView.setOnClickListener(null);
    resetBtnView = null;
  }
}
