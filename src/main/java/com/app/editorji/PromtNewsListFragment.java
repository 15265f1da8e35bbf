package com.app.editorji;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

/**
 * Tip shown over the playlist (by NewsListFragment): how to play, remove and move videos. Both the
 * close icon and the button close it; the host stores the "don't show again" box.
 */
public class PromtNewsListFragment extends Fragment {

    public PromtNewsListFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_promt_news_list, container, false);
        final CheckBox dontShow = view.findViewById(R.id.dont_show);
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnNewsListPromtClose) getActivity()).onNewsListPromtClose(dontShow.isChecked());
            }
        };
        view.findViewById(R.id.close).setOnClickListener(close);
        view.findViewById(R.id.ok).setOnClickListener(close);
        return view;
    }

    public interface OnNewsListPromtClose {
        void onNewsListPromtClose(boolean dontShowAgain);
    }
}
