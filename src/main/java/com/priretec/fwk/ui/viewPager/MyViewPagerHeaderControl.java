package com.priretec.fwk.ui.viewPager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Header above a ViewPager: shows the current page's title and its place, e.g. "Welcome (1/11)".
 */
public class MyViewPagerHeaderControl extends TextView {

    public MyViewPagerHeaderControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setViewPager(final ViewPager pager) {
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                show(pager, position);
            }
        });
        show(pager, pager.getCurrentItem());
    }

    private void show(ViewPager pager, int position) {
        int count = pager.getAdapter().getCount();
        setText(pager.getAdapter().getPageTitle(position) + " (" + (position + 1) + "/" + count + ")");
    }
}
