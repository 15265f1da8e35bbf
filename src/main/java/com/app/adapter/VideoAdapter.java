/*
 * Backs a RecyclerView list of videos and recorded comments, where each row shows a thumbnail, a
 * title and an mm:ss duration, highlights the entry flagged as coming from the player, and lets
 * the user delete, play or rename entries. Delete taps and play taps go to the RemoveListener,
 * which receives the model to remove or the index to play. selected_position is computed from the
 * isFromPlayer flags in the constructor and in setSelectedPosition, is also refreshed while
 * binding, and decides which neighbouring row drops its bottom divider. A recording that has not
 * been renamed cannot be played; a double tap on its title opens an inline editor whose action
 * stores the new name on the model and posts it to the server through updateVideoName.
 */
package com.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.app.editorji.AppController;
import com.app.editorji.AppUtils;
import com.app.editorji.DoubleClickListener;
import com.app.editorji.R;
import com.app.models.VideoModels;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.MyViewHolder> {
    Context context;
    AppController app;
    /**
     * The constructor keeps the caller's list itself, so a rename made in the editor changes the
     * same model objects the caller holds.
     */
    public List<VideoModels> videoList = new ArrayList<>();
    RemoveListener listener;

    /**
     * -1 means no row is flagged as coming from the player; otherwise it is the index of the last
     * flagged row, because later matches overwrite earlier ones.
     */
    int selected_position = -1;

    public VideoAdapter(List<VideoModels> videoList, Context context, RemoveListener listener) {
        this.videoList = videoList;
        this.context = context;
        app = AppController.getInstance();
        this.listener = listener;

        for (int i = 0; i < videoList.size(); i++) {
            if (videoList.get(i).isFromPlayer())
                selected_position = i;
        }

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.video_list_resource, parent, false);

        return new MyViewHolder(itemView);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        VideoModels videoItem = videoList.get(position);
        if (videoItem.isComment()) {
            // Recorded comments carry an in-memory bitmap rather than a thumbnail URL, so Glide is
            // bypassed for them; a load still pending for the holder's earlier row is cleared first.
            Glide.with(context).clear(holder.imageView);
            holder.imageView.setImageBitmap(videoItem.getThumb());
        } else {
            // The placeholder is shown while the thumbnail loads and also replaces it when the
            // load fails.
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.mipmap.placeholder)
                    .error(R.mipmap.placeholder);
            Glide.with(context)
                    .load(videoItem.getVideoThumbnailUrl())
                    .apply(options)
                    .into(holder.imageView);

        }
        // The shadow is hidden on every bind, whatever the row's state.
        holder.shadow.setVisibility(View.INVISIBLE);
        // Both branches reset the title colour, play icon, duration and dividers, so a recycled
        // holder does not carry over the previous row's styling.
        if (videoItem.isFromPlayer()) {
            holder.videoName.setTextColor(Color.parseColor("#0766fb"));
            holder.play_icon_layout.setVisibility(View.VISIBLE);
            holder.play_icon.setImageResource(R.drawable.icon_play_video_list);
            holder.duration.setVisibility(View.GONE);
            holder.divider_bottom.setBackgroundResource(R.drawable.blue_gradient);

            // The first row has nothing above it, so only player rows further down show a top
            // divider.
            if (position != 0) {
                holder.divider_top.setVisibility(View.VISIBLE);
            } else {
                holder.divider_top.setVisibility(View.GONE);
            }

            // Recorded during binding as well, so rows bound after this one compare against this
            // index; rows bound earlier used the value held before.
            selected_position = position;
        } else {
            holder.videoName.setTextColor(Color.parseColor("#000000"));
            holder.play_icon_layout.setVisibility(View.GONE);
            holder.duration.setVisibility(View.VISIBLE);
            holder.divider_bottom.setBackgroundColor(Color.parseColor("#eaeaea"));
            holder.divider_top.setVisibility(View.GONE);
        }

        // The added prefix is coloured through HTML, which makes the whole title a Spanned; other
        // titles are set as plain text.
        if (videoItem.isNewAdded()) {
            String videoText = "<font color='#0766fb'>added</font>&nbsp;" + videoItem.getVideoName();
            holder.videoName.setText(fromHtml(videoText));
        } else {
            holder.videoName.setText(videoItem.getVideoName());
        }
        // Comment styling runs after the player styling and overrides it: a renamed recording
        // keeps its name in blue, while an unnamed one shows the recorded hint in teal, with a
        // check icon in place of play and no duration.
        if (videoItem.isComment()) {
            if (videoItem.isRenamed()) {
                holder.videoName.setTextColor(Color.parseColor("#0766fb"));
            } else {
                holder.videoName.setTextColor(Color.parseColor("#39ceb5"));
                holder.videoName.setText(R.string.hint_new_video_recorded);
                holder.play_icon_layout.setVisibility(View.VISIBLE);
                holder.play_icon.setImageResource(R.drawable.check_circle);
                holder.duration.setVisibility(View.GONE);
            }
        }
        // The bottom divider is hidden on the last row and on the row just above the selected one,
        // whose own top divider sits there instead. Example: with five rows and selected_position
        // 3, rows 2 and 4 hide it and rows 0, 1 and 3 show it.
        if (position == videoList.size() - 1) {
            holder.divider_bottom.setVisibility(View.GONE);
        } else {
            holder.divider_bottom.setVisibility(View.VISIBLE);
        }

        if (position == selected_position - 1) {
            holder.divider_bottom.setVisibility(View.GONE);
        } else if (position != videoList.size() - 1) {
            holder.divider_bottom.setVisibility(View.VISIBLE);
        }

        // Duration is held in milliseconds and is truncated to whole seconds, then split into
        // minutes and seconds, each padded with a zero below 10. Example: 125400 ms gives 125 s,
        // min 2 and sec 5, shown as 02:05; 605000 ms shows as 10:05.
        int videoEndTime = (videoItem.getDuration()) / 1000;
        int min = videoEndTime / 60;
        int sec = videoEndTime % 60;
        if (sec < 10) {
            if (min < 10) {
                holder.duration.setText("0" + min + ":0" + sec);
            } else {
                holder.duration.setText(min + ":0" + sec);
            }
        } else {
            if (min < 10) {
                holder.duration.setText("0" + min + ":" + sec);
            } else {
                holder.duration.setText(min + ":" + sec);
            }
        }

        // Positions are stored as tags at bind time, and the click handlers below read them back,
        // so each handler acts on the row this holder was last bound to.
        holder.delete.setTag(position);
        // The title's tag pairs this holder's editor with the position, so the title's click
        // handler can open the editor for the right row.
        holder.videoName.setTag(new RenameView(holder.rename, position));
        // A holder reused while its inline editor was open shows the title again.
        holder.rename.setVisibility(View.GONE);
        holder.videoName.setVisibility(View.VISIBLE);
        holder.view.setTag(position);

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag holds an Integer, and it is read back through its string form.
                int pos = Integer.parseInt(view.getTag().toString());
                listener.onRemoved(videoList.get(pos));
            }
        });
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                int pos = Integer.parseInt(view.getTag().toString());
                // Unnamed recordings cannot be played, so taps on their rows are ignored.
                if (videoList.get(pos).isComment() && !videoList.get(pos).isRenamed()) {
                    return;
                }
                listener.onPlay(pos);
            }
        });

        // Title taps go through DoubleClickListener, which calls back either onDoubleClick or
        // onSingleClick.
        holder.videoName.setOnClickListener(new DoubleClickListener() {
            @Override
            public void onDoubleClick(View v) {
                RenameView renameView = (RenameView) v.getTag();
                final int pos = renameView.position;
                // Unnamed recordings get renamed inline; everything else plays
                if (videoList.get(pos).isComment() && !videoList.get(pos).isRenamed()) {
                    // INVISIBLE keeps the title's space in the layout while the editor is visible.
                    v.setVisibility(View.INVISIBLE);
                    renameView.editview.setVisibility(View.VISIBLE);
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Forces the soft keyboard open; the editor takes focus after its listener is
                    // attached below.
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                    final View finalV = v;
                    // Each double tap installs a new listener that replaces any earlier one on
                    // this holder's editor. It reacts to any editor action, and the holder sets
                    // the editor up for a Done action.
                    renameView.editview.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            // The row is marked renamed before the refresh, so the rebind takes
                            // the renamed branch and shows the typed name in blue instead of the
                            // recorded hint; after that, taps on the row play it.
                            videoList.get(pos).setRenamed(true);
                            videoList.get(pos).setVideoName(v.getText().toString());
                            notifyDataSetChanged();
                            renameView.editview.setVisibility(View.GONE);
                            finalV.setVisibility(View.VISIBLE);
                            // Hiding the keyboard and sending the update share one try block, so
                            // an exception from either is only printed and the local rename stays.
                            try {
                                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(renameView.editview.getWindowToken(), 0);
                                // The typed text is sent exactly as entered, with the model's
                                // video id as the comment id.
                                updateVideoName(v.getText().toString(), videoList.get(pos).getVideoId());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return true;
                        }
                    });
                    renameView.editview.requestFocus();
                } else {
                    // Every other entry also plays on a double tap.
                    listener.onPlay(pos);
                }
            }

            @Override
            public void onSingleClick(View v) {
                RenameView renameView = (RenameView) v.getTag();
                final int pos = renameView.position;
                if (videoList.get(pos).isComment() && !videoList.get(pos).isRenamed()) {
                    return;
                }
                listener.onPlay(pos);
            }
        });

    }

    @Override
    public int getItemCount() throws NullPointerException {
        return videoList.size();
    }

    /**
     * Returns the adapter's own list rather than a copy.
     */
    public List<VideoModels> getVideoList() {
        return videoList;
    }

    /**
     * Neither notifies the RecyclerView nor recomputes selected_position; each of those needs its
     * own call.
     */
    public void setVideoList(List<VideoModels> videoList) {
        this.videoList = videoList;
    }


    /**
     * Callbacks to the hosting screen: onRemoved gets the model behind a delete tap, and onPlay
     * gets the index of the tapped row.
     */
    public interface RemoveListener {
        void onRemoved(VideoModels video);

        void onPlay(int pos);
    }

    /**
     * Looks up the row views once per holder; the rename editor is set up for a Done action with
     * text input, and that action ends a rename.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView videoName, duration;
        public ImageView imageView, move, delete;
        ImageView play_icon;
        EditText rename;
        RelativeLayout play_icon_layout;
        View view, shadow, divider_top, divider_bottom;

        public MyViewHolder(View view) {
            super(view);
            this.view = view;
            videoName = view.findViewById(R.id.videotitle);
            duration = view.findViewById(R.id.duration);
            imageView = view.findViewById(R.id.videoThumbnail);
            move = view.findViewById(R.id.move);
            delete = view.findViewById(R.id.delete);
            play_icon = view.findViewById(R.id.play_icon);
            play_icon_layout = view.findViewById(R.id.play_icon_layour);
            rename = view.findViewById(R.id.rename);
            divider_top = view.findViewById(R.id.divider_top);
            divider_bottom = view.findViewById(R.id.divider_bottom);
            shadow = view.findViewById(R.id.shadow);
            rename.setImeOptions(EditorInfo.IME_ACTION_DONE);
            rename.setRawInputType(InputType.TYPE_CLASS_TEXT);

        }
    }

    /**
     * Pairs a holder's editor with its bound position and is stored as the title's tag.
     */
    class RenameView {
        EditText editview;
        int position;

        RenameView(EditText view, int position) {
            editview = view;
            this.position = position;
        }
    }

    /**
     * Uses the flag-taking Html.fromHtml on Android N and later, and the older one-argument form
     * on earlier versions.
     */
    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        Spanned result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }

    /**
     * Rescans the flags after the list changes and ends at the last flagged index, or at -1 when
     * no row is flagged; it does not refresh any rows.
     */
    public void setSelectedPosition() {
        selected_position = -1;
        for (int i = 0; i < videoList.size(); i++) {
            if (videoList.get(i).isFromPlayer())
                selected_position = i;
        }

    }

    /**
     * Posts the new comment name to the update-comment-name endpoint under app.getUrl() and shows
     * the result in a toast; with no network it only shows the check-internet message and sends
     * nothing.
     */
    public void updateVideoName(final String name, final String videoId) {
        if (AppUtils.isNetworkAvailable(context)) {
            String postUrl = app.getUrl() + "update-comment-name";
            StringRequest postRequest = new StringRequest(com.android.volley.Request.Method.POST, postUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("reset password", "response=" + response);
                            try {
                                JSONObject js = new JSONObject(response);
                                // The status is read from the top-level message key: success shows
                                // data.message, and any other value shows Failed!. Parse errors
                                // are only printed.
                                String status = js.getString("message");
                                JSONObject data = js.getJSONObject("data");
                                if (status.equals("success")) {
                                    Toast.makeText(context, data.getString("message"), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(context, "Failed!", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            error.printStackTrace();
                            NetworkResponse networkResponse = error.networkResponse;
                            // Only server errors that carry a response have their data.message
                            // shown; other failures, such as timeouts, are only printed.
                            if (error instanceof ServerError && networkResponse != null) {
                                try {
                                    String res = new String(networkResponse.data,
                                            HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                                    JSONObject errorMsg = new JSONObject(res);
                                    JSONObject data = errorMsg.getJSONObject("data");
                                    Toast.makeText(context, data.getString("message"), Toast.LENGTH_SHORT).show();
                                    System.out.println("error" + errorMsg);

                                } catch (UnsupportedEncodingException e1) {
                                    e1.printStackTrace();
                                } catch (JSONException e2) {
                                    e2.printStackTrace();
                                }
                            }
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Form fields are the app's access token, the new name and the comment id.
                    Map<String, String> params = new HashMap<>();
                    params.put("accessToken", app.getAccessToken());
                    params.put("comment_name", name);
                    params.put("comment_id", videoId);
                    return params;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {

                    String parsed;
                    try {
                        // The body is always decoded as UTF-8, whatever charset the response
                        // headers declare.
                        parsed = new String(response.data, "UTF-8");
                        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
                    } catch (UnsupportedEncodingException e) {
                        return Response.error(new ParseError(e));
                    } catch (Exception e) {
                        return Response.error(new ParseError(e));
                    }
                }
            };
            // 18-second initial timeout, one retry, backoff multiplier 1.0.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(
                    18000,
                    1,
                    1.0f));
            // The request goes on the app's shared queue, and the listeners above run when it
            // completes.
            app.addToRequestQueue(postRequest);
        } else {
            AppUtils.showToast(context, context.getResources().getString(R.string.check_internet));
        }
    }
}
