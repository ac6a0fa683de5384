/*
 * Binds a list of BorrowSummary records to RecyclerView rows and shows a date header only on the
 * first row of each run of same-day items. getItemViewType decides for each position whether the
 * header shows, by comparing the item's formatted day with the previous item's. onBindViewHolder
 * reads that type back from the holder. Each row shows the negated money amount and a warning icon
 * when that shown amount is negative, and row taps go to the OnItemClickListener given at
 * construction. Tapping the warning icon opens an explanatory dialog.
 */
package com.lanvolin.squirrelaccountbook.adapter;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.model.BorrowSummary;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.util.Date;
import java.util.List;

public class MyJieChuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Shared with the caller by reference and exposed through getItems; the adapter only reads it.
     */
    private List<BorrowSummary> items;
    /**
     * May be null; row taps are then ignored.
     */
    private OnItemClickListener listener;

    public List<BorrowSummary> getItems() {
        return items;
    }

    public MyJieChuAdapter(Context context, List<BorrowSummary> items, OnItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    public static interface OnItemClickListener {
        void onItemClick(BorrowSummary record);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_rv_myjiechulist, parent, false);
        return new JieChuViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        JieChuViewHolder viewHolder = (JieChuViewHolder) holder;
        // getItemViewType returns type 1 when this item starts a new day, so the date header is
        // shown. Recycled holders of type 0 must hide it explicitly, or a header from an earlier
        // row would remain.
        if (viewHolder.getItemViewType() == 1) {
            viewHolder.timeView.setVisibility(View.VISIBLE);
            viewHolder.timeView.setText(CommonUtils.chineseDateFormat.format(new Date(items.get(position).getTime())));

        } else {
            viewHolder.timeView.setVisibility(View.GONE);
        }
        viewHolder.bindNameView.setText(items.get(position).getBindName());

        // The stored money is negated before formatting: "150" becomes -150.0 and is passed to
        // formatMoney as "-150.0". getMoney() must be a numeric string, because parseDouble throws
        // otherwise and this line is outside the try below.
        viewHolder.moneyView.setText(CommonUtils.formatMoney("" + (0 - Double.parseDouble(items.get(position).getMoney()))));
        viewHolder.infoView.setText(items.get(position).getTextinfo());
        // The icon test reparses the text just written to moneyView, so any text that parseDouble
        // rejects falls into the catch and hides the icon.
        try {
            // 如果金额为负数，显示感叹号
            if (Double.parseDouble(viewHolder.moneyView.getText().toString().trim()) < 0) {
                viewHolder.alertIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.alertIcon.setVisibility(View.GONE);
            }
        }catch (Exception e){
            viewHolder.alertIcon.setVisibility(View.GONE);
        }
        viewHolder.alertIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Always passes "借出", so this adapter only ever shows the first of the two dialog
                // messages.
                showNegativeAmountDialog("借出");
            }
        });

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Uses the position captured when this row was bound.
                    listener.onItemClick(items.get(position));
                }
            }
        });
    }


    /**
     * Caches the row's child views once per holder so that binding does no lookups. moneyView is
     * exposed through getMoneyView, which MyJieChuAdapterNew reads after the base bind.
     */
    class JieChuViewHolder extends RecyclerView.ViewHolder {
        private TextView timeView;
        private TextView bindNameView;
        private TextView moneyView;

        public TextView getMoneyView() {
            return moneyView;
        }

        private TextView infoView;
        private ImageView alertIcon;
        public View panelView;

        public JieChuViewHolder(View view) {
            super(view);
            bindViews(view);
        }

        public void bindViews(View view) {
            this.timeView = (TextView) view.findViewById(R.id.myjiechulist_tv_time);
            this.bindNameView = (TextView) view.findViewById(R.id.myjiechulist_tv_bindname);
            this.moneyView = (TextView) view.findViewById(R.id.myjiechulist_tv_money);
            this.infoView = (TextView) view.findViewById(R.id.myjiechulist_tv_textinfo);
            this.alertIcon = (ImageView) view.findViewById(R.id.myjiechulist_iv_tanhao);
            this.panelView = view.findViewById(R.id.contentPanel);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 always gets a header. Later positions are compared only with their neighbour,
        // so days A, A, B give types 1, 0, 1, and the list must already be ordered for each day to
        // get a single header.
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

    /**
     * Picks one of two messages by exact match of type against "借出"; any other value gets the
     * second message. The null button listener just lets the dialog close.
     */
    private void showNegativeAmountDialog(String type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("为什么出现负数");
        if (type.equals("借出")) {
            builder.setMessage("当借出金额出现负数，说明您收款金额已多于借出金额，如多出部分为借款利息，建议您修改收款金额为借出金额，并另计一笔收入为“利息”");
        } else {
            builder.setMessage("当借入金额出现负数，说明您还款金额已多于借入金额，如多出部分为借款利息，建议您修改还款金额为借入金额，并另计一笔支出为“利息”");

        }
        builder.setPositiveButton("关闭", null).create().show();
    }

}
