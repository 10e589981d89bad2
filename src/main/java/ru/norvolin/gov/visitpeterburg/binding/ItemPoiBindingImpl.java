/*
 * Collects the views of the point-of-interest item and does nothing more. The layout has no
 * variables and no binding expressions, so each pass only clears the dirty flags. The constructor
 * still sets the root tag and calls invalidateAll, so hasPendingBindings reports true until the
 * first executeBindings.
 */
package ru.norvolin.gov.visitpeterburg.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import ru.norvolin.gov.visitpeterburg.R;

@SuppressWarnings({"UnusedAssignment", "unchecked", "deprecation"})
public class ItemPoiBindingImpl extends ItemPoiBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // All three children are found by id: title in slot 1, distance in slot 2 and icon in slot
        // 3, matching the casts passed to the base constructor.
        sViewsWithIds.put(R.id.title, 1);
        sViewsWithIds.put(R.id.distance, 2);
        sViewsWithIds.put(R.id.poi_icon, 3);
    }
    private long mDirtyFlags = -1L;
    // views
    private final RelativeLayout mboundView0;

    public ItemPoiBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 4 slots: the root plus the three views mapped by id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ItemPoiBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (TextView) bindings[2]
            , (ImageView) bindings[3]
            , (TextView) bindings[1]
            );
        this.mboundView0 = (RelativeLayout) bindings[0];
        // Only the root is reached through a binding tag, so only its tag is cleared.
        this.mboundView0.setTag(null);

        setRootTag(root);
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
            // Nonzero, so hasPendingBindings returns true until executeBindings sets it back to 0.
            mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        // nothing is bound in this layout, only the pending flags are cleared
        synchronized(this) {
            mDirtyFlags = 0;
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
