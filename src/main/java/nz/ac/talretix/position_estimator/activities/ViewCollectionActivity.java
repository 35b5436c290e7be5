/*
 * Displays one stored sample collection passed in through the launching intent, estimates its
 * position and draws the result on a map. onCreate reads the collection and starts
 * GetCollectionThread on processingThread. Its onRawDataLoaded callback fills rawDataList and
 * calls processAndShow, which on the UI thread builds the filter chosen in settings, feeds it
 * every sample, fills the text views and starts an ErrorEllipseTask whose onEllipse callback
 * redraws the map. rawDataList and estimator are shared by these steps, so estimation must finish
 * before the statistics and ellipse task read estimator. The edit and delete buttons rename or
 * remove the collection through background database threads.
 */
package nz.ac.talretix.position_estimator.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nz.ac.talretix.gpsapp.R;
import nz.ac.talretix.position_estimator.activities.tasks.ErrorEllipseTask;
import nz.ac.talretix.position_estimator.database.DatabaseManager;
import nz.ac.talretix.position_estimator.database.access_threads.DeleteCollectionThread;
import nz.ac.talretix.position_estimator.database.access_threads.GetCollectionThread;
import nz.ac.talretix.position_estimator.database.access_threads.UpdateCollectionThread;
import nz.ac.talretix.position_estimator.database.models.RawData;
import nz.ac.talretix.position_estimator.database.models.SampleCollection;
import nz.ac.talretix.position_estimator.filter.PositionAlgorithm;
import nz.ac.talretix.position_estimator.estimator.DialogFactory;
import nz.ac.talretix.position_estimator.estimator.DrawerListenerFactory;
import nz.ac.talretix.position_estimator.estimator.FilterFactory;
import nz.ac.talretix.position_estimator.estimator.FilterFactory.FilterType;
import nz.ac.talretix.position_estimator.estimator.IntentFactory;
import nz.ac.talretix.position_estimator.estimator.ProgressDialogFactory;
import nz.ac.talretix.position_estimator.sensor.InputUtils;
import nz.ac.talretix.position_estimator.sensor.SettingsStore;
import nz.ac.talretix.position_estimator.sensor.ShareHelper;

/**
 * Shows a stored sample collection: the estimated position, its uncertainties and the error
 * ellipses on the map.
 */
public class ViewCollectionActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback,
        ErrorEllipseTask.EllipseCallback, GetCollectionThread.RawDataCallback, ProgressDialogFactory.ProgressCancelListener {
    private final String TAG = "ViewCollectionActivity";
    /**
     * Passed to getPositionEstimator as the default index, so 0 selects the first FilterType
     * constant when no choice is stored.
     */
    private final int defaultSelection = 0;
    /**
     * Zoom level given to moveCamera each time a new marker is placed.
     */
    private final float mapZoom = 17.0F;
    @BindView(R.id.toolbar) Toolbar mToolbar;
    @BindView(R.id.gps_longitude_value) TextView mLonOutput;
    @BindView(R.id.gps_latitude_value) TextView mLatOutput;
    @BindView(R.id.gps_altitude_value) TextView mAltOutput;
    @BindView(R.id.gps_samples_value) TextView mSamplesOutput;
    @BindView(R.id.uncertainty_latitude_value) TextView mLatUncertainty;
    @BindView(R.id.uncertainty_longitude_value) TextView mLonUncertainty;
    @BindView(R.id.uncertainty_altitude_value) TextView mAltUncertainty;
    /**
     * Stroke and fill colour pairs for map shapes; onEllipse uses the green pair for all three
     * ellipses.
     */
    @BindColor(R.color.primary_dark) int mDarkBlue;
    @BindColor(R.color.primary_transparent) int mLightBlue;
    @BindColor(R.color.accent_dark) int mDarkGreen;
    @BindColor(R.color.accent_transparent) int mLightGreen;
    @BindColor(R.color.red_dark) int mDarkRed;
    @BindColor(R.color.red_transparent) int mLightRed;
    @BindString(R.string.edit_dialog_title) String mEditDialogTitle;
    @BindString(R.string.delete_dialog_title) String mDeleteDialogTitle;
    @BindString(R.string.delete_dialog_body) String mDeleteDialogBody;
    @BindString(R.string.negative_btn_default) String mCancelBtn;
    @BindString(R.string.delete_dialog_positive_btn) String mDeleteDialogOkBtn;
    @BindString(R.string.edit_dialog_positive_btn) String mEditDialogOkBtn;
    @BindString(R.string.error_collection_exists) String mNameExistsStr;
    @BindString(R.string.error_no_name) String mNoNameStr;
    @BindString(R.string.dialog_process_measurements) String mProcessMsg;
    @BindString(R.string.lat_lon_format) String mLatLonFormat;
    @BindString(R.string.altitude_format) String mAltitudeFormat;
    /**
     * Patterns applied with String.format; the uncertainty pattern is also wrapped with a
     * plus-minus sign and a metre suffix when shown.
     */
    @BindString(R.string.uncertainty_format) String mUncertaintyFormat;
    /**
     * Held in a field so the delete dialog's show listener can attach it to the positive button; a
     * click removes the collection and closes the activity.
     */
    private final View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            deleteCollection();
        }
    };
    /**
     * Collection read from the intent extra; its name is changed in place on rename and its id
     * selects the rows to load or delete.
     */
    private SampleCollection sampleCollection;
    /**
     * Rebuilt by every estimateRawData call; updateStatistics and the ErrorEllipseTask read the
     * state it holds after the last sample.
     */
    private PositionAlgorithm estimator;
    /**
     * Replaced wholesale by onRawDataLoaded and empty until loading completes, which
     * processAndShow treats as nothing to show.
     */
    private List<RawData> rawDataList;
    /**
     * Created on demand and set back to null after dismissal, so each completed run of
     * processAndShow starts with a fresh dialog.
     */
    private ProgressDialog progressDialog;
    /**
     * Only the loading thread is stored here, so onCancel can interrupt loading but not the
     * ellipse task or the show-button thread.
     */
    private Thread processingThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_collection_activity_v2);

        // Binding must come before setupToolbar, which uses mToolbar.
        ButterKnife.bind(this);
        setupToolbar();

        Intent intent = getIntent();
        if (!intent.hasExtra("nz.ac.talretix.position_estimator.activities.ViewCollectionActivity.ARGS_COLLECTION")) {
            finish();
        } else {
            sampleCollection = intent.getParcelableExtra(
                    "nz.ac.talretix.position_estimator.activities.ViewCollectionActivity.ARGS_COLLECTION");
            rawDataList = new ArrayList<>();
            loadSamples();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_collection, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_settings:
                openSettings();
                break;
            case R.id.action_save:
                exportSamples();
                break;
        }
        return true;
    }

    @OnClick(R.id.delete_btn)
    public void onDeleteBtnClick() {
        showDeleteDialog();
    }

    @OnClick(R.id.edit_btn)
    public void onEditBtnClick() {
        showEditDialog();
    }

    @OnClick(R.id.show_btn)
    public void onClickShowBtn() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                processAndShow();
            }
        }).start();
    }

    /**
     * The position holds latitude at index 0 and longitude at index 1. Each x array holds the low
     * and high latitude of one ellipse, and each y array its low and high longitude. The map is
     * cleared before the marker and the three ellipses are added, so only the latest result is
     * drawn. Every ellipse shares the same centre.
     */
    @Override
    public void onEllipse(final double[] ellipsePosition, final double[] x1Points,
                          final double[] y1Points, final double[] x2Points,
                          final double[] y2Points, final double[] x3Points,
                          final double[] y3Points) {
        // Each helper below posts its action to the UI thread, and posted actions run in order, so
        // the clear happens before the new marker and ellipses are added.
        clearMap();
        updateMapPosition(ellipsePosition[0], ellipsePosition[1]);
        // The three-sigma ellipse is drawn first, then the two-sigma and one-sigma ones.
        updateMapPath(ellipsePosition[0], ellipsePosition[1], x3Points[0], x3Points[1],
                y3Points[0], y3Points[1], mDarkGreen, mLightGreen);
        updateMapPath(ellipsePosition[0], ellipsePosition[1], x2Points[0], x2Points[1],
                y2Points[0], y2Points[1], mDarkGreen, mLightGreen);
        updateMapPath(ellipsePosition[0], ellipsePosition[1], x1Points[0], x1Points[1],
                y1Points[0], y1Points[1], mDarkGreen, mLightGreen);
    }

    @Override
    public void onRawDataLoaded(RawData[] rawData) {
        if (rawData == null) {
            finish();
        } else {
            rawDataList.clear();
            rawDataList.addAll(Arrays.asList(rawData));
            processAndShow();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0:
                exportSamples();
                break;
        }
    }

    @Override
    public void onCancel() {
        if (processingThread != null && processingThread.isAlive()) {
            processingThread.interrupt();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mToolbar.setTitle(sampleCollection.name);
    }

    /**
     * Each show helper posts its update with runOnUiThread, so it may be called from any thread
     * while views are only touched on the UI thread.
     */
    private void showSampleCount(final int sampleCount) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSamplesOutput.setText(String.valueOf(sampleCount));
            }
        });
    }

    private void showLatitude(final double latitude) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLatOutput.setText(String.format(mLatLonFormat, latitude));
            }
        });
    }

    private void showLongitude(final double longitude) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLonOutput.setText(String.format(mLatLonFormat, longitude));
            }
        });
    }

    private void showAltitude(final double altitude) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAltOutput.setText(String.format(mAltitudeFormat, altitude));
            }
        });
    }

    private void showLatUncertainty(final double latUncertainty) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The uncertainty pattern gets a plus-minus sign in front and an m after it before
                // the value is formatted.
                mLatUncertainty.setText(String.format("\u00B1" + mUncertaintyFormat + "m", latUncertainty));
            }
        });
    }

    private void showLonUncertainty(final double lonUncertainty) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLonUncertainty.setText(String.format("\u00B1" + mUncertaintyFormat + "m", lonUncertainty));
            }
        });
    }

    private void showAltUncertainty(final double altUncertainty) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAltUncertainty.setText(String.format("\u00B1" + mUncertaintyFormat + "m", altUncertainty));
            }
        });
    }

    private void setupToolbar() {
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        setSupportActionBar(mToolbar);
    }

    /**
     * Button listeners are attached once the dialog is shown, because AlertDialog creates its
     * buttons only then; replacing the positive button's listener also stops the dialog closing on
     * its own, so a validation error can stay visible.
     */
    private DialogInterface.OnShowListener createEditDialogShowListener(final AlertDialog dialog) {
        return new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                final EditText editText = (EditText)dialog
                        .findViewById(R.id.edit_text_dialog_input);
                final TextInputLayout textInputLayout = (TextInputLayout)dialog
                        .findViewById(R.id.edit_text_dialog_layout);
                Button negativeBtn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                Button positiveBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

                DrawerListenerFactory dismissFactory = new DrawerListenerFactory();
                positiveBtn.setOnClickListener(createEditClickListener(editText, textInputLayout,
                        dialog));
                negativeBtn.setOnClickListener(dismissFactory.createDismissingClickListener(getApplicationContext(),
                        editText, dialog));
            }
        };
    }

    private View.OnClickListener createEditClickListener(final EditText editText, final TextInputLayout
            textInputLayout, final AlertDialog dialog) {
        // Checks run in order: an unchanged name closes the dialog without a write, an empty name
        // or one already in the database shows an error and keeps the dialog open, and any other
        // name is saved.
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatabaseManager manager = DatabaseManager.getInstance();
                String newName = editText.getText().toString().trim();

                // Compared after trimming, so with the current name Park, typing "  Park " trims
                // to Park and just closes the dialog.
                if (newName.compareTo(sampleCollection.name) == 0) {
                    InputUtils.hideKeyboard(getApplicationContext(), textInputLayout);
                    dialog.dismiss();
                    return;
                }

                if (TextUtils.isEmpty(newName)) {
                    textInputLayout.setError(mNoNameStr);
                } else if (manager.findCollectionByName(newName) != null) {
                    textInputLayout.setError(mNameExistsStr);
                } else {
                    // The in-memory name changes first so saveCollectionName writes it and the
                    // toolbar shows it without a reload.
                    sampleCollection.name = newName;
                    saveCollectionName();
                    mToolbar.setTitle(sampleCollection.name);
                    InputUtils.hideKeyboard(getApplicationContext(), textInputLayout);
                    dialog.dismiss();
                }
            }
        };
    }

    /**
     * Only the positive button is replaced; the cancel button keeps whatever DialogFactory set up.
     */
    private DialogInterface.OnShowListener createDeleteDialogShowListener(final AlertDialog dialog) {
        return new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button positiveBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveBtn.setOnClickListener(deleteClickListener);
            }
        };
    }

    private void showDeleteDialog() {
        DialogFactory dialogFactory = new DialogFactory();
        // The body is the stored prompt followed by a space, the collection name and a question
        // mark.
        AlertDialog alertDialog = dialogFactory.createMessageDialog(this,
                mDeleteDialogBody + " " + sampleCollection.name + "?", mDeleteDialogTitle,
                mDeleteDialogOkBtn, mCancelBtn);

        alertDialog.setOnShowListener(createDeleteDialogShowListener(alertDialog));

        alertDialog.show();
    }

    private void showEditDialog() {
        DialogFactory factory = new DialogFactory();
        AlertDialog alertDialog = factory.createEditTextDialog(this, sampleCollection.name, mEditDialogTitle,
                mEditDialogOkBtn, mCancelBtn);

        alertDialog.setOnShowListener(createEditDialogShowListener(alertDialog));

        alertDialog.show();
        InputUtils.showKeyboard(this);
    }

    /**
     * The delete runs on its own thread and the activity finishes without waiting, so the
     * collection may still exist briefly after this screen closes.
     */
    private void deleteCollection() {
        DeleteCollectionThread thread = new DeleteCollectionThread(sampleCollection.id, getApplicationContext());
        new Thread(thread).start();

        finish();
    }

    /**
     * Writes the whole collection, carrying the new name, on a background thread; nothing waits
     * for the result.
     */
    private void saveCollectionName() {
        UpdateCollectionThread updateCollectionThread = new UpdateCollectionThread(sampleCollection);
        new Thread(updateCollectionThread).start();
    }

    /**
     * Storing the thread in processingThread is what lets onCancel interrupt the load.
     */
    private void loadSamples() {
        if (sampleCollection != null) {
            GetCollectionThread fetchData = new GetCollectionThread(this, sampleCollection.id);
            processingThread = new Thread(fetchData);
            processingThread.start();
        }
    }

    /**
     * Copies the current samples into an array sized to the list before handing them to
     * ShareHelper.
     */
    private void exportSamples() {
        new ShareHelper().share(this, sampleCollection.name,
                rawDataList.toArray(new RawData[rawDataList.size()]), 0);
    }

    private void openSettings() {
        startActivity(IntentFactory.createIntent(this,
                IntentFactory.ActivityType.SETTINGS_ACTIVITY));
    }

    /**
     * All work is posted to the UI thread, so background callers end up there too. The empty check
     * guards estimateRawData, which reads the first sample. Inside this block the nested
     * runOnUiThread runs at once, since it is already on the UI thread, so the dialog closes
     * before updateStatistics starts the ellipse task.
     */
    private void processAndShow() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Nothing has been loaded yet, so there is nothing to estimate or show.
                if (rawDataList.isEmpty()) {
                    return;
                }
                // A dialog still open from an earlier call is reused instead of a second one being
                // stacked.
                if (progressDialog == null) {
                    progressDialog =
                            ProgressDialogFactory.createProgressDialog(ViewCollectionActivity.
                                            this,
                                    mProcessMsg, ViewCollectionActivity.this);
                }
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
                estimateRawData();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }
                });
                updateStatistics();
            }
        });
    }

    /**
     * A new filter is built each call, so the result depends only on rawDataList and the current
     * setting, not on earlier runs.
     */
    private void estimateRawData() {
        if (rawDataList == null) {
            return;
        }

        // Create the filter selected in the settings
        SettingsStore preferencesStore = new SettingsStore(this);
        // The stored setting is an index into FilterType's constants.
        estimator = FilterFactory.createFilter(
                FilterType.values()[preferencesStore.getPositionEstimator(defaultSelection)]);

        // Seeding lastTime with the first sample's time makes the first interval zero: for times
        // 1000, 1500 and 2600 the filter gets intervals 0, 500 and 1100, in the time field's
        // units.
        long lastTime = rawDataList.get(0).time;

        for (int i = 0; i < rawDataList.size(); ++i) {
            RawData data = rawDataList.get(i);
            // Null entries are skipped without moving lastTime, so the next sample's interval
            // spans the gap.
            if (data == null) {
                continue;
            }
            // Update filter
            double interval = (data.time - lastTime);
            estimator.update(data, interval);
            lastTime = data.time;
        }
    }

    /**
     * The task gets the same estimator, so it must start only after estimateRawData has fed every
     * sample; it reports back through onEllipse.
     */
    private void startEstimation() {
        ErrorEllipseTask ellipseTask = new ErrorEllipseTask(this, estimator);
        new Thread(ellipseTask).start();
    }

    /**
     * The filter's X, Y and Z are shown as latitude, longitude and altitude with their matching
     * errors, and the ellipse task starts last, after the values have been read.
     */
    private void updateStatistics() {
        showSampleCount(rawDataList.size());
        showLatitude(estimator.getX());
        showLatUncertainty(estimator.getXError());
        showLongitude(estimator.getY());
        showLonUncertainty(estimator.getYError());
        showAltitude(estimator.getZ());
        showAltUncertainty(estimator.getZError());
        startEstimation();
    }

    /**
     * Each map helper looks the fragment up again and does nothing if the layout has none; locking
     * on the fragment keeps its calls from interleaving with other code that holds the same lock.
     */
    private void clearMap() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MapFragment mapFragment =
                        (MapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
                if (mapFragment != null) {
                    synchronized (mapFragment) {
                        mapFragment.clearMap();
                    }
                }
            }
        });
    }

    /**
     * The camera follows the marker at the fixed mapZoom level.
     */
    private void updateMapPosition(final double latitude, final double longitude) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MapFragment mapFragment =
                        (MapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
                if (mapFragment != null) {
                    synchronized (mapFragment) {
                        mapFragment.showMarker(latitude, longitude);
                        mapFragment.moveCamera(latitude, longitude, mapZoom);
                    }
                }
            }
        });
    }

    /**
     * Draws one ellipse from its centre and the latitude and longitude bounds produced by
     * ErrorEllipseTask.
     */
    private void updateMapPath(final double centerLat, final double centerLon,
                                 final double latMin, final double latMax,
                                 final double lonMin, final double lonMax,
                                 final int strokeColour, final int fillColour) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MapFragment mapFragment =
                        (MapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
                if (mapFragment != null) {
                    synchronized (mapFragment) {
                        // showEllipse takes the low corner before the high corner, so the bounds
                        // are reordered here.
                        mapFragment.showEllipse(centerLat, centerLon, latMin, lonMin, latMax, lonMax,
                                strokeColour, fillColour);
                    }
                }
            }
        });
    }
}
