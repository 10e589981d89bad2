/*
 * setViewPager builds one tab per adapter page inside TabStrip and registers pageListener on the
 * pager. Scroll events then move the indicator through TabStrip.onPageChanged and keep the tab in
 * view through scrollToTab, while page selection marks the matching tab. Colours come from the
 * TabColorizer; without one, no indicator or dividers are drawn. setCustomTabView only affects
 * tabs built by a later setViewPager.
 */
package ru.norvolin.gov.visitpeterburg.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Scrollable strip of tabs bound to a ViewPager: one tab per page, titled with the adapter's page
 * title; a tap selects the page, and an indicator under the tabs follows the pager as it scrolls.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Colours of the indicator under a tab and of the divider after it; a colour of 0 shows none.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    private final TabStrip tabStrip;
    private int tabViewLayoutId;
    private int tabViewTextViewId;
    private ViewPager viewPager;

    /**
     * A single listener instance, so setViewPager can remove it from the previous pager.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            tabStrip.onPageChanged(position, positionOffset);
            View tab = tabStrip.getChildAt(position);
            // The fraction is turned into pixels: an offset of 0.5 on a 200 px tab scrolls 100 px
            // further.
            scrollToTab(position, tab == null ? 0 : (int) (positionOffset * tab.getWidth()));
        }

        @Override
        public void onPageSelected(int position) {
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                // Only the tab at position ends up selected. A position outside the tab range
                // selects none.
                tabStrip.getChildAt(i).setSelected(i == position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // fillViewport stretches the strip to at least the scroll view's width when the tabs are
        // narrower.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setCustomTabColorizer(TabColorizer colorizer) {
        // A null colorizer hides both the indicator and the dividers.
        tabStrip.colorizer = colorizer;
        tabStrip.invalidate();
    }

    /**
     * Each tab is inflated from layoutResId and titled in its TextView textViewId.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    /**
     * Binds the strip to the pager; calling it again rebuilds the tabs from the pager's adapter.
     */
    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager != null) {
            // Removing the listener stops the old pager from driving this strip.
            this.viewPager.removeOnPageChangeListener(pageListener);
        }
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        // viewPager must not be null.
        viewPager.addOnPageChangeListener(pageListener);
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View tab;
            TextView title;
            if (tabViewLayoutId != 0) {
                tab = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
                // textViewId must name a TextView inside the custom layout; otherwise title is
                // null and setText throws.
                title = tab.findViewById(tabViewTextViewId);
            } else {
                title = new TextView(getContext());
                tab = title;
            }
            title.setText(adapter.getPageTitle(i));
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SlidingTabLayout.this.viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tab);
        }
        // The listener only reports later changes, so the selected tab and the indicator are
        // synced to the current page here.
        pageListener.onPageSelected(viewPager.getCurrentItem());
        tabStrip.onPageChanged(viewPager.getCurrentItem(), 0f);
    }

    private void scrollToTab(int position, int offset) {
        View tab = tabStrip.getChildAt(position);
        if (tab != null) {
            // Keeps the current tab near the middle of the strip.
            scrollTo(tab.getLeft() + offset - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    /**
     * The row of tabs; draws the indicator under the current tab and the dividers between tabs.
     */
    private static class TabStrip extends LinearLayout {
        private final Paint paint = new Paint();
        private final float density;
        TabColorizer colorizer;
        private int position;
        private float offset;

        TabStrip(Context context) {
            super(context);
            // Without this, the LinearLayout would skip onDraw and no indicator would appear.
            setWillNotDraw(false);
            // density turns dp into pixels: the indicator is 3 dp tall and each divider 1 dp wide.
            density = getResources().getDisplayMetrics().density;
        }

        void onPageChanged(int position, float offset) {
            this.position = position;
            this.offset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View tab = getChildAt(position);
            // Nothing is drawn when there is no colorizer or position is past the last tab.
            if (colorizer == null || tab == null) {
                return;
            }
            int height = getHeight();
            float left = tab.getLeft();
            float right = tab.getRight();
            View next = getChildAt(position + 1);
            if (next != null && offset > 0f) {
                // The indicator slides toward the next tab. With left at 0, the next tab's left at
                // 200 and offset 0.25, left becomes 50.
                left += (next.getLeft() - left) * offset;
                right += (next.getRight() - right) * offset;
            }
            paint.setColor(colorizer.getIndicatorColor(position));
            canvas.drawRect(left, height - 3 * density, right, height, paint);
            // A divider goes at the right edge of every tab except the last, spanning the middle
            // half of the strip's height.
            for (int i = 0; i < getChildCount() - 1; i++) {
                View child = getChildAt(i);
                paint.setColor(colorizer.getDividerColor(i));
                canvas.drawRect(child.getRight(), height / 4f, child.getRight() + density, height * 3 / 4f, paint);
            }
        }
    }
}
