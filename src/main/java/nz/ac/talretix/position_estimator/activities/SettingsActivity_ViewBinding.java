/*
 * Connects SettingsActivity's annotated fields to its inflated layout and resources. The
 * constructor looks up each required view in source by id and casts it to the field's type, then
 * reads the integer and string resources through source's context. unbind later clears the target
 * reference and every view field. The constructor must run after the layout is inflated, since
 * each lookup requires its view to be present.
 */
package nz.ac.talretix.position_estimator.activities;

import android.content.res.Resources;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import nz.ac.talretix.gpsapp.R;

public class SettingsActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses null here to detect a second call.
   */
  private SettingsActivity target;

  public SettingsActivity_ViewBinding(SettingsActivity target, View source) {
    this.target = target;

    // The quoted field name only describes the field in the error raised when the view is missing
    // or of the wrong type.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mGpsRBtn = Utils.findRequiredViewAsType(source, R.id.location_provider_gps, "field 'mGpsRBtn'", RadioButton.class);
    target.mNetworkRBtn = Utils.findRequiredViewAsType(source, R.id.location_provider_network, "field 'mNetworkRBtn'", RadioButton.class);
    target.mLocationProviderGroup = Utils.findRequiredViewAsType(source, R.id.location_provider_group, "field 'mLocationProviderGroup'", RadioGroup.class);
    target.mAlgorithmGroup = Utils.findRequiredViewAsType(source, R.id.position_estimator_group, "field 'mAlgorithmGroup'", RadioGroup.class);
    target.mPositionAveragerRBtn = Utils.findRequiredViewAsType(source, R.id.position_estimator_averager, "field 'mPositionAveragerRBtn'", RadioButton.class);
    target.mUkfAugmentedRBtn = Utils.findRequiredViewAsType(source, R.id.position_estimator_ukf_augmented, "field 'mUkfAugmentedRBtn'", RadioButton.class);
    target.m1dKalmanBtn = Utils.findRequiredViewAsType(source, R.id.position_estimator_kalman_1d, "field 'm1dKalmanBtn'", RadioButton.class);
    target.mAlphaBetaBtn = Utils.findRequiredViewAsType(source, R.id.position_estimator_alpha_beta, "field 'mAlphaBetaBtn'", RadioButton.class);
    target.mMultiKalmanBtn = Utils.findRequiredViewAsType(source, R.id.position_estimator_kalman_multi, "field 'mMultiKalmanBtn'", RadioButton.class);
    target.mUseAlarmSwitch = Utils.findRequiredViewAsType(source, R.id.use_alarm_switch, "field 'mUseAlarmSwitch'", Switch.class);
    target.mAlarmTriggerInput = Utils.findRequiredViewAsType(source, R.id.alarm_meters_uncertainty, "field 'mAlarmTriggerInput'", EditText.class);
    target.mUseIgnoreMeasurementsSwitch = Utils.findRequiredViewAsType(source, R.id.use_ignore_measurements_switch, "field 'mUseIgnoreMeasurementsSwitch'", Switch.class);
    target.mIgnoreMeasurementsInput = Utils.findRequiredViewAsType(source, R.id.ignore_measurements_input, "field 'mIgnoreMeasurementsInput'", EditText.class);

    // The resource integers and toolbar title are read once here into plain fields, so the
    // activity later compares against these copies.
    Resources res = source.getContext().getResources();
    target.mLocationProviderGPS = res.getInteger(R.integer.location_provider_gps);
    target.mLocationProviderNetwork = res.getInteger(R.integer.location_provider_network);

    target.mAlgorithmPositionAverager = res.getInteger(R.integer.position_estimator_averager);
    target.mAlgorithmUkfAugmented = res.getInteger(R.integer.position_estimator_ukf_augmented);
    target.mAlgorithm1dKalman = res.getInteger(R.integer.position_estimator_1d_kalman);
    target.mAlgorithmAlphaBeta = res.getInteger(R.integer.position_estimator_alpha_beta);
    target.mAlgorithmMultiKalman = res.getInteger(R.integer.position_estimator_multi_kalman);

    target.mToolbarTitle = res.getString(R.string.settings_toolbar);
  }

  @Override
  public void unbind() {
    SettingsActivity target = this.target;
    // A second unbind throws instead of silently clearing an already released target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only view references are cleared; the integer and string fields keep their values after
    // unbind.
    target.mToolbar = null;
    target.mGpsRBtn = null;
    target.mNetworkRBtn = null;
    target.mLocationProviderGroup = null;
    target.mAlgorithmGroup = null;
    target.mPositionAveragerRBtn = null;
    target.mUkfAugmentedRBtn = null;
    target.m1dKalmanBtn = null;
    target.mAlphaBetaBtn = null;
    target.mMultiKalmanBtn = null;
    target.mUseAlarmSwitch = null;
    target.mAlarmTriggerInput = null;
    target.mUseIgnoreMeasurementsSwitch = null;
    target.mIgnoreMeasurementsInput = null;
  }
}
