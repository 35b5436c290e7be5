/*
 * Turns an ActivityType into an explicit Intent aimed at one of the app's activity classes, with
 * the calling activity as its context. The caller still has to start the intent and add any extras
 * or flags; nothing here launches an activity. Each of the six constants has a case, so a new
 * constant without one would make createIntent return null.
 */
package nz.ac.talretix.position_estimator.estimator;

import android.app.Activity;
import android.content.Intent;

import nz.ac.talretix.position_estimator.activities.AboutActivity;
import nz.ac.talretix.position_estimator.activities.CollectionListActivity;
import nz.ac.talretix.position_estimator.activities.DisplayDistanceActivity;
import nz.ac.talretix.position_estimator.activities.MainActivity;
import nz.ac.talretix.position_estimator.activities.SettingsActivity;
import nz.ac.talretix.position_estimator.activities.ViewCollectionActivity;

public class IntentFactory {
    /**
     * RECORD_ACTIVITY opens MainActivity, MANAGE_COLLECTION_ACTIVITY opens CollectionListActivity
     * and DISPLAY_COLLECTION_ACTIVITY opens ViewCollectionActivity, so these names do not match
     * their target class.
     */
    public static enum ActivityType {
        RECORD_ACTIVITY,
        CALCULATE_DISTANCE_ACTIVITY,
        MANAGE_COLLECTION_ACTIVITY,
        DISPLAY_COLLECTION_ACTIVITY,
        SETTINGS_ACTIVITY,
        ABOUT_ACTIVITY
    }

    public static Intent createIntent(Activity callingActivity, ActivityType type) {
        Intent intent = null;
        // Switching on a null type throws NullPointerException before any case is tried.
        switch(type) {
            case RECORD_ACTIVITY:
                intent = new Intent(callingActivity, MainActivity.class);
                break;
            case CALCULATE_DISTANCE_ACTIVITY:
                intent =  new Intent(callingActivity, DisplayDistanceActivity.class);
                break;
            case MANAGE_COLLECTION_ACTIVITY:
                intent =  new Intent(callingActivity, CollectionListActivity.class);
                break;
            case DISPLAY_COLLECTION_ACTIVITY:
                intent =  new Intent(callingActivity, ViewCollectionActivity.class);
                break;
            case SETTINGS_ACTIVITY:
                intent =  new Intent(callingActivity, SettingsActivity.class);
                break;
            case ABOUT_ACTIVITY:
                intent =  new Intent(callingActivity, AboutActivity.class);
                break;
        }
        return intent;
    }
}
