/*
 * Signs the user in by email and password. signIn checks the fields and the network, posts them
 * through the app's Volley queue and, on a "success" message, commits the token and profile to the
 * shared prefs, records the sign-in and finishes with RESULT_OK. Every other outcome shows a toast
 * and leaves the screen open.
 */
package com.app.editorji;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in. The sign-in service itself is not part of this app: a plain email and password form is
 * posted to the server's "login" path, and the returned token and profile are stored in the prefs
 * the other screens read. Started with extra "onlylogin" (and a request code) by screens that wait
 * for RESULT_OK; the flow is the same either way.
 */
public class LoginActivity extends AppCompatActivity {

    EditText email, password;
    AppController app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        app = AppController.getInstance();
        email = findViewById(R.id.email);
        password = findViewById(R.id.password);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email is trimmed, but the password is sent exactly as typed.
                signIn(email.getText().toString().trim(), password.getText().toString());
            }
        });
    }

    void signIn(final String mail, final String pass) {
        // Checked before the network, so an empty field never costs a request.
        if (mail.isEmpty() || pass.isEmpty()) {
            AppUtils.showToast(this, getString(R.string.screens_fields_required));
            return;
        }
        if (!AppUtils.isNetworkAvailable(this)) {
            AppUtils.showToast(this, getString(R.string.check_internet));
            return;
        }
        // Volley delivers both listeners on the main thread, so they can show toasts and finish
        // the activity directly.
        StringRequest request = new StringRequest(Request.Method.POST, app.getUrl() + "login", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // "data" is read before the message check, so a reply without it ends in the
                    // JSONException branch with the generic toast.
                    JSONObject data = obj.getJSONObject("data");
                    if (!obj.getString("message").equals("success")) {
                        // A non-success reply shows the server's data.message when present, and
                        // the generic failure text otherwise.
                        AppUtils.showToast(LoginActivity.this, data.optString("message", getString(R.string.screens_sign_in_failed)));
                        return;
                    }
                    SharedPreferences prefs = app.getPrefs();
                    // data.getString throws when accessToken is missing, before commit() runs, so
                    // no part of the profile is written. commit() is synchronous, so the values
                    // are stored before the caller resumes.
                    prefs.edit().putString("accessToken", data.getString("accessToken"))
                            .putString("name", data.optString("name"))
                            .putString("email", data.optString("email"))
                            .putString("profile_pic", data.optString("profile_pic"))
                            .putString("social_id", data.optString("social_id"))
                            .putBoolean("logged_in", true).commit();
                    // Language and notification status come from prefs written elsewhere,
                    // defaulting to "en" and "Y".
                    CleverTapProfile.setUserInfo(data.optString("name"), data.optString("email"), "email",
                            prefs.getString("language", "en"), "", prefs.getString("notification_status", "Y"), "",
                            data.optString("profile_pic"));
                    CleverTapEvents.addCleverTapSignInEvent("email");
                    // Callers that wait on a request code see RESULT_OK only on this path, while
                    // back leaves RESULT_CANCELED.
                    setResult(Activity.RESULT_OK);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.showToast(LoginActivity.this, getString(R.string.screens_sign_in_failed));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                AppUtils.showToast(LoginActivity.this, getString(R.string.screens_sign_in_failed));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes these pairs as the POST body.
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", mail);
                params.put("password", pass);
                return params;
            }
        };
        app.addToRequestQueue(request);
    }
}
