/*
 * Adapts a list of account entries for a RecyclerView. Entries whose headIndex is -1 become header
 * rows, and the rest become foldable account rows that report edits to the given listener.
 */
package com.lanvolin.squirrelaccountbook.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.dialog.AccountEditDialog;
import com.lanvolin.squirrelaccountbook.model.AccountListInfo;
import com.lanvolin.squirrelaccountbook.myview.AccountHeadView;
import com.lanvolin.squirrelaccountbook.myview.AccountView;
import com.lanvolin.squirrelaccountbook.myview.FoldableLayout;

import java.util.List;

public class AccountListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<AccountListInfo> accounts;
    private int pendingCount = 0;
    private AccountEditDialog.EditListener accountListener;

    public AccountListAdapter(Context context, List<AccountListInfo> accounts, AccountEditDialog.EditListener accountListener) {
        this.context=context;
        this.accounts=accounts;
        this.accountListener=accountListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 2 is a filler position past the end of the list; it reuses the account row view and
        // is hidden at bind time.
        if (viewType==2){
            return new AccountView(new FoldableLayout(parent.getContext()),context,accountListener);
        }else if (viewType==0){
            View view = LayoutInflater.from(context).inflate(R.layout.item_lv_listaccounthead, null);
            return new AccountHeadView(view,context);
        }else {
            return new AccountView(new FoldableLayout(parent.getContext()),context,accountListener);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (2==holder.getItemViewType()){
            holder.itemView.setVisibility(View.INVISIBLE);
        }else if (holder.getItemViewType()==0){

            ((AccountHeadView)holder).bind(accounts.get(position));
        }else {

            ((AccountView)holder).bindAccount(accounts.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // Adds two filler positions after the data. For example, 5 accounts give 7 items, with
        // positions 5 and 6 as type 2; a null list gives 0.
        return accounts==null?0:accounts.size()+2;
    }
    @Override
    public int getItemViewType(int position) {
        // A position past the end of the list makes get throw, which is caught and mapped to type
        // 2. headIndex -1 gives 0 (header) and any other value gives 1.
        try {

            return accounts.get(position).getHeadIndex()!=-1?1:0;
        }catch (Exception e){

        }

        return 2;
    }

}
