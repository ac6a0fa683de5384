/*
 * View holder for an account list header showing an expense total, an income total and a date.
 * bind reads the two totals from the data item, hides each amount and its label when that total is
 * zero, and formats the amounts with a length cap. It picks a date format from the current book's
 * budget type. The view lookups in bindViews must come before bind, and the constructor runs them.
 */
package com.lanvolin.squirrelaccountbook.myview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.model.AccountListInfo;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.util.Date;

/**
 * 账单主页Head
 *
 */
public class AccountHeadView extends RecyclerView.ViewHolder {
	private AccountListInfo data;

	private TextView outMoneyView; 
	private TextView inMoneyView;
	private TextView inLabel;
	private TextView outLabel;
	private TextView timeView;

	private Context context;

	public AccountHeadView(View view, Context context) {
		super(view);
		this.bindViews(view, context);
	}

	/**
	 * 绑定数据
	 */
	public void bind(AccountListInfo data) {
		this.data = data;
		// Index 0 holds the expense total and index 1 the income total.
		double round_out = data.getHeadmonry()[0];
		double round_in = data.getHeadmonry()[1];
		outMoneyView.setVisibility(View.VISIBLE);
		inMoneyView.setVisibility(View.VISIBLE);
		inLabel.setVisibility(View.VISIBLE);
		outLabel.setVisibility(View.VISIBLE);
		// Everything is made visible first because holders are reused; a zero total then hides
		// only its own label and amount.
		if (round_out == 0.0) {
			outLabel.setVisibility(View.GONE);
			outMoneyView.setVisibility(View.GONE);
		}
		if (round_in ==0.0) {
			inLabel.setVisibility(View.GONE);
			inMoneyView.setVisibility(View.GONE);
		}
		
		inMoneyView.setText(formatMoney(round_in));
		outMoneyView.setText(formatMoney(round_out)); 
		
		// Budget type 1 on the current book uses the short date format. No current book, or any
		// other type, uses the month-day format.
		if (MeApplication.currentBook !=null && MeApplication.currentBook.getBookBudgetType() == 1) {
			timeView.setText(CommonUtils.shortChineseDateFormat.format(new Date(data.getHeadTime())));
		}else {
			timeView.setText(CommonUtils.chineseMonthDayFormat.format(new Date(data.getHeadTime())));
		}
	}

	private String formatMoney(double money) {
		String showText = "";
		// String concatenation uses Java's double-to-text form, so very large values look like
		// 1.0E7 before formatting.
		String strText = "" + money;
		showText = CommonUtils.formatMoney(strText);
		// Caps the text at 8 characters plus an ellipsis: a ten-character result keeps its first
		// 8, followed by "...".
		if (showText.length() > 8) {
			showText = showText.substring(0, 8)+"...";
		}
		return showText;
	}

	public void bindViews(View root, Context context) {
		this.context = context;
		outMoneyView = (TextView) root.findViewById(R.id.accounthead_tv_outmoney);
		inMoneyView = (TextView) root.findViewById(R.id.accounthead_tv_inmoney);
		outLabel = (TextView) root.findViewById(R.id.accounthead_tv_out);
		inLabel = (TextView) root.findViewById(R.id.accounthead_tv_in);
		timeView = (TextView) root.findViewById(R.id.accounthead_tv_time); 
	}

}
