/*
 * Opens the drawer's other screens from a fresh launch and checks what each one shows and stores:
 * the saved routes list and its delete mode, the other fees list, the settings screen, the about
 * dialog, the drawer itself and the back key. Preferences are seeded before a launch so the screen
 * reads them when it is built, and results are read back from the same preferences file through
 * App.prefs. The row helper binds one list row through its adapter and joins its texts, so a whole
 * row is compared as one string.
 */
package ca.velmetix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import ca.velmetix.otherfees.OtherFeesFragment;
import ca.velmetix.route.SavedRoutesFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Jobs of the drawer's screens, run from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {
    private MainActivity activity;

    /**
     * Every call is a new launch, so seeding preferences and then calling this again gives a
     * screen built from the new values.
     */
    private void start(int drawerItem) throws Exception {
        activity = App.launch();
        App.pick(activity, drawerItem);
    }

    /** The texts of one list row, as its adapter binds it. */
    private static String row(ListView list, int position, int... ids) {
        // Binding with no view to recycle makes a fresh row as the list would, so a row can be
        // read whether or not it is on screen.
        View view = list.getAdapter().getView(position, null, list);
        StringBuilder texts = new StringBuilder();
        for (int id : ids) {
            TextView text = view.findViewById(id);
            // A text view that is not visible is written as "-", so a hidden description still
            // shows in the expected string; each text ends with '|'.
            texts.append(text.getVisibility() == View.VISIBLE ? text.getText() : "-").append('|');
        }
        return texts.toString();
    }

    private String title() {
        return activity.getSupportActionBar().getTitle().toString();
    }

    @Test
    public void savedRoutesListsEachRoute() throws Exception {
        // Drawer row 1 opens the saved routes screen.
        start(1);
        ListView list = activity.findViewById(R.id.saved_routes_list);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SavedRoutesFragment);
        assertEquals(0, list.getCount());
        // With nothing stored, the list is empty and the empty element is shown in its place.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyElement).getVisibility());

        // Two routes joined by '|', each with comma-separated fields; the rows expect ids 45 and
        // 58 as Birch Street and Hazel Road, and a last field of 0 or 1 as the two weekday time
        // slots.
        App.prefs().edit().putString("SavedRoutes", "1000,45,58,0|2000,62,63,1").commit();
        start(1);
        list = activity.findViewById(R.id.saved_routes_list);
        assertEquals(View.GONE, activity.findViewById(R.id.emptyElement).getVisibility());
        assertEquals("Birch Street|Hazel Road|Weekdays 6:00 am - 7:00 pm|$9.75|",
                row(list, 0, R.id.from, R.id.to, R.id.time, R.id.cost));
        assertEquals("Juniper Avenue|Kestrel Road|Weekdays 7:00 pm - 6:00 am|$3.05|",
                row(list, 1, R.id.from, R.id.to, R.id.time, R.id.cost));

        App.prefs().edit().putBoolean("ClockType", true).commit();
        // No relaunch happens here: a freshly bound row already shows 24-hour times, so the test
        // expects the adapter to read the clock setting at bind time.
        assertEquals("Weekdays 19:00 - 06:00|", row(list, 1, R.id.time));
    }

    @Test
    public void deletingSelectedRoutesAsksAndRewritesSavedRoutes() throws Exception {
        // Three routes, so the first round of deleting can be cancelled and the second can remove
        // a non-adjacent pair.
        App.prefs().edit().putString("SavedRoutes", "1000,45,58,0|2000,62,63,1|3000,50,52,0").commit();
        start(1);
        ListView list = activity.findViewById(R.id.saved_routes_list);

        // Checking an item starts the list's choice action mode; the mode is taken from the list's
        // private mChoiceActionMode field so its menu items can be fired directly.
        list.setItemChecked(1, true);
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        assertTrue(mode.getMenu().performIdentifierAction(R.id.delete, 0));
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        // One checked row gives the singular prompt; two give the plural one below.
        assertEquals("Delete the selected route?", ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        // Cancelling keeps all three routes; finishing the mode clears the checks before the next
        // round.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        mode.finish();
        App.settle(activity);
        assertEquals(3, list.getCount());

        list.setItemChecked(0, true);
        list.setItemChecked(2, true);
        mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        assertTrue(mode.getMenu().performIdentifierAction(R.id.delete, 0));
        prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete the selected routes?", ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        // Confirming removes rows 0 and 2, leaving the middle route both in the list and as the
        // whole stored string.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.settle(activity);
        assertEquals(1, list.getCount());
        assertEquals("Juniper Avenue|", row(list, 0, R.id.from));
        assertEquals("2000,62,63,1", App.prefs().getString("SavedRoutes", null));

        // One check starts the mode again; select all then covers every row.
        list.setItemChecked(0, true);
        mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        assertTrue(mode.getMenu().performIdentifierAction(R.id.select_all, 0));
        assertTrue(mode.getMenu().performIdentifierAction(R.id.delete, 0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.settle(activity);
        assertEquals(0, list.getCount());
        // Deleting the last route leaves an empty string under SavedRoutes rather than no value.
        assertEquals("", App.prefs().getString("SavedRoutes", null));
    }

    @Test
    public void otherFeesListsTheNonZeroFeesForTheSettings() throws Exception {
        // Drawer row 2 opens the other fees screen.
        start(2);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof OtherFeesFragment);
        ListView list = activity.findViewById(R.id.other_fees_list);
        // No transponder: the monthly fee is 0; a light vehicle pays no deposit.
        assertEquals(1, list.getCount());
        // At default settings the late payment charge is the only row, and it has a description.
        assertEquals("Late payment charge|Charged on a balance left unpaid after 35 days|$15.00|",
                row(list, 0, R.id.fee, R.id.feeDescription, R.id.cost));

        // With a transponder and vehicle type 2, the monthly fee and the deposit join the list at
        // rows 1 and 2; neither has a description, hence "-".
        App.prefs().edit().putBoolean("Transponder", true).putInt("VehicleType", 2).commit();
        start(2);
        list = activity.findViewById(R.id.other_fees_list);
        assertEquals(3, list.getCount());
        assertEquals("Monthly transponder account fee|-|$3.95|", row(list, 1, R.id.fee, R.id.feeDescription, R.id.cost));
        assertEquals("Transponder security deposit|-|$75.00|", row(list, 2, R.id.fee, R.id.feeDescription, R.id.cost));
    }

    @Test
    public void settingsAreStoredAndFollowed() throws Exception {
        // Drawer row 3 swaps no fragment but starts SettingsActivity, which the test builds itself
        // from the recorded intent.
        start(3);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), opened.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, opened).setup().get();

        // The settings screen's keys differ from the stored ones: the checks below expect
        // vehicle_preference saved as the int VehicleType, transponder_preference as Transponder
        // and clock_preference as ClockType.
        ListPreference vehicle = (ListPreference) settings.findPreference("vehicle_preference");
        assertEquals("Light vehicle", vehicle.getSummary());
        vehicle.setValue("2");
        ((CheckBoxPreference) settings.findPreference("transponder_preference")).setChecked(true);
        CheckBoxPreference clock = (CheckBoxPreference) settings.findPreference("clock_preference");
        clock.setChecked(true);
        assertEquals("Heavy single unit vehicle", vehicle.getSummary());
        // The clock checkbox's summary is a sample time, 13:00 once 24-hour is on.
        assertEquals("13:00", clock.getSummary());
        assertEquals(2, App.prefs().getInt("VehicleType", 0));
        assertTrue(App.prefs().getBoolean("Transponder", false));
        assertTrue(App.prefs().getBoolean("ClockType", false));

        // Walks up three parents from the preference list to the screen's root, whose first child
        // is the toolbar; its ImageButton is the up button, and clicking it must finish the
        // settings screen.
        ViewGroup root = (ViewGroup) settings.findViewById(android.R.id.list).getParent().getParent().getParent();
        Toolbar bar = (Toolbar) root.getChildAt(0);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) bar.getChildAt(i).performClick();
        }
        assertTrue(settings.isFinishing());

        // Back on the main screen, pause and resume, then pick the toll screen again so it is
        // built with the new settings.
        App.controller.pause().resume();
        App.pick(activity, 0);
        App.closeDrawer(activity);
        Spinner time = activity.findViewById(R.id.spinnerTime);
        assertEquals("Weekdays 06:00 - 19:00", time.getItemAtPosition(0));
        // Only To is set, to 45; From stays where it was. The total is 4 × 0.40 = 1.60 plus the
        // 2.00 trip toll, 3.60.
        App.choose(activity, R.id.spinnerTo, TollFragment.intersections.indexOfKey(45));
        // Heavy vehicle with a transponder: 4 km at 0.40 (column 0), a $2.00 trip toll, no camera charge.
        assertEquals("$3.60", App.text(activity, R.id.total_toll_charge));
    }

    @Test
    public void aboutShowsNameVersionAndDisclaimers() throws Exception {
        // Drawer row 4 shows the about dialog instead of a screen.
        start(4);
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals("Toll Calculator", ((TextView) about.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        String message = ((TextView) about.findViewById(android.R.id.message)).getText().toString();
        // The first line holds the name and version; the disclaimer lines follow.
        assertTrue(message.startsWith("Toll Calculator (2.6-20200208)\n"));
        assertTrue(message.contains("the operator's bill is the only true charge.\nThis app is not made or endorsed"));
        assertEquals("Close", about.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void drawerShowsItsItemsOpensScreensAndKeepsTheHighlight() throws Exception {
        activity = App.launch();
        ListView drawer = activity.findViewById(R.id.navigation_drawer);
        ListAdapter items = drawer.getAdapter();
        // Five rows, each with the text from navigation_items; only the first three show an icon.
        assertEquals(5, items.getCount());
        for (int i = 0; i < 5; i++) {
            View item = items.getView(i, null, drawer);
            assertEquals(activity.getResources().getStringArray(R.array.navigation_items)[i],
                    ((TextView) item.findViewById(R.id.navigation_drawer_item_text)).getText().toString());
            assertEquals(i < 3, item.findViewById(R.id.navigation_drawer_item_icon).getVisibility() == View.VISIBLE);
        }
        // A row that hid its icon, recycled for an item that has one, shows the icon again.
        View recycled = items.getView(0, items.getView(3, null, drawer), drawer);
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.navigation_drawer_item_icon).getVisibility());

        // Rows 1, 2 and 0 replace the screen and change the title; rows 3 and 4 open the settings
        // screen and the about dialog and leave the highlight on row 1.
        App.pick(activity, 1);
        assertEquals("Saved routes", title());
        App.pick(activity, 3);
        assertEquals(1, drawer.getCheckedItemPosition());
        App.pick(activity, 4);
        assertEquals(1, drawer.getCheckedItemPosition());
        App.pick(activity, 2);
        assertEquals("Other fees", title());
        App.pick(activity, 0);
        assertEquals("Toll calculator", title());
        assertEquals(0, drawer.getCheckedItemPosition());
    }

    @Test
    public void drawerOpensByItselfUntilTheUserHasOpenedIt() throws Exception {
        activity = App.launch();
        // On a first start the drawer is already open.
        assertTrue(App.drawerOpen(activity));
        App.closeDrawer(activity);
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START);
        App.settle(activity);
        // Opening the drawer by hand records navigation_drawer_learned in the default shared
        // preferences, a different file from App.prefs.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("navigation_drawer_learned", false));

        // The next launch reads that flag and leaves the drawer closed.
        activity = App.launch();
        assertFalse(App.drawerOpen(activity));
    }

    @Test
    public void backResetsTheSelectionsAndFinishes() throws Exception {
        activity = App.launch();
        App.closeDrawer(activity);
        App.choose(activity, R.id.spinnerFrom, 3);
        App.choose(activity, R.id.spinnerTime, 1);
        // A spinner choice is stored as soon as it is made.
        assertEquals(3, App.prefs().getInt("FromIntersection", 0));

        // With screens on the back stack, back only goes back one screen.
        for (int i = 0; i < 2; i++) {
            // Two other fees screens stacked on top of the toll screen.
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.container,
                    OtherFeesFragment.newInstance(2)).addToBackStack(null).commit();
            App.settle(activity);
        }
        // The first back pops one entry and leaves the activity running with the stored selections
        // intact.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(3, App.prefs().getInt("FromIntersection", 0));

        // The second back, with one entry still stacked, resets From, To and time to 0 and
        // finishes the activity.
        activity.onBackPressed();
        assertEquals(0, App.prefs().getInt("FromIntersection", -1));
        assertEquals(0, App.prefs().getInt("ToIntersection", -1));
        assertEquals(0, App.prefs().getInt("TimeSelected", -1));
        assertTrue(activity.isFinishing());
    }
}
