/*
 * Launches the app from its launcher intent, then checks that the map, rate, zone and time data
 * and the multi-peak toll table are loaded, that the toll screen fills the container, and that the
 * drawer opens at first start and reveals the toll calculator title once closed.
 */
package ca.velmetix;

import static org.junit.Assert.*;

import ca.velmetix.rates.TollRates;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherIntentLoadsTheDataAndShowsTheTollScreen() throws Exception {
        MainActivity activity = App.launch();

        assertNotNull(MainActivity.mapData);
        assertNotNull(MainActivity.rateData);
        assertNotNull(MainActivity.zoneData);
        assertNotNull(MainActivity.timeData);
        assertNotNull(TollRates.multiPeakToll);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TollFragment);

        assertTrue("the drawer opens on first start", App.drawerOpen(activity));
        App.closeDrawer(activity);
        assertEquals("Toll calculator", activity.getSupportActionBar().getTitle());
    }
}
