/*
 * Binds a VideoObj to a card layout with a title text and a YouTube thumbnail. The constructor
 * maps the views into three slots, passes the title and thumbnail to VideoViewBindingBase, and
 * requests a first full bind. setVideo or setVariable stores the video, sets dirty bit 0x1 and
 * requests a rebind. executeBindings then reads and clears the bits under the lock and writes the
 * video's name into the title, or null when no video is set.
 */
package ru.norvolin.gov.visitpeterburg.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.google.android.youtube.player.YouTubeThumbnailView;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.types.VideoObj;

public class VideoCardBinding extends VideoViewBindingBase {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // The thumbnail is found by its id and placed in slot 2; slot 0 is the root layout and
        // slot 1 the title.
        sViewsWithIds.put(R.id.video, 2);
    }
    // views
    @NonNull
    private final LinearLayout rootLayout;

    // state
    private long mDirtyFlags = -1L;

    public VideoCardBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private VideoCardBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (TextView) bindings[1]
            , (YouTubeThumbnailView) bindings[2]
            );
        this.title.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            // Keeps only the invalidate-all bit, replacing the all-ones start value;
            // executeBindings treats it the same as a video change.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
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
            // Reading and clearing the bits in one locked step means a setVideo that arrives
            // during the pass sets its bit again and leads to a further pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ru.norvolin.gov.visitpeterburg.types.VideoObj video = mVideo;
        java.lang.String videoName = null;

        if ((dirtyFlags & 0x3L) != 0) {
            if (video != null) {
                videoName = video.name;
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(this.title, videoName);
        }
    }
    /* flag mapping
        flag 0 (0x1L): video
        flag 1 (0x2L): invalidate all
    flag mapping end*/
    @Override
    public void setVideo(@Nullable VideoObj Video) {
        this.mVideo = Video;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Announces property id 3, the same id setVariable accepts, and then schedules
        // executeBindings.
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
