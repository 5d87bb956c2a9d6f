/*
 * Shows the one-off fees from the "common" section of the rate data as a list. onCreateView must
 * run first, since it reads the preferences, the transponder flag and the list view that onResume
 * then uses. Each resume builds a fresh adapter and item list and reloads them, so the list
 * follows the current vehicle type without duplicating rows; the transponder flag is read only
 * when the view is created. Each fee's label and optional description come from string resources
 * named after its JSON key.
 */
package ca.velmetix.otherfees;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import ca.velmetix.MainActivity;
import ca.velmetix.R;
import ca.velmetix.rates.TollRates;

import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherFeesFragment extends Fragment {
    private OtherFeesAdapter adapter;
    private ListView listView;
    private SharedPreferences prefs;
    private boolean hasTransponder;
    private Vector<OtherFee> items;

    /**
     * The section number travels in the arguments and is read back in onAttach to set the title.
     */
    public static OtherFeesFragment newInstance(int sectionNumber) {
        OtherFeesFragment fragment = new OtherFeesFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);

        return fragment;
    }

    private void loadFees() {
        // An array-valued fee holds one amount per case: index 0 with a transponder and 1 without,
        // so [a, b] gives a for a transponder user. Vehicle type defaults to 1.
        int index = hasTransponder ? 0 : 1, vehicleType = prefs.getInt("VehicleType", 1);
        Activity activity = getActivity();

        if (activity != null)
            try {
                JSONObject root = MainActivity.rateData.getJSONObject("common");
                Iterator<String> keys = root.keys();

                while (keys.hasNext()) {
                    String currentKey = keys.next();
                    double value;

                    if (root.get(currentKey) instanceof JSONArray)
                        value = TollRates.toDoubleArray(root.getJSONArray(currentKey))[index];
                    else
                        value = root.getDouble(currentKey);

                    // The security deposit is zeroed for vehicle type 1, so the zero check below
                    // drops it from the list.
                    if (currentKey.equals("transponder_security_deposit") && vehicleType == 1)
                        value = 0.0D;

                    if (value != 0.0D) {
                        String packageName = activity.getPackageName();
                        String label = getResources().getString(getResources().getIdentifier(currentKey, "string", packageName)), description;
                        // An id of 0 means no description resource exists; the empty string then
                        // makes the adapter hide that line.
                        int id = getResources().getIdentifier(currentKey + "_description", "string", packageName);

                        if (id != 0)
                            description = getResources().getString(id);
                        else
                            description = "";

                        items.add(new OtherFee(label, description, value));
                    }
                }

                // Rows reach the adapter only after the whole object has been read, so a JSON
                // error partway through leaves the list empty.
                for (int i = 0; i < items.size(); i++)
                    adapter.add(items.elementAt(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
    }

    @Override
    public void onResume() {
        super.onResume();

        adapter = new OtherFeesAdapter(getActivity(), R.layout.other_fees_item);
        items = new Vector<>();
        loadFees();
        listView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_other_fees, container, false);
        Activity activity = getActivity();

        if (activity != null) {
            prefs = activity.getSharedPreferences("407TollCalculatorPersistent", Context.MODE_PRIVATE);
            hasTransponder = prefs.getBoolean("Transponder", false);
            listView = view.findViewById(R.id.other_fees_list);
        }

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity) {
            Bundle args = getArguments();

            if (args != null)
                ((MainActivity)context).setTitleForSection(args.getInt("section_number"));
        }
    }
}
