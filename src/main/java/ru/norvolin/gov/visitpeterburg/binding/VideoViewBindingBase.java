/*
 * Declares the base for bindings that show a VideoObj with a title and a thumbnail. It holds both
 * views as public final fields, set once in the constructor, together with the current video, and
 * leaves setVideo to subclasses such as VideoCardBinding.
 */
package ru.norvolin.gov.visitpeterburg.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.google.android.youtube.player.YouTubeThumbnailView;

import ru.norvolin.gov.visitpeterburg.types.VideoObj;

public abstract class VideoViewBindingBase extends ViewDataBinding {

    @NonNull
    public final TextView title;
    @NonNull
    public final YouTubeThumbnailView thumbnail;

    // variables
    protected VideoObj mVideo;

    protected VideoViewBindingBase(Object bindingComponent, View root, int localFieldCount
        , TextView title
        , YouTubeThumbnailView image
        ) {
        super(bindingComponent, root, localFieldCount);
        this.title = title;
        // The constructor's image argument becomes the thumbnail field.
        this.thumbnail = image;
    }

    /**
     * Sets the variable video
     * @param Video the video to use
     */
    public abstract void setVideo(@Nullable VideoObj Video);

}
