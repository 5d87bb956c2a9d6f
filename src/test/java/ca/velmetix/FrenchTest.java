/*
 * Launches the app under the French qualifier and reads the time spinner's first label, the total
 * and the per-km cost, which use French words and a decimal comma with the dollar sign after the
 * amount.
 */
package ca.velmetix;

import static org.junit.Assert.*;

import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Under a French locale: French time labels, in 12 and 24 hours, and amounts with a decimal comma. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "fr")
public class FrenchTest {
    @Test
    public void frenchTimeLabelsAndAmounts() throws Exception {
        MainActivity activity = App.launch();
        Spinner times = activity.findViewById(R.id.spinnerTime);
        assertEquals("En semaine 6:00 am - 7:00 pm", times.getItemAtPosition(0));

        App.trip(activity, 45, 58);
        assertEquals("9,75$", App.text(activity, R.id.total_toll_charge));
        assertEquals("0,3167$", App.text(activity, R.id.cost_per_km));

        App.prefs().edit().putBoolean("ClockType", true).commit();
        // The 24-hour setting goes straight into the preferences, so the test relies on pause and
        // resume to bring it onto the already built spinner.
        App.controller.pause().resume();
        App.settle(activity);
        assertEquals("En semaine 06:00 - 19:00", times.getItemAtPosition(0));
    }
}
