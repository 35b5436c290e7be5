/*
 * Shows and edits the tracking settings: location provider, position estimator, an alarm switch
 * with a numeric trigger, and an ignore-measurements switch with a count. onCreate inflates the
 * layout, lets ButterKnife fill the annotated fields, then loads stored values into the widgets
 * before attaching listeners. Radio choices are written to a SettingsStore as soon as they change,
 * while the switches and text inputs are only read and saved in onPause. Each step builds its own
 * SettingsStore rather than sharing one.
 */
package nz.ac.talretix.position_estimator.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import butterknife.BindInt;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import nz.ac.talretix.gpsapp.R;
import nz.ac.talretix.position_estimator.sensor.SettingsStore;

public class SettingsActivity extends AppCompatActivity {
    private final String tag = SettingsActivity.class.getSimpleName();

    /**
     * These annotated fields are assigned when ButterKnife.bind runs in onCreate and are null or
     * zero before then; they must not be private because the binding class writes them directly.
     */
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindString(R.string.settings_toolbar)
    String mToolbarTitle;

    /**
     * Integer resource values identifying each provider; these values, not the view ids, are
     * passed to the SettingsStore and compared with its stored value.
     */
    @BindInt(R.integer.location_provider_gps)
    int mLocationProviderGPS;
    @BindInt(R.integer.location_provider_network)
    int mLocationProviderNetwork;
    @BindView(R.id.location_provider_gps)
    RadioButton mGpsRBtn;
    @BindView(R.id.location_provider_network)
    RadioButton mNetworkRBtn;
    @BindView(R.id.location_provider_group)
    RadioGroup mLocationProviderGroup;
    @BindView(R.id.position_estimator_group)
    RadioGroup mAlgorithmGroup;

    /**
     * Integer resource values for the estimator choices, written through setAlgorithm and matched
     * in restoreSettings, each paired with the radio button for it.
     */
    @BindInt(R.integer.position_estimator_averager)
    int mAlgorithmPositionAverager;
    @BindView(R.id.position_estimator_averager)
    RadioButton mPositionAveragerRBtn;

    @BindInt(R.integer.position_estimator_ukf_augmented)
    int mAlgorithmUkfAugmented;
    @BindView(R.id.position_estimator_ukf_augmented)
    RadioButton mUkfAugmentedRBtn;

    @BindInt(R.integer.position_estimator_1d_kalman)
    int mAlgorithm1dKalman;
    @BindView(R.id.position_estimator_kalman_1d)
    RadioButton m1dKalmanBtn;

    @BindInt(R.integer.position_estimator_alpha_beta)
    int mAlgorithmAlphaBeta;
    @BindView(R.id.position_estimator_alpha_beta)
    RadioButton mAlphaBetaBtn;

    @BindInt(R.integer.position_estimator_multi_kalman)
    int mAlgorithmMultiKalman;
    @BindView(R.id.position_estimator_kalman_multi)
    RadioButton mMultiKalmanBtn;

    @BindView(R.id.use_alarm_switch)
    Switch mUseAlarmSwitch;

    @BindView(R.id.alarm_meters_uncertainty)
    EditText mAlarmTriggerInput;

    @BindView(R.id.use_ignore_measurements_switch)
    Switch mUseIgnoreMeasurementsSwitch;

    @BindView(R.id.ignore_measurements_input)
    EditText mIgnoreMeasurementsInput;

    /**
     * Writes the provider resource value, not a view id, through a fresh SettingsStore.
     */
    private void setLocationProvider(int providerType) {
        SettingsStore settings = new SettingsStore(this);
        settings.setLocationProvider(providerType);
    }

    private void setAlgorithm(int algorithmType) {
        SettingsStore settings = new SettingsStore(this);
        settings.setPositionEstimator(algorithmType);
    }

    /**
     * Order matters: restoreSettings checks radio buttons before any listener is attached, so
     * restoring the saved choice does not fire onCheckedChanged and write the same value straight
     * back.
     */
    private void setupViews() {
        setupToolbar();
        restoreSettings();
        setupLocationListener();
        setupAlgorithmListener();
    }

    private void setupToolbar() {
        mToolbar.setTitle(mToolbarTitle);
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        setSupportActionBar(mToolbar);
    }

    private void restoreSettings() {
        SettingsStore settings = new SettingsStore(this);

        // The GPS value is passed as the argument; a result matching neither provider constant
        // leaves both buttons unchecked.
        int provider = settings.getLocationProvider(mLocationProviderGPS);
        if (provider == mLocationProviderGPS) {
            mGpsRBtn.setChecked(true);
        } else if (provider == mLocationProviderNetwork) {
            mNetworkRBtn.setChecked(true);
        }

        // Passed the averager value; the first matching branch wins, and a value matching no
        // constant leaves the group unchecked.
        int algorithm = settings.getPositionEstimator(mAlgorithmPositionAverager);
        if (algorithm == mAlgorithmUkfAugmented) {
            mUkfAugmentedRBtn.setChecked(true);
        } else if (algorithm == mAlgorithmPositionAverager) {
            mPositionAveragerRBtn.setChecked(true);
        } else if (algorithm == mAlgorithm1dKalman) {
            m1dKalmanBtn.setChecked(true);
        } else if (algorithm == mAlgorithmAlphaBeta) {
            mAlphaBetaBtn.setChecked(true);
        } else if (algorithm == mAlgorithmMultiKalman) {
            mMultiKalmanBtn.setChecked(true);
        }

        boolean useAlarm = settings.getUseAlarm(false);
        mUseAlarmSwitch.setChecked(useAlarm);
        float alarmTriggerCondition = settings.getAlarmTriggerCondition(0.0f);
        // Float.toString turns a stored 5 into "5.0", which onPause parses back unchanged.
        mAlarmTriggerInput.setText(Float.toString(alarmTriggerCondition));

        boolean useIgnoreMeasurements = settings.getUseIgnore(false);
        mUseIgnoreMeasurementsSwitch.setChecked(useIgnoreMeasurements);
        int ignoreMeasurementsTotal = settings.getIgnoreTotal(0);
        // Integer.toString keeps the text parseable by Integer.parseInt in onPause unless the user
        // edits it.
        mIgnoreMeasurementsInput.setText(Integer.toString(ignoreMeasurementsTotal));
    }

    private void setupLocationListener() {
        mLocationProviderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked view id to its provider resource value; any other id writes
                // nothing.
                switch (checkedId) {
                    case R.id.location_provider_gps:
                        setLocationProvider(mLocationProviderGPS);
                        break;
                    case R.id.location_provider_network:
                        setLocationProvider(mLocationProviderNetwork);
                        break;
                }
            }
        });
    }

    private void setupAlgorithmListener() {
        mAlgorithmGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Same id-to-value mapping for the five estimator buttons; any other id writes
                // nothing.
                switch (checkedId) {
                    case R.id.position_estimator_averager:
                        setAlgorithm(mAlgorithmPositionAverager);
                        break;
                    case R.id.position_estimator_ukf_augmented:
                        setAlgorithm(mAlgorithmUkfAugmented);
                        break;
                    case R.id.position_estimator_kalman_1d:
                        setAlgorithm(mAlgorithm1dKalman);
                        break;
                    case R.id.position_estimator_alpha_beta:
                        setAlgorithm(mAlgorithmAlphaBeta);
                        break;
                    case R.id.position_estimator_kalman_multi:
                        setAlgorithm(mAlgorithmMultiKalman);
                        break;
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before ButterKnife.bind, which looks up each annotated view in
        // the inflated layout, and setupViews must follow it because it uses those fields.
        setContentView(R.layout.settings_activity);
        ButterKnife.bind(this);
        setupViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's navigation icon is handled, finishing the activity; true is returned
        // for every item, handled or not.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The switches and text inputs are saved here rather than on each edit, so their values
        // are stored whenever the activity leaves the foreground.
        SettingsStore settings = new SettingsStore(this);

        boolean useAlarmChecked = mUseAlarmSwitch.isChecked();
        // If parsing fails, for example on empty text or "abc", the exception is printed and 0.0
        // is stored instead; "2.5" stores 2.5.
        float alarmTriggerCondition = 0.0f;

        try {
            alarmTriggerCondition = Float.parseFloat(mAlarmTriggerInput.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        settings.setUseAlarm(useAlarmChecked);
        settings.setAlarmTriggerCondition(alarmTriggerCondition);

        boolean useIgnoreChecked = mUseIgnoreMeasurementsSwitch.isChecked();
        // Same fallback: unparseable text such as "" or "3.5" stores 0, while "7" stores 7.
        int ignoreTotal = 0;

        try {
            ignoreTotal = Integer.parseInt(mIgnoreMeasurementsInput.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        settings.setUseIgnore(useIgnoreChecked);
        settings.setIgnoreTotal(ignoreTotal);
    }
}
