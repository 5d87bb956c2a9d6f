/*
 * Shows the settings screen and copies each change from the screen's preferences into the
 * persistent file under its own keys. vehicle_preference becomes the int VehicleType,
 * transponder_preference becomes Transponder and clock_preference becomes ClockType. Summaries and
 * check states start from the persistent file, not from the screen's values. The change listener
 * is registered in onCreate and onResume and removed in onPause.
 */
package ca.velmetix;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

public class SettingsActivity extends PreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener {
    private SharedPreferences prefs;
    private ListPreference vehiclePreference;
    CheckBoxPreference transponderPreference;
    private CheckBoxPreference clockPreference;
    private String[] vehicleTypes;
    private int vehicleType;
    private boolean transponder;
    private boolean clockType;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        // This is the same file that MainActivity resets.
        prefs = getSharedPreferences("407TollCalculatorPersistent", MODE_PRIVATE);

        vehiclePreference = (ListPreference)findPreference("vehicle_preference");
        transponderPreference = (CheckBoxPreference)findPreference("transponder_preference");
        clockPreference = (CheckBoxPreference)findPreference("clock_preference");
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        // VehicleType is 1-based: the default 1 shows vehicletypes[0] and 3 shows vehicletypes[2].
        // A value of 0, or one past the array's length, throws.
        vehicleType = prefs.getInt("VehicleType",1);
        vehicleTypes = getResources().getStringArray(R.array.vehicletypes);
        vehiclePreference.setSummary(vehicleTypes[vehicleType-1]);
        transponder = prefs.getBoolean("Transponder", false);
        // The listener is already registered, so a setChecked that changes the screen's stored
        // value comes back through onSharedPreferenceChanged, which writes the same value to the
        // persistent file.
        transponderPreference.setChecked(transponder);
        clockType = prefs.getBoolean("ClockType", false);
        // The summary is a sample time: checked shows the 24-hour form, unchecked the 12-hour
        // form.
        clockPreference.setSummary((clockType)?"13:00":"1:00 pm");
        clockPreference.setChecked(clockType);
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Expects the list's great-grandparent to be a LinearLayout; any other view hierarchy
        // throws ClassCastException here.
        LinearLayout root = (LinearLayout)findViewById(android.R.id.list).getParent().getParent().getParent();
        Toolbar bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, root, false);
        root.addView(bar, 0); // insert at top
        // The toolbar's navigation button goes to onClick, which closes the screen.
        bar.setNavigationOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        // An editor is opened for every key, so a key not listed below applies an empty edit.
        SharedPreferences.Editor ed = prefs.edit();
        switch (s){
            case "vehicle_preference":
                // The list preference stores its entries as strings, so "3" becomes VehicleType 3
                // with summary vehicletypes[2]. A non-numeric value throws NumberFormatException.
                vehicleType = Integer.parseInt(sharedPreferences.getString("vehicle_preference","1"));
                vehiclePreference.setSummary(vehicleTypes[vehicleType-1]);
                ed.putInt("VehicleType", vehicleType);
                break;
            case "transponder_preference":
                transponder = sharedPreferences.getBoolean("transponder_preference", false);
                ed.putBoolean("Transponder", transponder);
                break;
            case "clock_preference":
                clockType = sharedPreferences.getBoolean("clock_preference", false);
                clockPreference.setSummary((clockType)?"13:00":"1:00 pm");
                ed.putBoolean("ClockType", clockType);
                break;
        }
        ed.apply();
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
