/*
 * Pages a fixed list of fragments. Pages that leave the screen are detached and kept in the
 * FragmentManager, so instantiateItem can find them again by tag and re-attach them rather than
 * add new copies. Attach, add and detach calls made during one pager update share a single
 * transaction, which finishUpdate commits and runs at once. setPrimaryItem keeps only the shown
 * page's menu and user-visible hint turned on.
 */
package com.lanvolin.squirrelaccountbook.adapter;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class HomeFragmentPagerAdapter extends PagerAdapter {
    private List<Fragment> fragments;
    private FragmentManager fragmentManager;
    /**
     * Opened by the first instantiateItem or destroyItem of an update and cleared by finishUpdate.
     */
    private FragmentTransaction currentTransaction = null;
    private Fragment currentPrimaryItem = null;

    public HomeFragmentPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
        this.fragmentManager = fragmentManager;
        this.fragments = fragments;
    }

    @Override
    public void startUpdate(ViewGroup container) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }

        final long itemId = toItemId(position);

        String name = fragmentTag(container.getId(), itemId);
        Fragment fragment = fragmentManager.findFragmentByTag(name);
        // A fragment already registered under this tag is re-attached, which rebuilds its view
        // without creating a new instance.
        if (fragment != null) {
            currentTransaction.attach(fragment);
        } else {
            fragment = getItem(position);
            currentTransaction.add(container.getId(), fragment,
                    fragmentTag(container.getId(), itemId));
        }
        // Pages start with menu and visible hint off, unless they are already the primary item;
        // setPrimaryItem turns them on for the shown page.
        if (fragment != currentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        // Detach rather than remove keeps the fragment and its tag in the manager, so the page can
        // come back.
        currentTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != currentPrimaryItem) {
            if (currentPrimaryItem != null) {
                currentPrimaryItem.setMenuVisibility(false);
                currentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            currentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (currentTransaction != null) {
            currentTransaction.commitAllowingStateLoss();
            currentTransaction = null;
            // Runs the committed changes now instead of leaving them queued.
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        // No pager state is saved, so restoreState has nothing to read.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public long toItemId(int position) {
        return position;
    }

    private static String fragmentTag(int viewId, long id) {

        // Positions 0 and 1 get fixed tags; any other id uses the android:switcher:viewId:id form,
        // so view 5 with id 2 gives android:switcher:5:2.
        if (id == 0) {
            return "f_home_list";
        } else if (id == 1) {
            return "f_home_chart";
        }

        return "android:switcher:" + viewId + ":" + id;
    }
}
