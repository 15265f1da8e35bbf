package com.app.editorji;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * First personalisation screen: the regions of "preference_1" (region_id, region_name, priority;
 * "-1" means not selected) as check rows. Next stores them as the region JSON of the save chain and
 * goes on to CitySelectionActivity. Close, the "finish" broadcast and back with "onlylogin" work as
 * on the other Customize* screens.
 */
public class CustomizePreferencesActivity extends CustomizeStepActivity {

    LinearLayout regions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpStep(R.layout.activity_customize_preferences, CitySelectionActivity.class);
        if (app.getSaveAll() == null) {
            app.setSaveAll(new SaveAllData(this, app.getAccessToken(), app.getHeight()));
        }
        regions = findViewById(R.id.regions);
        if (app.getPreferences() != null) {
            showRegions();
        } else {
            // Opened straight from home or a push before anything was loaded: fill the caches
            // (preferences, categories, cities, ...) off the main thread first.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    app.getValues();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showRegions();
                        }
                    });
                }
            }).start();
        }
    }

    void showRegions() {
        if (isFinishing() || app.getPreferences() == null) {
            return;
        }
        try {
            rows = new JSONArray(app.getPreferences().toString());
            for (int i = 0; i < rows.length(); i++) {
                final JSONObject region = rows.getJSONObject(i);
                CheckBox box = new CheckBox(this);
                box.setText(region.getString("region_name"));
                box.setTextColor(getResources().getColor(R.color.white));
                box.setTextSize(18);
                box.setPadding(0, 16, 0, 16);
                box.setChecked(!region.getString("priority").equals("-1"));
                box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        try {
                            region.put("priority", isChecked ? "1" : "-1");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        isChange = true;
                    }
                });
                regions.addView(box);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the region JSON that SaveAllData posts to "set-category-values", and marks the region
     * step unsaved when a row was toggled.
     */
    @Override
    void save() {
        app.getRegionJSON().clear();
        try {
            for (int i = 0; i < rows.length(); i++) {
                JSONObject o = new JSONObject();
                o.put("region_id", rows.getJSONObject(i).getString("region_id"));
                o.put("priority", rows.getJSONObject(i).getString("priority"));
                app.getRegionJSON().add(o);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The event has three slots (international, national, local): the first three regions fill
        // them, each with its name when selected.
        CleverTapEvents.addCleverTapSelectPreferencesEvent(selectedName(0), selectedName(1), selectedName(2));
        if (isChange) {
            app.preferences = rows;
            app.getSaveAll().setRegionSaved(false);
        }
    }

    String selectedName(int i) {
        JSONObject region = rows.optJSONObject(i);
        return region == null || region.optString("priority").equals("-1") ? "" : region.optString("region_name");
    }

    @Override
    void postStep(SaveAllData saveAllData) {
        saveAllData.setRegionCategoryApi(app.getRegionJSON(), false, true);
    }
}
