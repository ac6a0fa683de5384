/*
 * Supplies pages from a fixed list of fragments to VerticalFragmentPagerAdapter, looking them up
 * by page position; both destroyItem overrides only pass the call to the parent class.
 */
package com.lanvolin.squirrelaccountbook.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import com.lanvolin.squirrelaccountbook.view.VerticalFragmentPagerAdapter;

import java.util.List;

public class MainVViewpagerFragmentAdapter extends VerticalFragmentPagerAdapter {
    private List<Fragment> fragments;

    public MainVViewpagerFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public Fragment getItem(int position) {
        // A position outside the list throws, as List.get does, so getCount must match the list
        // size.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
