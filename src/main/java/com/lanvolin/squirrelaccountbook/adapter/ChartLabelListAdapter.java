/*
 * Lists one row per label total for a chart, showing money, percentage, a color swatch and the
 * label text, and reports taps to an optional OnLabelClickListener. Colors are picked from
 * AppConfig.COLOR_HEX_STRINGS by row position, so the list can hold no more rows than that table
 * has entries.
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
import com.lanvolin.squirrelaccountbook.model.MonthCollectLabelInfo;
import com.lanvolin.squirrelaccountbook.utils.AppConfig;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.util.List;

public class ChartLabelListAdapter extends RecyclerView.Adapter {

    /**
     * Kept by reference; the adapter never copies or sorts it.
     */
    private List<MonthCollectLabelInfo> labels;
    private Context context;

    public ChartLabelListAdapter(Context context, List<MonthCollectLabelInfo> label) {
        this.context = context;
        this.labels = label;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createLabelHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindLabelHolder((LabelViewHolder) holder, position);
    }

    public LabelViewHolder createLabelHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_lv_in_type, null);

        return new LabelViewHolder(view);
    }

    public void bindLabelHolder(LabelViewHolder holder, final int position) {
        // The amount is turned into a String by concatenation before formatMoney formats it.
        holder.moneyView.setText(CommonUtils.formatMoney(labels.get(position).getMoney() + ""));
        holder.percentView.setText(CommonUtils.formatPercent(labels.get(position).getRatio()));
        // Row i uses COLOR_HEX_STRINGS[i], e.g. the first label always gets the first color.
        holder.colorView.setBackgroundColor(Color.parseColor(AppConfig.COLOR_HEX_STRINGS[position]));
        // The label text, not a category name, fills the type view of the shared item layout.
        holder.typeView.setText(labels.get(position).getLabel());

        // Passes the item at the bound position; taps do nothing while no listener is set.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLabelClick(labels.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return labels.size();
    }

    public void setOnItemClickListener(OnLabelClickListener listener) {
        this.listener = listener;
    }

    /**
     * Set through setOnItemClickListener and null until then.
     */
    private OnLabelClickListener listener;

    public interface OnLabelClickListener {

        void onLabelClick(MonthCollectLabelInfo label);
    }


    /**
     * Reuses the category row layout, caching its four views once per holder.
     */
    class LabelViewHolder extends RecyclerView.ViewHolder {

        TextView percentView;
        View colorView;
        TextView typeView;
        TextView moneyView;

        public LabelViewHolder(View itemView) {
            super(itemView);
            percentView = (TextView) itemView.findViewById(R.id.in_tv_bili);
            colorView = (View) itemView.findViewById(R.id.in_v_color);
            typeView = (TextView) itemView.findViewById(R.id.in_tv_type);
            moneyView = (TextView) itemView.findViewById(R.id.in_tv_money);
        }
    }
}
