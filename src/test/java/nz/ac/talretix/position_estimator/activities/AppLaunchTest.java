/*
 * Drives the splash screen through the main looper's clock. The title is checked, nothing is
 * started at 2400 ms, and by 2500 ms the splash has started its next screen and is finishing. The
 * tests then check where that intent leads: the record screen for a launcher start, the
 * collections screen with the file for a CSV view intent, and nowhere when the splash is left
 * early.
 */
package nz.ac.talretix.position_estimator.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import nz.ac.talretix.gpsapp.R;
import nz.ac.talretix.position_estimator.AppTestBase;
import nz.ac.talretix.position_estimator.database.DatabaseManager;

/**
 * The start: the Application, then the launcher (splash) screen, then, 2.5 s later, the screen it
 * opens. The README's start command runs this class; it saves a picture of the record screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLaunchTest extends AppTestBase {

    private Intent splashForwards(Intent launch) {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        ArrayList<View> title = new ArrayList<>();
        splash.getWindow().getDecorView().findViewsWithText(title, "Position Estimator", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, title.size());
        // 2400 ms plus the 100 ms below brackets the 2.5 s delay: just before it nothing has
        // started, and just after it the next screen has.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void launcherOpensRecordScreen() throws Exception {
        // A non-null manager shows that the Application created the database layer before any
        // screen.
        assertNotNull(DatabaseManager.getInstance());
        Intent next = splashForwards(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        idle();
        MainActivity main = controller.get();
        assertEquals("Stopped", ((TextView) main.findViewById(R.id.status_state_value)).getText().toString());
        View screen = main.getWindow().getDecorView();
        // The NATIVE graphics mode on the class lets draw() render real pixels. The bitmap takes
        // the decor view's laid-out size, so setup() and idle() must run first.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/record-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(png.length() > 0);
    }

    @Test
    public void csvViewIntentOpensCollectionsScreenWithTheFile() {
        Uri file = Uri.fromFile(new File("/sdcard/walk.csv"));
        Intent next = splashForwards(new Intent(Intent.ACTION_VIEW, file));
        assertEquals(CollectionListActivity.class.getName(), next.getComponent().getClassName());
        // The action and the data Uri are passed on unchanged, so the collections screen can
        // import the file itself.
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(file, next.getData());
    }

    @Test
    public void leavingTheSplashBeforeTheDelayOpensNothing() {
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        // The 3000 ms idle passes the 2.5 s delay; since no activity is started, leaving the
        // splash must cancel its pending forward.
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertNull(shadowOf(splash.get()).peekNextStartedActivity());
    }
}
