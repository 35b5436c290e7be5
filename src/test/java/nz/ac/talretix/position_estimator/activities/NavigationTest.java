/*
 * Walks every screen that has the navigation drawer through a person's path: open the drawer from
 * the toolbar, pick an item, let the drawer close, then see which activity was started. Settings
 * and About come from the footer menu and leave the screen running. The body menu's other screen
 * replaces the current one, which then finishes. Closing the drawer without a pick must start
 * nothing.
 */
package nz.ac.talretix.position_estimator.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import nz.ac.talretix.gpsapp.R;
import nz.ac.talretix.position_estimator.AppTestBase;

/** On each screen with the drawer, a picked item opens its screen once the drawer has closed. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest extends AppTestBase {

    /**
     * Runs the drawer's slide to its end. Android advances it from draw() through computeScroll();
     * Robolectric never draws the window, so the test calls computeScroll() once the time has passed.
     */
    private static void settle(DrawerLayout drawer) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        idle();
    }

    /** A person opens the drawer with the toolbar's menu button, then picks an item from the body or its footer. */
    private static void pick(Activity activity, boolean footer, int itemId, Class<?> target) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer);
        ArrayList<View> menuButton = new ArrayList<>();
        // The menu button is found by its content description, the open_drawer string.
        activity.findViewById(R.id.toolbar).findViewsWithText(menuButton, activity.getString(R.string.open_drawer), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        menuButton.get(0).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        NavigationView navigation = activity.findViewById(footer ? R.id.navigation_view_footer : R.id.navigation_view);
        assertTrue(navigation.isShown());
        // Picking an item only marks it: nothing is started until the drawer has finished closing.
        navigation.getMenu().performIdentifierAction(itemId, 0);
        idle();
        assertNull(shadowOf(activity).peekNextStartedActivity());
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(target.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void everyDrawerScreenOpensSettingsAndAboutOnTopAndReplacesItselfWithTheOthers() {
        // Each row is the screen to open, the body menu item to pick and the screen that item must
        // start; the rows chain so that each screen is checked once.
        Object[][] screens = {
                {MainActivity.class, R.id.display_measure_item, DisplayDistanceActivity.class},
                {DisplayDistanceActivity.class, R.id.display_collections_item, CollectionListActivity.class},
                {CollectionListActivity.class, R.id.display_record_item, MainActivity.class},
        };
        for (Object[] screen : screens) {
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.buildActivity((Class<? extends Activity>) screen[0]).setup().get();
            shadowOf(activity).clearNextStartedActivities(); // MainActivity's permission request
            pick(activity, true, R.id.display_settings_item, SettingsActivity.class);
            pick(activity, true, R.id.display_about_item, AboutActivity.class);
            // Settings and About are opened on top, so the screen is not finishing.
            assertFalse(activity.isFinishing());

            DrawerLayout drawer = activity.findViewById(R.id.drawer);
            drawer.openDrawer(GravityCompat.START);
            settle(drawer);
            drawer.closeDrawers();
            settle(drawer);
            // The null check also shows that opening and closing the drawer does not re-select the
            // current screen's item and restart it.
            assertNull(screen[0] + " started again", shadowOf(activity).getNextStartedActivity());

            pick(activity, false, (Integer) screen[1], (Class<?>) screen[2]);
            // The body item's screen replaces this one, so it finishes.
            assertTrue(activity.isFinishing());
        }
    }
}
