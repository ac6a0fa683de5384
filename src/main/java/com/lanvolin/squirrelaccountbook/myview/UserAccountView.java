/*
 * Holds one account entry row in a FoldableLayout that has a summary face and a detail face. bind
 * fills both faces, restores the fold from the item's state, and sets the click handlers again.
 * Tapping the summary unfolds it when the entry has a picture path or note text, tapping the
 * detail folds it, and a long press opens AccountEditDialog2 for the entry. The item's state, 1
 * for unfolded and 0 for folded, is written on each animated change, so a recycled holder shows
 * the same fold when that item is bound again.
 */
package com.lanvolin.squirrelaccountbook.myview;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.dialog.AccountEditDialog2;
import com.lanvolin.squirrelaccountbook.model.AccountDetailInfo;
import com.lanvolin.squirrelaccountbook.utils.BitmapUtils;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;
import com.lanvolin.squirrelaccountbook.utils.GlideImageLoader;

public class UserAccountView extends RecyclerView.ViewHolder {
    private RelativeLayout rootLayout, detailLayout;
    private TextView infoText, moneyText, typeText, detailInfoText, detailMoneyText, detailTypeText;
    private ImageView typeImage, noteImage, detailImage;
    private AccountDetailInfo item;
    private Context context;
    public FoldableLayout foldableLayout;
    private AccountEditDialog2.AccountActionListener optionListener;

    public UserAccountView(final FoldableLayout itemView, Context context, AccountEditDialog2.AccountActionListener optionListener) {
        super(itemView);
        foldableLayout = itemView;
        this.optionListener = optionListener;
        // The summary and detail layouts and the height dimension are handed to the layout before
        // initViews runs, so the lookups there search the row after this setup.
        itemView.setupViews(R.layout.item_lv_listuseraccount, R.layout.item_lv_listuseraccountdetail, R.dimen.dimmen_50dp, itemView.getContext());
        initViews(itemView, context);
    }

    public void bind(AccountDetailInfo item) {
        this.item = item;
        // Reset on every bind because the holder is reused across items.
        typeImage.setVisibility(View.VISIBLE);
        typeText.setText(this.item.getCategoryname());
        infoText.setText(this.item.getTextInfo());
        typeImage.setImageBitmap(BitmapUtils.loadAssetBitmap(CommonUtils.getDensityLevel(context), this.item.getCategoryImage()));
        // When userType is 0, the type decides the look. Type 0 gets color_55 with no sign, and
        // any other type gets color_60 with a leading plus. For other user types, a negative
        // amount or type 6 gives color_55 with no plus, and anything else gives color_60 with a
        // plus. For example, money "25", userType 1 and type 2 shows a plus and the formatted 25
        // in color_60.
        if (item.getUserType() == 0) {
            if (item.getType() == 0) {
                typeText.setTextColor(ContextCompat.getColor(context, R.color.color_55));
                moneyText.setTextColor(ContextCompat.getColor(context, R.color.color_55));
                moneyText.setText(CommonUtils.formatMoney(item.getMoney()));
            } else {
                typeText.setTextColor(ContextCompat.getColor(context, R.color.color_60));
                moneyText.setTextColor(ContextCompat.getColor(context, R.color.color_60));
                moneyText.setText("+" + CommonUtils.formatMoney(item.getMoney()));
            }
        } else {
            // getMoney must parse as a double here. A non-numeric string makes Double.parseDouble
            // throw NumberFormatException.
            if (Double.parseDouble(item.getMoney()) < 0 || item.getType() == 6) {
                typeText.setTextColor(ContextCompat.getColor(context, R.color.color_55));
                moneyText.setTextColor(ContextCompat.getColor(context, R.color.color_55));
                moneyText.setText(CommonUtils.formatMoney(item.getMoney()));
            } else {
                typeText.setTextColor(ContextCompat.getColor(context, R.color.color_60));
                moneyText.setTextColor(ContextCompat.getColor(context, R.color.color_60));
                moneyText.setText("+" + CommonUtils.formatMoney(item.getMoney()));
            }
        }

        bindDetail(item);

        // INVISIBLE keeps the marker's space, so rows line up whether or not the entry has a
        // picture path.
        if (CommonUtils.isEmpty(item.getLocalImagePath()) && CommonUtils.isEmpty(item.getRemoteImagePath())) {
            noteImage.setVisibility(View.INVISIBLE);
        } else {
            noteImage.setVisibility(View.VISIBLE);
        }

        // The saved fold is applied without animation, so a rebound row shows its fold at once.
        if (this.item.getState() == 1) {
            foldableLayout.unfoldWithoutAnimation();
        } else {
            foldableLayout.foldWithoutAnimation();
        }

        // The listeners are created fresh on each bind and read UserAccountView.this.item, so they
        // act on the item bound last, not on the one bound when the holder was created.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An entry with no local path, no remote path and no note text stays folded. A tap
                // on a row that is already unfolded does nothing.
                if (!CommonUtils.isEmpty(UserAccountView.this.item.getLocalImagePath()) || !CommonUtils.isEmpty(UserAccountView.this.item.getRemoteImagePath()) || !CommonUtils.isEmpty(UserAccountView.this.item.getTextInfo())) {
                    if (foldableLayout.isFolded()) {
                        foldableLayout.unfoldWithAnimation();
                        UserAccountView.this.item.setState(1);
                    }
                }

            }
        });

        detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Folding happens only from the unfolded state, and it records state 0 on the
                // item.
                if (!foldableLayout.isFolded()) {
                    foldableLayout.foldWithAnimation();
                    UserAccountView.this.item.setState(0);
                }
            }
        });

        rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The dialog is shown before setAccount and setListener are called on it. The
                // listener is the one passed to this holder's constructor.
                AccountEditDialog2 dialog = new AccountEditDialog2(context);
                dialog.show();
                dialog.setAccount(UserAccountView.this.item);
                dialog.setListener(optionListener);
                // Returning true consumes the long press, so the row's click does not also fire
                // on release and unfold it.
                return true;
            }
        });
    }

    private void bindDetail(AccountDetailInfo item) {
        if (!CommonUtils.isEmpty(item.getLocalImagePath())) {
            GlideImageLoader.loadImageWithPlaceholders(MeApplication.getInstance(), "file://" + item.getLocalImagePath(), R.drawable.nopic, R.drawable.nopic, detailImage);
        } else {
            detailImage.setImageResource(R.drawable.nopic);
        }
        detailInfoText.setText(item.getTextInfo());
        // The detail amount is formatted without the plus sign or colors used on the summary face.
        detailMoneyText.setText(CommonUtils.formatMoney(item.getMoney()));
        detailTypeText.setText(item.getCategoryname());
    }


    /**
     * 初始化
     *
     * @param view
     * @param context
     */
    public void initViews(View view, Context context) {
        this.context = context;
        moneyText = (TextView) view.findViewById(R.id.useraccount_tv_money);
        typeText = (TextView) view.findViewById(R.id.useraccount_tv_type);
        infoText = (TextView) view.findViewById(R.id.useraccount_tv_info);
        detailInfoText = (TextView) view.findViewById(R.id.useraccountdetail_tv_info);
        rootLayout = (RelativeLayout) view.findViewById(R.id.useraccount_rl_root);
        detailLayout = (RelativeLayout) view.findViewById(R.id.useraccountdetail_rl_root);
        noteImage = (ImageView) view.findViewById(R.id.useraccount_iv_beizhu);
        typeImage = (ImageView) view.findViewById(R.id.useraccount_iv_type);
        detailImage = (ImageView) view.findViewById(R.id.useraccountdetail_iv_info);
        detailMoneyText = (TextView) view.findViewById(R.id.useraccountdetail_tv_money);
        detailTypeText = (TextView) view.findViewById(R.id.useraccountdetail_tv_type);
    }

}
