package com.alvero.bike.Other;

import android.support.v4.view.ViewPager;

/**
 * A view that shows which page of a ViewPager is current and follows it.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    void setViewPager(ViewPager view);
}
