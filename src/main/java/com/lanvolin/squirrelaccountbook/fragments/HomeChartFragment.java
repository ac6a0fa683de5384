/*
 * Shows an account button above three chart pages in a ViewPager, with one tab per page whose
 * title is a custom text view. onCreateView binds the views first, then builds the page list and
 * hands it to a child-fragment pager adapter. Only after the TabLayout is linked to the pager are
 * the tab titles replaced. The adapter keeps a reference to this fragment's own page list.
 */
package com.lanvolin.squirrelaccountbook.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.activity.HomeActivity;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class HomeChartFragment extends BaseFragment implements View.OnClickListener {
    private TabLayout chartTabLayout;
    private ViewPager chartViewPager;
    private List<Fragment> pages = new ArrayList<>();
    private ChartPagerAdapter pagerAdapter;
    private ImageButton accountButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_chart, null);
        bindViews(view);
        setupTabs(inflater);
        return view;
    }

    private void bindViews(View view) {
        chartViewPager = (ViewPager) view.findViewById(R.id.chart_vp_main);
        chartTabLayout = (TabLayout) view.findViewById(R.id.chart_tb_main);
        accountButton = (ImageButton) view.findViewById(R.id.homechart_ib_zhanghu);
        accountButton.setOnClickListener(this);
    }

    private void setupTabs(LayoutInflater inflater) {
        // Clearing first keeps the list at exactly three pages if the view is rebuilt. The tab
        // loop below relies on positions 0 to 2 being category, label and overview, in the order
        // the pages are added here.
        pages.clear();
        pages.add(ChartCategoryFragment.newInstance(null));
        pages.add(ChartLabelFragment.newInstance(null));
        pages.add(ChartSubTotalFragment.newInstance(null));
        pagerAdapter = new ChartPagerAdapter(getChildFragmentManager(), pages);
        chartViewPager.setAdapter(pagerAdapter);
        // A limit of 3 with three pages keeps every page fragment alive while swiping, instead of
        // destroying and re-creating it.
        chartViewPager.setOffscreenPageLimit(3);
        chartTabLayout.setupWithViewPager(chartViewPager);

        for (int i = 0; i < 3; i++) {
            TextView titleView = (TextView) inflater.inflate(R.layout.item_chart_title, null);

            if (i == 0) {
                titleView.setText("类别");
            } else if (i == 1) {
                titleView.setText("标签");
            } else if (i == 2) {
                titleView.setText("总览");
            }

            TabLayout.Tab tabAt = chartTabLayout.getTabAt(i);
            if (tabAt != null) {
                tabAt.setCustomView(titleView);
            }
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisibility) {
        super.setMenuVisibility(menuVisibility);
        if (getView() != null) {
            // Hides the root view whenever this fragment is not the menu-visible one. Before
            // onCreateView has run, getView is null and nothing changes.
            getView().setVisibility(menuVisibility ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.homechart_ib_zhanghu:
                ((HomeActivity) getActivity()).openDrawer();
                break;
        }
    }

    private class ChartPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public ChartPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // Pages come straight from the shared list by position, and getCount follows its size,
            // so changing the list needs notifyDataSetChanged on this adapter.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
