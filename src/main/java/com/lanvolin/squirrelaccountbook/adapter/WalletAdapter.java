/*
 * Lays out a wallet RecyclerView as one flat sequence: a "我的账户" title, one row per account, an
 * add-account row, a "我的借款" title, then one row per loan. getItemViewType maps each position to
 * one of five types by comparing it with the account count, and onBindViewHolder turns a position
 * back into a list index using matching offsets. Taps go to OnWalletItemClickListener. Drag moves
 * reorder account rows only, and when a dragged row is released its holder writes each account's
 * list index to the UserAccount table for the current user.
 */
package com.lanvolin.squirrelaccountbook.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.database.DatabaseManager;
import com.lanvolin.squirrelaccountbook.interfaces.ItemTouchListener;
import com.lanvolin.squirrelaccountbook.interfaces.TouchStateHolder;
import com.lanvolin.squirrelaccountbook.interfaces.ViewHolderCallback;
import com.lanvolin.squirrelaccountbook.model.AccountSummary;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.util.List;

public class WalletAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchListener {
	
	private Context context;
	/**
	 * The order of this list is the displayed account order and, after a drag, the order saved as
	 * accountIndex.
	 */
	private List<AccountSummary> accounts;
    private List<AccountSummary> loans;
	private OnWalletItemClickListener listener;
	private ViewHolderCallback dataListener;
	public WalletAdapter(Context context,List<AccountSummary> accounts, List<AccountSummary> loans,OnWalletItemClickListener listener,ViewHolderCallback dataListenerCallback){
		this.context = context;
		this.accounts = accounts;
		this.loans = loans;
		this.listener = listener;
		this.dataListener = dataListenerCallback;
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		// Types 0 and 2 share the title layout, and types 1 and 3 share the item layout. The text
		// set in onBindViewHolder tells them apart.
		if(viewType == 0){
			View titleView = LayoutInflater.from(context).inflate(R.layout.item_rv_wallet_title,parent,false);
			holder = new TitleViewHolder(titleView);
		}else if(viewType == 1){
			View taskView = LayoutInflater.from(context).inflate(R.layout.item_rv_wallet, parent,false);
			holder = new ItemViewHolder(taskView);
		}else if(viewType == 2){
			View titleView = LayoutInflater.from(context).inflate(R.layout.item_rv_wallet_title,parent,false);
			holder = new TitleViewHolder(titleView);
		}else if(viewType == 3){
			View taskView = LayoutInflater.from(context).inflate(R.layout.item_rv_wallet, parent,false);
			holder = new ItemViewHolder(taskView);
		}else if(viewType == 4){
			// The add-account row also uses ItemViewHolder. Its bind touches only itemView, not
			// the text or image fields.
			View addAccountView = LayoutInflater.from(context).inflate(R.layout.item_rv_wallet_addaccount, parent,false);
			holder = new ItemViewHolder(addAccountView);
		}
		return holder;
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if(holder != null){
			final int type = holder.getItemViewType();
	        if(type == 0){
	        	TitleViewHolder titleHolder = (TitleViewHolder)holder;
				titleHolder.titleText.setText("我的账户");
			}else if(type == 1){
				final ItemViewHolder viewHolder = (ItemViewHolder)holder;
				viewHolder.hintText.setVisibility(View.GONE);
				// Account rows start at position 1, after the title, so the list index is
				// position-1. getImage holds a drawable resource id as a decimal string.
				viewHolder.imageView.setImageResource(Integer.parseInt(accounts.get(position -1).getImage()));
				viewHolder.nameText.setText(accounts.get(position -1).getName());
				viewHolder.moneyText.setText(accounts.get(position-1).getMoney());
                // The click uses the row's current adapter position.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int current = viewHolder.getAdapterPosition();
                        if (listener != null && current != RecyclerView.NO_POSITION){
                            // current-1 skips the title row, matching the index used when binding.
                            listener.onAccountClick(accounts.get(current-1));
                        }
                    }
                });
			}else if(type==2){
				TitleViewHolder titleHolder = (TitleViewHolder)holder;
                titleHolder.titleText.setText("我的借款");
			}else if(type==3){
                final ItemViewHolder viewHolder = (ItemViewHolder)holder;
                viewHolder.hintText.setVisibility(View.VISIBLE);
                // Loans come after the title, the accounts, the add-account row and the loan
                // title, so the index is position - accounts.size() - 3. With 2 accounts, position
                // 5 is loan 0.
                viewHolder.imageView.setImageResource(Integer.parseInt(loans.get(position-accounts.size()-3).getImage()));
                viewHolder.nameText.setText(loans.get(position-accounts.size()-3).getName());
                viewHolder.hintText.setText(loans.get(position-accounts.size()-3).getHint());
                viewHolder.moneyText.setText(loans.get(position-accounts.size()-3).getMoney());
                // Reads the amount back from the text just set. A value below zero shows the
                // warning icon: "-20" shows it and "0" hides it. A money string that is not a
                // number makes parseDouble throw NumberFormatException.
                if (Double.parseDouble(viewHolder.moneyText.getText().toString().trim())<0){
                    viewHolder.warningImage.setVisibility(View.VISIBLE);
                }else {
                    viewHolder.warningImage.setVisibility(View.GONE);
                }
                viewHolder.warningImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only a name exactly equal to 借入 gets the borrowing explanation; every
                        // other name gets the lending one.
                        if (viewHolder.nameText.getText().toString().equals("借入")){
                            showNegativeDialog("借入");
                        }else {
                            showNegativeDialog("借出");
                        }
                    }
                });
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener !=null){
                            listener.onAccountClick(loans.get(position-accounts.size()-3));
                        }
                    }
                });

            }else if(type==4){
                ItemViewHolder viewHolder = (ItemViewHolder)holder;
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null){
                            listener.onAddAccount();
                        }
                    }
                });
            }
		}
	}
	
	@Override
	public int getItemCount() {
		// Three fixed rows: the account title, the add-account row and the loan title.
		return accounts.size()+loans.size()+3;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Position 0 falls through with the default type 0, the account title. For example, with 2
		// accounts and 1 loan: 0 is the title, 1–2 are accounts, 3 is the add-account row, 4 is
		// the loan title and 5 is the loan, for a count of 6.
		int type = 0;
        if (position!=0){
            if (position >0 && position <= accounts.size()){  //accounts中的项
                type = 1;
            }else if (position==accounts.size()+1){  //添加账户栏
                type = 4;
            }else if (position == accounts.size()+2){  //"我的借款"那行
                type = 2;
            }else if (position > accounts.size()+2 && position < accounts.size()+1+loans.size()+2){
                type = 3;
            }
        }
		return  type;
	}

	/**
	 * 展示一个dialog指导user如何处理负数
	 */
    private void showNegativeDialog(String kind){
        // kind 借出 picks the lending message; any other string picks the borrowing message.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("为什么出现负数");
        if (kind.equals("借出")){
            builder.setMessage("当借出金额出现负数，说明您收款金额已多于借出金额，如多出部分为借款利息，建议您修改收款金额为借出金额，并另计一笔收入为“利息”");
        }else {
            builder.setMessage("当借入金额出现负数，说明您还款金额已多于借入金额，如多出部分为借款利息，建议您修改还款金额为借入金额，并另计一笔支出为“利息”");
        }
        // With a null listener, the close button only dismisses the dialog.
        builder.setPositiveButton("关闭",null);
        builder.create().show();
    }

    @Override
    public boolean onMove(int fromPosition, int toPosition) {
		CommonUtils.ignoreText(fromPosition+"------"+toPosition);

        // A move is applied only when both ends are account rows, positions 1 to accounts.size().
        // For example, with 3 accounts, moving 1 to 3 shifts list item 0 to index 2, while a drop
        // onto the add-account row is ignored. The method returns true in every case.
        if (fromPosition>0&&fromPosition < accounts.size()+1 &&
                toPosition > 0 && toPosition < accounts.size()+1){
			moveAccount(fromPosition-1,toPosition-1);
			notifyItemMoved(fromPosition, toPosition);
        }
        return true;
    }

	/**
	 * Removes the item, then inserts it at the target index in the shortened list. For example,
	 * A,B,C with a move from 0 to 2 becomes B,C and then B,C,A.
	 */
	private void moveAccount(int fromPosition, int toPosition) {
        AccountSummary account = accounts.get(fromPosition);
		accounts.remove(fromPosition);
		accounts.add(toPosition,account);
	}

	@Override
    public void onSwiped(int position) {
        // Swipes change no data. Each account's string is only passed to CommonUtils.ignoreText.
        for (AccountSummary a: accounts){
            CommonUtils.ignoreText(a.toString());
        }
    }

    class TitleViewHolder extends RecyclerView.ViewHolder {
		private TextView titleText;
		
		public TitleViewHolder(View holderView) {
			super(holderView);
			bindViews(holderView);
		}
		
		public void bindViews(View holderView){
			
			titleText = (TextView) holderView.findViewById(R.id.item_wallet_tv_title);
		}
	}
	
	/**
	 * Holder for account, loan and add-account rows. It implements TouchStateHolder, and its
	 * onClear saves the account order.
	 */
	class ItemViewHolder extends RecyclerView.ViewHolder implements TouchStateHolder {
		private ImageView imageView;
		private TextView nameText;
		private TextView hintText;
		private TextView moneyText;
		private ImageView warningImage;

		public ItemViewHolder(View holderView) {
			super(holderView);
			bindViews(holderView);
		}

		@Override
		public void onSelected() {
			
		}


		@Override
		public void onClear() {
			// Writes accountIndex for every account in its current list order, matching rows by
			// both account id and current user id. All the updates run in one transaction, and
			// setTransactionSuccessful must come before endTransaction, or the transaction rolls
			// back.
			SQLiteDatabase database = DatabaseManager.getInstance().acquireDatabase();
			database.beginTransaction();
			for (int i=0; i<accounts.size(); i++){
			    ContentValues cv = new ContentValues();
			    cv.put("accountIndex",i);
                database.update("UserAccount",
							cv,
							"_id=? and userId=?",
							new String[]{""+accounts.get(i).get_id(), ""+ CommonUtils.getCurrentUserId()});
            }
			database.setTransactionSuccessful();
			database.endTransaction();
		}

		public void bindViews(View holderView){
			imageView = (ImageView) holderView.findViewById(R.id.item_wallet_iv_image);
			nameText = (TextView) holderView.findViewById(R.id.item_wallet_tv_name);
			hintText = (TextView) holderView.findViewById(R.id.item_wallet_tv_hint);
		    moneyText = (TextView) holderView.findViewById(R.id.item_wallet_tv_money);
		    warningImage = (ImageView) holderView.findViewById(R.id.item_wallet_iv_tanhao);
		}
	}
	
	public interface OnWalletItemClickListener{
		public void onAccountClick(AccountSummary account);
		public void onAddAccount();
	}
	
}
