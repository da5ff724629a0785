/*
 * Supplies a ViewPager with one fragment per image URL, created by TestFragment.newInstance from
 * the URL at that position and the given activity. The page count is read from the list each time,
 * so it tracks the list's current size.
 */
package com.alvero.bike.Activity;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.alvero.bike.Other.TestFragment;

import java.util.ArrayList;

class TestFragmentAdapter extends FragmentPagerAdapter {
    ArrayList<String> img_array = new ArrayList<>();
    private int mCount = img_array.size();
    Activity act;
    public TestFragmentAdapter(FragmentManager fm,ArrayList<String> img_array,Activity act) {
        super(fm);
        // Keeps the caller's list, not a copy, so entries the caller adds later become pages once
        // the adapter is refreshed.
        this.img_array=img_array;
        this.act=act;
    }

    @Override
    public Fragment getItem(int position) {
        return TestFragment.newInstance(img_array.get(position),act);
    }

    @Override
    public int getCount() {
        return img_array.size();
    }

    public void setCount(int count) {
        if (count > 0 && count <= 10) {
            mCount = count;
            notifyDataSetChanged();
        }
    }
}
