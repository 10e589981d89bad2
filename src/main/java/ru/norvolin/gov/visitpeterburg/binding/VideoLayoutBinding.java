/*
 * Binds a VideoObj to a relative layout that holds a name text and a YouTube thumbnail. The name
 * view is kept privately here, while the thumbnail is handed to VideoBindingBase. The constructor
 * maps three view slots, clears their binding tags and requests a full first bind. setVideo or
 * setVariable stores the video, sets dirty bit 0x1 and asks for a rebind. executeBindings then
 * reads and clears the bits under the lock before copying the video's name into the text view.
 */
package ru.norvolin.gov.visitpeterburg.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.google.android.youtube.player.YouTubeThumbnailView;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.types.VideoObj;

public class VideoLayoutBinding extends VideoBindingBase {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Only the thumbnail is found by id, placed in slot 2; slot 0 holds the root and slot 1
        // the name text.
        sViewsWithIds.put(R.id.video, 2);
    }
    // views
    @NonNull
    private final RelativeLayout mboundView0;
    @NonNull
    private final TextView name;

    // state
    private long mDirtyFlags = -1L;

    public VideoLayoutBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private VideoLayoutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (YouTubeThumbnailView) bindings[2]
            );
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.name = (TextView) bindings[1];
        this.name.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            // 0x2 is the invalidate-all bit; setVideo sets 0x1.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, from setVideo or invalidateAll, means a binding pass is still owed.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ru.norvolin.gov.visitpeterburg.types.VideoObj video = mVideo;
        java.lang.String videoName = null;

        // Mask 0x3 covers both bits, so either a new video or a full invalidation rewrites the
        // name; with no video the name view gets null.
        if ((dirtyFlags & 0x3L) != 0) {
            if (video != null) {
                videoName = video.name;
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(this.name, videoName);
        }
    }

    /* flag mapping
        flag 0 (0x1L): video
        flag 1 (0x2L): invalidate all
    flag mapping end*/
    @Override
    public void setVideo(@Nullable VideoObj Video) {
        // Stored before the dirty bit is set, so the pass that the bit triggers sees this video.
        this.mVideo = Video;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // 3 is the id of the video variable, the one setVideo announces.
        if (variableId == 3) {
            setVideo((VideoObj) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (the local field count is 0).
        return false;
    }
}
