/*
 * Shows Account2 entries as icon-and-name rows, choosing each icon from the account's type and
 * handing the tapped account to the listener given in the constructor.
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
import com.lanvolin.squirrelaccountbook.model.Account2;

import java.util.List;

public class CreateUserAccountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<Account2> accounts;
    /**
     * Fixed at construction; when it is null, taps on rows are ignored.
     */
    private OnAccountTypeClickListener listener;

    public CreateUserAccountAdapter(Context context, List<Account2> accounts, OnAccountTypeClickListener listener) {
        this.context = context;
        this.accounts = accounts;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the row keeps the layout params from
        // its XML.
        View v = LayoutInflater.from(context).inflate(R.layout.item_rv_createuseraccount, parent, false);
        AccountTypeViewHolder vh = new AccountTypeViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        AccountTypeViewHolder vh = (AccountTypeViewHolder) holder;
        // Types 0 through 6 each map to one fixed icon; for any other type no image is set here,
        // so a recycled holder keeps the icon it showed before.
        switch (accounts.get(position).getType()) {
            case 0:
                vh.iconView.setImageResource(R.drawable.zh_xianjin);
                break;
            case 1:
                vh.iconView.setImageResource(R.drawable.zh_chuxuka);
                break;
            case 2:
                vh.iconView.setImageResource(R.drawable.zh_xinyongka);
                break;
            case 3:
                vh.iconView.setImageResource(R.drawable.zh_wangluo);
                break;
            case 4:
                vh.iconView.setImageResource(R.drawable.zh_gupiao);
                break;
            case 5:
                vh.iconView.setImageResource(R.drawable.zh_licai);
                break;
            case 6:
                vh.iconView.setImageResource(R.drawable.zh_chuzhika);
                break;
            default:
                break;
        }
        vh.nameView.setText(accounts.get(position).getName());

        // A new listener replaces the old one on each bind and passes the account at the bound
        // position.
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAccountTypeClick(accounts.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return accounts.size();
    }

    class AccountTypeViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconView;
        private TextView nameView;

        public AccountTypeViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        /**
         * Looks up the icon and name views once per holder, so onBindViewHolder only sets content.
         */
        public void bindViews(View view) {
            iconView = (ImageView) view.findViewById(R.id.item_createuseraccount_iv_image);
            nameView = (TextView) view.findViewById(R.id.item_createuseraccount_tv_name);
        }
    }

    /**
     * Receives the Account2 of the tapped row.
     */
    public interface OnAccountTypeClickListener {

        void onAccountTypeClick(Account2 info);
    }
}
