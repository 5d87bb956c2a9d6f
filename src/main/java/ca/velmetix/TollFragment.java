/*
 * Toll calculator screen. onCreateView fills the static intersections map from MainActivity's
 * location JSON and then applies zone data, fills both interchange spinners with the names in key
 * order, and sets placeholder results. onResume restores the saved spinner positions from
 * SharedPreferences and rebuilds the time list. Each spinner selection is written back to the same
 * preferences and triggers updateDisplay, which passes the three positions to
 * TollRoute.calculateTrip and formats the returned breakdown. Spinner positions map to
 * intersections through valueAt, so the map's order and the spinner order must stay the same.
 */
package ca.velmetix;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import ca.velmetix.rates.AppState;
import ca.velmetix.rates.CurrencyFormats;
import ca.velmetix.rates.TollRates;
import ca.velmetix.route.TollBreakdown;
import ca.velmetix.route.TollRoute;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TollFragment extends Fragment implements View.OnClickListener, Spinner.OnItemSelectedListener {

    /**
     * Keyed by intersection id. SparseArray keeps its keys sorted, so spinner position i is
     * valueAt(i). The map is static, so it is shared by every instance and is also published as
     * AppState.interchanges.
     */
    public static SparseArray<Intersection> intersections = new SparseArray<>();

    private Context appContext;
    private SharedPreferences prefs;

    private Spinner fromSpinner;
    /**
     * fromIndex, toIndex and timeIndex are spinner positions, not intersection ids.
     */
    private int fromIndex;

    private Spinner toSpinner;
    private int toIndex;

    private Spinner timeSpinner;
    private int timeIndex;

    private RelativeLayout detailsSection;
    /**
     * Mirrors the "ListExpanded" preference, which onCreateView reads and onClick writes.
     */
    private boolean listExpanded;

    private TextView totalDistance;
    private TextView costPerKm;
    private TextView tollCharges;
    private TextView tripTollCharge;
    private TextView videoTollCharge;
    private TextView totalTollCharge;

    private TextView notes;

    private TextView expandText;
    private ImageView expandImage;


    /**
     * Applies the zone rate, affiliation and category to the intersections of each zone range
     *
     * @param jsonZones JSON
     * @throws JSONException any
     */
    private void applyZones(JSONObject jsonZones) throws JSONException {
        // The first and last elements of each zone array give an inclusive id range. Ids that have
        // no intersection are skipped.
        JSONArray zonesArray = jsonZones.getJSONArray("zones");
        String zoneRate = jsonZones.getString("zone_rate");
        String affiliation = jsonZones.getString("affiliation");
        String zoneCategory = jsonZones.getString("zone_category");

        for (int zoneSection = 0; zoneSection < zonesArray.length(); zoneSection++) {
            JSONArray itemObject = zonesArray.getJSONArray(zoneSection);

            int start = (Integer) itemObject.get(0);
            int end = (Integer) itemObject.get(itemObject.length() - 1);

            // The start id gets only the full name, the end id gets only the short name, and ids
            // in between get both. For the range [5, 8], id 5 gets the full name, 6 and 7 get both
            // names, and 8 gets the short name. A one-element range makes start equal end, so that
            // id gets only the full name.
            for (int interchange = start; interchange <= end; interchange++) {
                if (intersections.get(interchange) != null) {
                    if (interchange != start) {
                        intersections.get(interchange).setShortName(zoneRate);

                        if (interchange != end) {
                            intersections.get(interchange).setFullName(zoneRate);
                        }
                    } else {
                        intersections.get(interchange).setFullName(zoneRate);
                    }

                    // Every intersection in the range gets the affiliation label and the category,
                    // whatever its position in the range.
                    intersections.get(interchange).setLabel(affiliation);
                    intersections.get(interchange).setZoneCategory(zoneCategory);
                }
            }

        }
    }

    /**
     * Returns a new instance of this fragment for the given section number.
     *
     * @param sectionNumber int
     * @return instance
     */
    static TollFragment newInstance(int sectionNumber) {
        // onAttach reads the section number back to set the activity title.
        TollFragment fragment = new TollFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Updates the UI with details of trip toll calculation
     */
    private void updateDisplay() {
        try {
            // If getContext() is null, nothing is recalculated and the fields keep their last values.
            if (getContext() != null) {
                // The spinner positions are passed as they are; calculateTrip receives positions,
                // not ids.
                TollBreakdown currentTotal = TollRoute.calculateTrip(getContext(), fromIndex, toIndex, timeIndex);

                totalDistance.setText(CurrencyFormats.threeDecimalFormat.format(currentTotal.getDistance()));
                costPerKm.setText(CurrencyFormats.preciseFormat.format(currentTotal.getCostPerKm()));
                tollCharges.setText(CurrencyFormats.currencyFormat.format(currentTotal.getTollCharges()));
                tripTollCharge.setText(CurrencyFormats.currencyFormat.format(currentTotal.getTripTollCharge()));
                videoTollCharge.setText(CurrencyFormats.currencyFormat.format(currentTotal.getCameraCharge()));
                totalTollCharge.setText(CurrencyFormats.currencyFormat.format(currentTotal.getTotal()));
                notes.setText(currentTotal.getLabel());
            }
        } catch (JSONException e) {
            // A failed calculation is logged and its fields are cleared, so no earlier route's
            // results stay on screen.
            e.printStackTrace();
            // Clears each result field, so the notes field is left empty too.
            for (TextView field : new TextView[]{totalDistance, costPerKm, tollCharges,
                    tripTollCharge, videoTollCharge, totalTollCharge, notes}) {
                field.setText("");
            }
        }
    }

    /**
     * Parse location data from JSON. Create intersection objects and push to array
     *
     * @throws JSONException any
     */
    private void loadLocations() throws JSONException {
        // Keeps only locations of type 0, 1 or 3. Each kept object gets its key, parsed as an int,
        // stored as "id" before it reaches Intersection.parse. A non-numeric key throws
        // NumberFormatException, which propagates to onCreateView's catch.
        JSONObject jsonLocations = MainActivity.mapData.getJSONObject("locations");
        JSONArray locationIDArray = new JSONArray();

        for (Iterator<String> iterator = jsonLocations.keys(); iterator.hasNext(); ) {
            String dataKey = iterator.next();

            JSONObject jsonData = jsonLocations.getJSONObject(dataKey);
            int locationType = jsonData.getInt("type");

            if (locationType == 0 || locationType == 1 || locationType == 3) {
                jsonData.put("id", Integer.parseInt(dataKey));
                jsonData.put("type", locationType);

                locationIDArray.put(jsonData);
            }
        }

        for (int scanEntry = 0; scanEntry < locationIDArray.length(); scanEntry++) {
            JSONObject jsonObject = null;
            try {
                jsonObject = locationIDArray.getJSONObject(scanEntry);
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }

            // Entries that Intersection.parse rejects with null are left out of the map.
            Intersection currentIntersection = Intersection.parse(jsonObject);
            if (currentIntersection != null) {
                intersections.put(currentIntersection.getId(), currentIntersection);
            }
        }

        // Zones must be applied after every location is stored, because applyZones only updates
        // ids that are already in the map.
        loadZones();
        AppState.interchanges = intersections;
    }

    /**
     * Parse zone data from JSON. Update intersection objects
     *
     * @throws JSONException any
     */
    private void loadZones() throws JSONException {
        // Each key of zoneData is a zone category. It is written into that zone's object as
        // "zone_category" so that applyZones reads it together with the rate and affiliation. This
        // changes the shared MainActivity.zoneData objects in place.
        for (Iterator<String> iterator = MainActivity.zoneData.keys(); iterator.hasNext(); ) {
            String dataKey = iterator.next();
            JSONObject jsonData = MainActivity.zoneData.getJSONObject(dataKey);

            jsonData.put("zone_category", dataKey);
            applyZones(jsonData);
        }
    }

    /**
     * Swaps the to/from selections
     */
    private void swapIntersections() {
        int temp = fromIndex;
        fromIndex = toIndex;
        toIndex = temp;

        // Moving each spinner to a new position reaches onItemSelected, which saves the new
        // positions and recalculates.
        fromSpinner.setSelection(fromIndex);
        toSpinner.setSelection(toIndex);
    }

    @Override
    public void onResume() {
        super.onResume();

        FragmentActivity activity = getActivity();

        if (activity != null) {
            // Runs after onCreateView, so prefs and the spinners are already set. A missing key
            // falls back to position 0.
            fromIndex = prefs.getInt("FromIntersection", 0);
            fromSpinner.setSelection(fromIndex);

            toIndex = prefs.getInt("ToIntersection", 0);
            toSpinner.setSelection(toIndex);

            boolean is24Hour = prefs.getBoolean("ClockType", false);
            // The key is "name_fr" when the language is "fr" and "name" otherwise.
            String nameKey = AppState.language.equals("fr") ? "name_" + AppState.language : "name";

            // populate time select box
            final ArrayAdapter<String> timeAdapter = new ArrayAdapter<>(activity, R.layout.spinner_item, TollRates.getTravelNames(is24Hour, nameKey));
            timeSpinner.setAdapter(timeAdapter);

            timeIndex = prefs.getInt("TimeSelected", 0);
            timeSpinner.setSelection(timeIndex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        Activity activity = getActivity();
        if (activity == null) {
            return rootView;
        }
        appContext = getContext();

        // Same preference file and keys that onResume() and onItemSelected use.
        prefs = activity.getSharedPreferences("407TollCalculatorPersistent", Context.MODE_PRIVATE);

        try {
            // A parse failure is only logged, and the spinners then list whatever intersections
            // were stored before it.
            loadLocations();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Names are taken in valueAt order, so each spinner position matches a map index.
        String[] interchangeNames = new String[intersections.size()];

        for (int nameList = 0; nameList < intersections.size(); nameList++) {
            interchangeNames[nameList] = intersections.valueAt(nameList).getName();
        }

        fromSpinner = rootView.findViewById(R.id.spinnerFrom);
        toSpinner = rootView.findViewById(R.id.spinnerTo);
        fromSpinner.setOnItemSelectedListener(this);
        toSpinner.setOnItemSelectedListener(this);

        // create an adapter for the interchange list - entries for keys 48 and 60 are disabled
        ArrayAdapter<String> interchangeAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_item, interchangeNames) {
            @Override
            public boolean isEnabled ( int position){
                // indexOfKey returns a negative value for a missing key, so an absent 48 or 60
                // disables no row.
                return !(position == AppState.interchanges.indexOfKey(48) || position == AppState.interchanges.indexOfKey(60));
            }
        };

        // Both spinners share one adapter, so they list the same names and disable the same rows.
        fromSpinner.setAdapter(interchangeAdapter);
        toSpinner.setAdapter(interchangeAdapter);

        timeSpinner = rootView.findViewById(R.id.spinnerTime);
        timeSpinner.setOnItemSelectedListener(this);

        detailsSection = rootView.findViewById(R.id.details_section);

        totalDistance = rootView.findViewById(R.id.total_distance);
        // Placeholder values shown until the first selection triggers updateDisplay.
        totalDistance.setText("0.0");

        costPerKm = rootView.findViewById(R.id.cost_per_km);
        costPerKm.setText(CurrencyFormats.currencyFormat.format(0L));

        tollCharges = rootView.findViewById(R.id.toll_charges);
        tollCharges.setText(CurrencyFormats.currencyFormat.format(0L));

        tripTollCharge = rootView.findViewById(R.id.trip_toll_charge);
        tripTollCharge.setText(CurrencyFormats.currencyFormat.format(0L));

        videoTollCharge = rootView.findViewById(R.id.video_toll_charge);
        videoTollCharge.setText(CurrencyFormats.currencyFormat.format(0L));

        totalTollCharge = rootView.findViewById(R.id.total_toll_charge);
        totalTollCharge.setText(CurrencyFormats.currencyFormat.format(0L));

        notes = rootView.findViewById(R.id.notes);
        notes.setText("");

        RelativeLayout expandSection = rootView.findViewById(R.id.expand_section);
        expandSection.setOnClickListener(this);

        expandText = rootView.findViewById(R.id.expand_text);
        expandImage = rootView.findViewById(R.id.expand_image);

        // Restores the expanded or collapsed state saved by onClick.
        listExpanded = prefs.getBoolean("ListExpanded", false);

        if (listExpanded) {
            detailsSection.setVisibility(View.VISIBLE);
            expandImage.setBackgroundResource(R.drawable.ic_expand_less_24px);
            expandText.setText(getString(R.string.less));
        } else {
            detailsSection.setVisibility(View.GONE);
            expandImage.setBackgroundResource(R.drawable.ic_expand_more_24px);
            expandText.setText(getString(R.string.more));
        }

        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity) {
            // The section number comes from newInstance. The context must be a MainActivity, or
            // the cast throws ClassCastException.
            Bundle args = getArguments();

            if (args != null) {
                ((MainActivity) context).setTitleForSection(args.getInt("section_number"));
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.main, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_switch_route:
                // Swapping equal positions would change nothing, so it is skipped.
                if (fromIndex != toIndex) {
                    swapIntersections();
                }

                return true;
            case R.id.menu_save_route:
                // Positions are turned into intersection ids before saving. The toast appears only
                // when saveRoute returns true.
                if (TollRoute.saveRoute(appContext, intersections.valueAt(fromIndex).getId(), intersections.valueAt(toIndex).getId(), timeIndex)) {
                    Toast.makeText(getActivity(), getString(R.string.route_saved), Toast.LENGTH_SHORT).show();
                }

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.expand_section) {
            // FLAG_IGNORE_GLOBAL_SETTING makes the vibration play even when the system haptic
            // setting is off.
            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
            listExpanded = !listExpanded;

            if (listExpanded) {
                detailsSection.setVisibility(View.VISIBLE);
                expandImage.setBackgroundResource(R.drawable.ic_expand_less_24px);
                expandText.setText(getString(R.string.less));
            } else {
                detailsSection.setVisibility(View.GONE);
                expandImage.setBackgroundResource(R.drawable.ic_expand_more_24px);
                expandText.setText(getString(R.string.more));
            }

            // Saving on every toggle keeps the next onCreateView in step with the screen.
            SharedPreferences.Editor prefEditor = prefs.edit();
            prefEditor.putBoolean("ListExpanded", listExpanded);
            prefEditor.apply();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // One editor serves all three spinners. Only the branch whose view id matches writes its
        // position, and the other positions keep their current values.
        SharedPreferences.Editor prefEditor = prefs.edit();

        if (adapterView.getId() == R.id.spinnerFrom) {
            fromIndex = i;
            prefEditor.putInt("FromIntersection", i);
        }

        if (adapterView.getId() == R.id.spinnerTo) {
            toIndex = i;
            prefEditor.putInt("ToIntersection", i);
        }

        if (adapterView.getId() == R.id.spinnerTime) {
            timeIndex = i;
            prefEditor.putInt("TimeSelected", i);
        }

        prefEditor.apply();

        // Every selection recalculates, including those caused by setSelection in onResume and
        // swapIntersections.
        updateDisplay();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        // not in use
    }

}
