/*
 * Lists the saved routes kept in shared preferences and lets the user select several rows to
 * delete them. onCreateView builds the adapter and a parallel Vector that holds the same routes in
 * the same order, and registers the fragment as the list's multi-choice listener. A long press
 * opens an action mode: its delete action asks for confirmation, removes the chosen routes from
 * both collections and rewrites the stored string, while select-all checks every row. Selection
 * lives in two places, the ListView's checks and the adapter's selection array, and the callbacks
 * keep them in step.
 */
package ca.velmetix.route;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import ca.velmetix.Intersection;
import ca.velmetix.MainActivity;
import ca.velmetix.R;
import ca.velmetix.TollFragment;

import java.util.Vector;

public class SavedRoutesFragment extends Fragment implements AbsListView.MultiChoiceModeListener {
    private Context context;
    private ListView routesList;
    private SavedRoutesAdapter adapter;
    private SharedPreferences prefs;
    private SparseArray<Intersection> interchanges;
    private Vector<TollRoute> routes;

    public static SavedRoutesFragment newInstance(int sectionNumber) {
        SavedRoutesFragment fragment = new SavedRoutesFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);

        return fragment;
    }

    // Saved routes are stored as "addedOn,from,to,timeIndex" entries separated by '|'
    private void loadRoutes() {
        // An empty preference splits to a single empty string, which the check below treats as no
        // routes; "1,4,9,2|3,5,6,0" would give two routes.
        String[] savedRoutes = prefs.getString("SavedRoutes", "").split("\\|");

        if (!savedRoutes[0].equals("")) {
            for (String savedRoute : savedRoutes) {
                String[] routeComponents = savedRoute.split(",");
                // Every entry needs at least four numeric fields; a malformed one throws and stops
                // loading.
                long addedOn = Long.parseLong(routeComponents[0]);
                int from = Integer.parseInt(routeComponents[1]), to = Integer.parseInt(routeComponents[2]),
                        timeIndex = Integer.parseInt(routeComponents[3]);
                TollRoute route = new TollRoute(addedOn, interchanges.get(from), interchanges.get(to), timeIndex);
                // Each route goes into both collections; deletion removes it from both and
                // rebuilds the stored string from routes.
                routes.add(route);
                adapter.add(route);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_saved_routes, container, false);
        context = getActivity();

        if (context != null) {
            prefs = getActivity().getSharedPreferences("407TollCalculatorPersistent", Context.MODE_PRIVATE);
            interchanges = TollFragment.intersections;
            routesList = view.findViewById(R.id.saved_routes_list);
            adapter = new SavedRoutesAdapter(getActivity(), R.layout.saved_route_item);
            routes = new Vector<>();
            loadRoutes();
            routesList.setAdapter(adapter);
            routesList.setEmptyView(view.findViewById(R.id.emptyElement));
            // Modal multiple choice makes a long press start the action mode, and this fragment
            // receives its callbacks.
            routesList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
            routesList.setMultiChoiceModeListener(this);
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

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        final int checkedCount = routesList.getCheckedItemCount();
        // The title counts the list's own checks, not the adapter's selection.
        mode.setTitle(checkedCount + " " + getString(R.string.selected));
        // Toggling instead of setting from checked keeps the adapter in step only while both start
        // from the same state.
        adapter.toggleSelection(position);
    }

    @Override
    public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.delete:
                final SparseBooleanArray selected = adapter.getSelectedItems();
                // The size is fixed when the dialog is built, so the confirm handler walks exactly
                // these entries.
                final int size = selected.size();
                AlertDialog.Builder prompt = new AlertDialog.Builder(context);
                String singular = getString(R.string.delete_selected_route),
                        message = size > 1 ? getString(R.string.delete_selected_routes) : singular;
                prompt.setMessage(message);
                prompt.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.cancel());
                prompt.setPositiveButton(getString(R.string.delete), (dialog, which) -> {
                    // Walks the selected positions from highest to lowest so a removal never
                    // shifts a position still to be read: with 1 and 3 selected, removing 1 first
                    // would make position 3 point at the old fourth row.
                    for (int i = size - 1; i >= 0; i--)
                        if (selected.valueAt(i)) {
                            TollRoute selectedRoute = adapter.getItem(selected.keyAt(i));
                            adapter.remove(selectedRoute);
                            routes.remove(selectedRoute);
                        }

                    mode.finish();
                    selected.clear();
                    StringBuilder newRoutesString = new StringBuilder();

                    // Joins the remaining routes with '|' in the format loadRoutes reads; with
                    // none left the empty string is stored, which loadRoutes reads as no routes.
                    if (routes.size() > 0) {
                        newRoutesString.append(TollRoute.serialize(routes.elementAt(0)));

                        if (routes.size() > 1)
                            for (int i = 1; i < routes.size(); i++) {
                                newRoutesString.append("|");
                                newRoutesString.append(TollRoute.serialize(routes.elementAt(i)));
                            }
                    }

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("SavedRoutes", newRoutesString.toString());
                    // apply writes asynchronously and reports no failure.
                    editor.apply();
                    adapter.clearSelection();
                });
                prompt.create().show();

                return true;
            case R.id.select_all:
                final int count = routes.size();
                // onItemCheckedStateChanged toggles rather than sets the adapter's entry, so the
                // selection is reset before every row is checked.
                adapter.clearSelection();

                for (int i = 0; i < count; i++)
                    routesList.setItemChecked(i, true);

                mode.setTitle(count + " " + getString(R.string.selected));
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflate = mode.getMenuInflater();
        inflate.inflate(R.menu.saved_routes, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // The list clears its checks without a callback, so the adapter's selection goes too.
        adapter.clearSelection();
    }
}
