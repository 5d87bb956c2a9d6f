/*
 * Hosts the main screen. On creation it wires the navigation drawer, loads four bundled JSON
 * resources into static fields that other classes read, then calls TollRates.loadRates. Drawer
 * selections swap a content fragment into the container, open SettingsActivity or show an about
 * dialog. The route and time selections in the persistent preferences file are zeroed when the
 * user backs out of the last screen and again when the activity is destroyed.
 */
package ca.velmetix;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import ca.velmetix.Drawer.NavigationDrawerFragment;
import ca.velmetix.otherfees.OtherFeesFragment;
import ca.velmetix.rates.AppState;
import ca.velmetix.rates.TollRates;
import ca.velmetix.route.SavedRoutesFragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class MainActivity extends AppCompatActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    /**
     * Set by loadDataFiles during onCreate and null before that. Each holds the inner object under
     * its file's wrapper keys, not the whole file.
     */
    public static JSONObject mapData;
    public static JSONObject rateData;
    public static JSONObject zoneData;
    /**
     * Title shown by restoreActionBar; it starts as the activity title and changes through
     * setTitleForSection.
     */
    private CharSequence sectionTitle;
    public static JSONObject timeData;

    /**
     * Reads each raw resource fully as UTF-8 in 1024-character chunks, parses it and descends into
     * its wrapper: mapdata under "data", ratedata under "rates" then "data", zonedata under
     * "zones" then "data", and timedata under "times". Files load in that order, and a
     * JSONException from one stops the rest, leaving their fields unset. An IOException is only
     * printed, and the partly read text is parsed anyway.
     */
    private void loadDataFiles() throws JSONException {
        // Stores the current locale's language code, such as "en" or "fr", for other classes to
        // read.
        AppState.language = this.getResources().getConfiguration().locale.getLanguage();
        // Load Map Data
        InputStream inputStream = this.getResources().openRawResource(R.raw.mapdata);
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(
                    new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String jsonString = writer.toString();
        JSONObject jsonObject = new JSONObject(jsonString);
        jsonObject = jsonObject.getJSONObject("data");
        mapData = jsonObject;

        // Load Rate Data
        inputStream = this.getResources().openRawResource(R.raw.ratedata);
        writer = new StringWriter();
        buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(
                    new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        jsonString = writer.toString();
        jsonObject = new JSONObject(jsonString);
        jsonObject = jsonObject.getJSONObject("rates");
        jsonObject = jsonObject.getJSONObject("data");

        rateData = jsonObject;

        // Load Zone Data
        inputStream = this.getResources().openRawResource(R.raw.zonedata);
        writer = new StringWriter();
        buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(
                    new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        jsonString = writer.toString();
        jsonObject = new JSONObject(jsonString);
        jsonObject = jsonObject.getJSONObject("zones");
        jsonObject = jsonObject.getJSONObject("data");

        zoneData = jsonObject;

        // Load Time Data
        inputStream = this.getResources().openRawResource(R.raw.timedata);
        writer = new StringWriter();
        buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(
                    new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        jsonString = writer.toString();
        jsonObject = new JSONObject(jsonString);
        jsonObject = jsonObject.getJSONObject("times");

        timeData = jsonObject;
    }

    /**
     * The keys are set to 0 rather than removed, so readers get 0 instead of their own defaults;
     * apply writes in the background.
     */
    private void resetTollPreferences() {
        final SharedPreferences prefs = getSharedPreferences("407TollCalculatorPersistent", MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();

        ed.putInt("FromIntersection", 0);
        ed.putInt("ToIntersection", 0);
        ed.putInt("TimeSelected", 0);
        ed.apply();
    }

    private void showAboutDialog(){
        String packageVersion = getResources().getString(R.string.app_name) +
                " (2.6-20200208)";

        String aboutBody = packageVersion+"\nhttp://www.developer.example\n\n";

        String appDisclaimer = getString(R.string.disclaimer_billing)+"\n"+getString(R.string.disclaimer_endorsement)+"\n\n";

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.app_name);

        builder.setMessage(aboutBody+appDisclaimer);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setPositiveButton(getString(R.string.close), null);

        // show creates and displays the dialog in one call, so the window changes below apply to a
        // dialog already on screen.
        Dialog dialog = builder.show();
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // With a dim amount of 0 the dim-behind flag darkens nothing, so the screen behind the
            // dialog stays undimmed.
            layoutParams.dimAmount = 0.0f;
            window.setAttributes(layoutParams);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    /**
     * Positions 0 to 2 build a content fragment and pass the position as "section_number".
     * Positions 3 and 4 leave the content as it is and return early, and any other value only
     * refreshes the action bar. The replace is not added to the back stack, so the previous
     * section's fragment is dropped.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // update the main content with the selected section
        Fragment fragment;
        Bundle bundle;
        switch(position) {
            case 0:
                fragment = TollFragment.newInstance(position);
                bundle = new Bundle();
                break;
            case 1:
                fragment = SavedRoutesFragment.newInstance(position);
                bundle = new Bundle();
                break;
            case 2:
                fragment = OtherFeesFragment.newInstance(position);
                bundle = new Bundle();
                break;
            case 3:
                Intent intent = new Intent(this, SettingsActivity.class);
                this.startActivity(intent);
                return;
            case 4:
                showAboutDialog();
                return;
            default:
                restoreActionBar();
                return;
        }
        bundle.putInt("section_number",position);
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }

    /**
     * Only stores the title, which appears at the next restoreActionBar. A section outside
     * navigation_items throws ArrayIndexOutOfBoundsException.
     */
    public void setTitleForSection(int section) {
        sectionTitle = getResources().getStringArray(R.array.navigation_items)[section];
    }

    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(sectionTitle);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Shows the section's title each time the menu is built. The drawer fragment builds its
        // menu after this one and shows the app name instead while the drawer is open.
        restoreActionBar();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // super runs first so that the count below reflects the entry it popped. With nothing
        // left, the toll selections are cleared and the activity finishes; otherwise the drawer
        // icon returns and the title follows the drawer's selected position.
        super.onBackPressed();

        // When the backstack is empty, kill the activity
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            resetTollPreferences();
            finish();
        } else {
            NavigationDrawerFragment drawerFragment = (NavigationDrawerFragment)
                    getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
            if (drawerFragment != null) {
                drawerFragment.drawerToggle.setDrawerIndicatorEnabled(true);
                setTitleForSection(drawerFragment.currentSelectedPosition);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        NavigationDrawerFragment navigationDrawerFragment =
                (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        // Default title until a section sets its own.
        sectionTitle = getTitle();
        // Set up the drawer
        if (navigationDrawerFragment != null) {
            navigationDrawerFragment.setUp(R.id.navigation_drawer, findViewById(R.id.drawer_layout));
        }

        // Load errors are only printed, so the activity still starts with whatever fields the load
        // managed to set.
        try {
            loadDataFiles();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs whether or not loadDataFiles succeeded.
        TollRates.loadRates();
    }

    @Override
    protected void onDestroy() {
        // Runs on every destroy of this instance, so the route and time choices do not outlive it.
        resetTollPreferences();
        super.onDestroy();
    }
}
