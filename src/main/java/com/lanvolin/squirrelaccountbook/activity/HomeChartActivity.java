/*
 * Shows three chart pages (category, label and overview) in a swipeable pager with a text tab
 * strip. The shared bottom tab bar from the layout is hidden and preset to tab 2. Its select and
 * reselect events send the user back to the main screen with an "index" extra and close this
 * screen. The back button and the back key simply finish.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import android.support.v4.app.FragmentPagerAdapter;
import com.lanvolin.squirrelaccountbook.fragments.ChartCategoryFragment;
import com.lanvolin.squirrelaccountbook.fragments.ChartLabelFragment;
import com.lanvolin.squirrelaccountbook.fragments.ChartSubTotalFragment;
import com.lanvolin.squirrelaccountbook.myview.ABTabLayout;

import java.util.ArrayList;
import java.util.List;

public class HomeChartActivity extends BaseActivity implements View.OnClickListener {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ImageButton backButton;


    private ChartPagerAdapter pagerAdapter;
    private ABTabLayout mainTabLayout;

    private List<Fragment> fragments = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_chart);
        initViews();
        initChartPages();

    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.chart_vp_main);
        tabLayout = (TabLayout) findViewById(R.id.chart_tb_main);
        backButton = (ImageButton) findViewById(R.id.homechart_ib_back);
        mainTabLayout = (ABTabLayout) findViewById(R.id.main_mtb_main);
        // The bar is hidden but still receives selectTab(2), so selecting tab 0 counts as a change
        // and fires onSelected.
        mainTabLayout.setVisibility(View.GONE);
        mainTabLayout.selectTab(2);
        backButton.setOnClickListener(this);
    }

    private void initChartPages() {
        fragments.add(ChartCategoryFragment.newInstance(null));
        fragments.add(ChartLabelFragment.newInstance(null));
        fragments.add(ChartSubTotalFragment.newInstance(null));
        pagerAdapter = new ChartPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 3 keeps all three chart fragments alive while the user swipes.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);


        // The custom titles are set after setupWithViewPager has created one tab per page. The
        // adapter supplies no page titles, so these views give the tabs their text; the loop bound
        // of 3 matches the three fragments.
        for (int i = 0; i < 3; i++) {
            TextView title = (TextView) getLayoutInflater().inflate(R.layout.item_chart_title, null);
            if (i == 0) {

                title.setText("类别");
            } else if (i == 1) {
                title.setText("标签");
            } else if (i == 2) {
                title.setText("总览");
            }

            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null)
                tab.setCustomView(title);

        }
        mainTabLayout.setOnTabSelectListener(new ABTabLayout.OnTabSelectListener() {
            @Override
            public void onSelected(int position) {
                // Selecting tab 0 goes to main-screen index 0 and reselecting goes to index 1;
                // other tabs stay here.
                if (position == 0) {
                    navigateToMain(0);
                }
            }

            @Override
            public void onReselected() {
                navigateToMain(1);
            }
        });

    }

    private void navigateToMain(int i) {
        // setPackage limits the implicit action to this app's own components. "index" is the extra
        // that HomeActivity.handleIntent reads to pick its tab, and finish keeps this screen out
        // of the back stack.
        Intent intent = new Intent("com.lanvolin.squirrelaccountbook.MAIN");
        intent.setPackage(getPackageName());
        intent.putExtra("index", i);
        startActivity(intent);
        finish();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.homechart_ib_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private class ChartPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragmentList;

        public ChartPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }
}
