package ca.velmetix.Drawer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import ca.velmetix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawer list with a toggle. It opens itself until the user has seen it once, and reports
 * selections to the host.
 */
public class NavigationDrawerFragment extends Fragment implements AdapterView.OnItemClickListener {

    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    private NavigationDrawerCallbacks callbacks;
    public ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private ListView drawerListView;
    private View fragmentContainerView;
    private boolean userLearnedDrawer;
    private boolean fromSavedInstanceState;
    public int currentSelectedPosition = 0;
    private int lastSelectedPosition = 0;
    private List<NavigationItem> navigationItems;

    @Override
    public void onDetach() {
        super.onDetach();
        // While callbacks is null, selectItem skips the host callback.
        callbacks = null;
    }

    /**
     * Callbacks to the hosting activity
     */
    public interface NavigationDrawerCallbacks {
        /**
         * Callback for when an item has been selected.
         *
         * @param position int
         */
        void onNavigationDrawerItemSelected(int position);
    }

    /**
     * Selects the item for provided position; only positions 0 and 1 stay checked in the list
     *
     * @param position int
     */
    private void selectItem(int position) {
        currentSelectedPosition = position;

        if (drawerListView != null) {
            // Only positions 0 and 1 stay checked. Any other item re-checks lastSelectedPosition,
            // so those items act without moving the highlight.
            if (position == 0 || position == 1) {
                drawerListView.setItemChecked(position, true);
            } else {
                drawerListView.setItemChecked(lastSelectedPosition, true);
            }
        }

        if (drawerLayout != null) {
            // Runs only once setUp has set drawerLayout, so the call from onCreate() leaves the drawer be.
            drawerLayout.closeDrawer(fragmentContainerView);
        }

        if (callbacks != null) {
            callbacks.onNavigationDrawerItemSelected(position);
        }
    }

    /**
     * Assigns item customizations to the Navigation Drawer list
     */
    private void addNavigationItems() {
        // Items with icons
        navigationItems.add(new NavigationItem(getResources().getStringArray(R.array.navigation_items)[0], R.drawable.ic_menu_add_circle_outline_24px));
        // R.array.navigation_items needs at least five entries. Order matters, because positions 0
        // and 1 are treated specially.
        navigationItems.add(new NavigationItem(getResources().getStringArray(R.array.navigation_items)[1], R.drawable.ic_menu_pin_drop_24px));
        navigationItems.add(new NavigationItem(getResources().getStringArray(R.array.navigation_items)[2], R.drawable.ic_menu_monetization_on_24px));

        // Items without icons
        navigationItems.add(new NavigationItem(getResources().getStringArray(R.array.navigation_items)[3]));
        navigationItems.add(new NavigationItem(getResources().getStringArray(R.array.navigation_items)[4]));
    }

    /**
     * Return the support action bar
     *
     * @return ActionBar
     */
    private ActionBar getActionBarSupport() {
        if (getActivity() != null) {
            return ((AppCompatActivity) getActivity()).getSupportActionBar();
        }

        return null;
    }


    /**
     * Returns true if navigation drawer is open
     *
     * @return bool
     */
    private boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(fragmentContainerView);
    }

    /**
     * Sets up the default title for the action bar
     */
    private void setUpActionBar() {
        ActionBar actionBar = getActionBarSupport();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(R.string.app_name);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        drawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        navigationItems = new ArrayList<>();
        addNavigationItems();

        // Initialize ListView and set adapter
        DrawerItemAdapter navDrawerAdapter = new DrawerItemAdapter(getActivity(), R.layout.drawer_item, navigationItems);
        drawerListView.setAdapter(navDrawerAdapter);
        drawerListView.setOnItemClickListener(this);
        drawerListView.setItemChecked(currentSelectedPosition, true);

        return drawerListView;
    }

    /**
     * Sets up the toggle drawer and prompts for learning
     *
     * @param fragmentID int
     * @param drawerLayout DrawerLayout
     */
    public void setUp(int fragmentID, DrawerLayout drawerLayout) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Must run after the host's layout exists, otherwise the lookup finds nothing.
        fragmentContainerView = activity.findViewById(fragmentID);

        this.drawerLayout = drawerLayout;

        // Add drawer shadow
        this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        // Set up action bar
        ActionBar actionBar = getActionBarSupport();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        drawerToggle = new ActionBarDrawerToggle(activity, this.drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                Activity activity = NavigationDrawerFragment.this.getActivity();
                super.onDrawerOpened(drawerView);

                // When isAdded() is false, the learned flag and the menu are left untouched.
                if (!NavigationDrawerFragment.this.isAdded()) {
                    return;
                }

                // Stored only once. After that, setUp no longer opens the drawer on start.
                if (!userLearnedDrawer) {
                    userLearnedDrawer = true;
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
                    sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
                }

                activity.invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                Activity activity = NavigationDrawerFragment.this.getActivity();
                super.onDrawerClosed(drawerView);

                if (!NavigationDrawerFragment.this.isAdded()) {
                    return;
                }

                activity.invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }
        };

        // Open the drawer until the user has learned about it, unless restoring saved state
        if (!userLearnedDrawer && !fromSavedInstanceState) {
            // Relies on onCreate() having read userLearnedDrawer and fromSavedInstanceState first.
            this.drawerLayout.openDrawer(fragmentContainerView);
        }

        // Defer syncing of the toggle state
        this.drawerLayout.post(() -> drawerToggle.syncState());

        this.drawerLayout.addDrawerListener(drawerToggle);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity activity;

        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            activity = null;
        }

        try {
            // Casting null never throws, so a non-Activity context leaves callbacks null.
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The global menu is shown only while the drawer is open.
        if (drawerLayout != null && isDrawerOpen()) {
            inflater.inflate(R.menu.global, menu);
            // Show app context actions.
            setUpActionBar();
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle gets the item first, so the home button opens and closes the drawer.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read in the flag indicating whether or not the user has demonstrated awareness of the
        // drawer.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Read before setUp uses it to decide whether to open the drawer.
        userLearnedDrawer = sp.getBoolean(PREF_USER_LEARNED_DRAWER, false);

        if (savedInstanceState != null) {
            // Pairs with the value written in onSaveInstanceState().
            currentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            fromSavedInstanceState = true;
        }

        // Select either the default item (0) or the last selected item.
        selectItem(currentSelectedPosition);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, currentSelectedPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Pass the configuration change to the drawer toggle
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Remembers the screen on show when moving to 0 or 1, so selectItem can restore its check
        // after an action item.
        if (position == 0 || position == 1) {
            lastSelectedPosition = position;
        }

        selectItem(position);
    }

}
