/*
 * Builds the category step of personalisation. Each row of a private copy of the cached categories
 * becomes a tile in a three-column grid, and a tap flips that row's "priority" and recolours its
 * tile. The copy is written back only through save(), which also fills the category JSON that
 * postStep hands to SaveAllData.
 */
package com.app.editorji;

import android.graphics.Color;
import android.os.Bundle;
import android.support.percent.PercentLayoutHelper;
import android.support.percent.PercentRelativeLayout;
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
public class CustomizeSelectCategoriesActivity extends CustomizeStepActivity {

    ArrayList<CategoryView> tiles = new ArrayList<CategoryView>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpStep(R.layout.activity_customize_select_categories, CustomizeAnchorsActivity.class);
        // With no cached categories, rows stays the empty array, so no tiles are drawn and save()
        // later sends an empty list.
        try {
            if (app.getCategories() != null) {
                // Parsing the cache's text gives an independent copy, so taps leave the cached
                // categories untouched until save() replaces them.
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
        // Only the literal "-1" is unselected, so any other priority reads as selected.
        return !category.optString("priority").equals("-1");
    }

    void showTiles(PercentRelativeLayout layout) throws JSONException {
        // Grid rows, rounded up: 7 categories give (7+2)/3 = 3 and 0 give max(1, 0) = 1, which
        // keeps the height division below from dividing by zero.
        int lines = Math.max(1, (rows.length() + 2) / 3);
        for (int i = 0; i < rows.length(); i++) {
            RelativeLayout tile = new RelativeLayout(this);
            ImageView background = new ImageView(this);
            background.setScaleType(ImageView.ScaleType.FIT_XY);
            tile.addView(background, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            TextView text = new TextView(this);
            text.setGravity(Gravity.CENTER);
            // Each space becomes a line break so multi-word names stack inside the narrow tile.
            text.setText(rows.getJSONObject(i).getString("category_name").replace(" ", "\n"));
            tile.addView(text, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            PercentRelativeLayout.LayoutParams param = new PercentRelativeLayout.LayoutParams(0, 0);
            PercentLayoutHelper.PercentLayoutInfo info = param.getPercentLayoutInfo();
            info.widthPercent = 0.3f;
            // Each row owns a band of 1/lines of the height and the tile fills 90% of it: with 3
            // rows a tile is 0.3 high in a band of about 0.333.
            info.heightPercent = 0.9f / lines;
            // Columns start at 0.025, 0.35 and 0.675, and with a width of 0.3 this leaves 0.025 at
            // both edges and between tiles. Tile 6 of 7 lands in column 0 at top 2/3.
            info.leftMarginPercent = 0.025f + (i % 3) * 0.325f;
            info.topMarginPercent = (float) (i / 3) / lines;
            layout.addView(tile, param);
            final CategoryView view = new CategoryView(tile, text, background, i, param);
            tiles.add(view);
            setTile(view);
            tile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position stored in the CategoryView picks the row, so the listener
                    // always edits the row this tile was built from.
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
    @Override
    void save() {
        // The list is rebuilt from scratch, so pressing Next twice adds no duplicates.
        app.getCategoryJSON().clear();
        try {
            for (int i = 0; i < rows.length(); i++) {
                JSONObject category = rows.getJSONObject(i);
                JSONObject o = new JSONObject();
                // Every category is sent, selected or not, with its priority as it stands. A
                // missing key stops the loop and leaves the list partly filled.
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
        // Only after a tap is the edited copy made the cache and the category step marked for
        // posting.
        if (isChange) {
            app.categories = rows;
            app.getSaveAll().setCategorySaved(false);
        }
    }

    @Override
    void postStep(SaveAllData saveAllData) {
        saveAllData.setCategoryApi(app.getCategoryJSON(), false);
    }
}
