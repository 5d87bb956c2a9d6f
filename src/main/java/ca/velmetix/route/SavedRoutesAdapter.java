/*
 * Draws each saved TollRoute as a row with its two interchange names, its travel-time label and a
 * trip total that is worked out again on every bind. It also tracks which row positions are
 * selected for the fragment's multi-select mode, and calls notifyDataSetChanged after each change
 * so the list redraws.
 */
package ca.velmetix.route;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ca.velmetix.R;
import ca.velmetix.rates.AppState;
import ca.velmetix.rates.CurrencyFormats;
import ca.velmetix.rates.TollRates;

import org.json.JSONException;

class SavedRoutesAdapter extends ArrayAdapter<TollRoute> {
    private Context context;
    /**
     * Maps row position to true; unselected positions are removed rather than stored as false, so
     * size() is the number of selected rows.
     */
    private SparseBooleanArray selectedItems;

    SavedRoutesAdapter(Context context, int layout) {
        super(context, layout);

        this.context = context;
        this.selectedItems = new SparseBooleanArray();
    }

    private void setItemSelected(int position, boolean value) {
        if (value)
            selectedItems.put(position, true);
        else
            selectedItems.delete(position);

        notifyDataSetChanged();
    }

    SparseBooleanArray getSelectedItems() {
        return selectedItems;
    }

    void toggleSelection(int position) {
        // get returns false for a position that isn't stored, so a row not yet in the array
        // toggles to selected.
        setItemSelected(position, !selectedItems.get(position));
    }

    void clearSelection() {
        // Replaces the array instead of clearing it, so a reference obtained earlier from
        // getSelectedItems keeps its old entries.
        selectedItems = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // Inflate layout if necessary
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.saved_route_item, null);
        }

        TollRoute route = getItem(position);

        if (route != null) {
            SharedPreferences prefs = context.getSharedPreferences("407TollCalculatorPersistent", Context.MODE_PRIVATE);
            boolean is24Hour = prefs.getBoolean("ClockType", false);
            TextView from = view.findViewById(R.id.from);
            TextView to = view.findViewById(R.id.to);
            TextView time = view.findViewById(R.id.time);
            TextView total = view.findViewById(R.id.cost);
            from.setText(route.getFromInterchange().getName());
            to.setText(route.getToInterchange().getName());

            // The key becomes "name_fr" in French, and getTravelNames may add "_24", giving keys
            // such as "name", "name_24" or "name_fr_24".
            String nameKey = "name";

            if (AppState.language.equals("fr"))
                nameKey += "_" + AppState.language;

            time.setText(TollRates.getTravelTime(route.getTimeIndex(), is24Hour, nameKey));

            try {
                // calculateTrip takes positions within AppState.interchanges, so the route ids are
                // converted with indexOfKey first.
                TollBreakdown tollBreakdown = TollRoute.calculateTrip(context,
                        AppState.interchanges.indexOfKey(route.getFromId()),
                        AppState.interchanges.indexOfKey(route.getToId()),
                        route.getTimeIndex());
                total.setText(CurrencyFormats.currencyFormat.format(tollBreakdown.getTotal()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return view;
    }
}
