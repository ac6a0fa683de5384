/*
 * Lists one row per category total for a chart, showing money, percentage, a color swatch and the
 * category name, and reports taps to an optional OnCategoryClickListener. Each row's color comes
 * from AppConfig.COLOR_HEX_STRINGS by row position, so row i gets the i-th color and the list can
 * be no longer than that table.
 */
package com.lanvolin.squirrelaccountbook.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.model.MonthCollectInfo;
import com.lanvolin.squirrelaccountbook.utils.AppConfig;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.util.List;

public class ChartCateogtyListAdapter extends RecyclerView.Adapter {

    /**
     * Kept by reference, so changes the caller makes show up after a notify call.
     */
    private List<MonthCollectInfo> categories;
    private Context context;
    private OnCategoryClickListener listener;

    public ChartCateogtyListAdapter(Context context, List<MonthCollectInfo> categories) {
        this.context = context;
        this.categories = categories;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCategoryHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCategoryHolder((CategoryViewHolder) holder, position);
    }

    public CategoryViewHolder createCategoryHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_lv_in_type, null);

        return new CategoryViewHolder(view);
    }

    public void bindCategoryHolder(CategoryViewHolder holder, final int position) {
        // The amount is concatenated with an empty string so formatMoney receives it as a String.
        holder.moneyView.setText(CommonUtils.formatMoney(categories.get(position).getMoney() + ""));
        holder.percentView.setText(CommonUtils.formatPercent(categories.get(position).getRatio()));
        // Position indexes the shared color table, e.g. row 2 uses COLOR_HEX_STRINGS[2];
        // parseColor throws if an entry is not a color it can parse.
        holder.colorView.setBackgroundColor(Color.parseColor(AppConfig.COLOR_HEX_STRINGS[position]));
        holder.typeView.setText(categories.get(position).getName());

        // The click passes the item at the position captured at bind time; nothing happens when no
        // listener is set.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCategoryClick(categories.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public void setOnItemClickListener(OnCategoryClickListener listener) {
        this.listener = listener;
    }


    /**
     * Receives the category item of the tapped row.
     */
    public interface OnCategoryClickListener {

        void onCategoryClick(MonthCollectInfo category);
    }


    /**
     * Caches the four views of item_lv_in_type so binding does not search the row again.
     */
    class CategoryViewHolder extends RecyclerView.ViewHolder {

        TextView percentView;
        View colorView;
        TextView typeView;
        TextView moneyView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            percentView = (TextView) itemView.findViewById(R.id.in_tv_bili);
            colorView = (View) itemView.findViewById(R.id.in_v_color);
            typeView = (TextView) itemView.findViewById(R.id.in_tv_type);
            moneyView = (TextView) itemView.findViewById(R.id.in_tv_money);
        }
    }
}
