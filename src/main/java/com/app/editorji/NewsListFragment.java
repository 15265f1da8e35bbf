package com.app.editorji;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.app.adapter.VideoAdapter;
import com.app.models.VideoModels;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The editable playlist inside VideoListActivity. A tap plays a row, the delete icon removes it
 * (the host offers undo) and the move handle drags it to a new place. The rows are the host's own
 * videoModelsList, so the host and this fragment edit one list.
 */
public class NewsListFragment extends Fragment {
    private OnFragmentInteractionListener mListener;
    RecyclerView recyclerView;
    VideoAdapter adapter;
    ItemTouchHelper touchHelper;
    String playlistid;
    int newaddedpos = -1;
    ArrayList<VideoModels> videoModelsList = new ArrayList<>();

    public NewsListFragment() {
        // Required empty public constructor
    }

    /**
     * newaddedpos is the index of a video just added, or -1; the list scrolls to it.
     */
    public static NewsListFragment newInstance(String playlistid, int newaddedpos) {
        NewsListFragment fragment = new NewsListFragment();
        Bundle args = new Bundle();
        args.putString("playlistid", playlistid);
        args.putInt("newaddedpos", newaddedpos);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            playlistid = getArguments().getString("playlistid");
            newaddedpos = getArguments().getInt("newaddedpos", -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_list, container, false);
        VideoListActivity host = (VideoListActivity) getActivity();
        videoModelsList = host.videoModelsList;
        recyclerView = view.findViewById(R.id.newsListRecycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new VideoDividerItemDecoration(getActivity()));
        adapter = new VideoAdapter(videoModelsList, getActivity(), new VideoAdapter.RemoveListener() {
            @Override
            public void onRemoved(VideoModels video) {
                mListener.onRemoved(video, true);
            }

            @Override
            public void onPlay(int pos) {
                mListener.onPlay(pos);
            }
        }) {
            @Override
            public void onBindViewHolder(final MyViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                // Only the handle starts a drag; long press on a row does not.
                holder.move.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
                            touchHelper.startDrag(holder);
                        return false;
                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);
        touchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            @Override
            public boolean onMove(RecyclerView rv, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
                int f = from.getAdapterPosition(), t = to.getAdapterPosition();
                Collections.swap(videoModelsList, f, t);
                adapter.notifyItemMoved(f, t);
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            @Override
            public void clearView(RecyclerView rv, RecyclerView.ViewHolder viewHolder) {
                super.clearView(rv, viewHolder);
                // The drop: rows keep their bind-time positions in tags, so all are rebound, and
                // the host takes over the new order.
                adapter.setSelectedPosition();
                adapter.notifyDataSetChanged();
                mListener.onSwap(videoModelsList);
            }
        });
        touchHelper.attachToRecyclerView(recyclerView);
        if (newaddedpos >= 0)
            recyclerView.scrollToPosition(newaddedpos);

        // The tip is shown once per visit of the host (its newslistpromt is still unset), and not
        // at all once "don't show again" was ticked. Its close pops the back stack to this list.
        if (host.newslistpromt == null && AppController.getInstance().getPrefs().getBoolean("promt_newslist", true)) {
            host.newslistpromt = new PromtNewsListFragment();
            host.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, host.newslistpromt, "newslistpromt")
                    .addToBackStack("newslistpromt")
                    .commit();
            host.setBackgroundAndHeader();
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Called by the host after each edit. Before the view exists only the list is kept.
     */
    public void onNotify(ArrayList<VideoModels> list, int position) {
        videoModelsList = list;
        if (adapter == null)
            return;
        adapter.setVideoList(list);
        adapter.setSelectedPosition();
        adapter.notifyDataSetChanged();
    }

    public interface OnFragmentInteractionListener {
        void onPlay(int position);

        void onSwap(ArrayList<VideoModels> list);

        void onRemoved(VideoModels videoModel, boolean showUndo);
    }
}
