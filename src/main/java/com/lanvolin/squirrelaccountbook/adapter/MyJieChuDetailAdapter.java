/*
 * Binds BorrowDetail entries to RecyclerView rows, grouping them under a month-day header that
 * appears on the first row of each run of same-day items. getItemViewType compares each item's
 * formatted day with the previous item's. onBindViewHolder reads the resulting type from the
 * holder to show or hide the header. Each row's label, icon and amount sign depend on the entry's
 * type, and row taps go to the OnItemClickListener supplied at construction.
 */
package com.lanvolin.squirrelaccountbook.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.model.BorrowDetail;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.util.Date;
import java.util.List;

public class MyJieChuDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<BorrowDetail> items;
    /**
     * Null means row taps are ignored.
     */
    private OnItemClickListener listener;

    public MyJieChuDetailAdapter(Context context, List<BorrowDetail> items, OnItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    public static interface OnItemClickListener {
        void onItemClick(BorrowDetail record);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_rv_myjiechudetail, parent, false);
        return new JieChuDetailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        JieChuDetailViewHolder viewHolder = (JieChuDetailViewHolder) holder;
        // Type 1 marks the first item of a day. The header text uses chineseMonthDayFormat, while
        // getItemViewType decides grouping with chineseDateFormat.
        if (viewHolder.getItemViewType() == 1) {
            viewHolder.timeView.setVisibility(View.VISIBLE);
            viewHolder.timeView.setText(CommonUtils.chineseMonthDayFormat.format(new Date(items.get(position).getTime())));

        } else {
            viewHolder.timeView.setVisibility(View.GONE);
        }
        viewHolder.infoView.setText(items.get(position).getTextinfo());
        // Type 0 gets the "借出" label and icon and a negated amount: money "200" is formatted from
        // -200.0. Every other type keeps the stored sign. In the type 0 branch the money string
        // must parse as a double.
        if (items.get(position).getType() == 0) {
            viewHolder.labelView.setText("借出");
            viewHolder.iconView.setImageResource(R.drawable.jiechu);
            viewHolder.moneyView.setText(CommonUtils.formatMoney("" + (0 - Double.parseDouble(items.get(position).getMoney()))));
        } else {
            viewHolder.labelView.setText("收款");
            viewHolder.iconView.setImageResource(R.drawable.shoukuan);
            viewHolder.moneyView.setText(CommonUtils.formatMoney(items.get(position).getMoney()));
        }
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Reports the entry at the position captured at bind time.
                    listener.onItemClick(items.get(position));
                }
            }
        });
    }


    /**
     * Holds the row's child views, looked up once when the holder is created.
     */
    class JieChuDetailViewHolder extends RecyclerView.ViewHolder {
        private TextView timeView;
        private ImageView iconView;
        private TextView labelView;
        private TextView infoView;
        private TextView moneyView;

        public JieChuDetailViewHolder(View view) {
            super(view);
            bindViews(view);
        }

        public void bindViews(View view) {
            this.timeView = (TextView) view.findViewById(R.id.myjiechudetail_tv_time);
            this.iconView = (ImageView) view.findViewById(R.id.myjiechudetail_iv_image);
            this.labelView = (TextView) view.findViewById(R.id.myjiechudetail_tv_label);
            this.infoView = (TextView) view.findViewById(R.id.myjiechudetail_tv_textinfo);
            this.moneyView = (TextView) view.findViewById(R.id.myjiechudetail_tv_money);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only adjacent items are compared, so days A, B, A give three headers; the list must be
        // sorted by time to get one header per day.
        if (position == 0) {
            return 1;
        } else {
            String beforeDay = CommonUtils.chineseDateFormat.format(new Date(items.get(position - 1).getTime()));
            String currentDay = CommonUtils.chineseDateFormat.format(new Date(items.get(position).getTime()));
            if (beforeDay.equals(currentDay)) {
                return 0;
            } else {
                return 1;
            }
        }
    }
}
