package com.app.editorji;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

/**
 * Explains recording a video comment before the camera opens. Record starts it, the close icon
 * goes back; both pass the "don't show again" box to the host.
 */
public class PromtRecordFragment extends Fragment {

    public PromtRecordFragment() {
        // Required empty public constructor
    }

    public static PromtRecordFragment newInstance() {
        return new PromtRecordFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_promt_record, container, false);
        final CheckBox dontShow = view.findViewById(R.id.dont_show);
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnRecordPromtClose) getActivity()).onRecordPromtClose(dontShow.isChecked());
            }
        });
        view.findViewById(R.id.record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnRecordPromtClose) getActivity()).onRecordClicked(dontShow.isChecked());
            }
        });
        return view;
    }

    public interface OnRecordPromtClose {
        void onRecordPromtClose(boolean dontShowAgain);

        void onRecordClicked(boolean dontShowAgain);
    }
}
