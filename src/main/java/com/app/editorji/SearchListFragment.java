/*
 * Shows a two-column grid of videos whose names contain a typed keyword and forwards add, remove
 * and close actions to the host activity. Pressing the keyboard action runs search, which filters
 * the static Constants.allvideos into searchedlist, the same list the adapter displays. onAttach
 * requires the host to implement OnAddFragmentListener, and onDetach clears that reference.
 */
package com.app.editorji;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.app.adapter.AddVideoPagerAdapter;
import com.app.models.VideoModels;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SearchListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SearchListFragment extends Fragment {
    /**
     * Set in onAttach and cleared in onDetach; the click and adapter callbacks use it without a
     * null check.
     */
    private OnAddFragmentListener mListener;
    AppController app;

    RecyclerView recyclerView;
    String playlistid;
    LottieAnimationView loading;
    private AddVideoPagerAdapter adapter;
    public ArrayList<VideoModels> videoModelsList = new ArrayList<>();
    /**
     * Video ids of the list last given to setAddedVideos, in the same order.
     */
    private ArrayList<String> ids = new ArrayList<>();
    EditText search;
    TextView txt_no_result;
    ImageView img_close;
    /**
     * Shared with the adapter; search clears and refills this same instance instead of replacing
     * it.
     */
    public ArrayList<VideoModels> searchedlist = new ArrayList<>();

    public SearchListFragment() {
        // Required empty public constructor
    }

    /**
     * The id goes into the arguments bundle, so onCreate can read it back when the framework
     * recreates the fragment.
     */
    public static SearchListFragment newInstance(String playlistid) {
        SearchListFragment fragment = new SearchListFragment();
        Bundle args = new Bundle();
        args.putString("playlistid", playlistid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = AppController.getInstance();

        if (getArguments() != null) {

            playlistid = getArguments().getString("playlistid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_search_list, container, false);
        search = (EditText) view.findViewById(R.id.search);
        txt_no_result = (TextView) view.findViewById(R.id.txt_no_result);
        img_close = (ImageView)view.findViewById(R.id.img_close);
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is cleared before the host is told to close the search.
                search.setText("");
                mListener.onCloseSearchFragment();
            }
        });
        search.requestFocus();
        // Focuses the search field and forces the soft keyboard open as the view is created.
        InputMethodManager imManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
        recyclerView = (RecyclerView) view.findViewById(R.id.videoListRecycler);
        GridLayoutManager glm = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(glm);
        adapter = new AddVideoPagerAdapter(getActivity(), searchedlist, new AddVideoPagerAdapter.AddRemoveListener() {
            @Override
            public void onAdded(VideoModels videoModels) {
                //Adding to PlayList
                mListener.onAdded(videoModels);

            }

            @Override
            public void onRemoved(VideoModels videoModels) {
                // removing from PlayList
                mListener.onRemoved(videoModels,false);
            }

            @Override
            public void onAddandPlay(VideoModels videoModels) {
                // The model reaches the player through the static Constants.model field, not the
                // intent; the host's onAddAndPlay is not called.
                Constants.model = videoModels;
                Intent in = new Intent(getActivity(), VideoPlayerActivity2.class);
                startActivity(in);
            }
        });
        adapter.setData(searchedlist);
        recyclerView.setAdapter(adapter);
        loading = (LottieAnimationView) view.findViewById(R.id.loading);

        loading.setVisibility(View.GONE);
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String searchterm = search.getText().toString();
                // Blank or whitespace-only terms only show a toast; returning true consumes the
                // editor action in both cases.
                if (searchterm.trim().isEmpty()) {
                    Toast.makeText(getActivity(), "Enter Some Keyword to Search", Toast.LENGTH_SHORT).show();
                    return true;

                }

                search(searchterm);

                // Hiding the keyboard is wrapped in try so a failure there cannot escape the
                // editor callback.
                try {
                    InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    manager.hideSoftInputFromWindow(search.getWindowToken(), 0);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });

        return view;


    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface fails fast with a RuntimeException.
        if (context instanceof OnAddFragmentListener) {
            mListener = (OnAddFragmentListener) context;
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

    public interface OnAddFragmentListener {
        void onAdded(VideoModels videoModels);

        void onRemoved(VideoModels videoModels,boolean showUndo);

        void onAddAndPlay(VideoModels videoModels);

        void onCloseSearchFragment();
    }

    /**
     * Records the search event, then makes a case-insensitive substring match on video names. For
     * example, "news" matches "Morning NEWS".
     */
    void search(String searchword) {
        CleverTapEvents.addCleverSearchEvent(searchword,"add");
        ArrayList<String> values = new ArrayList<>();
        Log.d("search", "search=" + searchword + " allvideos=" + Constants.allvideos.size());
        searchedlist.clear();
        for (int i = 0; i < Constants.allvideos.size(); i++) {
            if (Constants.allvideos.get(i).getVideoName().toLowerCase().contains(searchword.toLowerCase())) {
                // Removes duplicates by video id: if two entries share an id, only the first in
                // allvideos order is shown.
                if (!values.contains(Constants.allvideos.get(i).getVideoId())) {
                    values.add(Constants.allvideos.get(i).getVideoId());
                    Log.d("search", "search=" + searchword + " title=" + Constants.allvideos.get(i).getVideoName());
                    searchedlist.add(Constants.allvideos.get(i));
                }

            }
        }
        // The adapter gets the same list it already holds, and notifyDataSetChanged redraws the
        // grid.
        adapter.setData(searchedlist);
        adapter.notifyDataSetChanged();
    }

    /**
     * Loops the Lottie progress from 0 to 1 over five seconds and back, with no end.
     */
    private void startVideoProgressAnimation() {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1).setDuration(5000);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                loading.setProgress((float) animation.getAnimatedValue());
            }
        });
        valueAnimator.start();
    }


    /**
     * Keeps the given list itself, not a copy, and rebuilds ids from it; an empty list leaves ids
     * empty.
     */
    void setAddedVideos(ArrayList<VideoModels> list) {
        videoModelsList = list;
        ids.clear();
        for (int i = 0; i < list.size(); i++) {
            ids.add(list.get(i).getVideoId());
        }
    }


}
