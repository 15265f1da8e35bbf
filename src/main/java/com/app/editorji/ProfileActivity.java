/*
 * Displays the stored profile and lets the user replace the photo. The photo always comes from the
 * "profile_pic" preference, both at start and after a successful crop, so the value stored there
 * becomes visible. A photo change is two chained results: the picker returns a content URI under
 * PICK_IMAGE, and that URI goes to CropperActivity under CROP_IMAGE.
 */
package com.app.editorji;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * The signed-in user's name, email and photo, read from the prefs LoginActivity writes. "change
 * photo" picks an image and hands it to CropperActivity, which uploads it and stores "profile_pic".
 */
public class ProfileActivity extends AppCompatActivity {

    /**
     * Request codes that tell the two results apart in onActivityResult.
     */
    static final int PICK_IMAGE = 1, CROP_IMAGE = 2;
    ImageView photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        SharedPreferences prefs = AppController.getInstance().getPrefs();
        photo = findViewById(R.id.photo);
        ((TextView) findViewById(R.id.name)).setText(prefs.getString("name", ""));
        ((TextView) findViewById(R.id.email)).setText(prefs.getString("email", ""));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.change_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any app that serves images can answer; the chosen image comes back as a URI in
                // getData.
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                startActivityForResult(pick, PICK_IMAGE);
            }
        });
        loadPhoto();
    }

    void loadPhoto() {
        // circleCrop after centerCrop makes the photo round; the menu profile icon is shown while
        // loading and when loading fails.
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .circleCrop()
                .placeholder(R.mipmap.icon_menu_profile)
                .error(R.mipmap.icon_menu_profile);
        Glide.with(this).load(AppController.getInstance().getPrefs().getString("profile_pic", "")).apply(requestOptions).into(photo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed pick with a URI goes on; cancelling leaves the photo unchanged.
        if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            Intent crop = new Intent(this, CropperActivity.class);
            crop.putExtra("gallery", true);
            crop.setData(data.getData());
            startActivityForResult(crop, CROP_IMAGE);
        } else if (requestCode == CROP_IMAGE && resultCode == Activity.RESULT_OK) {
            loadPhoto();
        }
    }
}
