package com.priretec.fwk.ui.viewPager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a ViewPager, each a fragment with a title; a page's fragment exists as soon as it is added.
 */
public class MyViewPagerAdapter extends FragmentPagerAdapter {

    private final FragmentActivity activity;
    private final List<Fragment> pages = new ArrayList<Fragment>();
    private final List<String> titles = new ArrayList<String>();

    public MyViewPagerAdapter(FragmentActivity activity, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.activity = activity;
    }

    public void addPage(int index, String title, Class<? extends Fragment> pageClass) {
        pages.add(index, Fragment.instantiate(activity, pageClass.getName()));
        titles.add(index, title);
        notifyDataSetChanged();
    }

    public Fragment getPage(int index) {
        return pages.get(index);
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
