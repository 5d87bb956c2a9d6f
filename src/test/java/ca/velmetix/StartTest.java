package ca.velmetix;

import static org.junit.Assert.*;

import androidx.drawerlayout.widget.DrawerLayout;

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

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        assertTrue("the drawer opens on first start", drawer.isDrawerOpen(activity.findViewById(R.id.navigation_drawer)));
        App.closeDrawer(activity);
        assertEquals("Toll calculator", activity.getSupportActionBar().getTitle());
    }
}
