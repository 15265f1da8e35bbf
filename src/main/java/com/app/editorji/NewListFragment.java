/*
 * Shows a three-button screen and forwards each tap to the hosting activity through
 * OnNewListFragmentClick. The fragment keeps no state of its own. The host must implement the
 * interface; the cast happens only at tap time, so a host without it throws ClassCastException on
 * the first click, not on attach.
 */
package com.app.editorji;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The start of a new, empty newslist: add videos, record one, or go back to the current list.
 */
public class NewListFragment extends Fragment {

    public NewListFragment() {
        // Required empty public constructor
    }

    /**
     * Takes no arguments, so it builds the same fragment the framework makes with the public
     * constructor when it recreates it.
     */
    public static NewListFragment newInstance() {
        return new NewListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_new_list, container, false);
        view.findViewById(R.id.add_videos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnNewListFragmentClick) getActivity()).onAddVideos();
            }
        });
        view.findViewById(R.id.rec_videos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnNewListFragmentClick) getActivity()).onRecVideos();
            }
        });
        view.findViewById(R.id.go_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnNewListFragmentClick) getActivity()).onGoBack();
            }
        });
        return view;
    }

    /**
     * Each method matches one button: add_videos, rec_videos and go_back.
     */
    public interface OnNewListFragmentClick {
        void onAddVideos();

        void onRecVideos();

        void onGoBack();
    }
}
