/*
 * Binds the voice search screen's layout to typed view fields so callers can reach its 23
 * id-tagged views without looking each one up. The static table maps each view id to a slot, and
 * the constructor has the base class walk the view tree once, filling an array that the fields are
 * read from by slot. The inflate and bind factories all end in that constructor, and bind first
 * checks that the view carries this layout's tag. The class holds no binding variables, so the
 * dirty-flag cycle only records that a rebind is pending and then clears it.
 */
package com.app.editorji.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.app.editorji.R;
import com.app.editorji.Typewriter;
import com.app.views.ApproidsTextViewMuli;
import com.app.views.ApproidsTextViewMuliSemiBold;

public class ActivityVoiceSearchBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    @NonNull
    public final ImageView imgCancel;
    @NonNull
    public final ImageView imgMic;
    @NonNull
    public final LottieAnimationView imgSwipeMusic;
    @NonNull
    public final ListView listViewCategory;
    @NonNull
    public final LinearLayout lnHintview1;
    @NonNull
    public final LinearLayout lnHintview2;
    @NonNull
    public final LinearLayout lnHintview3;
    @NonNull
    public final LinearLayout lnHintview4;
    @NonNull
    private final RelativeLayout mboundView0;
    @NonNull
    public final RecyclerView recyclerViewVideolist;
    @NonNull
    public final RelativeLayout rlBottomAnimation;
    @NonNull
    public final RelativeLayout rlMic;
    @NonNull
    public final RelativeLayout rlVoiceAnimation;
    @NonNull
    public final ApproidsTextViewMuli txtHint1;
    @NonNull
    public final ApproidsTextViewMuliSemiBold txtHint2;
    @NonNull
    public final ApproidsTextViewMuli txtHint3;
    @NonNull
    public final ApproidsTextViewMuli txtHint4;
    @NonNull
    public final ApproidsTextViewMuliSemiBold txtHint5;
    @NonNull
    public final ApproidsTextViewMuliSemiBold txtMicHint;
    @NonNull
    public final Typewriter txtResolveQuery;
    @NonNull
    public final View viewBase;
    @NonNull
    public final LottieAnimationView voiceAnimImg1;
    @NonNull
    public final LottieAnimationView voiceAnimImg2;
    @NonNull
    public final LottieAnimationView voiceAnimImg3;
    /**
     * All bits set at first, so hasPendingBindings reports true until executeBindings has run
     * once; invalidateAll later sets just bit 1.
     */
    private long mDirtyFlags = -1L;

    static {
        // Each id gets a fixed array slot from 1 to 23, and the constructor's casts depend on
        // these numbers. Slot 0 holds the root, so adding a view means taking the next free number
        // and raising the array size passed to mapBindings.
        sViewsWithIds.put(R.id.rl_bottom_animation, 1);
        sViewsWithIds.put(R.id.rl_voice_animation, 2);
        sViewsWithIds.put(R.id.view_base, 3);
        sViewsWithIds.put(R.id.voice_anim_img_1, 4);
        sViewsWithIds.put(R.id.voice_anim_img_2, 5);
        sViewsWithIds.put(R.id.voice_anim_img_3, 6);
        sViewsWithIds.put(R.id.rl_mic, 7);
        sViewsWithIds.put(R.id.img_mic, 8);
        sViewsWithIds.put(R.id.txt_mic_hint, 9);
        sViewsWithIds.put(R.id.img_swipe_music, 10);
        sViewsWithIds.put(R.id.img_cancel, 11);
        sViewsWithIds.put(R.id.ln_hintview1, 12);
        sViewsWithIds.put(R.id.txt_hint_1, 13);
        sViewsWithIds.put(R.id.txt_hint_2, 14);
        sViewsWithIds.put(R.id.ln_hintview2, 15);
        sViewsWithIds.put(R.id.txt_hint_3, 16);
        sViewsWithIds.put(R.id.listViewCategory, 17);
        sViewsWithIds.put(R.id.ln_hintview3, 18);
        sViewsWithIds.put(R.id.txt_hint_4, 19);
        sViewsWithIds.put(R.id.txt_hint_5, 20);
        sViewsWithIds.put(R.id.recyclerViewVideolist, 21);
        sViewsWithIds.put(R.id.ln_hintview4, 22);
        sViewsWithIds.put(R.id.txt_resolve_query, 23);
    }

    public ActivityVoiceSearchBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // The size of 24 covers the root at slot 0 plus slots 1 to 23. For example,
        // R.id.img_cancel is mapped to 11, so that view lands in bindings[11] and becomes
        // imgCancel below.
        final Object[] bindings = mapBindings(bindingComponent, root, 24, sIncludes, sViewsWithIds);
        this.imgCancel = (ImageView) bindings[11];
        this.imgMic = (ImageView) bindings[8];
        this.imgSwipeMusic = (LottieAnimationView) bindings[10];
        this.listViewCategory = (ListView) bindings[17];
        this.lnHintview1 = (LinearLayout) bindings[12];
        this.lnHintview2 = (LinearLayout) bindings[15];
        this.lnHintview3 = (LinearLayout) bindings[18];
        this.lnHintview4 = (LinearLayout) bindings[22];
        this.mboundView0 = (RelativeLayout) bindings[0];
        // Clears the layout tag on the root once mapping is done. As a result, passing this same
        // root to bind again fails the tag check there and throws.
        this.mboundView0.setTag(null);
        this.recyclerViewVideolist = (RecyclerView) bindings[21];
        this.rlBottomAnimation = (RelativeLayout) bindings[1];
        this.rlMic = (RelativeLayout) bindings[7];
        this.rlVoiceAnimation = (RelativeLayout) bindings[2];
        this.txtHint1 = (ApproidsTextViewMuli) bindings[13];
        this.txtHint2 = (ApproidsTextViewMuliSemiBold) bindings[14];
        this.txtHint3 = (ApproidsTextViewMuli) bindings[16];
        this.txtHint4 = (ApproidsTextViewMuli) bindings[19];
        this.txtHint5 = (ApproidsTextViewMuliSemiBold) bindings[20];
        this.txtMicHint = (ApproidsTextViewMuliSemiBold) bindings[9];
        this.txtResolveQuery = (Typewriter) bindings[23];
        this.viewBase = (View) bindings[3];
        this.voiceAnimImg1 = (LottieAnimationView) bindings[4];
        this.voiceAnimImg2 = (LottieAnimationView) bindings[5];
        this.voiceAnimImg3 = (LottieAnimationView) bindings[6];
        // The base class records this binding on the root view. invalidateAll then marks the
        // binding dirty and schedules the first binding pass.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 1 is the only flag this binding uses, so any non-zero value means a pass is due.
            mDirtyFlags = 0x1L;
        }
        // The base class schedules executeBindings rather than running it here, so several
        // invalidations before the pass produce one run.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Read under the same lock that executeBindings uses to clear the flags, so a clear
            // happening at the same time is seen whole.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Reports any variable id as handled and ignores the value, because the layout declares no
        // variables to store.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (the constructor passes 0), so a change never asks
        // for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Takes the flags and resets them to zero in one locked step. With no expressions to
            // apply, the pass ends there and hasPendingBindings turns false.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @NonNull
    public static ActivityVoiceSearchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the app-wide default component, which may be null when none has been set.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityVoiceSearchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil handles the parent and attachToRoot, and then builds this class from the
        // inflated view.
        return DataBindingUtil.<ActivityVoiceSearchBinding>inflate(inflater, R.layout.activity_voice_search, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ActivityVoiceSearchBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityVoiceSearchBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and does not attach, so layout params that depend on a parent
        // are not resolved. The unattached view is then bound.
        return bind(inflater.inflate(R.layout.activity_voice_search, null, false), bindingComponent);
    }

    @NonNull
    public static ActivityVoiceSearchBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityVoiceSearchBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The view must carry this layout's tag. A null tag or a tag from another layout fails the
        // check, and the message shows the tag that was found.
        if (!"layout/activity_voice_search_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        // A new binding is built on each call, and each one maps the view tree again.
        return new ActivityVoiceSearchBinding(bindingComponent, view);
    }

}
