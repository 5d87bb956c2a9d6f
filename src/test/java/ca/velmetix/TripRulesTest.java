/*
 * Calls TollRoute.calculateTrip directly with spinner positions looked up from interchange ids,
 * and compares each part of the returned breakdown with sums worked by hand. The launch before
 * each test loads the data the calculation reads; some tests then change preferences or edit the
 * loaded rate data in place before calling. Cases cover plain eastbound and westbound trips,
 * crossings, branch exits, changes of operator, vehicle type and transponder, same-interchange and
 * blocked pairs, a missing rate label and the parsing of one interchange entry.
 */
package ca.velmetix;

import static org.junit.Assert.*;

import ca.velmetix.route.TollBreakdown;
import ca.velmetix.route.TollRoute;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules under a trip's toll, on the shipped data. Figures are worked out by hand from
 * res/raw: light vehicle, no transponder and peak unless a test says otherwise.
 */
@RunWith(RobolectricTestRunner.class)
public class TripRulesTest {
    private MainActivity activity;

    /**
     * Launching loads the static data sets that calculateTrip reads, as StartTest checks.
     */
    @Before
    public void start() throws Exception {
        activity = App.launch();
    }

    private TollBreakdown trip(int fromId, int toId, int time) throws JSONException {
        // calculateTrip takes positions in the interchange list, not ids, so each id is looked up
        // with indexOfKey.
        return TollRoute.calculateTrip(activity, TollFragment.intersections.indexOfKey(fromId),
                TollFragment.intersections.indexOfKey(toId), time);
    }

    /** Checks the distance, the distance charges, the trip toll, the camera charge and the total. */
    private static void assertTrip(TollBreakdown trip, double km, double charges, double tripToll, double camera) {
        // A 1e-9 tolerance absorbs floating error in sums such as 5 × 0.25 + 6 × 0.35 while still
        // catching any real difference.
        assertEquals("distance", km, trip.getDistance(), 1e-9);
        assertEquals("distance charges", charges, trip.getTollCharges(), 1e-9);
        assertEquals("trip toll", tripToll, trip.getTripTollCharge(), 1e-9);
        assertEquals("camera charge", camera, trip.getCameraCharge(), 1e-9);
        // The total is checked against the sum of the three parts, so it cannot drift from its own
        // breakdown.
        assertEquals("total", charges + tripToll + camera, trip.getTotal(), 1e-9);
    }

    @Test
    public void plainEastboundAndWestboundTrips() throws Exception {
        // The 4 km from 55 to 58 cost 0.35 at peak and 0.25 off-peak eastbound, and 0.36 at peak
        // westbound; every case adds the 1 trip toll and 4 camera charge.
        assertTrip(trip(55, 58, 0), 4, 4 * 0.35, 1, 4);
        assertTrip(trip(55, 58, 1), 4, 4 * 0.25, 1, 4);
        assertTrip(trip(58, 55, 0), 4, 4 * 0.36, 1, 4);
        // Westbound 5.5 km at 0.46 gives 2.53.
        assertTrip(trip(70, 65, 0), 5.5, 5.5 * 0.46, 1, 4);
    }

    @Test
    public void tripsCrossFrom48To54AndFrom60To64() throws Exception {
        // 5 km at 0.25 then 6 km at 0.35: 11 km and 1.25 + 2.10 = 3.35.
        assertTrip(trip(45, 55, 0), 11, 5 * 0.25 + 6 * 0.35, 1, 4);
        assertTrip(trip(58, 65, 0), 10.5, 3.5 * 0.35 + 7 * 0.45, 1, 4);
        // Both crossings in one trip: 5 + 6 + 4 + 3.5 + 7 = 25.5 km.
        assertTrip(trip(45, 65, 0), 25.5, 5 * 0.25 + 6 * 0.35 + 4 * 0.35 + 3.5 * 0.35 + 7 * 0.45, 1, 4);
        assertTrip(trip(65, 58, 0), 10.5, 7 * 0.46 + 3.5 * 0.36, 1, 4);
        assertTrip(trip(65, 45, 0), 25.5, 7 * 0.46 + 3.5 * 0.36 + 4 * 0.36 + 6 * 0.36 + 5 * 0.26, 1, 4);
        // From the branch exit 52 the trip first runs 2 and 3 km at the westbound rate, then 6 and
        // 4 km eastbound.
        assertTrip(trip(52, 58, 0), 15, 2 * 0.36 + 3 * 0.36 + 6 * 0.35 + 4 * 0.35, 1, 4);
        assertTrip(trip(62, 70, 0), 15, 2.5 * 0.56 + 7 * 0.45 + 5.5 * 0.45, 1, 4);
    }

    @Test
    public void branchExitsAreReachedFromBothSides() throws Exception {
        // Branch 49-53 off 48: in from the west, then from the east.
        assertTrip(trip(45, 52, 0), 10, 5 * 0.25 + 3 * 0.35 + 2 * 0.35, 1, 4);
        // Entered from the east, the 4 and 6 km legs are westbound at 0.36 before the branch's 3
        // and 2 km at 0.35.
        assertTrip(trip(58, 52, 0), 15, 4 * 0.36 + 6 * 0.36 + 3 * 0.35 + 2 * 0.35, 1, 4);
        // Branch 61-63 off 60, whose 62-63 stretch is MTO's.
        assertTrip(trip(55, 63, 0), 11, 4 * 0.35 + 3.5 * 0.35 + 2.5 * 0.45 + 0.65, 1, 4);
        // Each trip into 63 counts its last stretch as 1 km priced 0.65: 5.5 + 7 + 2.5 + 1 = 16
        // km.
        assertTrip(trip(70, 63, 0), 16, 5.5 * 0.46 + 7 * 0.46 + 2.5 * 0.45 + 0.65, 1, 4);
        assertTrip(trip(63, 52, 0), 22, 0.65 + 2.5 * 0.56 + 3.5 * 0.36 + 4 * 0.36 + 6 * 0.36 + 3 * 0.35 + 2 * 0.35, 1, 4);
    }

    @Test
    public void aTripWithinABranchEndsAtItsExit() throws Exception {
        // Inside the branch, 50 to 52 is 2 km at 0.35 one way and 0.36 the other.
        assertTrip(trip(50, 52, 0), 2, 2 * 0.35, 1, 4);
        assertTrip(trip(52, 50, 0), 2, 2 * 0.36, 1, 4);
    }

    @Test
    public void operatorOfSegmentsAndOfTheTrip() throws Exception {
        // MTO to MTO: MTO's per-km rate, trip toll and camera charge.
        assertTrip(trip(62, 63, 0), 1, 0.65, 0.5, 2);
        // Off-peak, the same 1 km costs 0.55, with the same 0.5 trip toll and 2 camera charge.
        assertTrip(trip(63, 62, 1), 1, 0.55, 0.5, 2);
        // MTO to 407 and 407 to MTO: the 407's.
        assertTrip(trip(63, 58, 0), 7, 0.65 + 2.5 * 0.56 + 3.5 * 0.36, 1, 4);
        // 5 + 6 + 4 + 3.5 + 2.5 = 21 km, ending at 62 with the 1 trip toll and 4 camera charge.
        assertTrip(trip(45, 62, 0), 21, 5 * 0.25 + 6 * 0.35 + 4 * 0.35 + 3.5 * 0.35 + 2.5 * 0.45, 1, 4);
    }

    @Test
    public void vehicleTypeAndTransponderPickRatesAndNotes() throws Exception {
        // Each preference written here is read by the next calculateTrip, so the steps build on
        // one another: transponder on, then type 2, then type 3, then transponder off, then type
        // 1.
        App.prefs().edit().putBoolean("Transponder", true).commit();
        TollBreakdown light = trip(55, 58, 0);
        // With a transponder the camera charge is 0 and the label holds only the interchange note.
        assertTrip(light, 4, 4 * 0.30, 1, 0);
        assertEquals(TollScreenTest.GARNET_NOTE, light.getLabel());

        App.prefs().edit().putInt("VehicleType", 2).commit();
        TollBreakdown heavy = trip(55, 58, 0);
        // Type 2 with a transponder: 0.60 per km and a 2 trip toll, 2.40 + 2 = 4.40.
        assertTrip(heavy, 4, 4 * 0.60, 2, 0);
        assertEquals("Heavy vehicles pay a minimum trip toll charge of $2.00 per trip.\n\n" + TollScreenTest.GARNET_NOTE,
                heavy.getLabel());

        App.prefs().edit().putInt("VehicleType", 3).commit();
        assertTrue(trip(55, 58, 1).getLabel().startsWith("Heavy vehicles pay a minimum trip toll charge of $2.25 per trip."));

        App.prefs().edit().putBoolean("Transponder", false).commit();
        // Type 3 without a transponder: 1.05 per km, a 3 trip toll and a 12 camera charge, and the
        // label says a transponder is required.
        TollBreakdown multi = trip(55, 58, 0);
        assertTrip(multi, 4, 4 * 1.05, 3, 12);
        assertEquals("Heavy vehicles must carry a transponder on this highway.\n\n" + TollScreenTest.GARNET_NOTE,
                multi.getLabel());

        // Type 1 off-peak from 58 to 65 names a 1.00 minimum, and no interchange note follows the
        // blank line.
        App.prefs().edit().putInt("VehicleType", 1).commit();
        assertEquals("Light vehicles without a transponder pay a minimum trip toll charge of $1.00 per trip.\n\n",
                trip(58, 65, 1).getLabel());
    }

    @Test
    public void sameInterchangeAndInvalidRoutesCostNothing() throws Exception {
        // The same interchange gives all zeros and an empty label.
        assertTrip(trip(55, 55, 0), 0, 0, 0, 0);
        assertEquals("", trip(55, 55, 0).getLabel());
        // From 40 to 70 gives all zeros and a label saying the exit cannot be reached.
        assertTrip(trip(40, 70, 0), 0, 0, 0, 0);
        assertEquals("This exit cannot be reached from this entrance.", trip(40, 70, 0).getLabel());
        // The listed pair blocks one direction only.
        assertTrip(trip(70, 40, 1), 35, 5.5 * 0.36 + 7 * 0.36 + 3.5 * 0.26 + 4 * 0.26 + 6 * 0.26 + 5 * 0.16 + 4 * 0.16, 1, 4);
    }

    @Test
    public void anUnknownRateLabelChargesNothingForThatSegment() throws Exception {
        // This edits the loaded rate data in place: with c1 gone from the light eastbound rates,
        // only the first 5 km at 0.25 are charged, while the distance still counts all 15 km.
        MainActivity.rateData.getJSONObject("light").getJSONObject("eastbound").getJSONObject("407").remove("c1");
        assertTrip(trip(45, 58, 0), 15, 5 * 0.25, 1, 4);
    }

    @Test
    public void intersectionParseRejectsIncompleteEntries() throws Exception {
        // org.json accepts single quotes; the first route has a real start date, the second has
        // the text 'null' and a comment.
        String good = "{'id': 5, 'name': 'A', 'lat': 1, 'lng': 2, 'note': null, 'routes': ["
                + "{'toId': 4, 'd': 1.5, 'startDate': '2020-01-01'},"
                + "{'toId': 9, 'd': 2.5, 'startDate': 'null', 'comment': 's'}]}";
        Intersection parsed = Intersection.parse(new JSONObject(good));
        // The test expects toId 4 to fill the west cost and toId 9 the south cost, leaving east at
        // 0, and a null note to read as an empty string.
        assertEquals(1.5, parsed.getWestCost(), 0);
        assertEquals(2.5, parsed.getSouthCost(), 0);
        assertEquals(0, parsed.getEastCost(), 0);
        assertEquals("", parsed.getNote());

        // Each variant changes one thing and must make parse return null: a zero distance, both
        // dates set to 'null', no lat, or a route with no startDate key.
        assertNull("a route with d 0", Intersection.parse(new JSONObject(good.replace("'d': 1.5", "'d': 0"))));
        assertNull("no dated route", Intersection.parse(new JSONObject(good.replace("2020-01-01", "null"))));
        assertNull("no lat", Intersection.parse(new JSONObject(good.replace("'lat': 1,", ""))));
        assertNull("a route without startDate", Intersection.parse(new JSONObject(good.replace(", 'startDate': '2020-01-01'", ""))));
    }
}
