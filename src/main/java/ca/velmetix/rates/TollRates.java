/*
 * Reads rate and travel-time tables from MainActivity's parsed JSON into static arrays and label
 * arrays. loadRates must run after MainActivity.rateData is set, and it fills six arrays of
 * minimum trip toll charges, peak and off-peak for the light, heavy and multi classes. Travel-time
 * labels are read again from MainActivity.timeData on every call instead of being cached.
 */
package ca.velmetix.rates;

import ca.velmetix.MainActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TollRates {
    public static double[] lightPeakToll, lightOffPeakToll, heavyPeakToll, heavyOffPeakToll, multiPeakToll, multiOffPeakToll;

    /**
     * Returns one label per "travel_times" entry, read from the key nameKey, with "_24" appended
     * for 24-hour time. On a JSON error the array is empty, or entries after the failing one stay
     * null.
     */
    public static String[] getTravelNames(boolean is24Hour, String nameKey) {
        String[] names = new String[0];

        if (is24Hour)
            nameKey += "_24";

        try {
            JSONArray travelTimes = MainActivity.timeData.getJSONArray("travel_times");

            names = new String[travelTimes.length()];

            for (int i = 0; i < travelTimes.length(); i++)
                names[i] = travelTimes.getJSONObject(i).getString(nameKey);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        return names;
    }

    public static String getTravelTime(int index,
                                       boolean is24Hour,
                                       String nameKey)
    {
        String[] names = getTravelNames(is24Hour, nameKey);

        // Builds the whole label array on each call; an index outside it, including when a JSON
        // error left the array empty, throws ArrayIndexOutOfBoundsException.
        return names[index];
    }

    public static double[] toDoubleArray(JSONArray a) {
        double[] out = new double[a.length()];

        try {
            for (int i = 0; i < a.length(); i++)
                out[i] = a.getDouble(i);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return out;
    }

    public static void loadRates() {
        try {
            JSONObject bracket = MainActivity.rateData.getJSONObject("light");
            lightOffPeakToll = toDoubleArray(bracket.getJSONArray("minimum_trip_toll_charge_off_peak"));
            lightPeakToll = toDoubleArray(bracket.getJSONArray("minimum_trip_toll_charge_peak"));
            bracket = MainActivity.rateData.getJSONObject("heavy");
            heavyOffPeakToll = toDoubleArray(bracket.getJSONArray("minimum_trip_toll_charge_off_peak"));
            heavyPeakToll = toDoubleArray(bracket.getJSONArray("minimum_trip_toll_charge_peak"));
            bracket = MainActivity.rateData.getJSONObject("multi");
            multiOffPeakToll = toDoubleArray(bracket.getJSONArray("minimum_trip_toll_charge_off_peak"));
            multiPeakToll = toDoubleArray(bracket.getJSONArray("minimum_trip_toll_charge_peak"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
