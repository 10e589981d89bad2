/*
 * Binds a Route to a list item layout. The constructor maps the inflated views into slots, passes
 * the two text views and the image to the superclass, and requests a first full bind. Setting the
 * route, directly or through setVariable, marks a dirty bit and requests a rebind. executeBindings
 * later reads and clears the bits under the object lock and copies the route's duration and name
 * into the two text views. The dirty bits are the only state the setter and the binding pass
 * share.
 */
package ru.norvolin.gov.visitpeterburg.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.types.Route;

public class RouteItemBinding extends ItemRouteDetailBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.image, 3);
    }
    // views
    @NonNull
    private final LinearLayout rootLayout;

    // state
    private long mDirtyFlags = -1L;

    public RouteItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private RouteItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (TextView) bindings[2]
            , (TextView) bindings[1]
            , (ImageView) bindings[3]
            );
        // Clears the binding tags left on the views once they have been mapped into slots.
        this.durationText.setTag(null);
        this.nameText.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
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
        // Reading and clearing the flags in one locked step means a setRoute that lands during
        // this pass sets its bit again and causes another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String routeDuration = null;
        ru.norvolin.gov.visitpeterburg.types.Route route = mRoute;
        java.lang.String routeName = null;

        // Either bit, route changed or invalidate all, refreshes both views; with no route set,
        // null is written to both.
        if ((dirtyFlags & 0x3L) != 0) {
            if (route != null) {
                routeDuration = route.duration;
                routeName = route.name;
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(this.durationText, routeDuration);
            TextViewBindingAdapter.setText(this.nameText, routeName);
        }
    }
    /* flag mapping
        flag 0 (0x1L): route
        flag 1 (0x2L): invalidate all
    flag mapping end*/
    @Override
    public void setRoute(@Nullable Route Route) {
        // The route is stored before the bit is set, so the pass that the bit triggers reads the
        // new route.
        this.mRoute = Route;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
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
