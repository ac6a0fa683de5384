/*
 * Binds a list of DatesumInfo entries, one row each, showing time, income, expense, month and
 * total as text taken straight from the model, with no formatting or click handling.
 */
package com.lanvolin.squirrelaccountbook.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.model.DatesumInfo;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.util.List;

public class DateSumAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Kept by reference; the row count follows its current size.
     */
    private List<DatesumInfo> sums;

    public DateSumAdapter(Context context, List<DatesumInfo> sums) {
        this.context = context;
        this.sums = sums;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSumHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSumHolder((DateSumViewHolder) holder, position);
    }

    public DateSumViewHolder createSumHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching; the holder then replaces the row's layout
        // params.
        return new DateSumViewHolder(LayoutInflater.from(context).inflate(R.layout.item_lv_datesummer, parent, false));


    }

    public void bindSumHolder(DateSumViewHolder holder, int position) {

        // Each getter's value goes to setText unchanged, so any formatting must already be present
        // in the model.
        holder.timeView.setText(sums.get(position).getTime());
        holder.incomeView.setText(sums.get(position).getIncome());
        holder.expenseView.setText(sums.get(position).getExpense());
        holder.monthView.setText(sums.get(position).getMonth());
        holder.totalView.setText(sums.get(position).getTotal());
    }

    @Override
    public int getItemCount() {
        return sums.size();
    }


    /**
     * Caches the five text views of one summary row.
     */
    class DateSumViewHolder extends RecyclerView.ViewHolder {

        TextView timeView;
        TextView incomeView;
        TextView expenseView;
        TextView monthView;
        TextView totalView;

        /**
         * Widens the row to the full screen width from CommonUtils whatever the parent's width,
         * then looks up the text views once.
         */
        public DateSumViewHolder(View itemView) {
            super(itemView);

            // each row spans the full screen width
            itemView.setLayoutParams(new LinearLayout.LayoutParams(CommonUtils.getScreenWidth(context), LinearLayout.LayoutParams.WRAP_CONTENT));
            timeView = (TextView) itemView.findViewById(R.id.datesum_tv_time);
            incomeView = (TextView) itemView.findViewById(R.id.datesum_tv_in);
            expenseView = (TextView) itemView.findViewById(R.id.datesum_tv_out);
            monthView = (TextView) itemView.findViewById(R.id.datesum_tv_month);
            totalView = (TextView) itemView.findViewById(R.id.datesum_tv_all);
        }
    }
}
