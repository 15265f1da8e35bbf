package com.app.editorji;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import org.json.JSONArray;

/**
 * What the regions and categories screens share, as on the other Customize* screens: close by
 * AppUtils.PersonalizeScreen, next with "onlylogin" forwarded, the "finish" broadcast, and back
 * with "onlylogin" saving this screen's step alone.
 */
abstract class CustomizeStepActivity extends AppCompatActivity {

    AppController app;
    /**
     * A copy of the cached rows of this screen, edited by the user and written back on save.
     */
    JSONArray rows = new JSONArray();
    boolean isChange = false;
    private BroadcastReceiver finishreceiver;

    /** Fills this screen's JSON for the save chain and marks its step unsaved when it changed. */
    abstract void save();

    /** Posts this screen's step alone (back with "onlylogin"). */
    abstract void postStep(SaveAllData saveAllData);

    void setUpStep(int layout, final Class<?> nextScreen) {
        CitySelectionActivity.setStatusBarGradiant(this);
        setContentView(layout);
        app = AppController.getInstance();
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                if (AppUtils.PersonalizeScreen == 1) {
                    intent = new Intent(CustomizeStepActivity.this, MenuActivity.class);
                } else {
                    intent = new Intent(CustomizeStepActivity.this, PlayNewsCastActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
                startActivity(intent);
                finish();
            }
        });
        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
                Intent intent = new Intent(CustomizeStepActivity.this, nextScreen);
                intent.putExtra("onlylogin", getIntent().getBooleanExtra("onlylogin", false));
                startActivity(intent);
                overridePendingTransition(R.anim.slide_out, R.anim.slide_in);
            }
        });
        finishreceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        registerReceiver(finishreceiver, new IntentFilter("finish"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishreceiver);
    }

    @Override
    public void onBackPressed() {
        // Only the "onlylogin" flow (from the menu) saves on back.
        if (getIntent().getBooleanExtra("onlylogin", false)) {
            save();
            if (isChange) {
                SaveAllData saveAllData = app.getSaveAll();
                saveAllData.setContext(this);
                postStep(saveAllData);
                app.getPrefs().edit().putBoolean("change_setting", true).commit();
                setResult(20101);
            }
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.back_in, R.anim.back_out);
    }
}
