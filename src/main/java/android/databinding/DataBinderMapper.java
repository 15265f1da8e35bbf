/*
 * Resolves data binding layouts to their binding classes. getDataBinder matches a layout resource
 * id and calls that layout's bind method, and getLayoutId turns a root view tag back into the same
 * id. Only the two listed layouts are known, so any other id gets null and any other tag gets 0.
 */
package android.databinding;

import android.view.View;

import com.app.editorji.R;
import com.app.editorji.databinding.ActivityVoiceSearchBinding;
import com.app.editorji.databinding.FragmentEditNewsListBreakBinding;

/**
 * What the data binding compiler generates for an app: maps the app's two binding layouts to
 * their binding classes for DataBindingUtil.
 */
class DataBinderMapper {
    static final int TARGET_MIN_SDK = 19;

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.activity_voice_search) {
            return ActivityVoiceSearchBinding.bind(view, bindingComponent);
        }
        if (layoutId == R.layout.fragment_edit_news_list_break) {
            return FragmentEditNewsListBreakBinding.bind(view, bindingComponent);
        }
        return null;
    }

    /**
     * The variant for layouts with several root views knows no layouts and returns null for any
     * id.
     */
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    int getLayoutId(String tag) {
        if ("layout/activity_voice_search_0".equals(tag)) {
            return R.layout.activity_voice_search;
        }
        if ("layout/fragment_edit_news_list_break_0".equals(tag)) {
            return R.layout.fragment_edit_news_list_break;
        }
        // 0 tells the caller that the tag matched none of the known layouts.
        return 0;
    }

    String convertBrIdToString(int id) {
        return null;
    }
}
