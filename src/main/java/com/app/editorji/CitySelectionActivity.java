/*
 * Shows the states from the JSON array cached in AppController as a checkable list that can be
 * searched by prefix. A horizontal strip and a count badge show the checked ones. CityAdapter's
 * change callback rebuilds the strip and badge from the shared states list, and removing a chip
 * from the strip calls back into CityAdapter to uncheck that name. The list is ordered as top
 * states, one null separator, then the rest, each group sorted by name, so every reader of it
 * skips null. Done opens category selection and then saves. Back in "onlylogin" mode first writes
 * the list back to AppController. Saving sends the checked ids to the add-state endpoint and
 * pushes the names to CleverTap.
 */
package com.app.editorji;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.adapter.CityAdapter;
import com.app.adapter.SelectedCityAdapter;
import com.app.models.State;
import com.app.views.FontCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CitySelectionActivity extends AppCompatActivity {

    RecyclerView list;
    CityAdapter adapter;
    /**
     * Shared with CityAdapter and SelectedCityAdapter through their constructors. It is filled
     * only by parseCitiesJSONARRAY, which appends to it, and onBackPressed later removes its
     * separator.
     */
    ArrayList<State> states = new ArrayList<State>();
    AppController app;
    TextView count;
    TextView done;
    ImageView back;
    ImageView close;
    SelectedCityAdapter selectedadapter;
    RecyclerView selectedcities;
    EditText searchedit;
    String accessToken;
    ImageView img_search_close;
    private BroadcastReceiver finishreceiver;
    /**
     * Becomes true on the first toggle reported by CityAdapter and never resets. onBackPressed
     * uses it to decide whether to flag a settings change.
     */
    private boolean isChange = false;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setStatusBarGradiant(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            Drawable background = activity.getResources().getDrawable(R.drawable.blue_gradient);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.black));
            window.setBackgroundDrawable(background);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
// set theme color
        setStatusBarGradiant(CitySelectionActivity.this);
        setContentView(R.layout.activity_city_selection);
        list = findViewById(R.id.citylist);
        app = AppController.getInstance();
        back = findViewById(R.id.back);
        close = findViewById(R.id.close);
        img_search_close = findViewById(R.id.img_search_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // PersonalizeScreen 1 returns to MenuActivity on top of the current task. Any
                // other value opens PlayNewsCastActivity in a cleared new task, which drops the
                // back stack. Either way this screen finishes without saving.
                if (AppUtils.PersonalizeScreen == 1) {
                    intent = new Intent(CitySelectionActivity.this, MenuActivity.class);
                } else if (AppUtils.PersonalizeScreen == 2) {
                    intent = new Intent(CitySelectionActivity.this, PlayNewsCastActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                } else {
                    intent = new Intent(CitySelectionActivity.this, PlayNewsCastActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                }
                startActivity(intent);
                finish();
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Read once here. saveCities sends this copy, so a token changed later in AppController is
        // not picked up by this screen.
        accessToken = app.getAccessToken();
        count = findViewById(R.id.count);
        searchedit = findViewById(R.id.searchtext);
        selectedcities = findViewById(R.id.selected_cities);
        searchedit.setTypeface(FontCache.getTypeface("fontMuliSemiBold.ttf", CitySelectionActivity.this));
        searchedit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The query is lowercased and compared against lowercased names, so matching
                // ignores case. The icon shows the search glyph when the query is empty and a
                // close glyph otherwise.
                String str = s.toString().toLowerCase();
                if (str.equalsIgnoreCase("")) {
                    img_search_close.setImageDrawable(getResources().getDrawable(R.mipmap.icon_search_add));
                } else {
                    img_search_close.setImageDrawable(getResources().getDrawable(R.drawable.ic_close));
                }
                ArrayList<State> searched = new ArrayList<State>();
                for (int i = 0; i < states.size(); i++) {
                    // An empty query copies every entry, null separator included, so the full
                    // divided list comes back. A non-empty query skips the null and keeps names
                    // that start with it; for example, "ma" keeps "Maharashtra" but not "Kerala".
                    if (str.isEmpty()) {
                        searched.add(states.get(i));

                    } else {
                        if (states.get(i) != null) {
                            if (states.get(i).getName().toLowerCase().startsWith(str)) {
                                searched.add(states.get(i));
                            }
                        }
                    }
                }
                if (searched.size() > 0) {
                    findViewById(R.id.txt_no_result).setVisibility(View.GONE);
                    list.setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.txt_no_result).setVisibility(View.VISIBLE);
                    list.setVisibility(View.GONE);
                }
                // Only the adapter's view is filtered. states stays whole, so clearing the query
                // restores every entry.
                adapter.setSearchedStates(searched);
                adapter.notifyDataSetChanged();
            }
        });
        img_search_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text runs afterTextChanged, which restores the full list and the
                // search icon.
                searchedit.setText("");
            }
        });
        LinearLayoutManager llm = new LinearLayoutManager(this);
        list.setLayoutManager(llm);
        // Each toggle in the main list rebuilds the chip strip and badge from states and marks the
        // screen as changed.
        adapter = new CityAdapter(this, states, new CityAdapter.OnCityUpdate() {
            @Override
            public void onUpdated() {
                setCountAndSelectedCities();
                isChange = true;
            }
        });
        list.setAdapter(adapter);
        done = findViewById(R.id.done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedCities();
            }
        });
        LinearLayoutManager llm1 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        selectedcities.setLayoutManager(llm1);
        // Removing a chip unchecks the same name in the main list adapter.
        selectedadapter = new SelectedCityAdapter(this, states, new SelectedCityAdapter.OnCityUpdate() {
            @Override
            public void onUpdated(String name) {
                adapter.changeSelection(name, false);
            }
        });
        selectedcities.setAdapter(selectedadapter);
        try {
            // Parsing runs only when AppController already holds the cities. A missing key makes
            // parseCitiesJSONARRAY throw before it appends anything, which leaves the list empty.
            if (app.getCities() != null) {

                Log.d("city", "json from app controller=" + app.getCities());
                parseCitiesJSONARRAY(app.getCities());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Any broadcast with action "finish" closes this screen. The receiver registered here must
        // be unregistered in onDestroy.
        finishreceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        registerReceiver(finishreceiver, new IntentFilter("finish"));
    }

    /**
     * Passes the incoming onlylogin flag on to category selection, starts it, then saves. An
     * exception from starting or saving is printed and otherwise ignored.
     */
    void setSelectedCities() {
        try {
            Intent intent = new Intent(this, CustomizeSelectCategoriesActivity.class);
            intent.putExtra("onlylogin", getIntent().getBooleanExtra("onlylogin", false));
            startActivity(intent);
            overridePendingTransition(R.anim.slide_out, R.anim.slide_in);
            saveCities();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every object needs state_id, state_country_id, state_name, is_check and is_top_state, and
     * getString throws on a missing key. states is only touched after the loop, so one bad entry
     * leaves it unchanged. Calling this twice would append a second copy with a second separator.
     */
    void parseCitiesJSONARRAY(JSONArray array) throws JSONException {
        Log.d("city", "json=" + array.toString());
        ArrayList<State> topStates = new ArrayList<State>();
        ArrayList<State> other = new ArrayList<State>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            String id = object.getString("state_id");
            String country = object.getString("state_country_id");
            String name = object.getString("state_name");
            String isSelected = object.getString("is_check");
            System.out.println(name);
            State s = new State();
            s.setCountry(country);
            s.setName(name);
            s.setId(id);
            // Only the exact string "No" stays unchecked; any other value, including "no", becomes
            // "Yes".
            if (isSelected.equals("No")) {
                s.setIs_check("No");
            } else {
                s.setIs_check("Yes");
            }
            s.setIs_Top(object.getString("is_top_state"));
            // An is_top_state of "1" puts the state in the top group, and any other value puts it
            // in the rest. Each group is then sorted by name ignoring case, so "assam" sorts
            // before "Bihar".
            if (object.getString("is_top_state").equals("1")) {
                topStates.add(s);
            } else {
                other.add(s);
            }
        }
        Collections.sort(topStates, new Comparator<State>() {
            @Override
            public int compare(State o1, State o2) {
                return o1.getName().compareToIgnoreCase(o2.getName());
            }
        });
        Collections.sort(other, new Comparator<State>() {
            @Override
            public int compare(State o1, State o2) {
                return o1.getName().compareToIgnoreCase(o2.getName());
            }
        });
        Log.d("states", "top=" + topStates.size() + " other=" + other.size());
        this.states.addAll(topStates);
        // null entry separates top states from the others
        this.states.add(null);
        this.states.addAll(other);
        // The badge and strip are set from the parsed flags before the adapter is refreshed.
        setCountAndSelectedCities();
        Log.d("states", "total=" + this.states.size());
        adapter.setStates(this.states);
        adapter.notifyDataSetChanged();
    }

    /**
     * Zero hides both the badge and the chip strip. Any other count shows both, with the number as
     * text; for example, 3 shows "3".
     */
    void setCountBadge(int count) {
        this.count.setText("" + count);
        if (count == 0) {
            this.count.setVisibility(View.GONE);
            this.selectedcities.setVisibility(View.GONE);

        } else {
            this.count.setVisibility(View.VISIBLE);
            this.selectedcities.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Counts the entries whose is_check equals "Yes" ignoring case, skipping the separator. It
     * hands that new list to the strip adapter and updates the badge. CityAdapter's callback runs
     * this after every toggle.
     */
    void setCountAndSelectedCities() {
        int count = 0;
        ArrayList<State> selectedStates = new ArrayList<State>();
        for (int i = 0; i < states.size(); i++) {
            if (states.get(i) != null) {
                if (states.get(i).getIs_check().equalsIgnoreCase("Yes")) {
                    selectedStates.add(states.get(i));
                    count++;
                }
            }
        }
        selectedadapter.setStates(selectedStates);
        Log.d("selected", "cities=" + selectedStates.size());
        selectedadapter.notifyDataSetChanged();
        setCountBadge(count);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(finishreceiver);
    }

    @Override
    public void onBackPressed() {
        // Back saves only when the screen was opened with onlylogin true. The separator is
        // removed, states is serialized with Gson into a JSONArray stored in AppController, and
        // saveCities is called. Without that flag, back leaves without saving.
        if (getIntent().getBooleanExtra("onlylogin", false)) {
            try {
                states.remove(null);
                app.setCities(new JSONArray(AppUtils.getGsonInstance().toJson(states)));
                saveCities();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // After any toggle, the change_setting preference is written synchronously with commit
            // and result code 20101 is returned to the caller.
            if (isChange) {
                AppController.getInstance().getPrefs().edit().putBoolean("change_setting", true).commit();
                setResult(20101);
            }
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.back_in, R.anim.back_out);
    }

    /**
     * Collects the ids and names of checked states into two parallel lists and joins each with
     * commas for CleverTap and for the request body; for example, ids "4,9" go with names
     * "Assam,Bihar". Analytics are pushed before the network check, so they are sent even when
     * offline. Without a network only a toast appears and nothing is posted.
     */
    void saveCities() {
        try {
            ArrayList<String> cities = new ArrayList<String>();
            ArrayList<String> citiesname = new ArrayList<String>();
            ArrayList<State> feed = adapter.getStates();
            feed.remove(null);
            for (int i = 0; i < feed.size(); i++) {
                if (states.get(i).getIs_check().equalsIgnoreCase("Yes")) {
                    cities.add(states.get(i).getId());
                    citiesname.add(states.get(i).getName());
                }
            }
            CleverTapEvents.addCleverTapRegionsOfInterestEvent(TextUtils.join(",", citiesname), TextUtils.join(",", cities));
            CleverTapProfile.setCities(TextUtils.join(",", citiesname));
            Log.d("city", "states=" + cities.size());
            if (AppUtils.isNetworkAvailable(CitySelectionActivity.this)) {
                String url = app.getUrl() + "add-state";
                // The response is only logged, and failures are printed, never retried.
                RequestQueue queue = app.getRequestQueue();
                JSONObject object = new JSONObject();
                // The body carries the comma-joined ids as locationId and the token read in
                // onCreate.
                object.put("locationId", TextUtils.join(",", cities));
                object.put("accessToken", accessToken);
                JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, url, object, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        System.out.println(response.toString() + "category resposne");
                        try {
                            String message = response.getString("message");
                            if (message.equals("success")) {

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                });
                queue.add(objectRequest);
            } else {
                AppUtils.showToast(this, getString(R.string.check_internet));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
