/*
 * Binds the route image layout: it collects the root and the text view in slot 1, and finds the
 * image by id in slot 2. executeBindings writes the stored route's name into the text view. There
 * is no setter and setVariable accepts no id, so each pass reflects whatever mRoute holds at that
 * moment. While it is null, the text is cleared.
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
public class ItemRouteImageBindingImpl extends ItemRouteImageBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only the image is found by id, into slot 2; slots 0 and 1 are the root and the text
        // view.
        sViewsWithIds.put(R.id.image, 2);
    }
    private long mDirtyFlags = -1L;
    // views
    private final RelativeLayout mboundView0;
    // The text view in slot 1, which receives route.name.
    private final TextView mboundView1;

    public ItemRouteImageBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 3 slots: root, text view and image.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ItemRouteImageBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ImageView) bindings[2]
            );
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);

        setRootTag(root);
        // Marks everything dirty so that the first pass runs.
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
        // 2 is the invalidate-all bit, and it passes the 0x3 test in executeBindings.
        synchronized(this) {
            mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and zeroed in one locked step, so a later change is kept for the
        // next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Route route = mRoute;
        java.lang.String routeName = null;

        // A null route leaves routeName null, and the text view is cleared.
        if ((dirtyFlags & 0x3L) != 0) {

                if (route != null) {
                    // read route.name
                    routeName = route.name;
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, routeName);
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
