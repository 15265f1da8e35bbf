/*
 * Binds the break-news edit fragment's layout to three typed view fields plus its FrameLayout
 * root. The id table assigns slots 1 to 3, and the constructor fills the fields from one mapping
 * pass over the view tree. The factory methods inflate the layout or accept a view already
 * inflated, and they check the view's tag before building the binding. The class holds no
 * variables, so its dirty-flag cycle only tracks whether a pass is pending.
 */
package com.app.editorji.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.app.editorji.R;

public class FragmentEditNewsListBreakBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    @NonNull
    public final ImageView editplaylistLayout;
    @NonNull
    public final ImageView imgCancel;
    @NonNull
    private final FrameLayout mboundView0;
    @NonNull
    public final LottieAnimationView progress;
    /**
     * Set to all bits so the binding counts as pending until the first executeBindings.
     */
    private long mDirtyFlags = -1L;

    static {
        // These slot numbers must match the casts in the constructor. Slot 0 is kept for the root.
        sViewsWithIds.put(R.id.progress, 1);
        sViewsWithIds.put(R.id.img_cancel, 2);
        sViewsWithIds.put(R.id.editplaylistLayout, 3);
    }

    public FragmentEditNewsListBreakBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // The size of 4 is the root plus three mapped views. For example, R.id.editplaylistLayout
        // is mapped to 3 and becomes editplaylistLayout.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.editplaylistLayout = (ImageView) bindings[3];
        this.imgCancel = (ImageView) bindings[2];
        this.mboundView0 = (FrameLayout) bindings[0];
        // Clears the root's layout tag, so calling bind on this root again throws in the tag
        // check.
        this.mboundView0.setTag(null);
        this.progress = (LottieAnimationView) bindings[1];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Marks the single dirty bit and schedules a binding pass through the base class.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Claims every variable id and drops the value, because no variables exist here.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Consumes the pending flags under the lock, and nothing else happens in the pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @NonNull
    public static FragmentEditNewsListBreakBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentEditNewsListBreakBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Lets DataBindingUtil inflate the layout with the given parent and attach choice, then
        // build this binding.
        return DataBindingUtil.<FragmentEditNewsListBreakBinding>inflate(inflater, R.layout.fragment_edit_news_list_break, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentEditNewsListBreakBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentEditNewsListBreakBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates without a parent or attaching, then runs the same tag check in bind.
        return bind(inflater.inflate(R.layout.fragment_edit_news_list_break, null, false), bindingComponent);
    }

    @NonNull
    public static FragmentEditNewsListBreakBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentEditNewsListBreakBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a view tagged for this layout passes. A null or different tag throws and shows the
        // value found.
        if (!"layout/fragment_edit_news_list_break_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentEditNewsListBreakBinding(bindingComponent, view);
    }

}
