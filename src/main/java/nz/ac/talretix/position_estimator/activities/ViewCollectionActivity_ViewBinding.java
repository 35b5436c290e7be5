/*
 * Connects ViewCollectionActivity's annotated fields and click handlers to its layout and
 * resources; ButterKnife.bind(this) in the activity locates this class by its name. The
 * constructor looks up each required view, attaches debouncing click listeners that forward to
 * onEditBtnClick, onDeleteBtnClick and onClickShowBtn, and copies colours and strings from
 * resources. unbind reverses the view part and may run only once.
 */
package nz.ac.talretix.position_estimator.activities;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import nz.ac.talretix.gpsapp.R;

public class ViewCollectionActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private ViewCollectionActivity target;

  /**
   * The clickable views are kept so unbind can detach their listeners.
   */
  private View editBtnView;

  private View deleteBtnView;

  private View showBtnView;

  /**
   * A required lookup throws, naming the field or method, when an id is missing or the view has
   * the wrong type, so a layout mismatch shows up at bind time rather than as a null later.
   */
  public ViewCollectionActivity_ViewBinding(final ViewCollectionActivity target, View source) {
    this.target = target;

    View view;
    target.mLonOutput = Utils.findRequiredViewAsType(source, R.id.gps_longitude_value, "field 'mLonOutput'", TextView.class);
    target.mLatOutput = Utils.findRequiredViewAsType(source, R.id.gps_latitude_value, "field 'mLatOutput'", TextView.class);
    target.mAltOutput = Utils.findRequiredViewAsType(source, R.id.gps_altitude_value, "field 'mAltOutput'", TextView.class);
    target.mSamplesOutput = Utils.findRequiredViewAsType(source, R.id.gps_samples_value, "field 'mSamplesOutput'", TextView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mLatUncertainty = Utils.findRequiredViewAsType(source, R.id.uncertainty_latitude_value, "field 'mLatUncertainty'", TextView.class);
    target.mLonUncertainty = Utils.findRequiredViewAsType(source, R.id.uncertainty_longitude_value, "field 'mLonUncertainty'", TextView.class);
    target.mAltUncertainty = Utils.findRequiredViewAsType(source, R.id.uncertainty_altitude_value, "field 'mAltUncertainty'", TextView.class);
    view = Utils.findRequiredView(source, R.id.edit_btn, "method 'onEditBtnClick'");
    editBtnView = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, so a double tap does not open two
    // dialogs or start two estimates.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onEditBtnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.delete_btn, "method 'onDeleteBtnClick'");
    deleteBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onDeleteBtnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.show_btn, "method 'onClickShowBtn'");
    showBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickShowBtn();
      }
    });

    // Colours and strings are read once here; unbind leaves these values on the target and clears
    // only views and listeners.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.mDarkBlue = ContextCompat.getColor(context, R.color.primary_dark);
    target.mLightBlue = ContextCompat.getColor(context, R.color.primary_transparent);
    target.mDarkGreen = ContextCompat.getColor(context, R.color.accent_dark);
    target.mLightGreen = ContextCompat.getColor(context, R.color.accent_transparent);
    target.mDarkRed = ContextCompat.getColor(context, R.color.red_dark);
    target.mLightRed = ContextCompat.getColor(context, R.color.red_transparent);
    target.mEditDialogTitle = res.getString(R.string.edit_dialog_title);
    target.mDeleteDialogTitle = res.getString(R.string.delete_dialog_title);
    target.mDeleteDialogBody = res.getString(R.string.delete_dialog_body);
    target.mCancelBtn = res.getString(R.string.negative_btn_default);
    target.mDeleteDialogOkBtn = res.getString(R.string.delete_dialog_positive_btn);
    target.mEditDialogOkBtn = res.getString(R.string.edit_dialog_positive_btn);
    target.mNameExistsStr = res.getString(R.string.error_collection_exists);
    target.mNoNameStr = res.getString(R.string.error_no_name);
    target.mProcessMsg = res.getString(R.string.dialog_process_measurements);
    target.mLatLonFormat = res.getString(R.string.lat_lon_format);
    target.mAltitudeFormat = res.getString(R.string.altitude_format);
    target.mUncertaintyFormat = res.getString(R.string.uncertainty_format);
  }

  @Override
  public void unbind() {
    // The target is cleared before the fields, so a second call throws at once instead of working
    // on a target whose views are already null.
    ViewCollectionActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLonOutput = null;
    target.mLatOutput = null;
    target.mAltOutput = null;
    target.mSamplesOutput = null;
    target.mToolbar = null;
    target.mLatUncertainty = null;
    target.mLonUncertainty = null;
    target.mAltUncertainty = null;

    // Detaching the listeners removes the views' references to the activity held by the click
    // handlers.
    editBtnView.setOnClickListener(null);
    editBtnView = null;
    deleteBtnView.setOnClickListener(null);
    deleteBtnView = null;
    showBtnView.setOnClickListener(null);
    showBtnView = null;
  }
}
