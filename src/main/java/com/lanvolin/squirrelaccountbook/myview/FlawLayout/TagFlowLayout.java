package com.lanvolin.squirrelaccountbook.myview.FlawLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A FlowLayout whose children are the views of a TagAdapter, one per item. Tag clicks reach the
 * OnTagClickListener only once one is set; until then the layout adds no click listeners of its own,
 * so tag views that set their own click listeners keep them.
 */
public class TagFlowLayout extends FlowLayout {

    private TagAdapter tagAdapter;
    /** Callers always pass 1: a click selects that tag and clears the others. */
    private int maxSelectCount;
    private OnTagClickListener onTagClickListener;

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxSelectCount(int count) {
        this.maxSelectCount = count;
    }

    public void setAdapter(TagAdapter adapter) {
        this.tagAdapter = adapter;
        adapter.setAttachedLayout(this);
        changeAdapter();
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.onTagClickListener = listener;
        // The tags may already be built by setAdapter.
        for (int i = 0; i < getChildCount(); i++) {
            attachListeners(getChildAt(i), i);
        }
    }

    /** Drops the current tag views and adds the adapter's view for each item. */
    @SuppressWarnings("unchecked")
    void changeAdapter() {
        removeAllViews();
        for (int i = 0; i < tagAdapter.getCount(); i++) {
            View tagView = tagAdapter.getView(this, i, tagAdapter.getItem(i));
            addView(tagView);
            if (onTagClickListener != null) {
                attachListeners(tagView, i);
            }
        }
    }

    private void attachListeners(final View tagView, final int position) {
        tagView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (maxSelectCount > 0) {
                    for (int i = 0; i < getChildCount(); i++) {
                        getChildAt(i).setSelected(false);
                    }
                    tagView.setSelected(true);
                }
                onTagClickListener.onTagClick(tagView, position, TagFlowLayout.this);
            }
        });
        tagView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return onTagClickListener.onTagLongClick(tagView, position, TagFlowLayout.this);
            }
        });
    }

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);

        boolean onTagLongClick(View view, int position, FlowLayout parent);
    }
}
