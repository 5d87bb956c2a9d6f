/*
 * Drives the toll screen through its spinners, its toolbar menu and its expand control, then reads
 * the texts on screen and the stored preferences. Each test starts from a fresh launch with the
 * drawer closed, and the menu helper fires toolbar items by id and then lets the main looper
 * settle. Cases cover a priced trip with its breakdown and notes, a same-interchange trip and a
 * blocked pair, swapping From and To, appending a saved route, the kept details toggle and the
 * 24-hour clock setting.
 */
package ca.velmetix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs of the toll screen, run from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class TollScreenTest {
    /**
     * TripRulesTest uses this too, for trip labels that end with this note.
     */
    static final String GARNET_NOTE = "Garnet Street -- No exit to Garnet Street southbound\n";
    private MainActivity activity;

    private void start() throws Exception {
        activity = App.launch();
        // The drawer opens by itself at first start; closing it keeps it off the screen under
        // test.
        App.closeDrawer(activity);
    }

    private void menu(int item) {
        Toolbar bar = activity.findViewById(androidx.appcompat.R.id.action_bar);
        // performIdentifierAction returns false when no item handles the id, so a missing toolbar
        // item fails here.
        assertTrue(bar.getMenu().performIdentifierAction(item, 0));
        App.settle(activity);
    }

    @Test
    public void choosingATripShowsItsToll() throws Exception {
        start();
        App.trip(activity, 45, 58);

        // 5 km at 0.25, then 6 and 4 km at 0.35 (no transponder, peak), a $1.00 trip toll and a
        // $4.00 camera charge.
        assertEquals("15.000", App.text(activity, R.id.total_distance));
        // Cost per km is the distance charges over the distance: 4.75 / 15 = 0.31667, shown to
        // four places as 0.3167.
        assertEquals("$0.3167", App.text(activity, R.id.cost_per_km));
        assertEquals("$4.75", App.text(activity, R.id.toll_charges));
        assertEquals("$1.00", App.text(activity, R.id.trip_toll_charge));
        assertEquals("$4.00", App.text(activity, R.id.video_toll_charge));
        // 4.75 + 1.00 + 4.00 = 9.75.
        assertEquals("$9.75", App.text(activity, R.id.total_toll_charge));
        // The minimum trip toll line comes first, then a blank line, then the interchange note.
        assertEquals("Light vehicles without a transponder pay a minimum trip toll charge of $1.25 per trip.\n\n"
                + GARNET_NOTE, App.text(activity, R.id.notes));

        // The second time slot changes only the distance charges here, 3.25 instead of 4.75.
        App.choose(activity, R.id.spinnerTime, 1);
        assertEquals("$3.25", App.text(activity, R.id.toll_charges));

        // The same interchange at both ends gives zero distance, a zero total and empty notes.
        App.trip(activity, 58, 58);
        assertEquals("0.000", App.text(activity, R.id.total_distance));
        assertEquals("$0.00", App.text(activity, R.id.total_toll_charge));
        assertEquals("", App.text(activity, R.id.notes));

        // From 40 to 70 is a blocked pair: the notes say so and the total stays zero.
        App.trip(activity, 40, 70);
        assertEquals("This exit cannot be reached from this entrance.", App.text(activity, R.id.notes));
        assertEquals("$0.00", App.text(activity, R.id.total_toll_charge));

        ArrayAdapter<?> interchanges = (ArrayAdapter<?>) ((Spinner) activity.findViewById(R.id.spinnerFrom)).getAdapter();
        assertEquals("Birch Street", interchanges.getItem(TollFragment.intersections.indexOfKey(45)));
        // Interchanges 48 and 60 are listed but disabled in the From spinner, while 55 can be
        // picked.
        assertFalse(interchanges.isEnabled(TollFragment.intersections.indexOfKey(48)));
        assertFalse(interchanges.isEnabled(TollFragment.intersections.indexOfKey(60)));
        assertTrue(interchanges.isEnabled(TollFragment.intersections.indexOfKey(55)));
    }

    @Test
    public void switchRouteSwapsFromAndToAndRecalculates() throws Exception {
        start();
        App.trip(activity, 45, 58);
        menu(R.id.menu_switch_route);

        // After the swap the spinners hold the reversed pair and the charges are priced westbound.
        assertEquals("Hazel Road", ((Spinner) activity.findViewById(R.id.spinnerFrom)).getSelectedItem());
        assertEquals("Birch Street", ((Spinner) activity.findViewById(R.id.spinnerTo)).getSelectedItem());
        // Westbound: 4 and 6 km at 0.36, then 5 km at 0.26.
        assertEquals("$4.90", App.text(activity, R.id.toll_charges));
        // 4 × 0.36 + 6 × 0.36 + 5 × 0.26 = 4.90, plus 1.00 and 4.00, gives 9.90.
        assertEquals("$9.90", App.text(activity, R.id.total_toll_charge));
    }

    @Test
    public void saveRouteAppendsToSavedRoutes() throws Exception {
        // One route is already stored, so saving must append after it with '|' rather than replace
        // the string.
        App.prefs().edit().putString("SavedRoutes", "1000,50,52,1").commit();
        start();
        App.trip(activity, 45, 58);
        menu(R.id.menu_save_route);

        assertEquals("Route saved", ShadowToast.getTextOfLatestToast());
        // The new entry's first field is only checked to be digits; the others are From 45, To 58
        // and time slot 0.
        assertTrue(App.prefs().getString("SavedRoutes", "").matches("1000,50,52,1\\|\\d+,45,58,0"));
    }

    @Test
    public void moreAndLessShowAndHideTheDetailsAndAreKept() throws Exception {
        start();
        View details = activity.findViewById(R.id.details_section);
        assertEquals(View.GONE, details.getVisibility());
        assertEquals("more", App.text(activity, R.id.expand_text));

        // Clicking the expand row shows the details and switches the label and icon to "less".
        activity.findViewById(R.id.expand_section).performClick();
        assertEquals(View.VISIBLE, details.getVisibility());
        assertEquals("less", App.text(activity, R.id.expand_text));
        assertEquals(R.drawable.ic_expand_less_24px,
                shadowOf(activity.findViewById(R.id.expand_image).getBackground()).getCreatedFromResId());
        // Settling first lets anything the click queued run before the stored flag is read.
        App.settle(activity);
        assertTrue(App.prefs().getBoolean("ListExpanded", false));

        // A fresh launch opens with the details already shown, so the stored flag is read at
        // start; another click collapses them.
        activity = App.launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.details_section).getVisibility());
        activity.findViewById(R.id.expand_section).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.details_section).getVisibility());
        assertEquals("more", App.text(activity, R.id.expand_text));
    }

    @Test
    public void clockSettingGivesTwentyFourHourTimes() throws Exception {
        start();
        Spinner times = activity.findViewById(R.id.spinnerTime);
        assertEquals("Weekdays 6:00 am - 7:00 pm", times.getItemAtPosition(0));

        // The setting is written straight to the preferences; the test relies on pause and resume
        // to rebuild the time labels in 24-hour form.
        App.prefs().edit().putBoolean("ClockType", true).commit();
        App.controller.pause().resume();
        App.settle(activity);
        assertEquals("Weekdays 06:00 - 19:00", times.getItemAtPosition(0));
        // The second slot reads 19:00 - 06:00.
        assertEquals("Weekdays 19:00 - 06:00", times.getItemAtPosition(1));
    }
}
