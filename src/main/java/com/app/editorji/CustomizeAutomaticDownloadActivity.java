/*
 * Lets the user pick the daily times for automatic newscast downloads and a duration (5, 10 or 15)
 * on a three-step seek bar, then schedules one repeating alarm per selected time and hands the
 * result to AppController and SaveAllData. onCreate builds timeList from four default times and
 * merges in the saved server times, then sets the seek bar from the saved settings.
 * AutomaticAdapter shows the list, and onTimeSet adds user-picked times to it. save() and
 * onBackPressed (only with the "onlylogin" extra) read the adapter's lists, ask for storage
 * permission when any time is selected, and end in saveAndStartNew, which replaces all earlier
 * alarms.
 */
package com.app.editorji;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.app.adapter.AutomaticAdapter;
import com.app.models.AutomaticModels;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnTimeSetListener so the picker shown by showTimePickerDialog reports its result
 * through onTimeSet.
 */
public class CustomizeAutomaticDownloadActivity extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {

    TextView finish, ind2, ind3;
    public AutomaticAdapter adapter;
    SeekBar timeSeek;

    ImageView back, close;
    /**
     * Set by any seek bar change after initial setup; saveAndStartNew then writes the
     * "change_setting" preference and result code 20101.
     */
    private boolean isChange = false;
    /**
     * Stays true while onCreate applies the saved duration, so that programmatic setProgress does
     * not count as a user change.
     */
    private boolean isFirstTime = true;

    public String time, sendTime;

    /**
     * Parallel list of the time strings in timeList, used for duplicate checks and index lookups;
     * it is rebuilt after every change to timeList so indexes match.
     */
    private ArrayList<String> timeliststring;

    public static final String FAVORITES = "Favorite";

    /**
     * Times shown by the adapter as zero-padded "HH:mm:ss" strings, kept sorted by sortTimeArray.
     */
    public ArrayList<AutomaticModels> timeList = new ArrayList<>();

    public RecyclerView recyclerView;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setStatusBarGradiant(Activity activity) {

        // Below Lollipop nothing is changed, since the status and navigation bar colour calls need
        // that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = activity.getWindow();

            Drawable background = activity.getResources().getDrawable(R.drawable.blue_gradient);

            // This flag is needed for the window to draw the status bar colour itself; the
            // transparent status bar then lets the gradient background show behind it.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(activity.getResources()
                    .getColor(android.R.color.transparent));

            window.setNavigationBarColor(activity.getResources()
                    .getColor(R.color.black));

            window.setBackgroundDrawable(background);
        }
    }

    AppController app;

    /**
     * Progress at the start of a drag, set in onStartTrackingTouch and compared with the live
     * progress to tell the drag's direction.
     */
    int prog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_automatic_download);

        app = AppController.getInstance();

        accessToken = app.getAccessToken();

        finish = (TextView) findViewById(R.id.finish);
        ind2 = (TextView) findViewById(R.id.ind2);
        ind3 = (TextView) findViewById(R.id.ind3);
        timeSeek = (SeekBar) findViewById(R.id.progSeek);

        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        close = (ImageView) findViewById(R.id.close);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = null;

                // Screen 1 returns to the menu on the current task; every other value clears the
                // task and opens the newscast player instead.
                if (AppUtils.PersonalizeScreen == 1) {

                    i = new Intent(CustomizeAutomaticDownloadActivity.this, MenuActivity.class);

                } else if (AppUtils.PersonalizeScreen == 2) {

                    i = new Intent(CustomizeAutomaticDownloadActivity.this, PlayNewsCastActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                } else {
                    i = new Intent(CustomizeAutomaticDownloadActivity.this, PlayNewsCastActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }

                startActivity(i);
                finish();
            }
        });

        timeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Snap larger user moves to the next step (0, 50 or 100)
                if (fromUser) {

                    // Moving back more than 5 from the start snaps down one step: starting at 100
                    // and dragging to 80 gives 50, and starting at 50 and dragging to 40 gives 0.
                    // Moving forward more than 5 snaps up: 0 dragged to 10 gives 50, 50 dragged to
                    // 60 gives 100. setProgress calls back into this listener with fromUser false,
                    // so the nested call only updates the indicator.
                    if ((prog - progress) > 5) {

                        if (progress > 50 || progress < 0) {

                            if (progress <= 100 && progress >= 50) {

                                timeSeek.setProgress(50);

                            }

                        } else {

                            timeSeek.setProgress(0);
                        }

                    } else if ((progress - prog) > 5) {

                        if (progress > 50 || progress < 0) {

                            if (progress <= 100 && progress >= 50) {

                                timeSeek.setProgress(100);

                            }

                        } else {

                            timeSeek.setProgress(50);

                        }
                    }
                }

                // During a drag, the second indicator is blue from 50 upward.
                if (progress < 50) {

                    ind2.setBackgroundResource(R.drawable.roundedrectgray);

                } else {

                    ind2.setBackgroundResource(R.drawable.roundedrectblue);

                }

                // The first setProgress in onCreate runs while isFirstTime is still true and so
                // does not mark a change.
                if (!isFirstTime)
                    isChange = true;

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Saved here so onProgressChanged can measure how far the current drag has moved.
                prog = seekBar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Rounds the release point to the nearest step: 1–24 gives 0, 26–74 gives 50 and
                // 76–99 gives 100. Exactly 25 and 75 fall in no range and stay as they are.
                if (seekBar.getProgress() > 0 && seekBar.getProgress() < 25)
                    seekBar.setProgress(0);

                if (seekBar.getProgress() > 25 && seekBar.getProgress() < 50)
                    seekBar.setProgress(50);

                if (seekBar.getProgress() > 50 && seekBar.getProgress() < 75)
                    seekBar.setProgress(50);

                if (seekBar.getProgress() > 75 && seekBar.getProgress() < 100)
                    seekBar.setProgress(100);

                // After release, the indicator is gray only at 0, unlike the threshold of 50 used
                // while dragging.
                if (seekBar.getProgress() == 0) {
                    ind2.setBackgroundResource(R.drawable.roundedrectgray);
                } else {
                    ind2.setBackgroundResource(R.drawable.roundedrectblue);
                }
            }
        });

        // Tints the seek bar track with the app's blue.
        timeSeek.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(Color.parseColor("#0766fb"), PorterDuff.Mode.SRC_ATOP));


        timeliststring = new ArrayList<>();

        Log.d("automatic", "timelist=" + timeList.size());

        // timeliststring was just created empty, so each of the four defaults is added. They are
        // added in time order.
        if (!timeliststring.contains("07:00:00")) {

            AutomaticModels models = new AutomaticModels();
            models.setTime("07:00:00");
            timeList.add(models);
        }

        if (!timeliststring.contains("08:00:00")) {

            AutomaticModels models = new AutomaticModels();
            models.setTime("08:00:00");
            timeList.add(models);
        }

        if (!timeliststring.contains("18:00:00")) {

            AutomaticModels models = new AutomaticModels();
            models.setTime("18:00:00");
            timeList.add(models);
        }

        if (!timeliststring.contains("21:00:00")) {

            AutomaticModels models = new AutomaticModels();
            models.setTime("21:00:00");
            timeList.add(models);
        }

        Log.d("timelist", "list size=" + timeList.size());

        // Mirrors the four defaults so server times can be matched against them below.
        timeliststring.clear();

        for (AutomaticModels item : timeList)
            timeliststring.add(item.getTime());

        try {

            // Each server entry either updates the default with the same time or becomes a new
            // row. A missing key throws JSONException into the outer catch, which skips the
            // remaining entries and the duration setup.
            if (app.getNewsCastDownloadTime() != null) {

                JSONArray downloadTime = app.getNewsCastDownloadTime();

                Log.d("automatic donwload", "json=" + downloadTime);

                for (int i = 0; i < downloadTime.length(); i++) {

                    JSONObject jsonObject = downloadTime.getJSONObject(i);

                    String userTime = jsonObject.getString("user_newscast_time");
                    String userId = jsonObject.getString("user_newscast_id");
                    String userStatus = jsonObject.getString("user_newscast_status");

                    Log.d("automatic donwload", "time=" + userTime + " contains=" + timeliststring.contains(userTime) + " index=" + timeliststring.indexOf(userTime));

                    // A server time such as "7:00:00" matches the default "07:00:00" through the
                    // "0" prefix. The plain form is looked up first and the padded form only when
                    // the plain one is absent.
                    if (timeliststring.contains(userTime) || timeliststring.contains("0" + userTime)) {

                        int index = timeliststring.indexOf(userTime);

                        if (index == -1) {
                            index = timeliststring.indexOf("0" + userTime);
                        }

                        timeList.get(index).setId(userId);

                        if (userStatus.equalsIgnoreCase("enabled")) {

                            timeList.get(index).setSelected(true);

                        } else {

                            timeList.get(index).setSelected(false);
                        }

                        timeList.get(index).setStatus(userStatus);
                        // Defaults that the server already knows get its id and status and are
                        // marked as not deletable.
                        timeList.get(index).setCanDelete(false);


                    } else {

                        AutomaticModels model = new AutomaticModels();
                        model.setTime(userTime);

                        if (userStatus.equalsIgnoreCase("enabled")) {
                            model.setSelected(true);
                        } else {
                            model.setSelected(false);
                        }

                        model.setId(userId);
                        model.setStatus(userStatus);

                        // The hour is padded so lookup and sorting match the defaults, e.g.
                        // "7:30:00" becomes "07:30:00". A time without seconds, e.g. "7:30", gets
                        // ":00".
                        String[] t = TextUtils.split(userTime, ":");

                        // A split with fewer than two parts fails at t[1] and lands in the outer
                        // catch.
                        if (t.length >= 2) {
                            if (t[0].length() == 1) {
                                t[0] = "0" + t[0];
                            }
                        }
                        model.setTime(t[0] + ":" + t[1] + ":" + (t.length >= 3 ? t[2] : "00"));

                        timeList.add(model);
                    }
                }

                // Rebuilt so later lookups see the appended server times.
                timeliststring.clear();

                for (AutomaticModels item : timeList)
                    timeliststring.add(item.getTime());

            }

            if (app.getSettings() != null) {

                try {

                    String duration = app.getSettings().getString("user_preference_duration_type");

                    // Saved durations "5" and "10" map to steps 0 and 50. Any other value maps to
                    // 100.
                    if (duration.equals("5")) {

                        timeSeek.setProgress(0);

                    } else if (duration.equals("10")) {

                        timeSeek.setProgress(50);

                    } else {

                        timeSeek.setProgress(100);
                    }

                } catch (JSONException e) {

                    e.printStackTrace();
                }
                // Only from here on do seek bar changes set isChange; without saved settings the
                // flag stays true.
                isFirstTime = false;
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

        recyclerView = (RecyclerView) findViewById(R.id.automatic_recycler);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);

        // Sorted before the adapter is created so rows appear in time order.
        sortTimeArray();

        adapter = new AutomaticAdapter(timeList, this);
        recyclerView.setAdapter(adapter);

        // Any broadcast with the action "finish" closes this screen. It is registered here and
        // unregistered in onDestroy.
        finishreceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };

        registerReceiver(finishreceiver, new IntentFilter("finish"));

        timeSeek.post(new Runnable() {
            @Override
            public void run() {

                int height = timeSeek.getThumb().getIntrinsicHeight();
                int heightDiv2 = height / 2;
            }
        });
    }

    /**
     * Opens the time picker fragment; the chosen time comes back through onTimeSet.
     */
    public void showTimePickerDialog(View v) {
        new TimePickerFragment().show(getSupportFragmentManager(), "timePicker");
    }


    public String accessToken;
    private BroadcastReceiver finishreceiver;

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        String msg = String.valueOf(hourOfDay) + " :  " + String.valueOf(minute);
        String msg2 = String.valueOf(hourOfDay);
        String msg3 = String.valueOf(minute);

        // Rebuilt from timeList, which the adapter may have changed, so the duplicate check sees
        // the current rows.
        timeliststring = new ArrayList<>();

        for (AutomaticModels item : timeList)
            timeliststring.add(item.getTime());

        // Pads hour and minute to two digits and adds ":00", so 7:05 becomes "07:05:00", the same
        // format as the defaults and the sort key.
        if (hourOfDay < 10) {
            time = "0" + String.valueOf(hourOfDay);
        } else {
            time = String.valueOf(hourOfDay);
        }

        if (minute < 10) {

            sendTime = time + ":0" + String.valueOf(minute);
        } else {
            sendTime = time + ":" + String.valueOf(minute);
        }


        sendTime = sendTime + ":00";

        // A time already in the list is rejected with a toast and nothing changes.
        if (timeliststring.contains(sendTime)) {

            Toast.makeText(getApplicationContext(), "Time is Already Added", Toast.LENGTH_SHORT).show();
            return;
        }

        // New picks start selected and with an empty id.
        AutomaticModels models = new AutomaticModels();
        models.setTime(sendTime);
        models.setSelected(true);
        models.setId("");

        timeList.add(models);

        // Sorting keeps the new row in time order, and notifyDataSetChanged redraws the whole
        // list.
        sortTimeArray();

        timeliststring = new ArrayList<>();
        for (AutomaticModels item : timeList)
            timeliststring.add(item.getTime());

        adapter.notifyDataSetChanged();

    }

    /**
     * Needs a connection first; without one it only shows a toast.
     */
    public void save(View view) {

        if (!new ConnectionDetector(this).isConnectingToInternet()) {

            Toast.makeText(getApplicationContext(), "No Internet", Toast.LENGTH_SHORT).show();

            return;
        }

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;

        // Takes the adapter's current rows and its removed rows; saveAndStartNew reads both fields
        // and selectedTime later, even when it is reached through the permission callback.
        timeList = adapter.getTimeList();
        deletedTimes = adapter.getDeletedList();

        selectedTime = new ArrayList<>();

        for (int i = 0; i < timeList.size(); i++) {
            if (timeList.get(i).isSelected()) {
                selectedTime.add(timeList.get(i).getTime());
            }
        }

        // Storage permission is asked only when at least one time is selected; with none selected
        // the save goes ahead, which still cancels all alarms.
        if (selectedTime.size() > 0) {

            if (!checkStoragePermission()) {

                requestStoragePermission();

            } else {

                saveAndStartNew();
            }
        } else {
            saveAndStartNew();
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(finishreceiver);
    }

    /**
     * Times to schedule, in "HH:mm:ss" form, filled by save() or onBackPressed before
     * saveAndStartNew runs.
     */
    private ArrayList<String> selectedTime;

    /**
     * Schedules a daily repeating broadcast to MyBroadcastReceiver at hours:minutes, with the
     * display form of the time as the "time" extra.
     */
    public void startAlert(int hours, int minutes, String time, int requestCode) {

        Log.d("alarm receiver", "hour=" + hours + " min=" + minutes + " time=" + time);

        Intent intent = new Intent(this, MyBroadcastReceiver.class);
        intent.putExtra("time", time);
        // Each selected time has its own request code (234324243 upward), so each alarm keeps its
        // own PendingIntent. Matching ignores extras, so saveAndStartNew can cancel them with a
        // plain intent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Only hour and minute are set, so seconds and milliseconds stay those of the current
        // moment.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);

        // A positive difference means the target is earlier than now. At 19:00, a target of 18:00
        // gives a positive diff, so the first alarm is moved to 18:00 tomorrow.
        long diff = Calendar.getInstance().getTimeInMillis() - calendar.getTimeInMillis();

        Log.d("diff", "diff=" + diff);

        // Time already passed today, start tomorrow
        if (diff > 0) {

            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }

        long diff2 = Calendar.getInstance().getTimeInMillis() - calendar.getTimeInMillis();
        Log.d("diff", "diff=" + diff2);

        // RTC_WAKEUP fires by wall clock and wakes the device, repeating every day from the first
        // trigger.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    @Override
    public void onBackPressed() {

        // Only a screen opened with "onlylogin" saves on back. Without a connection, or while the
        // permission request is pending, back does not leave the screen.
        if (getIntent().getBooleanExtra("onlylogin", false)) {

            if (!new ConnectionDetector(this).isConnectingToInternet()) {

                Toast.makeText(getApplicationContext(), "No Internet", Toast.LENGTH_SHORT).show();

                return;
            }

            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int height = size.y;

            timeList = adapter.getTimeList();
            deletedTimes = adapter.getDeletedList();

            selectedTime = new ArrayList<>();

            for (int i = 0; i < timeList.size(); i++) {
                if (timeList.get(i).isSelected()) {
                    selectedTime.add(timeList.get(i).getTime());
                }
            }

            if (selectedTime.size() > 0) {

                if (!checkStoragePermission()) {

                    requestStoragePermission();
                    return;

                } else {

                    saveAndStartNew();
                }
            } else {

                saveAndStartNew();
            }
        }

        // In every other case it closes with the reverse slide animation.
        super.onBackPressed();

        overridePendingTransition(R.anim.back_in, R.anim.back_out);
    }

    /**
     * Rows removed in the adapter; they are sent to the server with the remaining rows.
     */
    private ArrayList<AutomaticModels> deletedTimes;

    /**
     * Before Marshmallow the permission is granted at install, so this returns true.
     */
    private boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            return true;

        } else {

            int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            return result == PackageManager.PERMISSION_GRANTED;
        }
    }

    //Requesting permission
    @TargetApi(Build.VERSION_CODES.M)
    private void requestStoragePermission() {

        // Both branches send the same request, with code 2, which onRequestPermissionsResult
        // checks.
        if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            //And finally ask for the permission
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);

        } else {

            //And finally ask for the permission
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        }
    }

    //This method will be called when the user will tap on allow or deny
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        //Checking the request code of our request
        if (requestCode == 2 && grantResults.length > 0) {

            //If permission is granted
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // The pending save continues with the selectedTime and deletedTimes stored before
                // the request.
                saveAndStartNew();

            } else {

                // On denial a dialog offers to ask again; Cancel leaves the save undone.
                new AlertDialog.Builder(this)
                        .setTitle("Permissions")
                        .setMessage("Provide Permissions to download offline videos")
                        .setIcon(R.mipmap.ic_launcher)
                        .setPositiveButton("Provide Permission", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestStoragePermission();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //Do nothing

                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Needs selectedTime, timeList and deletedTimes set by save() or onBackPressed.
     */
    void saveAndStartNew() {

        Intent intent = new Intent(this, MyBroadcastReceiver.class);
        // This must match startAlert's component and request codes so cancel() finds each alarm set
        // there, from 234324243 up to the first code with none. The missing "time" extra does not
        // matter for matching.
        PendingIntent pendingIntent;
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // FLAG_NO_CREATE returns null once a code has no alarm, which ends the loop. Alarms set
        // here always use consecutive codes from the base, so the next save finds them all.
        for (int code = 234324243; (pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), code, intent, PendingIntent.FLAG_NO_CREATE)) != null; code++) {
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }

        // Each selected time gets the base code plus its position, so three times use the base
        // code and the next two codes.
        for (int i = 0; i < selectedTime.size(); i++) {

            String timeStr = selectedTime.get(i);

            String[] splitTime = TextUtils.split(timeStr, ":");
            startAlert(Integer.parseInt(splitTime[0]), Integer.parseInt(splitTime[1]), getTime(timeStr), 234324243 + i);
        }

        CleverTapEvents.addCleverTapDownloadTimeEvent("offline_download_time", AppUtils.getGsonInstance().toJson(selectedTime));

        // Marks the setting as changed for the rest of the app and returns result 20101 to the
        // caller.
        if (isChange) {

            AppController.getInstance().getPrefs().edit().putBoolean("change_setting", true).commit();
            setResult(20101);
        }

        // The server list holds both kept and deleted rows, while the cached JSON below holds only
        // the kept rows.
        ArrayList<AutomaticModels> servertimelist = new ArrayList<>();

        servertimelist.addAll(timeList);
        servertimelist.addAll(deletedTimes);

        try {

            app.setNewsCastDownloadTime(new JSONArray(AppUtils.getGsonInstance().toJson(timeList)));

        } catch (JSONException e) {

            e.printStackTrace();
        }

        app.setSaveTime(servertimelist);

        SaveAllData saveAllData = app.getSaveAll();
        saveAllData.setContext(this);

        // Seek bar steps 0/50/100 map to 5/10/15 minutes
        Constants.defaultTime = "" + (((timeSeek.getProgress() / 50) + 1) * 5);

        saveAllData.setTime("" + (((timeSeek.getProgress() / 50) + 1) * 5));

        CleverTapProfile.setTime((((timeSeek.getProgress() / 50) + 1) * 5));

        // Sends the saved data to the server, passing whether this screen came from login.
        saveAllData.setRegionCategoryApi(app.getRegionJSON(), true, getIntent().getBooleanExtra("onlylogin", false));
    }

    /**
     * Turns "18:00:00" into a 12-hour form such as "06:00 PM". If parsing fails, the input comes
     * back unchanged.
     */
    String getTime(String time) {

        String sendTime = time;

        try {

            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            Date dt = sdf.parse(time);
            SimpleDateFormat sdfs = new SimpleDateFormat("hh:mm aa");

            sendTime = sdfs.format(dt);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return sendTime;
    }

    /**
     * String comparison gives time order only because every time is zero-padded "HH:mm:ss":
     * "07:30:00" sorts before "18:00:00".
     */
    void sortTimeArray() {

        Collections.sort(timeList, new Comparator<AutomaticModels>() {
            @Override
            public int compare(AutomaticModels lhs, AutomaticModels rhs) {
                return lhs.getTime().compareToIgnoreCase(rhs.getTime());
            }
        });
    }

    /**
     * Callback pair for a tap and a long press on a list row, given by its position.
     */
    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

}
