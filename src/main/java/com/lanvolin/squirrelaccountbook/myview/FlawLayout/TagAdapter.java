package com.lanvolin.squirrelaccountbook.myview.FlawLayout;

import android.view.View;

import java.util.List;

/**
 * Supplies the tag views of a TagFlowLayout. It keeps the caller's list instance, so a caller that
 * changes that list in place only needs to call notifyDataChanged.
 */
public abstract class TagAdapter<T> {

    private List<T> datas;
    /** The layout this adapter was last set on; null until then. */
    private TagFlowLayout attachedLayout;

    public TagAdapter(List<T> datas) {
        this.datas = datas;
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    public int getCount() {
        return datas.size();
    }

    public T getItem(int position) {
        return datas.get(position);
    }

    /** Rebuilds the tag views of the attached layout from the current list. */
    public void notifyDataChanged() {
        if (attachedLayout != null) {
            attachedLayout.changeAdapter();
        }
    }

    void setAttachedLayout(TagFlowLayout layout) {
        this.attachedLayout = layout;
    }
}
