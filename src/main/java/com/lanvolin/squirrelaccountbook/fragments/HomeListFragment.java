/*
 * Lists the ledger records of one budget period in a RecyclerView, under a header showing the
 * period title, the remaining budget, a ring and an image that BudgetIconUpdater drives. The
 * calendar field marks which period is shown. refreshData rereads the budget type from the current
 * book, takes the period's start and end times from the calendar, asks AccountQuery for the
 * records in that range and has the presenter redraw the budget. The arrow buttons move the
 * calendar one period at a time, and a book change resets it to now.
 */
package com.lanvolin.squirrelaccountbook.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.activity.BudgetSetActivity;
import com.lanvolin.squirrelaccountbook.activity.CalendarActivity;
import com.lanvolin.squirrelaccountbook.activity.HomeActivity;
import com.lanvolin.squirrelaccountbook.adapter.AccountListAdapter;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.database.BudgetManager;
import com.lanvolin.squirrelaccountbook.dialog.AccountEditDialog;
import com.lanvolin.squirrelaccountbook.interfaces.ActionCallback;
import com.lanvolin.squirrelaccountbook.interfaces.TypedCallbacks;
import com.lanvolin.squirrelaccountbook.model.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.model.AccountListInfo;
import com.lanvolin.squirrelaccountbook.myview.CircleRingView;
import com.lanvolin.squirrelaccountbook.myview.MoneyTextView;
import com.lanvolin.squirrelaccountbook.repository.AccountQuery;
import com.lanvolin.squirrelaccountbook.repository.BudgetIconUpdater;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HomeListFragment extends BaseFragment implements View.OnClickListener, ActionCallback{

    private RecyclerView recyclerView;
    private List<AccountListInfo> records = new ArrayList<>();
    private AccountListAdapter listAdapter;
    private ImageButton accountButton, prevTimeButton, discoverButton, nextTimeButton;

    private TextView monthText;
    private MoneyTextView remainingBudgetView;
    private LinearLayout budgetLayout;
    private CircleRingView ringView;
    private ImageView treeImage;

    private BudgetIconUpdater presenter;
    private AccountQuery recordRepository = AccountQuery.getInstance();


    private Calendar calendar;//全局日历变量
    private BudgetManager periodCalculator = BudgetManager.getInstance();
    private int budgetType;
    /**
     * -1 means no range has been computed yet; setupList and every refreshData overwrite both
     * values from the period containing calendar.
     */
    private long startTime = -1, endTime = -1;

    public MoneyTextView getRemainingBudgetView() {
        return remainingBudgetView;
    }

    public void setPresenter(BudgetIconUpdater presenter) {
        this.presenter = presenter;
    }

    /**
     * The budget type is read from MeApplication.currentBook at construction, so a current book
     * must be set before this fragment is created. The calendar starts at the current time.
     */
    public HomeListFragment() {
        calendar = Calendar.getInstance();
        budgetType = MeApplication.currentBook.getBookCurrentBudgetType();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers this fragment with the application through its ActionCallback type.
        MeApplication.getInstance().addUserListener( (ActionCallback) this );
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), null);
        bindViews(view);
        // setupList creates listAdapter and presenter, and refreshData uses both, so this order
        // must hold.
        setupList();
        refreshData();
        return view;
    }

    /**
     * Protected so a subclass can inflate another layout. bindViews still expects every id it
     * looks up to exist in that layout.
     */
    protected int getLayoutId() {
        return R.layout.fragment_home_listaccount;
    }

    private void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.home_rv_main);
        accountButton = (ImageButton) view.findViewById(R.id.home_ib_zhanghu);
        prevTimeButton = (ImageButton) view.findViewById(R.id.home_iv_leftTime);
        discoverButton = (ImageButton) view.findViewById(R.id.home_iv_fengche);
        nextTimeButton = (ImageButton) view.findViewById(R.id.home_iv_rightTime);
        treeImage = (ImageView) view.findViewById(R.id.home_iv_songshu);
        monthText = (TextView) view.findViewById(R.id.home_tv_month);
        remainingBudgetView = (MoneyTextView) view.findViewById(R.id.home_tv_yusuanshengyu);
        ringView = (CircleRingView) view.findViewById(R.id.home_mv_ring);
        budgetLayout = (LinearLayout) view.findViewById(R.id.home_lin_budget);

        monthText.setOnClickListener(this);
        discoverButton.setOnClickListener(this);
        accountButton.setOnClickListener(this);
        prevTimeButton.setOnClickListener(this);
        nextTimeButton.setOnClickListener(this);
        budgetLayout.setOnClickListener(this);
    }

    private void setupList() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        listAdapter = new AccountListAdapter(getActivity(), records, itemClickListener);
        recyclerView.setAdapter(listAdapter);
        initPresenter();
        // Element 0 of the array from getPeriodRangeAt is used as the start and element 1 as the
        // end. refreshData recomputes both anyway after rereading the budget type.
        startTime = periodCalculator.getPeriodRangeAt(budgetType, calendar)[0];
        endTime = periodCalculator.getPeriodRangeAt(budgetType, calendar)[1];


    }

    protected void initPresenter() {
        // Built through overridable getters so a subclass can supply other views or another budget
        // type. It needs bindViews to have run, or the views passed in are null.
        setPresenter(new BudgetIconUpdater(getActivity(), getTreeImage(), remainingBudgetView, getRingView(), getBudgetType()));
    }

    protected int getBudgetType() {
        return budgetType;
    }

    protected CircleRingView getRingView() {
        return ringView;
    }

    protected ImageView getTreeImage() {
        return treeImage;
    }

    public class MyLayoutManager extends LinearLayoutManager {
        public MyLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        }
    }

    private void refreshData() {

        // Rereading the type here means a budget-type change on the book, for example from monthly
        // to yearly, takes effect on the next refresh.
        budgetType = MeApplication.currentBook.getBookCurrentBudgetType();
        startTime = periodCalculator.getPeriodRangeAt(budgetType, calendar)[0];
        endTime = periodCalculator.getPeriodRangeAt(budgetType, calendar)[1];
        recordRepository.queryAccounts(startTime, endTime, new TypedCallbacks.ValueConsumer<List<AccountListInfo>>() {
            @Override
            public void accept(List<AccountListInfo> accountList) {
                // A null result leaves the list as it was. The list is refilled in place because
                // the adapter was given this same list object; assigning a new list to records
                // would cut it off from the adapter.
                if (accountList == null) return;

                records.clear();
                records.addAll(accountList);
                listAdapter.notifyDataSetChanged();
            }

        });
        // This runs right after the query call is made, whether or not the records have arrived,
        // so the budget views and title update apart from the list.
        presenter.updateBudget(calendar, budgetType);
        updateMonthTitle();
    }

    @Override
    public void setMenuVisibility(boolean menuVisibility) {
        super.setMenuVisibility(menuVisibility);
        if (getView() != null) {
            getView().setVisibility(menuVisibility ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_ib_zhanghu:
                ((HomeActivity) getActivity()).openDrawer();
                break;
            case R.id.home_tv_month:
                openActivity(CalendarActivity.class);
                break;
            case R.id.home_iv_leftTime:
                // Types 0, 1 and 2 step by month, quarter and year. Type 3 does not step, and its
                // arrows are hidden. Calendar.add carries into the year, so January minus 1 becomes
                // December of the year before, and the day is clamped to the target month.
                if (budgetType == 0) {
                    calendar.add(Calendar.MONTH, -1);
                } else if (budgetType == 1) {
                    calendar.add(Calendar.MONTH, -3);
                } else if (budgetType == 2) {
                    calendar.add(Calendar.YEAR, -1);
                }
                refreshData();
                break;
            case R.id.home_iv_rightTime:
                // Mirror of the left arrow: with type 1, a calendar in February moves to May, and
                // refreshData then uses the range of the period containing May.
                if (budgetType == 0) {
                    calendar.add(Calendar.MONTH, 1);
                } else if (budgetType == 1) {
                    calendar.add(Calendar.MONTH, 3);
                } else if (budgetType == 2) {
                    calendar.add(Calendar.YEAR, 1);
                }
                refreshData();
                break;
            case R.id.home_iv_fengche:
                // stopRotateAnimation resets the icon and cancels any running rotation before the
                // discover screen is opened for a result.
                showLoading("find");
                stopRotateAnimation();
                Intent findIntent = new Intent("com.lanvolin.squirrelaccountbook.manager.faxian");
                // Setting the package limits the implicit action to activities in this app.
                findIntent.setPackage(getActivity().getPackageName());
                startActivityForResult(findIntent, 13);
                break;
            case R.id.home_lin_budget:
                openActivity(BudgetSetActivity.class);
                break;
        }
    }

    //发现按钮旋转动画
    public void startDiscoverAnimation() {
        startRotateAnimation();
    }

    private void updateMonthTitle() {
        // Both arrows are shown first so that leaving type 3, which hides them, brings them back.
        // Type 3 titles the header with the book name instead of a period.
        prevTimeButton.setVisibility(View.VISIBLE);
        nextTimeButton.setVisibility(View.VISIBLE);
        switch (budgetType) {
            case 0://本月
                // Calendar.MONTH is zero-based, so January is passed to formatMonthLabel as 0.
                monthText.setText(CommonUtils.formatMonthLabel(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)));
                break;
            case 1://本季度
                monthText.setText(CommonUtils.formatQuarterLabel(calendar.get(Calendar.YEAR),
                        periodCalculator.getQuarterOf(calendar.get(Calendar.MONTH))));
                break;
            case 2://本年
                monthText.setText(calendar.get(Calendar.YEAR) + "");
                break;
            case 3://不启用预算
                monthText.setText(MeApplication.currentBook.getName());
                prevTimeButton.setVisibility(View.GONE);
                nextTimeButton.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * Opens the edit screen through an implicit action, passing the tapped record as the info
     * extra and 1 as index.
     */
    private AccountEditDialog.EditListener itemClickListener = new AccountEditDialog.EditListener() {
        @Override
        public void onEditClicked(AccountListInfo item) {
            Intent intent = new Intent();
            intent.setAction("com.lanvolin.squirrelaccountbook.MAIN");
            intent.putExtra("info", item);
            intent.putExtra("index", 1);
            startActivity(intent);
        }
    };

    private void startRotateAnimation() {
        discoverButton.setImageResource(R.drawable.home_fx_sel);
        String centerPoint = discoverButton.getWidth() / 2 + ":" + discoverButton.getHeight() / 2;
        CommonUtils.ignoreText(centerPoint);
        // The pivot values are absolute pixels from the button's left and top edges, so half the
        // width and height place it at the centre.
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f, discoverButton.getWidth() / 2,
                discoverButton.getHeight() / 2);
        rotateAnimation.setDuration(3000);
        // A full 0 to 360 degree turn over 3000 ms. fillAfter keeps the end state, which matches
        // the starting angle.
        rotateAnimation.setFillAfter(true);

        // isAttachedToWindow exists only from API 19, so newer devices start the animation only
        // when the button is attached, and older ones start it unconditionally.
        if (Build.VERSION.SDK_INT >= 19) {
            if (discoverButton.isAttachedToWindow()) {
                discoverButton.startAnimation(rotateAnimation);
            }
        } else {
            discoverButton.startAnimation(rotateAnimation);
        }

        // The listener is attached after the start call, but onAnimationEnd still fires when the
        // turn finishes and swaps back to the unselected icon.
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                discoverButton.setImageResource(R.drawable.home_fx_unsel);
            }

        });
    }

    private void stopRotateAnimation() {
        // getAnimation is non-null only once startAnimation has set an animation. The icon is
        // reset before the animation is cancelled.
        if (discoverButton.getAnimation() != null) {
            discoverButton.setImageResource(R.drawable.home_fx_unsel);
            discoverButton.getAnimation().cancel();
        }
    }

    @Override
    public void execute() {
        // Reloads the shown period without moving the calendar.
        refreshData();
    }

    @Override
    public void accept(AccountBookInfo book) {
        super.accept(book);
        // Switching books returns to the period containing the current time before reloading.
        calendar.setTimeInMillis(System.currentTimeMillis());
        refreshData();
    }
}
