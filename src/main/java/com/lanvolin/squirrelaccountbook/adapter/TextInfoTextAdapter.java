/*
 * Shows a header row holding a single-selection tag layout and a hint text, followed by one row
 * per string in labels. Position 0 is always the header and position n maps to labels[n - 1]. The
 * item count is therefore the label count plus one, and an empty list still shows the header.
 * hideHint and showHint flip a flag and rebind every row, and the header bind applies that flag to
 * both the tags and the hint. Tag clicks, tag long clicks and text-row clicks are all forwarded to
 * one OnLabelClickListener set through setOnItemClickListener.
 */
package com.lanvolin.squirrelaccountbook.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.myview.FlawLayout.FlowLayout;
import com.lanvolin.squirrelaccountbook.myview.FlawLayout.TagFlowLayout;

import java.util.List;

public class TextInfoTextAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids compared in onCreateViewHolder and onBindViewHolder; getItemViewType returns
     * the header id only for position 0.
     */
    private static int TYPE_HEADER = 1;
    private static int TYPE_ITEM = 2;

    private List<String> labels;
    /**
     * Shared by every header holder and refreshed on each header bind.
     */
    private LabelAdapter tagAdapter;
    /**
     * May stay null; all three callbacks then do nothing.
     */
    private OnLabelClickListener listener;
    /**
     * Read on each header bind and changed only through hideHint and showHint.
     */
    private boolean hintHidden = false;
    private int viewHeight = 0;

    private Context context;

    public TextInfoTextAdapter(Context context, List<String> labels, LabelAdapter tagAdapter) {
        this.context = context;
        this.labels = labels;
        this.tagAdapter = tagAdapter;

    }

    /**
     * Rebinds all rows so the header picks up the new flag; the label rows are rebound too,
     * although they do not read it.
     */
    public void hideHint() {
        hintHidden = true;
        this.notifyDataSetChanged();
    }

    public void showHint() {
        hintHidden = false;
        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(context).inflate(R.layout.bottomsheet_labelselect_item_rc, null);
            holder = new TagHeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_lv_textinfotext, null);
            holder = new TextItemViewHolder(view);
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder.getItemViewType() == TYPE_HEADER) {
            // Refreshes the tags every time the header is bound, which includes every hideHint and
            // showHint call.
            tagAdapter.notifyDataChanged();
            if (hintHidden) {
                ((TagHeaderViewHolder) holder).tagLayout.setVisibility(View.GONE);
                ((TagHeaderViewHolder) holder).hintView.setVisibility(View.GONE);
            } else {
                ((TagHeaderViewHolder) holder).tagLayout.setVisibility(View.VISIBLE);
                ((TagHeaderViewHolder) holder).hintView.setVisibility(View.VISIBLE);
            }
        } else {
            ((TextItemViewHolder) holder).textView.setText(labels.get(position - 1));
        }

    }

    @Override
    public int getItemCount() {
        // Adds one row for the header at position 0.
        return labels.size() + 1;
    }

    class TagHeaderViewHolder extends RecyclerView.ViewHolder {
        private TagFlowLayout tagLayout;
        private TextView hintView;

        public TagHeaderViewHolder(View view) {
            super(view);
            tagLayout = (TagFlowLayout) view.findViewById(R.id.textinfo_taglayout_label);
            hintView = (TextView) view.findViewById(R.id.textinfo_tv_hint);
            // Allows at most one selected tag at a time.
            tagLayout.setMaxSelectCount(1);
            tagLayout.setAdapter(tagAdapter);
            tagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                @Override
                public boolean onTagClick(View view, int position, FlowLayout parent) {
                    if (listener != null) {
                        listener.onTagClick(view, position, parent);
                    }
                    return false;
                }

                @Override
                public boolean onTagLongClick(View view, int position, FlowLayout parent) {
                    if (listener != null) {
                        listener.onTagLongClick(view, position, parent);
                    }
                    return false;
                }
            });
            viewHeight = view.getHeight();
        }
    }

    public void setOnItemClickListener(OnLabelClickListener listener) {
        this.listener = listener;
    }

    /**
     * Combines the header's two tag callbacks with the text rows' click callback in one listener.
     */
    public interface OnLabelClickListener {
        void onTagClick(View view, int position, FlowLayout parent);

        void onTagLongClick(View view, int position, FlowLayout parent);

        void onTextClick(String text);
    }

    /**
     * Each text row reports its own trimmed text on tap. The text is read from the TextView rather
     * than from labels, so no position lookup is needed.
     */
    class TextItemViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public TextItemViewHolder(View view) {
            super(view);
            textView = (TextView) view.findViewById(R.id.textinfo_tv_main);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onTextClick(textView.getText().toString().trim());
                    }
                }
            });
        }
    }

}
