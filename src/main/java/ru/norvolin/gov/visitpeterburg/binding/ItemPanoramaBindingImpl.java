/*
 * Concrete binding for the panorama item layout: it collects the layout's views, tracks changed
 * inputs in mDirtyFlags, and copies the panorama name into nameText when executeBindings runs.
 * setPanorama and setVariable(2, panorama) set bit 0x1 and request a rebind, while invalidateAll
 * sets bit 0x2. Either bit makes the next pass rewrite the text.
 */
package ru.norvolin.gov.visitpeterburg.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.types.PanoramaObj;

@SuppressWarnings({"UnusedAssignment", "unchecked", "deprecation"})
public class ItemPanoramaBindingImpl extends ItemPanoramaBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The preview image has no binding expression, so it is found by id and placed in slot 2;
        // the root and the name view fill slots 0 and 1.
        sViewsWithIds.put(R.id.pano_preview, 2);
    }
    // Starting at -1 marks everything dirty; the constructor's invalidateAll then sets it to 2,
    // still nonzero, so the first pass binds.
    private long mDirtyFlags = -1L;
    // views
    private final LinearLayout mboundView0;

    public ItemPanoramaBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 3 is the number of slots: root, name text and preview image.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ItemPanoramaBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (TextView) bindings[1]
            , (ImageView) bindings[2]
            );
        // Clearing these tags removes the binding markers that the layout placed on the views.
        this.nameText.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);

        setRootTag(root);
        // Marks everything dirty so the first pass shows the current panorama name, or empty text
        // if none has been set yet.
        invalidateAll();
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

    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public void setPanorama(PanoramaObj Panorama) {
        this.mPanorama = Panorama;
        synchronized(this) {
            // The bit is set under the same lock that executeBindings uses to read and clear the
            // flags, so the two cannot interleave.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and zeroing in one locked step means a change that arrives during the pass sets
        // a fresh bit and causes another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String panoramaName = null;
        PanoramaObj panorama = mPanorama;

        // 0x3 covers both the panorama bit and the invalidate-all bit; a null panorama leaves the
        // name null, so the text view is cleared.
        if ((dirtyFlags & 0x3L) != 0) {

                if (panorama != null) {
                    // read panorama.name
                    panoramaName = panorama.name;
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, panoramaName);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // 2 is the id of the panorama variable, the one setPanorama announces.
        if (variableId == 2) {
            setPanorama((PanoramaObj) variable);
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
