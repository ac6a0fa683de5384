/*
 * Extends MyJieChuAdapter with a long-click callback and a replacement text for a settled amount.
 * Its bind runs the base bind first, so the money text it inspects is the one the base class just
 * set. It then installs the long-click handler on the row.
 */
package com.lanvolin.squirrelaccountbook.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.interfaces.ValueCallback;
import com.lanvolin.squirrelaccountbook.model.BorrowSummary;

import java.util.List;

public class MyJieChuAdapterNew extends MyJieChuAdapter {
    private ValueCallback longClickListener;

    public void setOnItemLongClickListener(ValueCallback listener){
        this.longClickListener =listener;
    }
    public MyJieChuAdapterNew(Context context, List<BorrowSummary> items, OnItemClickListener listener) {
        super(context, items, listener);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        holder.itemView.setLongClickable(true);
        // Reads the amount text produced by the base bind; it is replaced with "已还完" only when it
        // is empty or exactly "0.00".
        TextView moneyView=((JieChuViewHolder) holder).getMoneyView();
        String moneyStr= moneyView.getText().toString();
        if("".equals(moneyStr) ||  "0.00".equals(moneyStr)){
            ((JieChuViewHolder) holder).getMoneyView().setText("已还完");
        }

        // Returns true, consuming the long press, whenever a callback is set, even if position is
        // out of range of the current list. With no callback it returns false, so the event is not
        // consumed.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(longClickListener!=null){
                    List<BorrowSummary> data= getItems();
                    if(data!=null && position<data.size()){
                        longClickListener.accept(data.get(position));
                    }
                    return true;
                }else{
                    return false;
                }
            }
        });
    }

}
