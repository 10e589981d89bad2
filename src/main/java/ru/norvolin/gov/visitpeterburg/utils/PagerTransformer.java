package ru.norvolin.gov.visitpeterburg.utils;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Gallery page transition: a page fades as it slides away from the centre.
 */
public class PagerTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        page.setAlpha(Math.max(0f, 1f - Math.abs(position)));
    }
}
