/*
 * Feeds a RecyclerView of account details, where each AccountDetailInfo becomes either a header
 * row or a foldable account row depending on its head index. Header rows inflate their own layout
 * and bind through UserAccountHeadView. Other rows wrap a new FoldableLayout in a UserAccountView,
 * which receives the edit-dialog action listener.
 */
package com.lanvolin.squirrelaccountbook.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.dialog.AccountEditDialog2;
import com.lanvolin.squirrelaccountbook.model.AccountDetailInfo;
import com.lanvolin.squirrelaccountbook.myview.FoldableLayout;
import com.lanvolin.squirrelaccountbook.myview.UserAccountHeadView;
import com.lanvolin.squirrelaccountbook.myview.UserAccountView;

import java.util.List;

public class UserAccountListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private Context context;
	private List<AccountDetailInfo> accountList;
	private AccountEditDialog2.AccountActionListener listener;
	private int lastPosition=0;
	public UserAccountListAdapter(Context context, List<AccountDetailInfo> principleList,AccountEditDialog2.AccountActionListener listener){
		this.context = context;
		this.accountList = principleList;
		this.listener = listener;
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		// View type 0 is the header. getItemViewType returns 0 only when headIndex is -1.
		if(viewType == 0){
			View headView = LayoutInflater.from(context).inflate(R.layout.item_rv_useraccountlist_head,null);
			holder = new UserAccountHeadView(headView,context);
		}else {
			// The row view is a FoldableLayout built in code, not inflated from a layout.
			holder = new UserAccountView(new FoldableLayout(parent.getContext()), context,listener);
		}

		return holder;
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Uses the holder's own view type, so the cast matches the holder class created in
		// onCreateViewHolder.
		if(holder.getItemViewType()==0){
			((UserAccountHeadView)holder).bind(accountList.get(position));
		}else{
			((UserAccountView)holder).bind(accountList.get(position));
		}
	}
	
	@Override
	public int getItemCount() {
		// A null list counts as empty.
		return accountList == null ? 0 : accountList.size();
	}

	@Override
	public int getItemViewType(int position) {
		int itemType = 0;
		// For example, headIndex -1 gives type 0 (header), and headIndex 0 or any other value
		// gives type 1 (account row).
		if(accountList.get(position).getHeadIndex()!=-1)
			itemType = 1;
		else
			itemType = 0;

		return itemType;
	}
}
