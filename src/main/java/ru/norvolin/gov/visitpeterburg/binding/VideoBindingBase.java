/*
 * Declares the common base for bindings that show a VideoObj: it keeps the current video in a
 * protected field and leaves setVideo to each subclass, as VideoLayoutBinding implements it.
 */
package ru.norvolin.gov.visitpeterburg.binding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.google.android.youtube.player.YouTubeThumbnailView;

import ru.norvolin.gov.visitpeterburg.types.VideoObj;

public abstract class VideoBindingBase extends ViewDataBinding {

    // variables
    protected VideoObj mVideo;

    protected VideoBindingBase(Object bindingComponent, View root, int localFieldCount
        , YouTubeThumbnailView thumb
        ) {
        super(bindingComponent, root, localFieldCount);
    }

    public abstract void setVideo(@Nullable VideoObj Video);

}
