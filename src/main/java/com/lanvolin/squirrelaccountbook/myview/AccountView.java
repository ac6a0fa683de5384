/*
 * A RecyclerView view holder shows one account record as a foldable row, with a summary layout and
 * a detail layout that the constructor sets up on the FoldableLayout. The constructor calls
 * bindViews before any bindAccount call, because bindAccount writes into the looked-up widgets and
 * uses the context that bindViews stores. bindAccount fills both layouts and restores the fold
 * from the record's state (1 unfolded, anything else folded). It wires a tap to unfold, a tap on
 * the detail to fold, and a long press to open an edit dialog whose delete action soft-deletes the
 * row and starts the upload service.
 */
package com.lanvolin.squirrelaccountbook.myview;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.database.AccountDao2;
import com.lanvolin.squirrelaccountbook.dialog.AccountEditDialog;
import com.lanvolin.squirrelaccountbook.model.AccountListInfo;
import com.lanvolin.squirrelaccountbook.repository.GuideHelper;
import com.lanvolin.squirrelaccountbook.synchronous.SyncUploadService;
import com.lanvolin.squirrelaccountbook.utils.BitmapUtils;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;
import com.lanvolin.squirrelaccountbook.utils.GlideImageLoader;
import com.lanvolin.squirrelaccountbook.utils.SharedPrefsUtil;
import com.lanvolin.squirrelaccountbook.utils.ToastUtils;

public class AccountView extends RecyclerView.ViewHolder {

    public FoldableLayout foldLayout;
    private Context context;

    //以下部分为收起列表的保存器控件
    private TextView moneyText;
    private TextView typeText;
    private TextView infoText;
    private RelativeLayout rootLayout;
    private ImageView remarkImage;
    private ImageView typeImage;

    //以下部分为展开详情列表的保存器控件
    private ImageView detailImage;
    private TextView detailInfoText;
    private TextView detailMoneyText;
    private TextView detailTypeText;
    private RelativeLayout detailRootLayout;

    /**
     * The record last bound to this holder; the click listeners read this field when clicked, so a
     * recycled holder acts on its current record, not the one it was created for.
     */
    private AccountListInfo accountRecord;

    /**
     * Handed to every edit dialog opened by a long press on this row.
     */
    private AccountEditDialog.EditListener dialogListener;

    /**
     * 账本item的折叠布局
     *
     * @param foldableLayout
     * @param context
     * @param dialoglistener
     */
    public AccountView(FoldableLayout foldableLayout, Context context,
                       AccountEditDialog.EditListener dialoglistener) {
        super(foldableLayout);
        this.foldLayout = foldableLayout;
        this.dialogListener = dialoglistener;
        // bindViews searches this same foldable layout for ids from both the summary and detail
        // layouts, so it runs after this setup.
        foldableLayout.setupViews(R.layout.item_lv_listaccount, // specify the layout of
                // the content that is
                // folded
                R.layout.item_lv_listaccountdetail, // specify the layout for the
                // part that is on top of
                // the content layout
                R.dimen.dimmen_50dp, //  specify how much of the detail view should be folded over when folded
                foldableLayout.getContext()//
        );
        bindViews(foldableLayout, context);
    }

    /**
     * Called on each bind; it overwrites the three listeners each time, so they never pile up on a
     * recycled holder.
     */
    public void bindAccount(AccountListInfo record) {
        accountRecord = record;
        typeImage.setVisibility(View.VISIBLE);
        typeText.setText(accountRecord.getCategoryname());
        infoText.setText(accountRecord.getTextInfo());
        moneyText.setText(CommonUtils.formatMoney(record.getMoney()));
        // The category icon is read from assets using the screen density level and the record's
        // category image name.
        typeImage.setImageBitmap(BitmapUtils.loadAssetBitmap(
                CommonUtils.getDensityLevel(context), accountRecord
                        .getCategoryImage()));

        // 根据收支选择显示字体颜色
        if (record.getType() == 0) { // 支出
            // Type 0 colours both texts with color_55; every other type value gets color_60.
            typeText.setTextColor(ContextCompat.getColor(context,
                    R.color.color_55));
            moneyText.setTextColor(ContextCompat.getColor(context,
                    R.color.color_55));
        } else { // 收入
            typeText.setTextColor(ContextCompat.getColor(context,
                    R.color.color_60));
            moneyText.setTextColor(ContextCompat.getColor(context,
                    R.color.color_60));
        }
        bindDetail(record);

        // 根据是否有备注显示备注按钮
        if (CommonUtils.isEmpty(record.getLocalImagePath())
                && CommonUtils.isEmpty(record.getRemoteImagePath())) {
            // INVISIBLE keeps the icon's space in the layout, so the row's other views stay in
            // place whether or not a picture exists.
            remarkImage.setVisibility(View.INVISIBLE);
        } else {
            remarkImage.setVisibility(View.VISIBLE);
        }
        // The fold state lives on the record, not the view, so a row unfolded and then scrolled
        // away comes back unfolded; no animation is used because this is a rebind.
        if (accountRecord.getState() == 1) {
            foldLayout.unfoldWithoutAnimation();
        } else {
            foldLayout.foldWithoutAnimation();
        }
        //点击父容器
        rootLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unfolds only when there is something to show (a local image path, a remote image
                // path or text info) and the row is folded; otherwise the tap does nothing.
                if ((!CommonUtils.isEmpty(accountRecord.getLocalImagePath())
                        || !CommonUtils.isEmpty(accountRecord
                        .getRemoteImagePath()) || !CommonUtils
                        .isEmpty(accountRecord.getTextInfo()))
                        && foldLayout.isFolded()) {
                    foldLayout.unfoldWithAnimation();
                    // Recorded so that later binds of this record reopen it unfolded.
                    accountRecord.setState(1);
                }
            }
        });

        detailRootLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!foldLayout.isFolded()) {
                    foldLayout.foldWithAnimation();
                    // Recorded so that later binds keep this record folded.
                    accountRecord.setState(0);
                }
            }
        });

        rootLayout.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // A new dialog is built on every long press and given the record bound at that
                // moment.
                AccountEditDialog dialog = new AccountEditDialog(context);
                dialog.show();
                dialog.setRecord(accountRecord);
                dialog.setEditListener(dialogListener);
                dialog.setDeleteListener(new AccountEditDialog.DeleteListener() {

                    @Override
                    public void onDeleteClicked() {
                        deleteAccount(accountRecord);
                    }
                });
                // Returning true consumes the long press, so releasing it does not also run
                // the click listener above.
                return true;
            }
        });

        // 显示引导页面
        if (!SharedPrefsUtil.getInstance(context).getBoolean("Guide_"
                + CommonUtils.getPackageInfo2().versionCode + "_4")) {
            // The key joins the app versionCode with the suffix "_4", so the guide shows once per
            // app version; the flag is written right after posting, so other holders bound in the
            // same pass see it set and do not post the guide again. The context must be an
            // Activity, or the cast in run throws ClassCastException.
            rootLayout.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // 显示引导页面
                    GuideHelper helper = new GuideHelper();
                    helper.showGuideBelowView((Activity) context,
                            rootLayout);
                }
            }, 300);
            SharedPrefsUtil.getInstance(context).putBoolean2("Guide_"
                    + CommonUtils.getPackageInfo2().versionCode + "_4", true);
        }
    }


    /**
     * AccountDetailView 获取展开列表的控件id,并绑定内容
     *
     * @param detail
     */
    private void bindDetail(AccountListInfo detail) {

        if (!CommonUtils.isEmpty(detail.getLocalImagePath())) {
            GlideImageLoader.loadImageWithPlaceholders(MeApplication.getInstance(), "file://" + detail.getLocalImagePath(),
                    R.drawable.nopic, R.drawable.nopic, detailImage);
        } else {
            detailImage.setImageResource(R.drawable.nopic);
        }
        detailInfoText.setText(detail.getTextInfo());
        detailMoneyText.setText(CommonUtils.formatMoney(detail.getMoney()));
        detailTypeText.setText(detail.getCategoryname());
    }


    /**
     * AccountView 获取折叠列表的控件id;
     *
     * @param root
     * @param context
     */
    public void bindViews(View root, Context context) {
        // The context stored here is what bindAccount uses for colours, the dialog, the guide and
        // the service start.
        this.context = context;
        //折叠列表控件
        moneyText = (TextView) root.findViewById(R.id.account_tv_money);
        typeText = (TextView) root.findViewById(R.id.account_tv_type);
        infoText = (TextView) root.findViewById(R.id.account_tv_info);
        //展开列表控件
        detailInfoText = (TextView) root
                .findViewById(R.id.accountdetail_tv_info);
        //两个根布局
        rootLayout = (RelativeLayout) root.findViewById(R.id.account_rl_root);
        detailRootLayout = (RelativeLayout) root
                .findViewById(R.id.accountdetail_rl_root);
        //备注图标
        remarkImage = (ImageView) root.findViewById(R.id.account_iv_beizhu);
        typeImage = (ImageView) root.findViewById(R.id.account_iv_type);
        //展开列表备注图标
        detailImage = (ImageView) root.findViewById(R.id.accountdetail_iv_info);
        detailMoneyText = (TextView) root
                .findViewById(R.id.accountdetail_tv_money);
        detailTypeText = (TextView) root.findViewById(R.id.accountdetail_tv_type);
    }

    /**
     * 删除按钮中的方法
     */
    private void deleteAccount(AccountListInfo account) {

        // A soft delete: the row stays in the table, and only isDel, updateState, isUpdate and
        // updateTime (current epoch milliseconds) change.
        ContentValues values = new ContentValues();
        values.put("isDel", 1);
        values.put("updateState", 2);
        values.put("isUpdate", 0);
        values.put("updateTime", System.currentTimeMillis());

        // Matches the single row by _id, turned into a string for the selection argument.
        if (AccountDao2.getInstance().update2("ACCOUNT", values,
                "_id=?",
                new String[]{account.get_id() + ""})) {
            // Only a successful update starts listening and the upload service; a failed one only
            // shows a toast.
            MeApplication.getInstance().startListening();
            context.startService(new Intent(context, SyncUploadService.class));
        } else {
            ToastUtils.show("删除失败,请稍后再试...");
        }
    }

}
