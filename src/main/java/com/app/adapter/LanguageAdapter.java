/*
 * Feeds a ListView with LanguageModels rows, each a CheckedTextView that shows the language title.
 * A row is checked when its code matches the saved "language" preference, which defaults to "en".
 * getView reuses recycled rows through a ViewHolder kept in the view tag, so findViewById runs
 * only when a row is first inflated.
 */
package com.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.app.editorji.AppController;
import com.app.editorji.R;
import com.app.models.LanguageModels;

import java.util.ArrayList;

public class LanguageAdapter extends ArrayAdapter<LanguageModels> implements View.OnClickListener{

    private ArrayList<LanguageModels> dataSet;
    Context mContext;

    // View lookup cache
    private static class ViewHolder {
        /**
         * The row's checkable text view, cached on the row itself through the tag.
         */
        CheckedTextView text1;
    }

    public LanguageAdapter(ArrayList<LanguageModels> data, Context context) {
        super(context, R.layout.item_language, data);
        this.dataSet = data;
        this.mContext = context;

    }

    @Override
    public void onClick(View v) {
        int position=(Integer) v.getTag();
        LanguageModels object= getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        LanguageModels dataModel = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        final View result;

        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.item_language, parent, false);
            viewHolder.text1 = (CheckedTextView) convertView.findViewById(R.id.txt_language);
            result=convertView;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result=convertView;
        }

        // The preference is read on every call, so refreshing the list after it changes moves the
        // check mark.
        String lang = AppController.getInstance().getPrefs().getString("language", "en");

        // set checked unchecked according to preferred language
        if(lang.equalsIgnoreCase(dataModel.languageCode)){
            viewHolder.text1.setChecked(true);
        }else {
            viewHolder.text1.setChecked(false);
        }

        viewHolder.text1.setText(dataModel.languageTitle);

        return result;
    }
}
