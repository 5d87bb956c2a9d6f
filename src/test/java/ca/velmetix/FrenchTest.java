package ca.velmetix;

import static org.junit.Assert.*;

import android.widget.Spinner;
import android.widget.TextView;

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

        ((Spinner) activity.findViewById(R.id.spinnerFrom)).setSelection(TollFragment.intersections.indexOfKey(45));
        ((Spinner) activity.findViewById(R.id.spinnerTo)).setSelection(TollFragment.intersections.indexOfKey(58));
        App.settle(activity);
        assertEquals("9,75$", ((TextView) activity.findViewById(R.id.total_toll_charge)).getText().toString());
        assertEquals("0,3167$", ((TextView) activity.findViewById(R.id.cost_per_km)).getText().toString());

        App.prefs().edit().putBoolean("ClockType", true).commit();
        App.controller.pause().resume();
        App.settle(activity);
        assertEquals("En semaine 06:00 - 19:00", times.getItemAtPosition(0));
    }
}
