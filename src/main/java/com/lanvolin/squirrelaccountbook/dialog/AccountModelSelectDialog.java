/*
 * Shows a bottom sheet of accounts and lets the user pick one. The account whose id equals the id
 * given at construction is highlighted. Building the view starts an RxJava chain that calls
 * AccountDao.listDefaultAccounts on the IO scheduler and delivers the result on the main thread.
 * There a new adapter is bound and the progress bar is swapped for the list. Tapping a row closes
 * the sheet, then passes that row's Account2 to the listener if one was set.
 */
package com.lanvolin.squirrelaccountbook.dialog;

import android.content.Context;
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
import com.lanvolin.squirrelaccountbook.model.Account2;
import com.lanvolin.squirrelaccountbook.repository.AccountDao;
import com.lanvolin.squirrelaccountbook.utils.BitmapUtils;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class AccountModelSelectDialog extends BottomSheetDialog {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private AccountModelSelectAdapter adapter;
    private List<Account2> accounts = new ArrayList<>();
    private AccountModelSelectListener listener;
    /**
     * Compared with each row's get_id() in onBindViewHolder; only a row with an equal id is drawn
     * selected, so an id that matches no account leaves every row plain.
     */
    private int selectedId = -1;   //当前选中的


    /**
     * createView runs inside the constructor, so the query starts as soon as the dialog is
     * constructed, not when it is shown.
     */
    public AccountModelSelectDialog(Context context, int nowSelectedId) {
        super(context);

        this.selectedId = nowSelectedId;
        // 自定义sheet布局
        setContentView(createView());
    }

    /**
     * The click handler reads this field at tap time, so it can be set any time before a tap; with
     * no listener a tap only closes the sheet.
     */
    public void setOnUserAccountSelectListener(AccountModelSelectListener l) {
        this.listener = l;
    }

    private View createView() {
        // Uses the same sheet layout as AccountSelectDialog, but only the list and progress bar
        // are looked up here.
        LinearLayout root = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.bottomsheet_useraccountselect, null);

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
                        // Runs on an IO thread because of the subscribeOn below; the emitted 1
                        // only triggers the query and is ignored.
                        return AccountDao.getInstance().listDefaultAccounts();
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
                        // A failed query is only handed to CommonUtils.ignoreText; the sheet stays
                        // open with the progress bar showing.
                        CommonUtils.ignoreText(e.toString());
                    }

                    @Override
                    public void onNext(List<Account2> accounts) {
                        // Called on the main thread because of observeOn, so views can be changed
                        // here; a null result closes the sheet instead of showing a list.
                        if (accounts == null) {
                            //数据库查询出现问题，直接退出
                            dismiss();
                            return;
                        } else {
                            // The adapter is created only when data arrives; until then the
                            // RecyclerView has none and stays hidden behind the progress bar.
                            adapter = new AccountModelSelectAdapter(getContext(), accounts);
                            // 适配器绑定
                            recyclerView.setAdapter(adapter);
                            //加载完成，显示内容界面
                            recyclerView.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        }

                    }
                });

        return root;
    }


    /**
     * 对应回调函数
     */
    public interface AccountModelSelectListener {
        /**
         * Receives the tapped row's Account2 after the dialog has already been dismissed.
         */
        void onAccountSelected(Account2 modelAccount2);
    }

    /**
     * Inner, non-static class because it reads the dialog's selectedId and listener directly.
     */
    class AccountModelSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;
        private List<Account2> accounts;

        public AccountModelSelectAdapter(Context context, List<Account2> accounts) {
            this.context = context;
            this.accounts = accounts;

        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(context).inflate(R.layout.item_rv_useraccountselect, parent, false);
            return new AccountModelSelectViewHolder(root);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

            AccountModelSelectViewHolder h = (AccountModelSelectViewHolder) holder;
            // Looked up on every bind and passed to BitmapUtils.loadAssetBitmap together with the
            // row's asset name.
            int densityLevel = CommonUtils.getDensityLevel(context);
            // The selected row uses getImage_s(), shows the check mark and color_60 text; every
            // other row sets getImage(), hides the mark and uses color_55. Both branches set all
            // three views because a recycled holder keeps the previous row's state.
            if (selectedId == accounts.get(position).get_id()) {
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

            // A fresh listener is set on each bind, capturing this bind's position to pick the
            // account on tap.
            h.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AccountModelSelectDialog.this.dismiss();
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

        class AccountModelSelectViewHolder extends RecyclerView.ViewHolder {

            private ImageView icon;
            private ImageView selectedIcon;
            private TextView nameView;

            public AccountModelSelectViewHolder(View itemView) {
                super(itemView);

                // 控件绑定
                bindViews(itemView);
            }

            /**
             * Finds the three views of the shared item_rv_useraccountselect row once per holder,
             * so binding does no lookups.
             */
            public void bindViews(View root) {
                icon = (ImageView) root.findViewById(R.id.item_accountsel_iv_image);
                selectedIcon = (ImageView) root.findViewById(R.id.item_accountsel_iv_sel);
                nameView = (TextView) root.findViewById(R.id.item_accountsel_tv_name);
            }
        }

    }
}
