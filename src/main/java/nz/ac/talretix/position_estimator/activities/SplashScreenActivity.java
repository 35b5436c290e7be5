/*
 * Shows a splash layout for 2.5 seconds, then forwards to another screen and finishes itself. A
 * Handler created in onCreate posts launchRunnable after delayMillis, and onDestroy removes it.
 * The runnable reads the intent that started this activity to pick the target screen.
 */
package nz.ac.talretix.position_estimator.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import nz.ac.talretix.gpsapp.R;
import nz.ac.talretix.position_estimator.estimator.IntentFactory;

public class SplashScreenActivity extends AppCompatActivity {

    private final int delayMillis = 2500;
    private Handler handler;
    /**
     * A VIEW action opens the collection manager with the incoming data and action copied onto the
     * new intent; any other action, including none, opens the record screen.
     */
    private final Runnable launchRunnable = new Runnable() {
        public void run() {
            Intent intent = getIntent();
            String action = intent.getAction();

            IntentFactory.ActivityType launch = IntentFactory.ActivityType.RECORD_ACTIVITY;
            Intent newIntent;
            if (Intent.ACTION_VIEW.equals(action)) {
                launch = IntentFactory.ActivityType.MANAGE_COLLECTION_ACTIVITY;
                newIntent = IntentFactory.createIntent(SplashScreenActivity.this, launch);
                newIntent.setData(intent.getData());
                newIntent.setAction(Intent.ACTION_VIEW);
            } else {
                newIntent = IntentFactory.createIntent(SplashScreenActivity.this, launch);
            }

            startActivity(newIntent);
            // finish removes the splash from the back stack, so pressing back in the launched
            // screen does not return here.
            finish();
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_preview);

        // run the post delay runnable to try and launch the given activity
        handler = new Handler();
        handler.postDelayed(launchRunnable, delayMillis);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Left by back or a rotation before the delay ended: this instance launches nothing.
        handler.removeCallbacks(launchRunnable);
    }
}
