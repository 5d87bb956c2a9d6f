package ca.velmetix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Starts the app as the launcher does and drives it the way a user would. */
final class App {
    /** The last launch's controller, for taking the activity through pause and resume. */
    static ActivityController<? extends Activity> controller;

    private App() {
    }

    /** Launches the activity that the manifest's launcher intent names. */
    static MainActivity launch() throws ClassNotFoundException {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("ca.velmetix");
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        controller = Robolectric.buildActivity(main, launch).setup();
        MainActivity activity = (MainActivity) controller.get();
        settle(activity);
        return activity;
    }

    /**
     * Runs what the main looper has queued. Robolectric draws no frames, so the drawer's slide,
     * which a frame would step, is stepped here.
     */
    static void settle(Activity activity) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (drawer != null) drawer.computeScroll();
        }
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("407TollCalculatorPersistent", Context.MODE_PRIVATE);
    }

    /** Opens the navigation drawer and taps one of its rows. */
    static void pick(MainActivity activity, int position) {
        ListView drawer = activity.findViewById(R.id.navigation_drawer);
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(drawer);
        settle(activity);
        drawer.performItemClick(drawer.getChildAt(position), position, position);
        settle(activity);
    }

    /** Picks a position in one of the toll screen's spinners. */
    static void choose(Activity activity, int spinner, int position) {
        ((Spinner) activity.findViewById(spinner)).setSelection(position);
        settle(activity);
    }

    /** Picks the From and To interchanges by id. */
    static void trip(Activity activity, int fromId, int toId) {
        choose(activity, R.id.spinnerFrom, TollFragment.intersections.indexOfKey(fromId));
        choose(activity, R.id.spinnerTo, TollFragment.intersections.indexOfKey(toId));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean drawerOpen(MainActivity activity) {
        return ((DrawerLayout) activity.findViewById(R.id.drawer_layout))
                .isDrawerOpen(activity.findViewById(R.id.navigation_drawer));
    }

    /** Closes the drawer as a user's swipe would. */
    static void closeDrawer(MainActivity activity) {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).closeDrawers();
        settle(activity);
    }
}
