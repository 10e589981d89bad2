/*
 * Binds the drawer header to a SessionManager: setViewModel or setVariable(4, model) stores it,
 * sets bit 0x1 and requests a rebind. executeBindings then copies its icon, action label and
 * username into the header views. The subtitle that holds the username is set to GONE when the
 * name is null or empty, and to visible otherwise. The remaining drawer views are found by id and
 * passed to the base class without any binding: menu buttons, counters, the list and the fragment
 * container.
 */
package ru.norvolin.gov.visitpeterburg.binding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.activities.auth.model.session.SessionManager;

@SuppressWarnings({"UnusedAssignment", "unchecked", "deprecation"})
public class MainDrawerBindingImpl extends MainDrawerBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Eleven views without binding expressions are found by id into slots 4 to 14; slots 0 to
        // 3 are the drawer, subtitle, icon and title, which carry binding tags.
        sViewsWithIds.put(R.id.simple_fragment, 4);
        sViewsWithIds.put(R.id.drawer_menu, 5);
        sViewsWithIds.put(R.id.menu_fav_btn, 6);
        sViewsWithIds.put(R.id.menu_fav, 7);
        sViewsWithIds.put(R.id.menu_fav_num, 8);
        sViewsWithIds.put(R.id.menu_audio_btn, 9);
        sViewsWithIds.put(R.id.menu_audio, 10);
        sViewsWithIds.put(R.id.menu_audio_num, 11);
        sViewsWithIds.put(R.id.menu_map_btn, 12);
        sViewsWithIds.put(R.id.menu_login_btn, 13);
        sViewsWithIds.put(R.id.listview_drawer, 14);
    }
    private long mDirtyFlags = -1L;

    public MainDrawerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 15 slots: the four tagged views plus the eleven views mapped by id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private MainDrawerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (DrawerLayout) bindings[0]
            , (LinearLayout) bindings[5]
            , (ListView) bindings[14]
            , (ImageView) bindings[2]
            , (TextView) bindings[3]
            , (TextView) bindings[1]
            , (ImageView) bindings[10]
            , (RelativeLayout) bindings[9]
            , (TextView) bindings[11]
            , (ImageView) bindings[7]
            , (RelativeLayout) bindings[6]
            , (TextView) bindings[8]
            , (RelativeLayout) bindings[13]
            , (RelativeLayout) bindings[12]
            , (FrameLayout) bindings[4]
            );
        // Clears the binding markers on the four tagged views; the views mapped by id need no
        // clearing.
        this.drawerLayout.setTag(null);
        this.icon.setTag(null);
        this.title.setTag(null);
        this.subtitle.setTag(null);

        setRootTag(root);
        // Marks everything dirty, so the first pass sets the header and hides the subtitle while
        // no view model is present.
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
    public void setViewModel(SessionManager ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // The bit is set under the lock that executeBindings uses, so a change cannot slip
            // between its read and its clear.
            mDirtyFlags |= 0x1L;
        }
        // 4 is the property id for the view model, the same id that setVariable accepts.
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and zeroing together keeps a change made during the pass pending for the
            // next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        SessionManager viewModel = mViewModel;
        java.lang.String viewModelUsername = null;
        java.lang.String viewModelActionLabel = null;
        Drawable viewModelIcon = null;
        boolean viewModelUsernameEmpty = false;
        // Starts at 0, which is View.VISIBLE, so a non-empty username leaves the subtitle shown.
        int subtitleVisibility = 0;

        if ((dirtyFlags & 0x3L) != 0) {

                // With a null view model all three values stay null, the username counts as empty,
                // and the subtitle is hidden.
                if (viewModel != null) {
                    // read viewModel.username
                    viewModelUsername = viewModel.getUsername();
                    // read viewModel.actionLabel
                    viewModelActionLabel = viewModel.getActionLabel();
                    // read viewModel.icon
                    viewModelIcon = viewModel.getIcon();
                }
                // read viewModel.username is empty
                viewModelUsernameEmpty = (viewModelUsername != null ? viewModelUsername.length() : 0) == 0;
            // Bits 0x4 and 0x8 record whether the username was empty; they are set only in the
            // local copy of the flags, and mDirtyFlags is not affected.
            if((dirtyFlags & 0x3L) != 0) {
                if(viewModelUsernameEmpty) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }

                // the subtitle is hidden while there is no user name
                if (viewModelUsernameEmpty) {
                    // Example: a null or empty username has length 0, so the subtitle becomes
                    // GONE; a four-letter name has length 4, so the visibility stays 0 and the
                    // subtitle shows.
                    subtitleVisibility = View.GONE;
                }
        }
        // All four header views are written together, and the visibility is set on every pass so a
        // subtitle hidden earlier reappears once a username arrives.
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.icon, viewModelIcon);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, viewModelActionLabel);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subtitle, viewModelUsername);
            this.subtitle.setVisibility(subtitleVisibility);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // 4 is the id of the viewModel variable, the one setViewModel announces.
        if (variableId == 4) {
            setViewModel((SessionManager) variable);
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
