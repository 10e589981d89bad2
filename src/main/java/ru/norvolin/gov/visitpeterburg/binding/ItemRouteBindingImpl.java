/*
 * Binds the route item layout: setRoute or setVariable(1, route) stores the route, sets bit 0x1
 * and requests a rebind. executeBindings then writes route.duration and route.name into the two
 * text views. invalidateAll sets bit 0x2, which rewrites both texts from whatever route is stored.
 * The image view is only collected and is never bound.
 */
package ru.norvolin.gov.visitpeterburg.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.types.Route;

@SuppressWarnings({"UnusedAssignment", "unchecked", "deprecation"})
public class ItemRouteBindingImpl extends ItemRouteBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The image has no expression, so it is found by id into slot 3; the name and duration
        // views take slots 1 and 2 from their binding tags.
        sViewsWithIds.put(R.id.image, 3);
    }
    private long mDirtyFlags = -1L;
    // views
    private final LinearLayout mboundView0;

    public ItemRouteBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 4 slots: root, name text, duration text and image.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ItemRouteBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The argument order follows the base constructor, so slot 2 becomes durationText and slot
        // 1 becomes nameText.
        super(bindingComponent, root, 0
            , (TextView) bindings[2]
            , (TextView) bindings[1]
            , (ImageView) bindings[3]
            );
        this.durationText.setTag(null);
        this.nameText.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);

        setRootTag(root);
        // Marks everything dirty so the first pass writes both texts, or empty texts while no
        // route is set.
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
    public void setRoute(Route Route) {
        this.mRoute = Route;
        synchronized(this) {
            // The bit is set under the lock that executeBindings uses to read and clear the flags,
            // so neither step can interleave with the other.
            mDirtyFlags |= 0x1L;
        }
        // 1 is the property id announced for the route, the same id that setVariable accepts.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and zeroing together keeps any change made during the pass pending for the
            // next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Route route = mRoute;
        java.lang.String routeDuration = null;
        java.lang.String routeName = null;

        // With a null route both strings stay null and both text views are cleared. Example: after
        // setRoute with a filled route, both texts show; a later setRoute(null) sets bit 0x1 and
        // the next pass blanks both.
        if ((dirtyFlags & 0x3L) != 0) {

                if (route != null) {
                    // read route.duration
                    routeDuration = route.duration;
                    // read route.name
                    routeName = route.name;
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.durationText, routeDuration);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, routeName);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // 1 is the id of the route variable, the one setRoute announces.
        if (variableId == 1) {
            setRoute((Route) variable);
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
