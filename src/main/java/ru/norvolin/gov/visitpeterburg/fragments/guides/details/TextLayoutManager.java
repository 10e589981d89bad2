/*
 * Lays out every adapter item in rows, left to right, and starts a new row when the next item
 * would extend past the RecyclerView's width. Each layout pass scraps the attached views and
 * places all the items again, and auto-measure lets the RecyclerView size itself around the
 * result.
 */
package ru.norvolin.gov.visitpeterburg.fragments.guides.details;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class TextLayoutManager extends RecyclerView.LayoutManager {

    public TextLayoutManager() {
        setAutoMeasureEnabled(true);
    }

    /**
     * Example with zero insets and a width of 300: three items 120 wide and 40 tall. The first two
     * go at x 0 and 120 on the first row, and the third, since 240 plus 120 exceeds 300, goes at x
     * 0 with top 40.
     */
    private void layoutItems(RecyclerView.Recycler recycler) {
        int width = getWidth();
        int count = getItemCount();

        // flow from left to right, but no center
        int left = 0;
        int height = 0;
        int top = 0;

        for (int i = 0; i < count; i++) {
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);

            Rect decorationRect = new Rect();
            calculateItemDecorationsForChild(view, decorationRect);

            int viewHeight = getDecoratedMeasuredHeight(view);
            int viewWidth = getDecoratedMeasuredWidth(view);

            if (width < (left + viewWidth)) {

                // reset flow to left position
                top = height;
                left = 0;
            }
            int layoutLeft = left - decorationRect.left;
            int layoutTop = top - decorationRect.top;
            int layoutRight = left + viewWidth - decorationRect.left;
            int layoutBottom = top + viewHeight - decorationRect.top;
            layoutDecorated(view, layoutLeft, layoutTop, layoutRight, layoutBottom);
            int viewBottom = getDecoratedBottom(view) + decorationRect.bottom;
            if (viewBottom > height) {
                height = viewBottom;
            }

            // move flow further
            left = getDecoratedRight(view) + decorationRect.right;
        }
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Views of an earlier pass are scrapped first, so each item is added once.
        detachAndScrapAttachedViews(recycler);
        layoutItems(recycler);
    }
}
