/*
 * A PagerAdapter that shows each page as a Fragment held by the given FragmentManager. A page is
 * added once under a tag built from the container id and the item id. After that it is detached
 * and reattached rather than removed, so its instance survives. Work from one update pass collects
 * in a single transaction that finishUpdate commits and runs at once. setPrimaryItem keeps exactly
 * the current page's fragment marked as menu-visible and user-visible. Subclasses supply getItem
 * and may override getItemId.
 */
package com.lanvolin.squirrelaccountbook.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class VerticalFragmentPagerAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;
    /**
     * This is opened lazily by the first attach, add or detach of an update pass, and cleared in
     * finishUpdate.
     */
    private FragmentTransaction currentTransaction = null;
    private Fragment currentPrimaryFragment = null;

    public VerticalFragmentPagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void startUpdate(ViewGroup container) {}

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        // With a container id of 100 and item id 2, the tag is "android:switcher:100:2". A
        // fragment already registered under that tag is reattached instead of being created again.
        long itemId = getItemId(position);
        String tag = makeFragmentTag(container.getId(), itemId);
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            currentTransaction.attach(fragment);
        } else {
            fragment = getItem(position);
            currentTransaction.add(container.getId(), fragment, tag);
        }
        // New or reattached pages that are not current start hidden from the menu and marked not
        // visible to the user.
        if (fragment != currentPrimaryFragment) {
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
        // Detaching tears down the fragment's view but keeps it in the manager under its tag, so
        // instantiateItem can find and reattach it.
        currentTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Only a change of page flips the flags, so repeated calls for the same fragment do
        // nothing.
        if (fragment != currentPrimaryFragment) {
            if (currentPrimaryFragment != null) {
                currentPrimaryFragment.setMenuVisibility(false);
                currentPrimaryFragment.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            currentPrimaryFragment = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (currentTransaction != null) {
            // Committing while allowing state loss avoids an exception after state is saved.
            // Executing pending transactions right away creates the fragments' views before the
            // pager matches them in isViewFromObject.
            currentTransaction.commitAllowingStateLoss();
            currentTransaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    /**
     * Return a unique identifier for the item at the given position.
     * <p>The default implementation returns the given position.
     * Subclasses should override this method if the positions of items can change.</p>
     *
     * @param position Position within this adapter
     * @return Unique identifier for the item at position
     */
    public long getItemId(int position) {
        // Because ids equal positions by default, a page whose position changes would be matched
        // to the fragment saved under the old position's tag.
        return position;
    }

    /**
     * The tag depends on both ids, so adapters on different containers keep their fragments apart
     * in one manager.
     */
    private static String makeFragmentTag(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }

    /**
     * Return the Fragment associated with a specified position.
     */
    public abstract Fragment getItem(int position);
}
