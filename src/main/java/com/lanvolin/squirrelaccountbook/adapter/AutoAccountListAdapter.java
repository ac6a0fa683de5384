/*
 * Shows one row per list entry with its category name, time type, amount and an asset icon matched
 * to the screen density, and hands the entry to the callback on a long press. A null list yields
 * no rows.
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
import com.lanvolin.squirrelaccountbook.interfaces.TypedCallbacks;
import com.lanvolin.squirrelaccountbook.model.AutoAccountListInfo;
import com.lanvolin.squirrelaccountbook.utils.BitmapUtils;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.util.List;

public class AutoAccountListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<AutoAccountListInfo> autoAccounts;
    private TypedCallbacks.ResultCallback<AutoAccountListInfo> longClickListener;

    public AutoAccountListAdapter(Context context, List<AutoAccountListInfo> autoAccounts, TypedCallbacks.ResultCallback<AutoAccountListInfo> callback) {
        this.context=context;
        this.autoAccounts=autoAccounts;
        this.longClickListener=callback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_lv_autoaccount, parent, false);
        return new AutoAccountViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        AutoAccountViewHolder viewHolder = (AutoAccountViewHolder) holder;
        viewHolder.categoryText.setText(autoAccounts.get(position).getCategoryName());
        viewHolder.timeTypeText.setText(autoAccounts.get(position).getTimeType());
        viewHolder.moneyText.setText(autoAccounts.get(position).getMoney());
        // The icon bitmap is loaded from assets using the device density level, so each density
        // gets its own image file.
        viewHolder.typeImage.setImageBitmap(BitmapUtils.loadAssetBitmap(CommonUtils.getDensityLevel(context),autoAccounts.get(position).getCategotyImage()));
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            // Uses the position captured at bind time. Returning false leaves the long press
            // unconsumed.
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener!=null){
                    longClickListener.accept(autoAccounts.get(position));
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return autoAccounts==null?0:autoAccounts.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports the current list size as its type, so at any moment all rows
        // share one type, which matches the single layout inflated in onCreateViewHolder.
        return autoAccounts.size();
    }

    /**
     * Looks up the four views of item_lv_autoaccount once per holder, so binding does no view
     * lookups.
     */
    class AutoAccountViewHolder extends RecyclerView.ViewHolder{
        private ImageView typeImage;
        private TextView categoryText;
        private TextView timeTypeText;
        private TextView moneyText;

        public AutoAccountViewHolder(View view) {
            super(view);
            typeImage = (ImageView) view.findViewById(R.id.autoaccount_iv_type);
            categoryText = (TextView) view.findViewById(R.id.autoaccount_tv_type);
            timeTypeText = (TextView) view.findViewById(R.id.autoaccount_tv_timetype);
            moneyText = (TextView) view.findViewById(R.id.autoaccount_tv_money);
        }
    }
}
