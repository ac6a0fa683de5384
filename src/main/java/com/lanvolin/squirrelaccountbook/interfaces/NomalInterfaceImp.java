/*
 * Holds small listener implementations, such as a scroll listener that hides a floating action
 * button while a RecyclerView is dragged and shows it again once scrolling stops.
 */
package com.lanvolin.squirrelaccountbook.interfaces;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;

/**
 * 一些简单的接口实现
 */
public class NomalInterfaceImp {

    /**
     * 使FloatingActionButton与RecycleView滚动联动
     */
    public static class FloatingActionButtonWithRecycleView
            extends RecyclerView.OnScrollListener {
        private FloatingActionButton floatingButton;

        public FloatingActionButtonWithRecycleView(FloatingActionButton fab) {
            this.floatingButton = fab;
        }

        public void onScrollStateChanged(RecyclerView rv, int state) {
            super.onScrollStateChanged(rv, state);
            // Only idle and dragging are handled. While the list settles after a fling the button
            // keeps the hidden state it got from dragging.
            switch (state) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    floatingButton.show();
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    floatingButton.hide();
                    break;
            }
        }
    }

}
