/*
 * Binds the compact route layout: executeBindings reads mRoute and writes its duration into
 * distanceText and its name into the text view held in mboundView2. There is no setter and
 * setVariable accepts no id, so mRoute changes only by direct assignment of the protected field.
 * Both texts stay null until that happens and a rebind runs.
 */
package ru.norvolin.gov.visitpeterburg.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.types.Route;

@SuppressWarnings({"UnusedAssignment", "unchecked", "deprecation"})
public class ItemRouteSimpleBindingImpl extends ItemRouteSimpleBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The image is found by id into slot 3; the two text views take slots 1 and 2 from their
        // binding tags.
        sViewsWithIds.put(R.id.image, 3);
    }
    private long mDirtyFlags = -1L;
    // views
    private final RelativeLayout mboundView0;
    private final TextView mboundView2;

    public ItemRouteSimpleBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 4 slots: root, two text views and image.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ItemRouteSimpleBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 2 becomes distanceText in the base class, and slot 3, the image, is passed through
        // without being stored.
        super(bindingComponent, root, 0
            , (TextView) bindings[2]
            , (ImageView) bindings[3]
            );
        this.distanceText.setTag(null);
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Holds slot 1, the text view that receives route.name.
        this.mboundView2 = (TextView) bindings[1];
        this.mboundView2.setTag(null);

        setRootTag(root);
        // Marks everything dirty so the first pass writes both texts.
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
            // 2 is the invalidate-all bit, and it passes the 0x3 test below.
            mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and zeroing in one locked step keeps concurrent changes pending instead of
            // losing them.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Route route = mRoute;
        java.lang.String routeDuration = null;
        java.lang.String routeName = null;

        // A null route leaves both strings null, so both text views are cleared on this pass.
        if ((dirtyFlags & 0x3L) != 0) {

                if (route != null) {
                    // read route.duration
                    routeDuration = route.duration;
                    // read route.name
                    routeName = route.name;
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.distanceText, routeDuration);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, routeName);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // This layout declares no variables.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (the local field count is 0).
        return false;
    }
}
