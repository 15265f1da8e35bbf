package com.app.editorji;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.percent.PercentLayoutHelper;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.models.CategoryView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The categories of "preference_2" as tiles, three to a row, placed by percent margins. A tap
 * toggles a category between selected and "-1" (not selected). Next stores them as the category
 * JSON of the save chain and goes on to CustomizeAnchorsActivity. Close, the "finish" broadcast and
 * back with "onlylogin" work as on the other Customize* screens.
 */
public class CustomizeSelectCategoriesActivity extends AppCompatActivity {

    AppController app;
    /**
     * A copy of the cached preference_2, edited by the tiles and written back on save.
     */
    JSONArray rows = new JSONArray();
    ArrayList<CategoryView> tiles = new ArrayList<CategoryView>();
    private BroadcastReceiver finishreceiver;
    private boolean isChange = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CitySelectionActivity.setStatusBarGradiant(this);
        setContentView(R.layout.activity_customize_select_categories);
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
                    intent = new Intent(CustomizeSelectCategoriesActivity.this, MenuActivity.class);
                } else {
                    intent = new Intent(CustomizeSelectCategoriesActivity.this, PlayNewsCastActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
                startActivity(intent);
                finish();
            }
        });
        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCategories();
                Intent intent = new Intent(CustomizeSelectCategoriesActivity.this, CustomizeAnchorsActivity.class);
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
        try {
            if (app.getCategories() != null) {
                rows = new JSONArray(app.getCategories().toString());
            }
            showTiles((PercentRelativeLayout) findViewById(R.id.categories));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A blank priority counts as selected, as in MenuActivity's badge.
     */
    static boolean isSelected(JSONObject category) {
        return !category.optString("priority").equals("-1");
    }

    void showTiles(PercentRelativeLayout layout) throws JSONException {
        int lines = Math.max(1, (rows.length() + 2) / 3);
        for (int i = 0; i < rows.length(); i++) {
            RelativeLayout tile = new RelativeLayout(this);
            ImageView background = new ImageView(this);
            background.setScaleType(ImageView.ScaleType.FIT_XY);
            tile.addView(background, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            TextView text = new TextView(this);
            text.setGravity(Gravity.CENTER);
            text.setText(rows.getJSONObject(i).getString("category_name").replace(" ", "\n"));
            tile.addView(text, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            PercentRelativeLayout.LayoutParams param = new PercentRelativeLayout.LayoutParams(0, 0);
            PercentLayoutHelper.PercentLayoutInfo info = param.getPercentLayoutInfo();
            info.widthPercent = 0.3f;
            info.heightPercent = 0.9f / lines;
            info.leftMarginPercent = 0.025f + (i % 3) * 0.325f;
            info.topMarginPercent = (float) (i / 3) / lines;
            layout.addView(tile, param);
            final CategoryView view = new CategoryView(tile, text, background, i, param);
            tiles.add(view);
            setTile(view);
            tile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject category = rows.optJSONObject(view.getPosition());
                    try {
                        category.put("priority", isSelected(category) ? "-1" : "1");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    isChange = true;
                    setTile(view);
                }
            });
        }
    }

    void setTile(CategoryView view) {
        boolean selected = isSelected(rows.optJSONObject(view.getPosition()));
        view.getCategoryBackground().setImageResource(selected ? R.drawable.roundedrectblue : R.drawable.roundedrectgray);
        view.getCategoryText().setTextColor(selected ? Color.WHITE : Color.BLACK);
    }

    /**
     * Fills the category JSON that SaveAllData posts to "set-category-values", and marks the
     * category step unsaved when a tile was tapped.
     */
    void saveCategories() {
        app.getCategoryJSON().clear();
        try {
            for (int i = 0; i < rows.length(); i++) {
                JSONObject category = rows.getJSONObject(i);
                JSONObject o = new JSONObject();
                o.put("category_id", category.getString("category_id"));
                o.put("category_name", category.getString("category_name"));
                o.put("priority", category.getString("priority"));
                app.getCategoryJSON().add(o);
                CleverTapEvents.addCleverTapSelectedCategoryEvent(o.getString("category_id"), o.getString("category_name"), o.getString("priority"));
                CleverTapProfile.setCategory(o.getString("category_name"), isSelected(category) ? 1 : 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (isChange) {
            app.categories = rows;
            app.getSaveAll().setCategorySaved(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishreceiver);
    }

    @Override
    public void onBackPressed() {
        // Only the "onlylogin" flow (from the menu) saves on back; it posts the category step alone.
        if (getIntent().getBooleanExtra("onlylogin", false)) {
            saveCategories();
            if (isChange) {
                SaveAllData saveAllData = app.getSaveAll();
                saveAllData.setContext(this);
                saveAllData.setCategoryApi(app.getCategoryJSON(), false);
                AppController.getInstance().getPrefs().edit().putBoolean("change_setting", true).commit();
                setResult(20101);
            }
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.back_in, R.anim.back_out);
    }
}
