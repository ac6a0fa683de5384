/*
 * Binds BorrowRecord entries to RecyclerView rows, with a date header on the first row of each run
 * of same-day items. The amount is shown with its stored sign, and an empty or "0.00" amount is
 * replaced with a settled label. A negative amount is flagged with a tappable warning icon.
 * getItemViewType decides header visibility by comparing neighbouring days and onBindViewHolder
 * reads that decision back from the holder. Taps go to the listener given at construction and long
 * presses go to the optional ValueCallback set afterwards.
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
import com.lanvolin.squirrelaccountbook.interfaces.ValueCallback;
import com.lanvolin.squirrelaccountbook.model.BorrowRecord;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.util.Date;
import java.util.List;

public class MyJieRuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<BorrowRecord> items;
    private OnItemClickListener listener;
    /**
     * Optional and set through setOnItemLongClickListener; when it is null, long presses are not
     * consumed.
     */
    private ValueCallback longClickListener;

    public void setOnItemLongClickListener(ValueCallback listener) {
        this.longClickListener=listener;
    }

    public MyJieRuAdapter(Context context, List<BorrowRecord> items, OnItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    public static interface OnItemClickListener {
        void onItemClick(BorrowRecord record);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_rv_myjierulist, parent, false);
        return new JieRuViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        JieRuViewHolder viewHolder = (JieRuViewHolder) holder;
        // Type 1 from getItemViewType shows the date header. Type 0 must hide it because holders
        // are recycled between rows.
        if (viewHolder.getItemViewType() == 1) {
            viewHolder.timeView.setVisibility(View.VISIBLE);
            viewHolder.timeView.setText(CommonUtils.chineseDateFormat.format(new Date(items.get(position).getTime())));

        } else {
            viewHolder.timeView.setVisibility(View.GONE);
        }
        viewHolder.bindNameView.setText(items.get(position).getBindName());
        // Formatted once and reused for both the negative check and the displayed text.
        String textMoney = CommonUtils.formatMoney(items.get(position).getMoney());


        // The check parses the formatted string; if parseDouble rejects it, the catch hides the
        // icon instead of failing the bind.
        try {
            viewHolder.infoView.setText(items.get(position).getTextinfo());
            // 如果金额为负数，显示感叹号
            if (Double.parseDouble(textMoney.trim()) < 0) {
                viewHolder.alertIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.alertIcon.setVisibility(View.GONE);
            }
        }catch (Exception e){
            viewHolder.alertIcon.setVisibility(View.GONE);
        }

        // 如果金额为空，则显示已还完
        if ("".equals(textMoney) || "0.00".equals(textMoney)) {
            textMoney = "已还完";
        }
        // The settled replacement happens after the negative check, so that check always sees the
        // formatted amount. The view then shows either that amount or "已还完".
        viewHolder.moneyView.setText(textMoney);
        viewHolder.alertIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Always passes "借入", so only the second dialog message appears here.
                showNegativeAmountDialog("借入");
            }
        });

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(items.get(position));
                }
            }
        });
        viewHolder.itemView.setLongClickable(true);
        // Returns true to consume the long press when a callback is set and false to leave it to
        // other handlers. The entry passed is the one at the position captured at bind time.
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if(longClickListener!=null){
                    longClickListener.accept(items.get(position));
                    return true;
                }else
                    return false;
            }
        });
    }


    /**
     * Caches the row's child views once per holder.
     */
    class JieRuViewHolder extends RecyclerView.ViewHolder {
        private TextView timeView;
        private TextView bindNameView;
        private TextView moneyView;
        private TextView infoView;
        private ImageView alertIcon;

        public JieRuViewHolder(View view) {
            super(view);
            bindViews(view);
        }

        public void bindViews(View view) {
            this.timeView = (TextView) view.findViewById(R.id.myjierulist_tv_time);
            this.bindNameView = (TextView) view.findViewById(R.id.myjierulist_tv_bindname);
            this.moneyView = (TextView) view.findViewById(R.id.myjierulist_tv_money);
            this.infoView = (TextView) view.findViewById(R.id.myjierulist_tv_textinfo);
            this.alertIcon = (ImageView) view.findViewById(R.id.myjierulist_iv_tanhao);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 always starts a group. Later positions compare their formatted day with the
        // item before, so days A, A, B give types 1, 0, 1.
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
     * Exact match on "借出" selects the first message and everything else gets the second; the null
     * button listener only lets the dialog close.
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
