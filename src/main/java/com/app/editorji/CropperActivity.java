/*
 * Lets the user crop a picture, taken from a gallery Uri or a file path, inside a square window,
 * then uploads it as the profile image. On crop, the bitmap is scaled to 500×500 when taller than
 * 500 and written as a JPEG under a hidden .EditorJi folder in external storage. It is then posted
 * as multipart form data with the access token plus the social id, or the stored email when there
 * is none. The temporary file is deleted after the attempt. On the expected success message, the
 * returned avatar URL is saved to prefs and CleverTap and the screen finishes with RESULT_OK.
 */
package com.app.editorji;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.steamcrafted.loadtoast.LoadToast;

import org.json.JSONException;
import org.json.JSONObject;

public class CropperActivity extends AppCompatActivity {

    AppController app;
    ImageView back;
    protected Bitmap croppedImage;
    private TextView crop;
    private ProgressDialog pd;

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
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarGradiant(CropperActivity.this);
        setContentView(R.layout.cropper_activity);
        app = AppController.getInstance();
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        final CropImageView cropView = findViewById(R.id.cropView);
        Intent intent = getIntent();
        // The gallery flag defaults to true, so a caller that omits it must supply the image as
        // the intent's data Uri. With false, the bitmap is read from the "path" extra.
        if (intent.getBooleanExtra("gallery", true)) {
            cropView.setImageUri(intent.getData());
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap b = BitmapFactory.decodeFile(intent.getStringExtra("path"), options);
            cropView.setImageBitmap(b);
        }
        cropView.setFixedAspectRatio(true);
        // The 1:1 ratio is applied half a second later, after the image has been set.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                cropView.setAspectRatio(7, 7);
            }
        }, 500);
        crop = findViewById(R.id.crop);
        crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                croppedImage = cropView.getCroppedImage();
                try {
                    // Only height is checked. With the square crop window, 1080×1080 becomes
                    // 500×500, while 400×400 is uploaded as is.
                    if (croppedImage.getHeight() > 500) {
                        croppedImage = Bitmap.createScaledBitmap(croppedImage, 500, 500, true);
                    }
                    new uploadPhoto().execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs on the upload task's background thread and blocks until the server replies. Returns the
     * response body, or "" when offline or on IOException; onPostExecute then fails to parse that
     * and reports an error.
     */
    String uploadPhoto2(File file) {
        if (AppUtils.isNetworkAvailable(CropperActivity.this)) {
            try {
                MultipartUtility multipart = new MultipartUtility("https://api.newsapp.example/v1/user/editprofile", "UTF-8", new MultipartUtility.FileUploadListener() {

                    @Override
                    public void onUpdateProgress(int progress, long uploaded) {

                    }

                    @Override
                    public boolean isCanceled() {
                        return false;
                    }
                });
                multipart.addFormField("accessToken", app.getAccessToken());
                // A non-empty stored social_id identifies the user; otherwise the stored email is
                // sent as user_login_email.
                if (!AppController.getInstance().getPrefs().getString("social_id", "").equalsIgnoreCase("")) {
                    multipart.addFormField("social_id", AppController.getInstance().getPrefs().getString("social_id", ""));
                } else {
                    multipart.addFormField("user_login_email", AppController.getInstance().getPrefs().getString("email", ""));
                }
                multipart.addFilePart("image", file);
                return multipart.Execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return "";
        } else {
            // No connectivity
            AppUtils.showToast(CropperActivity.this, getString(R.string.check_internet));
            return "";
        }
    }

    /**
     * Saves the cropped bitmap to a file, uploads it, then acts on the reply. croppedImage must be
     * set before execute.
     */
    public class uploadPhoto extends AsyncTask<Void, Void, Void> {
        File imageFile;
        private LoadToast lt;
        String response = "";
        private String savedfile;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            lt = new LoadToast(CropperActivity.this);
            // Places the loading toast three quarters of the way down, using the screen height
            // from AppController.
            lt.setTranslationY(3 * app.getHeight() / 4);
            lt.show();
            // Crop stays disabled until onPostExecute, so repeated taps cannot start overlapping
            // uploads.
            crop.setEnabled(false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                File photos = new File(Environment.getExternalStorageDirectory() + "/.EditorJi");
                if (!photos.exists()) {
                    photos.mkdirs();
                }
                // Names the file "Image_" plus the day, month, year and time to the second,
                // followed by ".jpg".
                String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmmss").format(new Date());
                String imageFileName = "Image_" + timeStamp + ".jpg";
                imageFile = new File(photos.getAbsolutePath() + "/" + imageFileName);
                Log.e("path...", "" + imageFile.getAbsolutePath());
                savedfile = photos.getAbsolutePath() + "/" + imageFileName;
                FileOutputStream out = new FileOutputStream(imageFile);
                // Written at JPEG quality 100 before the media scan and the upload read the file.
                croppedImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
                // The scan runs asynchronously and only logs its result; the upload does not wait
                // for it.
                MediaScannerConnection.scanFile(CropperActivity.this,
                        new String[]{imageFile.toString()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                                Log.i("ExternalStorage", "Scanned " + path + ":");
                                Log.i("ExternalStorage", "-> uri=" + uri);
                            }
                        });
                // If any step above throws, response stays "" and the upload is skipped.
                response = uploadPhoto2(imageFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            crop.setEnabled(true);
            // The local copy is deleted whether or not the upload succeeded.
            if (imageFile != null && imageFile.exists()) {
                imageFile.delete();
            }
            Log.d("MediaSent Response", response);
            try {
                // Expects {"data": {"message": ..., "record": {"user_avatar_url": ...}}}. A reply
                // that is empty or malformed throws JSONException and shows the error state.
                JSONObject json = new JSONObject(response).getJSONObject("data");
                Log.d("photo", "json=" + json + " messgae=" + json.getString("message") + " cond=" + json.getString("message").equals("Your record updated."));
                // Success depends on this exact message text. Any other message shows the error
                // and leaves the screen open.
                if (json.getString("message").equals("Your record updated.")) {
                    JSONObject object = json.getJSONObject("record");
                    // commit writes the new avatar URL synchronously before CleverTap is updated.
                    app.getPrefs().edit().putString("profile_pic", object.getString("user_avatar_url")).commit();
                    CleverTapProfile.setPhoto(object.getString("user_avatar_url"));
                    lt.success();
                    // The result is set and the screen finishes 500 ms after the success animation
                    // starts.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    }, 500);
                } else {
                    lt.error();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                lt.error();
            }
        }
    }
}
