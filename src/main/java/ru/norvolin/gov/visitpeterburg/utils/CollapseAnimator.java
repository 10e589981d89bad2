/*
 * Animates a view's layout height between 0 and a fixed target size, and its alpha from 0 to 1,
 * using three prebuilt animators that share one interpolator. Builder measures the view when no
 * height is given and defaults the mode to NOTHING. startAnimation collapses the view; runByMode
 * then expands or fades it, depending on the mode and whether the view currently has height.
 */
package ru.norvolin.gov.visitpeterburg.utils;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Class to implement simple animations with view sizes
 */
public class CollapseAnimator {

    ValueAnimator expandAnimator;
    ValueAnimator collapseAnimator;
    ValueAnimator fadeAnimator;
    AnimationMode mode;
    View target;

    ValueAnimator.AnimatorUpdateListener updateListener;

    /**
     * Constructor
     *
     * @param target view to animate
     * @param targetSize view height to restore
     * @param mode animation mode
     */
    public CollapseAnimator(View target, int targetSize, AnimationMode mode) {
        this.target = target;
        this.mode = mode;

        // Shared by collapse and expand: each frame writes the animated int into the existing
        // layout params as the height, leaving the other params as they were.
        updateListener = valueAnimator -> {
            int val = (Integer) valueAnimator.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = target.getLayoutParams();
            layoutParams.height = val;
            target.setLayoutParams(layoutParams);
        };

        collapseAnimator = ValueAnimator.ofInt(targetSize, 0);
        collapseAnimator.addUpdateListener(updateListener);

        expandAnimator = ValueAnimator.ofInt(0, targetSize);
        expandAnimator.addUpdateListener(updateListener);

        // The fade changes only alpha and leaves the height untouched.
        fadeAnimator = ObjectAnimator.ofFloat(target, View.ALPHA, 0f, 1f);
    }

    /**
     * runs collapse animation if the mode is AGAIN or the measured view height is not zero
     *
     */
    public void startAnimation(){
        // In NOTHING or BLINK mode, a view measured at zero height is not collapsed.
        if ((mode == AnimationMode.AGAIN)||(target.getMeasuredHeight()>0)){
            collapseAnimator.start();
        }
    }

    /**
     * sets interpolator
     * @param interpolator time interpolator
     */
    public void setInterpolator(TimeInterpolator interpolator){
        collapseAnimator.setInterpolator(interpolator);
        expandAnimator.setInterpolator(interpolator);
        fadeAnimator.setInterpolator(interpolator);
    }

    /**
     * runs chosen animation if the measured view height is not zero, expands the view otherwise
     */
    public void runByMode(){
        ValueAnimator animator;
        // With a nonzero measured height, AGAIN expands from 0, BLINK fades in and NOTHING does
        // nothing; a zero height always expands. Example: in BLINK mode a view measured at 120
        // fades in, while the same view at 0 grows to the target size.
        if (target.getMeasuredHeight() != 0){
            switch (mode) {
                case AGAIN:
                    animator = expandAnimator;
                    break;
                case BLINK:
                    animator = fadeAnimator;
                    break;
                default:
                    return;
            }
        } else {
            animator = expandAnimator;
        }
        animator.start();
    }


    public static class Builder {

        View view;
        int height = 0;
        TimeInterpolator interpolator;
        AnimationMode mode;

        public Builder(View view){
            this.view = view;
        }

        /**
         * The value is converted to pixels through AppUtils.spToPx before it becomes the target
         * height.
         */
        public Builder setHeightDp(int dp){
            height = (int) AppUtils.spToPx(view.getContext(),dp);
            return this;
        }

        public Builder setInterpolator(TimeInterpolator interpolator){
            this.interpolator = interpolator;
            return this;
        }

        public Builder setMode(AnimationMode mode){
            this.mode = mode;
            return this;
        }

        public CollapseAnimator build(){
            // A height of 0 means none was set, so the view is measured with no constraints and
            // its natural height becomes the target; a dp value that converts to 0 is treated the
            // same way.
            if (height==0){
                view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                height = view.getMeasuredHeight();
            }
            if (mode == null){
                mode = AnimationMode.NOTHING;
            }
            CollapseAnimator result = new CollapseAnimator(view, height, mode);
            // Without an interpolator, the animators keep their default timing.
            if (interpolator!=null){
                result.setInterpolator(interpolator);
            }
            return result;
        }
    }

    public enum AnimationMode {NOTHING,AGAIN,BLINK}
}
