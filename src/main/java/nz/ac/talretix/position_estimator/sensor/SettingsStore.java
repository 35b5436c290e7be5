/*
 * Reads and writes the app's user settings in one private SharedPreferences file whose name, like
 * every key, comes from string resources. Each getter takes the value to return when the key has
 * never been written. Each setter commits its single change synchronously before returning.
 */
package nz.ac.talretix.position_estimator.sensor;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import nz.ac.talretix.gpsapp.R;

public class SettingsStore extends ContextWrapper {
    /**
     * Preferences file name, read once from resources in the constructor.
     */
    private String prefsName;
    public SettingsStore(Context context) {
        super(context);
        prefsName = context.getString(R.string.prefs_name);
    }

    /**
     * Fetched anew on every call rather than cached; all accessors share the same file through
     * prefsName.
     */
    private SharedPreferences prefs(){
        return this.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE );
    }

    public float getAlarmTriggerCondition(float def ){
        return prefs().getFloat(this.getString(R.string.prefs_alarm_trigger_condition),def);
    }
    /**
     * Stored as an int; callers decide how the number maps to a provider.
     */
    public int getLocationProvider(int def){
        return prefs().getInt(this.getString(R.string.pref_location_provider),def);
    }
    public boolean getUseAlarm(boolean def){
        return prefs().getBoolean(this.getString(R.string.prefs_use_alarm),def);
    }
    /**
     * commit writes the change before returning, so a getter called right afterwards sees the new
     * value.
     */
    public void setAlarmTriggerCondition(float condition){
        SharedPreferences.Editor editor = prefs().edit();
        editor.putFloat(this.getString(R.string.prefs_alarm_trigger_condition),condition);
        editor.commit();
    }
    public void setLocationProvider(int locationProvider){
        SharedPreferences.Editor editor = prefs().edit();
        editor.putInt(this.getString(R.string.pref_location_provider),locationProvider);
        editor.commit();
    }
    public void setUseAlarm(boolean use){
        SharedPreferences.Editor editor = prefs().edit();
        editor.putBoolean(this.getString(R.string.prefs_use_alarm),use);
        editor.commit();
    }

    /**
     * An index into the estimator choices; LocationRecordingService.loadSettings uses it as an
     * ordinal of FilterFactory.FilterType, so it must stay within that enum's range.
     */
    public int getPositionEstimator(int def) {
        return prefs().getInt(this.getString(R.string.pref_position_estimator),def);
    }
    public boolean getUseIgnore(boolean def){
        return prefs().getBoolean(this.getString(R.string.prefs_use_ignore),def);
    }
    public void setPositionEstimator(int positionEstimator){
        SharedPreferences.Editor editor = prefs().edit();
        editor.putInt(this.getString(R.string.pref_position_estimator),positionEstimator);
        editor.commit();
    }
    public void setUseIgnore(boolean ignore){
        SharedPreferences.Editor editor = prefs().edit();
        editor.putBoolean(this.getString(R.string.prefs_use_ignore),ignore);
        editor.commit();
    }
    /**
     * Number of initial measurements that LocationRecordingService skips when ignoring is enabled.
     */
    public int getIgnoreTotal(int def){
        return prefs().getInt(this.getString(R.string.prefs_ignore_total),def);
    }
    public void setIgnoreTotal(int total){
        SharedPreferences.Editor editor = prefs().edit();
        editor.putInt(this.getString(R.string.prefs_ignore_total),total);
        editor.commit();
    }
}
