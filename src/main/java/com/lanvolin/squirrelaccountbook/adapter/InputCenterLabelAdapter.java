/*
 * Shows text labels as chips and lets the user pick one. The choice lives in each LabelItem's
 * state, where 1 marks the selected label. A tap clears every state, marks the tapped label and
 * rebinds all rows. Binding a selected row records its content as selectedContent, which
 * getSelectedLabel returns. MyLayoutManager sizes the list to the height of its first item.
 */
package com.lanvolin.squirrelaccountbook.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.model.LabelItem;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.util.List;

public class InputCenterLabelAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<LabelItem> labels;
    private OnLabelSelectListener itemClickListener;

    private String selectedContent;


    public String getSelectedLabel() {
        // Falls back to a fixed default label when nothing has been recorded or the recorded
        // content is empty.
        return !CommonUtils.isEmpty(selectedContent)?selectedContent:"其它";
    }

    public void setSelectedLabel(String centent) {
        this.selectedContent = centent;
    }

    public interface OnLabelSelectListener{
        void onLabelSelected(LabelItem item);
    }

    public InputCenterLabelAdapter(Context context, List<LabelItem> labels){
        this.context = context;
        this.labels = labels;

    }

    public class MyLayoutManager extends LinearLayoutManager {

        public MyLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        @Override
        public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
            // With no items there is no first row to size from, so the default measuring is used.
            if (state.getItemCount() == 0) {
                super.onMeasure(recycler, state, widthSpec, heightSpec);
                return;
            }
            // Height comes from the first row alone, so every row is assumed to be that tall;
            // width takes the full size of the width spec.
            View view = recycler.getViewForPosition(0);
            if (view != null) {
                measureChild(view, widthSpec, heightSpec);
                int measuredWidth = View.MeasureSpec.getSize(widthSpec);
                int measuredHeight = view.getMeasuredHeight();
                setMeasuredDimension(measuredWidth, measuredHeight);
            }
        }
    }

    class LabelViewHolder extends RecyclerView.ViewHolder {

        TextView labelView;

        public LabelViewHolder(View itemView) {
            super(itemView);
            labelView = (TextView) itemView.findViewById(R.id.inputcenter_tv_lable);
        }
    }


    public LabelViewHolder createLabelViewHolder(ViewGroup parent, int position){

        // Inflated without a parent, so the layout_ attributes on the layout's root are not
        // applied.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_rv_label, null);
        LabelViewHolder holder = new LabelViewHolder(itemView);

        return holder;
    }

    public void bindItem(LabelViewHolder holder, final int position){

        String content = labels.get(position).getContent();
        // Text longer than 8 characters is cut to its first 8 and followed by an ellipsis; a
        // 10-character label shows 8 characters plus three dots.
        if(!CommonUtils.isEmpty(content) && content.length()>8)
            holder.labelView.setText(content.substring(0, 8) + "...");
        else
            holder.labelView.setText(content);

        if(labels.get(position).getState() == 1){
            holder.labelView.setBackgroundResource(R.drawable.jizhang_biaoqian_orange);
            // Recorded during binding, so selectedContent follows only rows that have been bound;
            // if several labels have state 1, the last one bound wins.
            selectedContent = labels.get(position).getContent();
        }else
            holder.labelView.setBackgroundResource(R.drawable.jizhang_biaoqian_gray);

        holder.labelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clears every label before marking the tapped one, so after a tap exactly one
                // label has state 1.
                for(LabelItem item:labels){
                     item.setState(0);
                }
                labels.get(position).setState(1);
                // A full rebind redraws every background and updates selectedContent through
                // bindItem.
                notifyDataSetChanged();

                if(itemClickListener!=null)
                    itemClickListener.onLabelSelected(labels.get(position));
            }
        });

    }


    @Override
    public int getItemCount() {
        return labels.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((LabelViewHolder)holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createLabelViewHolder(parent,viewType);
    }


    public void setOnItemClickListener(OnLabelSelectListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
