/*
 * Shows a bottom sheet of accounts from AccountDao.listUserAccounts and reports the tapped
 * Account2 to a listener, marking the account whose id equals the given id. Construction inflates
 * the sheet and starts an RxJava query on the IO scheduler. On the main thread the subscriber
 * binds a new adapter and swaps the progress bar for the list, or dismisses the sheet when the
 * result is null. A settings icon closes the sheet and opens WalletActivity, a close icon only
 * dismisses, and setHideSetting can remove the settings icon after construction.
 */
package com.lanvolin.squirrelaccountbook.dialog;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import rx.Subscriber;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.activity.WalletActivity;
import com.lanvolin.squirrelaccountbook.model.Account2;
import com.lanvolin.squirrelaccountbook.repository.AccountDao;
import com.lanvolin.squirrelaccountbook.utils.BitmapUtils;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.util.List;

public class AccountSelectDialog extends BottomSheetDialog {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private ImageView settingIcon;
    private ImageView closeIcon;
    private AccountSelectAdapter adapter;
    private AccountSelectListener listener;
    /**
     * Matched against get_id() of each row; -1 is what the Account2 constructor uses when given
     * null.
     */
    private int selectedId = -1;   //当前选中的
    /**
     * createView reads this inside the constructor, when it is still false, so the icon is only
     * hidden by a later setHideSetting call.
     */
    private boolean hideSetting = false;


    public AccountSelectDialog(Context context, int nowSelectedId) {
        super(context);

        this.selectedId = nowSelectedId;
        // 自定义sheet布局
        setContentView(createView());
    }

    /**
     * Takes the current account itself; a null account maps to -1, the same value as the field's
     * default.
     */
    public AccountSelectDialog(Context context, Account2 nowSelectedAccount) {
        super(context);

        this.selectedId = nowSelectedAccount == null ? -1 : nowSelectedAccount.get_id();
        // 自定义sheet布局
        setContentView(createView());
    }

    public void setOnUserAccountSelectListener(AccountSelectListener l) {
        this.listener = l;
    }

    /**
     * Hides the view directly because the view already exists whenever this can be called; passing
     * false does not show an icon that was hidden before.
     */
    public void setHideSetting(boolean hide) {
        this.hideSetting = hide;
        if (hideSetting) {
            if (settingIcon != null) {
                settingIcon.setVisibility(View.GONE);
            }
        }
    }

    private View createView() {
        // Same layout as AccountModelSelectDialog, but here the setting and close icons are also
        // wired up.
        LinearLayout root = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.bottomsheet_useraccountselect, null);

        settingIcon = (ImageView) root.findViewById(R.id.bs_iv_setting);
        if (hideSetting) {
            settingIcon.setVisibility(View.GONE);
        }
        closeIcon = (ImageView) root.findViewById(R.id.bs_iv_close);
        recyclerView = (RecyclerView) root.findViewById(R.id.bs_rv_main);
        progressBar = (ProgressBar) root.findViewById(R.id.bs_pb_main);
        //Dialog刚出现的时候不显示主界面
        recyclerView.setVisibility(View.GONE);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        //开启异步访问拿到所有账户
        rx.Observable.just(1)
                .map(new rx.functions.Func1<Integer, List<Account2>>() {
                    @Override
                    public List<Account2> call(Integer integer) {
                        // Runs on an IO thread because of the subscribeOn below; the emitted 1 is
                        // only a trigger.
                        return AccountDao.getInstance().listUserAccounts();
                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<Account2>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed query is only passed to CommonUtils.ignoreText, so the sheet
                        // stays on the progress bar.
                        CommonUtils.ignoreText(e.toString());
                    }

                    @Override
                    public void onNext(List<Account2> accounts) {
                        // Runs on the main thread because of observeOn; a null list closes the
                        // sheet instead of binding an adapter.
                        if (accounts == null) {
                            //数据库查询出现问题，直接退出
                            dismiss();
                            return;
                        } else {
                            // The adapter exists only after data arrives, which is why the list
                            // stays hidden until this point.
                            adapter = new AccountSelectAdapter(getContext(), accounts);
                            // 适配器绑定
                            recyclerView.setAdapter(adapter);
                            //加载完成，显示内容界面
                            recyclerView.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        }

                    }
                });
        // Closes the sheet and starts WalletActivity from the dialog's context; the listener is
        // not called on this path, so the caller receives no selection.
        settingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountSelectDialog.this.dismiss();
                Intent intent = new Intent(getContext(), WalletActivity.class);
                getContext().startActivity(intent);
            }
        });

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses without calling the listener, leaving the caller's selection
                // unchanged.
                AccountSelectDialog.this.dismiss();
            }
        });
        return root;
    }


    /**
     * 对应回调函数
     */
    public interface AccountSelectListener {
        /**
         * Receives the tapped row's Account2 after the sheet has been dismissed.
         */
        void onAccountSelected(Account2 userAccount2);
    }

    /**
     * Inner, non-static class so rows can read the dialog's selectedId and listener.
     */
    class AccountSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;
        private List<Account2> accounts;

        public AccountSelectAdapter(Context context, List<Account2> accounts) {
            this.context = context;
            this.accounts = accounts;
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(context).inflate(R.layout.item_rv_useraccountselect, parent, false);
            return new AccountSelectViewHolder(root);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

            AccountSelectViewHolder h = (AccountSelectViewHolder) holder;
            // Passed with the row's asset name to BitmapUtils.loadAssetBitmap for each bind.
            int densityLevel = CommonUtils.getDensityLevel(context);
            // The matching row gets the getImage_s() icon, a visible check mark and color_60 text.
            // Others get getImage(), a hidden mark and color_55. Both branches set every view
            // because recycled holders keep earlier state.
            if (selectedId == accounts.get(position).get_id()) {
                //选中个人账户了
                h.icon.setImageBitmap(BitmapUtils.loadAssetBitmap(densityLevel, accounts.get(position).getImage_s()));
                h.selectedIcon.setVisibility(View.VISIBLE);
                //选中状态的字体颜色要变色
                h.nameView.setTextColor(ContextCompat.getColor(context, R.color.color_60));
            } else {
                h.icon.setImageBitmap(BitmapUtils.loadAssetBitmap(densityLevel, accounts.get(position).getImage()));
                h.selectedIcon.setVisibility(View.GONE);
                h.nameView.setTextColor(ContextCompat.getColor(context, R.color.color_55));
            }

            h.nameView.setText(accounts.get(position).getName());

            // Set on every bind; position is captured from this bind to choose the account on tap.
            h.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The sheet closes first, then the listener gets the account if one was set.
                    AccountSelectDialog.this.dismiss();
                    if (listener != null) {
                        listener.onAccountSelected(accounts.get(position));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return accounts.size();
        }

        class AccountSelectViewHolder extends RecyclerView.ViewHolder {

            private ImageView icon;
            private ImageView selectedIcon;
            private TextView nameView;

            public AccountSelectViewHolder(View itemView) {
                super(itemView);

                // 控件绑定
                bindViews(itemView);
            }

            /**
             * Finds the icon, check mark and name views of the shared row layout once per holder.
             */
            public void bindViews(View root) {
                icon = (ImageView) root.findViewById(R.id.item_accountsel_iv_image);
                selectedIcon = (ImageView) root.findViewById(R.id.item_accountsel_iv_sel);
                nameView = (TextView) root.findViewById(R.id.item_accountsel_tv_name);
            }
        }

    }
}
