package ru.norvolin.gov.visitpeterburg.common.controller;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

/**
 * Coordinator behavior that slides its view out while content scrolls down and back in when it
 * scrolls up.
 */
public class ScrollAwareBehavior extends CoordinatorLayout.Behavior {

    /** Set while the hide animation runs, so further scroll events do not restart it. */
    private boolean hiding;

    /**
     * The constructor with Context and AttributeSet lets the behavior be declared from a layout
     * attribute.
     */
    public ScrollAwareBehavior(Context context, AttributeSet attrs) {

    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild,
                                       View target, int nestedScrollAxes) {
        // Only vertical nested scrolls are followed; any other axis value leaves this behavior
        // out.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target,
                               int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {

        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        // The visibility and hiding checks stop repeated hide animations during a long scroll; the
        // show branch is guarded by visibility.
        if (dyConsumed > 0 && child.getVisibility() == View.VISIBLE && !hiding) {
            animateHide(child);
        } else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
            animateShow(child);
        }
    }

    void animateHide(final View view) {
        // Slides the view down by its own height, from 0 to getHeight(); for a 120 px view the end
        // offset is 120.
        ObjectAnimator animation = ObjectAnimator .ofFloat(view, View.TRANSLATION_Y, 0, view.getHeight());

        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                hiding = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Set to INVISIBLE only after the slide finishes, so the view stays drawn during the
                // animation; CoordinatorLayout skips GONE children for nested scrolls, so it would
                // never be shown again.
                hiding = false;
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animation.start();
    }

    void animateShow(final View view) {
        // Starts one full height below and returns to offset 0.
        ObjectAnimator animation = ObjectAnimator .ofFloat(view, View.TRANSLATION_Y, view .getHeight(), 0);

        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Made visible at the start so the slide in can be seen.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        animation.start();
    }
}
