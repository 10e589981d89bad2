/*
 * Hides a TextView inside a CoordinatorLayout whenever the AppBarLayout it depends on has moved
 * above its top edge, and shows it otherwise.
 */
package ru.norvolin.gov.visitpeterburg.fragments.guides.details;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class TitleCoordinatorBehavior extends CoordinatorLayout.Behavior<TextView> {
    /**
     * CoordinatorLayout uses this two-argument constructor when a layout's XML names the behavior.
     */
    public TitleCoordinatorBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent,
                                   @NonNull TextView child,
                                   @NonNull View dependency) {
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(@NonNull CoordinatorLayout parent,
                                          @NonNull TextView child,
                                          @NonNull View dependency) {
        if (child.getLineCount() > 1)
            Log.e("depndency - " , child.getLineCount() + "");

        // Any negative Y on the app bar hides the title; the title comes back only when Y is zero
        // or above.
        child.setVisibility(dependency.getY() < 0 ? View.GONE :  View.VISIBLE);
        return true;

    }
}
