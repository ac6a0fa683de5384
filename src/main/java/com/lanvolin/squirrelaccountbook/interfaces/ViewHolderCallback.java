/*
 * Reports a click on a RecyclerView item, passing the clicked view holder.
 */
package com.lanvolin.squirrelaccountbook.interfaces;

import android.support.v7.widget.RecyclerView;

public interface ViewHolderCallback {
    void onItemClick(RecyclerView.ViewHolder holder);
}
