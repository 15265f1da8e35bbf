/*
 * Shows a confirmation panel with a "don't show again" checkbox and reports which of its three
 * buttons was tapped to the host activity through OnNewsListPromtClose. Each callback carries the
 * checkbox state, so the host decides whether to store it; the fragment stores nothing. The host
 * must implement the interface, or the cast in a handler throws ClassCastException on tap.
 */
package com.app.editorji;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

/**
 * Asks before a new, empty newslist is started: Yes leads to NewListFragment, Go back and the
 * close icon return to the list. Each passes the "don't show again" box to the host.
 */
public class PromtNewNewsListFragment extends Fragment {

    public PromtNewNewsListFragment() {
        // Required empty public constructor
    }

    public static PromtNewNewsListFragment newInstance() {
        return new PromtNewNewsListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_promt_new_news_list, container, false);
        // Final so the click handlers can read it; isChecked is read when a button is tapped, not
        // when the view is built.
        final CheckBox dontShow = view.findViewById(R.id.dont_show);
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnNewsListPromtClose) getActivity()).onNewNewsListPromtClose(dontShow.isChecked());
            }
        });
        view.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnNewsListPromtClose) getActivity()).onYesClicked(dontShow.isChecked());
            }
        });
        view.findViewById(R.id.go_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnNewsListPromtClose) getActivity()).onGoBackClicked(dontShow.isChecked());
            }
        });
        return view;
    }

    /**
     * Its methods match close, yes and go_back in that order. PromtNewsListFragment declares a
     * nested interface with the same simple name, so a host that implements both must qualify
     * them.
     */
    public interface OnNewsListPromtClose {
        void onNewNewsListPromtClose(boolean dontShowAgain);

        void onYesClicked(boolean dontShowAgain);

        void onGoBackClicked(boolean dontShowAgain);
    }
}
