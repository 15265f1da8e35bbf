/*
 * Offers two ways out after saving: sign in, or go home. Sign in starts LoginActivity for a result
 * with "onlylogin" set, and only RESULT_OK from it leads home. goHome opens PlayNewsCastActivity
 * in a fresh task.
 */
package com.app.editorji;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Shown by SaveAllData at the end of the save chain when the user is signed out: sign in, or go
 * home.
 */
public class SaveActivity extends AppCompatActivity {

    /**
     * Request code that matches the login result in onActivityResult.
     */
    static final int LOGIN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);
        findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent login = new Intent(SaveActivity.this, LoginActivity.class);
                login.putExtra("onlylogin", true);
                startActivityForResult(login, LOGIN);
            }
        });
        findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goHome();
            }
        });
    }

    void goHome() {
        Intent home = new Intent(this, PlayNewsCastActivity.class);
        // CLEAR_TASK with NEW_TASK empties the current task first, so Back on the home screen
        // cannot return to this screen or the ones before it.
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(home);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed login keeps this screen open so the user can choose again.
        if (requestCode == LOGIN && resultCode == Activity.RESULT_OK) {
            goHome();
        }
    }
}
