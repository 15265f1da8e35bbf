/*
 * Saves a user's setup choices to the server as a chain of Volley POSTs: region categories, then
 * categories, then the anchor slider, then the anchor list, then download times. Each stage passes
 * control to the next once it succeeds or is already flagged as saved. Every flag starts true, so
 * its stage is skipped until a setter sets it false. setRegionCategoryApi starts the chain and
 * creates the shared LoadToast, which failure paths turn to error. After the download-time reply,
 * getData reloads app data and then broadcasts a finish intent or opens SaveActivity.
 */
package com.app.editorji;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.app.models.Anchor;
import com.app.models.AutomaticModels;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.steamcrafted.loadtoast.LoadToast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaveAllData {

    /**
     * Used for network checks, toasts, the LoadToast and the final broadcasts; setContext can swap
     * it between calls.
     */
    Context context;
    String accessToken;
    /**
     * A true flag means that stage counts as saved and is skipped; saveMore is only set by its
     * setter here; onlylogin picks the navigation path in getData.
     */
    boolean regionSaved = true, categorySaved = true, saveMore = true, sliderSaved = true, anchorSaved = true, onlylogin;
    AppController app;
    /**
     * Created anew on each setRegionCategoryApi call; methods run before that see null, which is
     * why every error() and success() call is null-checked.
     */
    private LoadToast lt;
    /**
     * Only used to place the load toast vertically.
     */
    int height;


    SaveAllData(Context context, String accessToken, int height) {
        this.context = context;
        this.accessToken = accessToken;
        this.height = height;
        app = AppController.getInstance();
    }

    public void setContext(Context context) {
        this.context = context;
    }


    /**
     * First stage of the chain; onlylogin is stored for getData, and next controls both whether
     * the toast is shown and whether a successful region save moves on.
     */
    public void setRegionCategoryApi(final ArrayList<JSONObject> data, final boolean next, boolean onlylogin) {
        this.onlylogin = onlylogin;
        lt = new LoadToast(context);
        // Integer arithmetic puts the toast three quarters down: a height of 1600 gives 3 * 1600 /
        // 4 = 1200.
        lt.setTranslationY(3 * height / 4);
        if (next) {
            lt.show();
        }
        // The skip path always calls the next stage with next set to true, even when the caller
        // passed false.
        if (regionSaved) {
            setCategoryApi(app.getCategoryJSON(), true);
        } else {
            if (AppUtils.isNetworkAvailable(context)) {
                String url = app.getUrl() + "set-category-values";
                RequestQueue preQueue = app.getRequestQueue();
                JSONObject params = new JSONObject();
                // The list of objects becomes a JSONArray and is sent as a string inside the
                // json_data field, not as nested JSON.
                JSONArray jsonArray = new JSONArray(data);
                System.out.println("Data to save categories");
                System.out.println("json_data " + jsonArray.toString());
                try {
                    params.put("json_data", jsonArray.toString());
                    params.put("accessToken", accessToken);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        System.out.println(response.toString() + "category resposne");
                        try {
                            JSONObject jData = response.getJSONObject("data");
                            // Only this exact message counts as success; any other message turns
                            // the toast to error and the chain stops.
                            if (jData.getString("message").equals("Category successfully updated!")) {
                                regionSaved = true;
                                // With next false, the stage is only marked saved and the chain
                                // stops here.
                                if (next) {
                                    setCategoryApi(app.getCategoryJSON(), true);
                                }
                            } else {
                                if (lt != null) {
                                    lt.error();
                                }
                            }
                        } catch (JSONException e) {
                            if (lt != null) {
                                lt.error();
                            }
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // The error mark waits one second, posted through a Handler on the thread
                        // that delivers this callback.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (lt != null) {
                                    lt.error();
                                }
                            }
                        }, 1000);

                    }
                });

                preQueue.add(request);

            } else {
                // Without a network nothing is sent and regionSaved keeps its value, so a later
                // call retries.
                AppUtils.showToast(context, context.getResources().getString(R.string.check_internet));
            }
        }


    }

    /**
     * Sends a single preference outside the chain; a matching success message triggers nothing,
     * and only a network error touches the toast, if one exists.
     */
    public void setMasala(String masala) {

        if (AppUtils.isNetworkAvailable(context)) {

            String url = app.getUrl() + "set-masala-preference";
            RequestQueue preQueue = app.getRequestQueue();
            JSONObject params = new JSONObject();

            try {
                params.put("masala_preference", masala);
                params.put("accessToken", accessToken);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    System.out.println(response.toString() + "masala resposne");
                    try {
                        JSONObject jData = response.getJSONObject("data");
                        if (jData.getString("message").equals("Category successfully updated!")) {

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (lt != null) {
                                lt.error();
                            }
                        }
                    }, 1000);

                }
            });

            preQueue.add(request);

        } else {
            AppUtils.showToast(context, context.getResources().getString(R.string.check_internet));
        }
    }

    /**
     * Sends the duration outside the chain; the reply's message is read, but only a failure to
     * parse it or a network error marks the toast.
     */
    public void setTime(String time) {


        if (AppUtils.isNetworkAvailable(context)) {
            String url = app.getUrl() + "set-newscast-duration";
            RequestQueue requestQueue = app.getRequestQueue();
            JSONObject params = new JSONObject();

            try {
                params.put("duration", time);
                params.put("accessToken", accessToken);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    System.out.println(response.toString() + "time resposne");
                    try {
                        JSONObject data = response.getJSONObject("data");
                        String msg = data.getString("message");

                    } catch (JSONException e) {
                        if (lt != null) {
                            lt.error();
                        }
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (lt != null) {
                                lt.error();
                            }
                        }
                    }, 1000);
                }
            });

            requestQueue.add(request);

        } else {
            AppUtils.showToast(context, context.getResources().getString(R.string.check_internet));
        }
    }


    /**
     * Second stage, with the same endpoint and json_data format as the region stage, but keyed on
     * categorySaved and continuing to the slider stage.
     */
    public void setCategoryApi(final ArrayList<JSONObject> data, final boolean next) {


            if (categorySaved) {
                // The skip path reads the slider value from AppController and always passes next
                // as true.
                saveSliderValue(app.getAnchorSliderValue(), true);
            } else {
                if (AppUtils.isNetworkAvailable(context)) {
                    String url = app.getUrl() + "set-category-values";
                    RequestQueue preQueue = app.getRequestQueue();
                    JSONObject params = new JSONObject();
                    JSONArray jsonArray = new JSONArray(data);
                    System.out.println("Data to save categories");
                    System.out.println("json_data " + jsonArray.toString());
                    try {
                        params.put("json_data", jsonArray.toString());
                        params.put("accessToken", accessToken);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            System.out.println(response.toString() + "category resposne2");
                            try {
                                JSONObject jData = response.getJSONObject("data");
                                if (jData.getString("message").equals("Category successfully updated!")) {
                                    categorySaved = true;
                                    if (next) {
                                        saveSliderValue(app.getAnchorSliderValue(), true);
                                    }
                                } else {
                                    if (lt != null) {
                                        lt.error();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (lt != null) {
                                    lt.error();
                                }
                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Any exception thrown while showing the error is caught and
                                    // printed here.
                                    try {
                                        if (lt != null) {
                                            lt.error();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 1000);

                        }
                    });

                    preQueue.add(request);

                } else {
                    AppUtils.showToast(context, context.getResources().getString(R.string.check_internet));
                }
            }


    }

    /**
     * Fourth stage, sent as a form-encoded StringRequest; any successful reply marks anchors saved
     * without reading the body.
     */
    void saveAnchors(final ArrayList<Anchor> list, final boolean next) {

        if (anchorSaved) {
            setTimePreference(app.getSaveTime());
        } else {
            if (AppUtils.isNetworkAvailable(context)) {
                String url = app.getUrl() + "set-anchor-values";

                // Marks any cached entry for this URL as fully expired before the post is queued.
                app.getRequestQueue().getCache().invalidate(url, true);
                StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Programs", "save anchor result=" + response);
                        anchorSaved = true;
                        if (next) {
                            setTimePreference(app.getSaveTime());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Here the toast turns to error at once, with no one-second delay.
                        if (lt != null) {
                            lt.error();
                        }
                        JSONObject error_obj = null;
                        NetworkResponse response = error.networkResponse;
                        // Only server errors that carry a body are decoded, using the charset from
                        // the headers with utf-8 as fallback; the parsed object is only printed.
                        if (error instanceof ServerError && response != null) {
                            try {
                                String res = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                                error_obj = new JSONObject(res);

                                System.out.println("error" + error_obj);
                            } catch (UnsupportedEncodingException e1) {
                                // Couldn't properly decode data to string
                                e1.printStackTrace();
                            } catch (JSONException e2) {
                                // returned data is not a JSON object
                                e2.printStackTrace();
                            }
                        }
                    }
                }) {
                    // Volley calls this when it builds the body, so the list is read at send time,
                    // not when the request is created.
                    @Override
                    protected Map<String, String> getParams() {
                        String[] ids = new String[list.size()];
                        String[] priority = new String[list.size()];
                        for (int i = 0; i < list.size(); i++) {
                            ids[i] = list.get(i).getId();
                            priority[i] = list.get(i).getPriority();
                        }
                        // The two strings match by index. Ids ["12","5"] print as "[12, 5]", and
                        // stripping the brackets gives "12, 5"; an empty list gives "".
                        String priority_str = Arrays.toString(priority).replace("[", "").replace("]", "");
                        String anchor_str = Arrays.toString(ids).replace("[", "").replace("]", "");

                        Log.d("login", "params");
                        Map<String, String> params = new HashMap<>();
                        params.put("accessToken", accessToken);
                        params.put("priority", priority_str);
                        params.put("anchorId", anchor_str);
                        return params;
                    }
                };
                app.addToRequestQueue(sr);

            } else {
                AppUtils.showToast(context, context.getResources().getString(R.string.check_internet));
            }
        }


    }

    /**
     * Third stage; success is confirmed only when the reply's data.items holds an entry whose
     * slider equals value, and next is passed on to saveAnchors.
     */
    void saveSliderValue(final int value, final boolean next) {
        if (sliderSaved) {
            saveAnchors(app.getAnchorList(), next);
        } else {
            if (AppUtils.isNetworkAvailable(context)) {
                String url = app.getUrl() + "set-anchor-preference";

                app.getRequestQueue().getCache().invalidate(url, true);
                StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Programs", "result=" + response);
                        try {
                            JSONObject object = new JSONObject(response);
                            JSONArray jArray = object.getJSONObject("data").getJSONArray("items");
                            // Example: value 3 with items [{slider:1},{slider:3}] matches at j =
                            // 1, sets the flag and moves on. If nothing matches, no further call
                            // is made and the toast is not changed.
                            for (int j = 0; j < jArray.length(); j++) {
                                JSONObject o = jArray.getJSONObject(j);
                                if (o.getInt("slider") == value) {
                                    sliderSaved = true;
                                    saveAnchors(app.getAnchorList(), next);
                                    break;
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (lt != null) {
                                lt.error();
                            }
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (lt != null) {
                            lt.error();
                        }
                        JSONObject error_obj = null;
                        NetworkResponse response = error.networkResponse;
                        if (error instanceof ServerError && response != null) {
                            try {
                                String res = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                                error_obj = new JSONObject(res);

                                System.out.println("error" + error_obj);
                            } catch (UnsupportedEncodingException e1) {
                                // Couldn't properly decode data to string
                                e1.printStackTrace();
                            } catch (JSONException e2) {
                                // returned data is not a JSON object
                                e2.printStackTrace();
                            }
                        }
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Log.d("login", "params");
                        Map<String, String> params = new HashMap<>();
                        params.put("accessToken", accessToken);
                        // Form parameters must be strings, so the int is concatenated onto "".
                        params.put("slider", "" + value);
                        return params;
                    }
                };
                app.addToRequestQueue(sr);

            } else {
                AppUtils.showToast(context, context.getResources().getString(R.string.check_internet));
            }
        }


    }


    /**
     * Last stage; it has no saved flag, so it always sends when a network is present, and a null
     * list sends an empty array.
     */
    public void setTimePreference(ArrayList<AutomaticModels> time_array) {
        if (AppUtils.isNetworkAvailable(context)) {
            String url = app.getUrl() + "set-download-time";
            JSONObject params = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {

                if (time_array != null)
                    for (int i = 0; i < time_array.size(); i++) {
                        JSONObject obj = new JSONObject();

                        // Drops one leading zero: "09:30" becomes "9:30", while "00:45" becomes
                        // "0:45", since replaceFirst removes only the first "0".
                        if(time_array.get(i).getTime().startsWith("0"))
                        {
                            obj.put("newscast_time", time_array.get(i).getTime().replaceFirst("0", ""));

                        }else
                            obj.put("newscast_time", time_array.get(i).getTime());

                        // Booleans map to the server's strings: selected gives "enabled" or
                        // "disabled", and deleted gives "yes" or "no".
                        obj.put("status", time_array.get(i).isSelected() ? "enabled" : "disabled");
                        obj.put("deletestatus", time_array.get(i).isDeleted() ? "yes" : "no");
                        obj.put("id", time_array.get(i).getId());
                        System.out.println("jsonobject" + obj.toString());
                        jsonArray.put(obj);
                    }
                params.put("accessToken", accessToken);
                params.put("json_data", jsonArray.toString());
                System.out.println("download time data=" + jsonArray.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestQueue requestQueue = app.getRequestQueue();
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    System.out.println(response);
                    // Any JSON reply, whatever its content, starts the background reload that ends
                    // the chain.
                    new getData().execute();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (lt != null) {
                                lt.error();
                            }
                        }
                    }, 1000);
                }
            });
            requestQueue.add(request);
        } else {
            AppUtils.showToast(context, context.getResources().getString(R.string.check_internet));
        }
    }


    /**
     * Clears the current video, then reloads values, the video list and the headline off the main
     * thread before navigating.
     */
    public class getData extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            app.setVideo(null);
            app.getValues();
            app.getVideoList(false);
            app.getHeadline();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // AsyncTask runs this on the main thread, so the toast and the Handler below are used
            // from there.
            super.onPostExecute(aVoid);
            if (lt != null) {
                lt.success();
            }
            // Navigation waits one second after the toast shows success.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The onlylogin path only broadcasts "finish"; otherwise a logged-in user gets
                    // a "finish" broadcast with home set to true.
                    if (onlylogin) {
                        Intent in = new Intent();
                        in.setAction("finish");
                        context.sendBroadcast(in);
                    } else {
                        if (app.isLoggedIn()) {
                            Intent home = new Intent();
                            home.putExtra("home", true);
                            home.setAction("finish");
                            context.sendBroadcast(home);
                        } else {
                            // Not logged in: opens SaveActivity, records a "Finished" event with
                            // the device id, then still broadcasts "finish".
                            Intent intent = new Intent(context, SaveActivity.class);
                            context.startActivity(intent);
                            app.addCleverTapCustomizationEvent(app.getDeviceID(), "Finished");
                            Intent in = new Intent();
                            in.setAction("finish");
                            context.sendBroadcast(in);
                        }
                    }

                }
            }, 1000);
        }
    }

    /**
     * Pass false to make the region stage send its data on the next chain run.
     */
    public void setRegionSaved(boolean regionSaved) {
        this.regionSaved = regionSaved;
    }

    /**
     * Pass false so setCategoryApi posts the categories instead of skipping ahead.
     */
    public void setCategorySaved(boolean categorySaved) {
        this.categorySaved = categorySaved;
    }

    public void setSaveMore(boolean saveMore) {
        this.saveMore = saveMore;
    }

    /**
     * Pass false so the slider stage posts and checks the returned items.
     */
    public void setSliderSaved(boolean sliderSaved) {
        this.sliderSaved = sliderSaved;
    }

    /**
     * Pass false so saveAnchors posts the anchor list.
     */
    public void setAnchorSaved(boolean anchorSaved) {
        this.anchorSaved = anchorSaved;
    }
}
