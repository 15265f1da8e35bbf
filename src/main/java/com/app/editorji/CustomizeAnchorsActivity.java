/*
 * Lets the user tune an opinion slider, a second news slider and a per-anchor priority shown in a
 * three-column grid, then stores the result. onCreate restores saved opinion JSON from
 * AppController into anchorList and both sliders, guarding with isFirstTime so the restore does
 * not count as an edit. The shared flag enabled, driven by progSeekbar, decides whether grid taps
 * work, whether images are greyed and what the counter shows. Taps cycle an anchor's priority in
 * place. saveValues writes sliders, anchors, prefs, SaveAllData and CleverTapProfile and rebuilds
 * the opinion JSON in the shape onCreate reads; automatic() calls it, and back does only when the
 * "onlylogin" extra is true.
 */
package com.app.editorji;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.app.models.Anchor;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.List;

import net.steamcrafted.loadtoast.LoadToast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the anchor list, both sliders and the flags that link the slider listeners, the adapter
 * and saveValues.
 */
public class CustomizeAnchorsActivity extends AppCompatActivity {

    RecyclerView anchors;
    private MyAdapter adapter;
    /**
     * The adapter keeps this same list object, so anchors appended by parseJSON or re-prioritised
     * by taps appear after notifyDataSetChanged, and saveValues serialises it as is.
     */
    ArrayList<Anchor> anchorList = new ArrayList<>();

    public String accessToken;
    AppController app;
    private BroadcastReceiver finishreceiver;
    TextView count;

    private ImageView back, close;
    ImageView pop_arrow;
    LinearLayout popuplayout;
    TextView poptext, txt_both;
    private ImageView img_help;

    /**
     * True while the opinion slider is strictly above its lower clamp; gates taps, greying, the
     * counter and the slider value that gets saved.
     */
    boolean enabled = false;

    public SeekBar progSeekbar, newsSeek;

    private LoadToast lt;
    /**
     * left and right bound progSeekbar and are set in onCreate from screen height; progress
     * mirrors progSeekbar's latest value.
     */
    int left, right, prog, progress;
    /**
     * Kept as strings that sum to 100, e.g. progress 30 gives newsPercent "30" and blogPercent
     * "70".
     */
    public String newsPercent, blogPercent;
    /**
     * Set by any user edit after the restore; saveValues then stores "change_setting" and returns
     * result 20101.
     */
    private boolean isChange = false;
    /**
     * Stays true while onCreate restores saved values, so the listener calls that the restore
     * fires leave isChange false.
     */
    private boolean isFirstTime = true;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setStatusBarGradiant(Activity activity) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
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
        setStatusBarGradiant(this);
        setContentView(R.layout.activity_customize_anchors);
        app = AppController.getInstance();
        // Taller screens get a narrower band, e.g. height 1400 limits the slider to 4..96, while
        // height 1200 allows 2..98.
        if (app.getHeight() > 1300) {
            left = 4;
            right = 96;
        } else {
            left = 2;
            right = 98;
        }
        ImageView loadingGif = (ImageView) findViewById(R.id.loading_gif);
        Glide.with(CustomizeAnchorsActivity.this).asGif().load(R.mipmap.customize_cat_gif).into(loadingGif);
        accessToken = app.getAccessToken();

        // Closes this screen whenever a broadcast with action "finish" arrives; it stays
        // registered until onDestroy.
        finishreceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        this.registerReceiver(finishreceiver, new IntentFilter("finish"));

        back = (ImageView) findViewById(R.id.back);
        img_help = (ImageView) findViewById(R.id.img_help);
        txt_both = (TextView) findViewById(R.id.txt_both);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        popuplayout = (LinearLayout) findViewById(R.id.popup);
        pop_arrow = (ImageView) findViewById(R.id.pop_arrow);
        poptext = (TextView) findViewById(R.id.pop_text);
        // Tapping anywhere on the popup background hides it again.
        popuplayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popuplayout.setVisibility(View.GONE);
            }
        });
        // Consumes clicks so tapping the text does not close the popup
        poptext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        img_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("popup", "width=" + img_help.getWidth() + " width=" + img_help.getMeasuredWidth() + "x=" + img_help.getX());
                popuplayout.setVisibility(View.VISIBLE);
                // Places the arrow three quarters across the help icon and the popup 10 px under
                // its bottom edge, e.g. icon x 100 and width 40 put the arrow at x 130.
                pop_arrow.setX(img_help.getX() + (3 * img_help.getWidth()) / 4);
                popuplayout.setY(img_help.getY() + img_help.getHeight() + 10.0F);
            }
        });

        progSeekbar = (SeekBar) findViewById(R.id.progSeek);
        newsSeek = (SeekBar) findViewById(R.id.newsSeek);
        count = (TextView) findViewById(R.id.count);
        close = (ImageView) findViewById(R.id.close);
        // Leaves without saving: PersonalizeScreen 1 opens MenuActivity on the current task, and
        // any other value opens PlayNewsCastActivity in a new, cleared task; finish() then drops
        // this screen.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = null;
                if (AppUtils.PersonalizeScreen == 1) {
                    i = new Intent(CustomizeAnchorsActivity.this, MenuActivity.class);
                } else if (AppUtils.PersonalizeScreen == 2) {
                    i = new Intent(CustomizeAnchorsActivity.this, PlayNewsCastActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                } else {
                    i = new Intent(CustomizeAnchorsActivity.this, PlayNewsCastActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
                startActivity(i);
                finish();
            }
        });
        progSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
                // Pushes values outside left..right back to the nearest bound, so the slider never
                // rests at 0 or 100.
                if (progress < left) {
                    seekBar.setProgress(left);
                }
                if (progress > right) {
                    seekBar.setProgress(right);
                }
                CustomizeAnchorsActivity.this.progress = progress;
                Log.d("progress change", "anchors size=" + anchorList.size());
                newsPercent = String.valueOf(progress);
                blogPercent = String.valueOf(100 - Integer.valueOf(newsPercent));
                // Every move re-binds all cells and recounts; resting exactly on left counts as
                // off, e.g. with left 4 a progress of 4 disables the grid and shows "0".
                if (progress > left) {
                    enabled = true;
                    adapter.notifyDataSetChanged();
                    setCount();
                } else {
                    enabled = false;
                    adapter.notifyDataSetChanged();
                    setCount();
                }
                // Below 25 the track and thumb turn red, otherwise blue; 25 is also the lowest
                // value getPrioValue does not map to "-1".
                if (progress < 25) {
                    seekBar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(Color.parseColor("#f93c53"), PorterDuff.Mode.SRC_ATOP));
                    seekBar.setThumb(ContextCompat.getDrawable(CustomizeAnchorsActivity.this, R.mipmap.seek_thumb_red));
                } else {
                    seekBar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(Color.parseColor("#0766fb"), PorterDuff.Mode.SRC_ATOP));
                    seekBar.setThumb(ContextCompat.getDrawable(CustomizeAnchorsActivity.this, R.mipmap.seek_thumb_blue));
                }
                // Progress set while restoring saved opinions is not a user change. isFirstTime is
                // cleared after the restore below, whether or not opinions exist or parse.
                if (!isFirstTime) {
                    isChange = true;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        anchors = (RecyclerView) findViewById(R.id.anchors);
        adapter = new MyAdapter(anchorList);
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 3);
        anchors.setNestedScrollingEnabled(false);
        anchors.setLayoutManager(mLayoutManager);
        anchors.setAdapter(adapter);
        ImageView animation = (ImageView) findViewById(R.id.animation);
        Glide.with(CustomizeAnchorsActivity.this).asGif().load(R.mipmap.customize_cat_gif).into(animation);

        // With no saved opinions the list stays empty and both sliders keep their layout defaults.
        if (app.getOpinions() == null) {
            Log.d("anchor", "opinions null");
        } else {
            try {
                // Restore order matters: newsSeek from prefs (default 50) before its listener
                // exists, anchors next, then progSeekbar, whose listener fires while isFirstTime
                // is still true; a JSONException stops the remaining steps, e.g. a missing
                // "slider-data" leaves anchors loaded but the slider unchanged.
                newsSeek.setProgress(AppController.getInstance().getPrefs().getInt("masala_seek_value", 50));
                JSONObject jObject = app.getOpinions();
                JSONArray j = jObject.getJSONArray("opinion-data");
                parseJSON(j);
                JSONObject j2 = jObject.getJSONObject("slider-data");
                progSeekbar.setProgress(j2.getInt("slider"));
                Log.d("anchor", "slider=" + j2.getInt("slider"));
                // Overrides what the listener decided: saveValues stores 0 when disabled, so 0
                // means off, and any nonzero value turns it on, even one equal to left that the
                // listener treated as off.
                if (j2.getInt("slider") == 0) {
                    enabled = false;
                } else {
                    enabled = true;
                }
                adapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Cleared only after the restore, so from here on moving either slider marks isChange.
        isFirstTime = false;

        // The news slider only records that something changed; its value is read in saveValues.
        newsSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!isFirstTime) {
                    isChange = true;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                prog = seekBar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Refuses to continue offline with a short toast; otherwise saves first so the next screen
     * sees current values, then passes the token and the onlylogin flag on.
     */
    public void automatic(View v) {
        ConnectionDetector cd = new ConnectionDetector(CustomizeAnchorsActivity.this);
        if (!cd.isConnectingToInternet()) {

            Toast.makeText(getApplicationContext(), "No Internet", Toast.LENGTH_SHORT).show();
            return;
        }
        saveValues();

        Intent i = new Intent(CustomizeAnchorsActivity.this, CustomizeAutomaticDownloadActivity.class);
        i.putExtra("token", accessToken);
        i.putExtra("onlylogin", getIntent().getBooleanExtra("onlylogin", false));
        startActivity(i);
        overridePendingTransition(R.anim.slide_out, R.anim.slide_in);
    }

    /**
     * Maps progress to a priority band: 0..24 gives "-1", 25..50 gives "0", 51..74 gives "1", and
     * 75 or more gives "2", e.g. 60 gives "1".
     */
    String getPrioValue(SeekBar sb) {
        int prog = sb.getProgress();
        if (prog < 25) {
            return "-1";
        } else if (prog <= 50) {
            return "0";
        } else if (prog < 75) {
            return "1";
        } else if (prog <= 100) {
            return "2";
        }
        return "2";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menuall, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item closes the screen; the item id is not checked.
        item.getItemId();
        finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts every call with tick, circle and outline visible and the circle reset to the plain
     * gradient, then narrows down: "0" or blank hides all three, "1" shows a blue tick with
     * outline, "2" a like tick without outline, "-1" a red tick over a recoloured circle; other
     * values keep all three visible and the previous tick image.
     */
    void setBackgrounds(String prio, ImageView tick, ImageView image, ImageView back, ImageView outline) {
        outline.setVisibility(View.VISIBLE);
        back.setVisibility(View.VISIBLE);
        tick.setVisibility(View.VISIBLE);
        // Resetting first means the "-1" branch always recolours the plain gradient, not a bitmap
        // it already recoloured on an earlier bind or tap.
        back.setImageResource(R.mipmap.gradient);
        if (prio.equals("0") || prio.trim().isEmpty()) {
            outline.setVisibility(View.INVISIBLE);
            back.setVisibility(View.INVISIBLE);
            tick.setVisibility(View.INVISIBLE);

        } else if (prio.equals("1")) {
            tick.setImageResource(R.mipmap.opinion_tick_blue);
        } else if (prio.equals("2")) {
            tick.setImageResource(R.mipmap.opinion_tick_like);
            outline.setVisibility(View.INVISIBLE);
        } else if (prio.equals("-1")) {
            tick.setImageResource(R.mipmap.opinion_tick_red);
            Bitmap bitmap = ((BitmapDrawable) back.getDrawable()).getBitmap();
            Bitmap gradientBitmap = addGradient(bitmap);
            back.setImageDrawable(new BitmapDrawable(getResources(), gradientBitmap));
        }
    }

    /**
     * Gives a colour label for a priority; blank, "0" and unknown values all read "Blue".
     */
    String getColor(String prio) {
        if (prio.equals("0") || prio.trim().isEmpty()) {
            return "Blue";
        } else if (prio.equals("1")) {
            return "Green-Single Tick";
        } else if (prio.equals("2")) {
            return "Green-Double Tick";
        } else if (prio.equals("-1")) {
            return "Red";
        }
        return "Blue";
    }

    /**
     * Appends to anchorList without clearing it, so a second call would add every anchor again;
     * the counter and grid are refreshed afterwards.
     */
    void parseJSON(JSONArray array) throws JSONException {
        Log.d("anchor", "json list=" + array.length() + "  json=" + array.toString());
        for (int i = 0; i < array.length(); i++) {
            JSONObject j = array.getJSONObject(i);
            Anchor a = new Anchor();
            a.setId(j.getString("id"));
            a.setName(j.getString("name"));
            String prio = j.getString("user_priority");
            // An empty or "null" priority becomes "0", values above 2 are capped, e.g. "5" becomes
            // "2", and other numbers are kept as given, so the priority text has to be numeric or
            // one of those two forms.
            if (prio.isEmpty() || prio.equals("null")) {
                a.setPriority("0");
            } else if (Integer.parseInt(prio)>2){
                a.setPriority("2");
            }else{
                a.setPriority(j.getString("user_priority"));
            }
            a.setImage(j.getString("image"));
            anchorList.add(a);
            Log.d("anchor", "anchor name=" + j.getString("name"));
        }
        adapter.notifyDataSetChanged();
        setCount();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(finishreceiver);
    }

    /**
     * Averages the three channels per pixel and keeps alpha, e.g. (90, 120, 150) becomes 120 grey,
     * reading and writing one pixel at a time.
     */
    private Bitmap toGrayscale(Bitmap bmpOriginal) {
        int width, height, grayScale;
        height = bmpOriginal.getHeight();
        width = bmpOriginal.getWidth();
        Bitmap bmpGrayScale = Bitmap.createBitmap(width, height, bmpOriginal.getConfig());
        for (int x = 0; x < width; ++x) {
            for (int y = 0; y < height; ++y) {
                int pixel = bmpOriginal.getPixel(x, y);
                int A = Color.alpha(pixel);
                int R = Color.red(pixel);
                int G = Color.green(pixel);
                int B = Color.blue(pixel);
                grayScale = (R + G + B) / 3;
                bmpGrayScale.setPixel(x, y, Color.argb(A, grayScale, grayScale, grayScale));
            }
        }
        return bmpGrayScale;
    }

    /**
     * Draws the original, then fills the whole area with a vertical gradient from #fbaf22 at the
     * top to #f32a01 at the bottom using SRC_IN, which keeps only pixels where the original has
     * alpha; the result is the original's shape in that gradient.
     */
    public Bitmap addGradient(Bitmap originalBitmap) {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();
        Bitmap updatedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(updatedBitmap);

        canvas.drawBitmap(originalBitmap, 0, 0, null);

        Paint paint = new Paint();
        LinearGradient shader = new LinearGradient(0, 0, 0, height,
                Color.parseColor("#fbaf22"), Color.parseColor("#f32a01"), Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawRect(0, 0, width, height, paint);
        return updatedBitmap;
    }

    /**
     * Saturation 0 turns the image's current drawable grey and saturation 1 restores normal
     * colour; the filter goes on the drawable, so the view must already hold one.
     */
    void setImageView(ImageView image, boolean grey) {
        if (grey) {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            image.getDrawable().setColorFilter(filter);
        } else {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(1);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            image.getDrawable().setColorFilter(filter);
        }
    }


    /**
     * Binds each anchor to a cell and turns taps into priority changes on the shared list.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        public List<Anchor> anchors;
        private final ImageLoader imageLoader;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public ImageView image;
            TextView name;
            LinearLayout category_layout;
            ImageView tick, background_circle, white_outline;
            RelativeLayout layout;

            public MyViewHolder(View view) {
                super(view);
                image = (ImageView) view.findViewById(R.id.profile_image);
                name = (TextView) view.findViewById(R.id.name);
                category_layout = (LinearLayout) view.findViewById(R.id.category_layout);
                tick = (ImageView) view.findViewById(R.id.tick);
                background_circle = (ImageView) view.findViewById(R.id.background_circle);
                white_outline = (ImageView) view.findViewById(R.id.white_outline);
                layout = (RelativeLayout) view.findViewById(R.id.holder);
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.anchors_adapter, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {

            // Each bind starts a Glide load, then applies overlays and greying to whatever image
            // the cell holds at that moment.
            final Anchor anchor = anchors.get(position);
            RequestOptions requestOptions = new RequestOptions()
                    .centerCrop()
                    .circleCrop()
                    .placeholder(R.mipmap.icon_profile_pic)
                    .error(R.mipmap.icon_profile_pic);

            // The listener sets the loaded drawable itself and returns true so Glide does not set
            // it again, then repeats the greying because the filter applied below reached only the
            // placeholder; returning false on failure lets Glide show the error image.
            Glide.with(CustomizeAnchorsActivity.this)
                    .load(anchor.getImage())
                    .apply(requestOptions)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                            holder.image.setImageDrawable(drawable);
                            if (!enabled) {
                                setImageView(holder.image, true);
                                holder.tick.setVisibility(View.INVISIBLE);
                                holder.background_circle.setVisibility(View.INVISIBLE);
                            } else {
                                if (anchor.getPriority().equals("-1")) {
                                    setImageView(holder.image, true);
                                } else {
                                    setImageView(holder.image, false);
                                }
                            }
                            return true;
                        }
                    })
                    .into(holder.image);

            // Only the first space becomes a line break, e.g. "First Second Third" shows as
            // "First" over "Second Third".
            holder.name.setText(anchor.getName().replaceFirst(" ", "\n"));
            // Recycled holders may still carry INVISIBLE from a disabled bind, so both are shown
            // again before setBackgrounds decides.
            holder.tick.setVisibility(View.VISIBLE);
            holder.background_circle.setVisibility(View.VISIBLE);
            setBackgrounds(anchor.getPriority(), holder.tick, holder.image, holder.background_circle, holder.white_outline);
            Log.d("anchors", "position=" + position + " prio=" + anchor.getPriority());

            // When disabled every cell is grey and loses its tick and circle; when enabled only
            // "-1" anchors are grey.
            if (!enabled) {
                setImageView(holder.image, true);
                holder.tick.setVisibility(View.INVISIBLE);
                holder.background_circle.setVisibility(View.INVISIBLE);
            } else {
                if (anchor.getPriority().equals("-1")) {
                    setImageView(holder.image, true);
                } else {
                    setImageView(holder.image, false);
                }
            }

            // The click handler reads the position and views from this tag rather than from the
            // bind's own parameters.
            holder.layout.setTag(new relativeLayout(position, holder.image, holder.tick, holder.background_circle, holder.white_outline));
            holder.layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Taps do nothing while the opinion slider is at its lower bound.
                    if (!enabled) {
                        return;
                    }
                    relativeLayout layout = (relativeLayout) v.getTag();
                    int pos = layout.position;
                    final String prio = anchors.get(pos).getPriority();
                    Log.d("adapter", "prio=" + prio + "empty=" + prio.trim().isEmpty());
                    // Colour is restored first, so only the step into "-1" needs to grey the image
                    // again.
                    setImageView(layout.image, false);
                    // Cycles the priority: none -> 1 -> 2 -> -1 -> none
                    if (prio.equals("2")) {
                        anchors.get(pos).setPriority("-1");
                        setImageView(layout.image, true);
                    } else if (prio.equals("0") || prio.trim().isEmpty()) {
                        anchors.get(pos).setPriority("1");
                    } else if (prio.equals("1")) {
                        anchors.get(pos).setPriority("2");
                    } else if (prio.equals("-1")) {
                        anchors.get(pos).setPriority("0");
                    }
                    // Redraws just this cell instead of notifying the adapter, then recounts
                    // because moving into or out of "-1" changes the count.
                    setBackgrounds(anchors.get(pos).getPriority(), holder.tick, layout.image, layout.background, layout.outline);
                    isChange = true;
                    setCount();
                }
            });

        }

        public int getItemCount() {
            return anchors.size();
        }

        public MyAdapter(List<Anchor> anchors) {
            this.anchors = anchors;
            imageLoader = AppController.getInstance().getImageLoader();
        }

        /**
         * Snapshot of one cell's position and views, stored as the row's tag.
         */
        class relativeLayout {
            int position;
            ImageView image, check, background, outline;

            relativeLayout(int pos, ImageView i, ImageView c, ImageView b, ImageView l) {
                this.position = pos;
                this.image = i;
                this.check = c;
                this.background = b;
                this.outline = l;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Only an "onlylogin" launch saves on back; otherwise changes stay in this activity and
        // nothing is written to AppController or prefs.
        if (getIntent().getBooleanExtra("onlylogin", false)) {
            saveValues();
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.back_in, R.anim.back_out);
    }

    void saveValues() {
        // A disabled slider is saved as 0, which onCreate reads back as disabled.
        int sliderValue = 0;
        if (enabled) {
            sliderValue = progSeekbar.getProgress();
        }
        app.setAnchorSliderValue(sliderValue);
        app.setAnchorList(anchorList);

        // commit() writes the prefs synchronously before continuing.
        AppController.getInstance().getPrefs().edit().putInt("masala_seek_value", (newsSeek.getProgress())).commit();
        AppController.getInstance().getPrefs().edit().putInt("opinion_seek_value", progSeekbar.getProgress()).commit();

        SaveAllData all = app.getSaveAll();
        all.setSliderSaved(false);
        all.setAnchorSaved(false);
        all.saveSliderValue(sliderValue, false);
        // Only exactly 100 gives "Yes" and exactly 50 gives "Both"; any other value, e.g. 75,
        // gives "No".
        all.setMasala((newsSeek.getProgress() == 100) ? "Yes" : (newsSeek.getProgress() == 50) ? "Both" : "No");
        CleverTapProfile.setMasala((newsSeek.getProgress() == 100) ? "Yes" : (newsSeek.getProgress() == 50) ? "Both" : "No");
        CleverTapProfile.setOpinion(sliderValue);
        for(int i=0;i<anchorList.size();i++){
            // Every priority is parsed as an integer here, relying on parseJSON and the tap cycle
            // to keep them numeric.
            CleverTapProfile.setAnchors(anchorList.get(i).getName(),Integer.parseInt(anchorList.get(i).getPriority()));
        }

        // Rebuilds the opinions in the shape onCreate reads, "opinion-data" plus "slider-data"
        // with "slider"; whether parseJSON can read the anchors back depends on the key names Gson
        // produces for Anchor.
        JSONObject dataObject = new JSONObject();
        JSONObject sliderObject = new JSONObject();
        try {
            sliderObject.put("slider", sliderValue);
            dataObject.put("opinion-data", new JSONArray(AppUtils.getGsonInstance().toJson(anchorList)));
            dataObject.put("slider-data", sliderObject);
            app.setOpinions(dataObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The flag and result code are written only after a real edit, so a caller can tell an
        // unchanged visit from a changed one.
        if (isChange) {
            AppController.getInstance().getPrefs().edit().putBoolean("change_setting", true).commit();
            setResult(20101);
        }

    }

    /**
     * Counts every anchor not marked "-1", including unmarked ones, e.g. nine anchors with two at
     * "-1" show 7; a disabled slider always shows "0".
     */
    void setCount() {
        if (!enabled) {
            count.setText("0");
            return;
        }
        int co = 0;
        for (int i = 0; i < anchorList.size(); i++) {
            if (!anchorList.get(i).getPriority().equals("-1")) {
                co++;
            }
        }
        count.setText(co + "");
    }

}
