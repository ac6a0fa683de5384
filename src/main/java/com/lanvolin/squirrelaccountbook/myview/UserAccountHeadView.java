/*
 * Fills a list header row with a date and that group's outgoing and incoming totals. The
 * constructor looks up the text views once, and bind fills them from an AccountDetailInfo each
 * time the holder is reused.
 */
package com.lanvolin.squirrelaccountbook.myview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.model.AccountDetailInfo;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.util.Date;

public class UserAccountHeadView extends RecyclerView.ViewHolder {
    //日期
    private TextView timeText, outText, outSymbolText, inText, inSymbolText;
    private AccountDetailInfo item;
    private Context context;

    public UserAccountHeadView(View itemView, Context context) {
        super(itemView);
        initViews(itemView, context);
    }

    public void bind(AccountDetailInfo item) {
        this.item = item;
        // A total of zero hides both the amount and its symbol with GONE, so only a side that has
        // money shows. For example, out 0 and in 150 shows just the incoming amount and its
        // symbol.
        if (this.item.getHeadmonryOut() == 0) {
            outText.setVisibility(View.GONE);
            outSymbolText.setVisibility(View.GONE);
        } else {
            outText.setVisibility(View.VISIBLE);
            outSymbolText.setVisibility(View.VISIBLE);
            // The total is turned into its string form before CommonUtils.formatMoney formats it.
            outText.setText(CommonUtils.formatMoney(this.item.getHeadmonryOut() + ""));
        }

        if (this.item.getHeadmonryIn() == 0) {
            inText.setVisibility(View.GONE);
            inSymbolText.setVisibility(View.GONE);
        } else {
            inText.setVisibility(View.VISIBLE);
            inSymbolText.setVisibility(View.VISIBLE);
            inText.setText(CommonUtils.formatMoney(this.item.getHeadmonryIn() + ""));
        }
        // The head time is read by Date as milliseconds since the epoch, then formatted with the
        // shared chineseDateFormat.
        String date = CommonUtils.chineseDateFormat.format(new Date(item.getHeadTime()));
        timeText.setText(date);

    }

    /**
     * 初始化
     *
     * @param view
     * @param context
     */
    public void initViews(View view, Context context) {
        // All five ids must exist in the header layout passed to the constructor, or the matching
        // field stays null and bind throws.
        this.context = context;
        outText = (TextView) view.findViewById(R.id.useraccountlisthead_tv_liuchu);
        outSymbolText = (TextView) view.findViewById(R.id.useraccountlisthead_tv_heat1);
        inText = (TextView) view.findViewById(R.id.useraccountlisthead_tv_liuru);
        inSymbolText = (TextView) view.findViewById(R.id.useraccountlisthead_tv_heat2);
        timeText = (TextView) view.findViewById(R.id.useraccountlisthead_tv_time);
    }

}
