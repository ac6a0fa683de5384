/*
 * Shows the current book's categories in a horizontal, paged grid with a row of page dots beneath
 * it, and an extra "新增" entry appended last. onCreateView builds the views and adapter first, then
 * reads the preselected category from the arguments, then loads the data, and finally shows the
 * one-time guide. Book changes, sort results and page changes all end in a reload or a dot update.
 * The selected id is static, so every instance reads and writes the same value.
 */
package com.lanvolin.squirrelaccountbook.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.model.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.model.Account3;
import com.lanvolin.squirrelaccountbook.model.Category;
import com.lanvolin.squirrelaccountbook.activity.AccountInputActivity;
import com.lanvolin.squirrelaccountbook.adapter.AccountTypeAdapter;
import com.lanvolin.squirrelaccountbook.adapter.EditBookAdapter;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.database.CategoryDao;
import com.lanvolin.squirrelaccountbook.database.AccountDao2;
import com.lanvolin.squirrelaccountbook.interfaces.AccountEditCallbacks;
import com.lanvolin.squirrelaccountbook.interfaces.SimpleItemTouchHelperCallback;
import com.lanvolin.squirrelaccountbook.myview.ABRecyclerView;
import com.lanvolin.squirrelaccountbook.repository.GuideHelper;
import com.lanvolin.squirrelaccountbook.utils.SharedPrefsUtil;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;
import com.lanvolin.squirrelaccountbook.view.AutoGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

// 显示类别一级界面
public class AccountTypeFragment extends BaseFragment implements EditBookAdapter.SortResultListener, ABRecyclerView.OnPageChangeListener {

    /**
     * Static and shared by all instances; -1 means no category is selected, and every book change
     * resets it to -1.
     */
    public static int selectedCategoryId = -1;
    /**
     * Together with the fixed six rows per page, this sets the page size used in
     * refreshAccountTypes: 2 columns give 12 entries a page.
     */
    private int columnCount = 2;                                   // 每页显示的列数
    private List<Category> accountTypes = new ArrayList<>();       // 类别列数据
    private AccountTypeAdapter adapter;                            // 适配器
    private int pageCount;                                         // 总页数
    private LinearLayout pointLayout;
    private ABRecyclerView mainRecyclerView;
    private AccountInputActivity inputActivity;
    private AccountEditCallbacks.CategorySelectListener selectionListener;

    public static AccountTypeFragment newInstance(Bundle bundle) {
        AccountTypeFragment fragment = new AccountTypeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof AccountInputActivity) {
            this.inputActivity = (AccountInputActivity) context;
            // The host activity becomes the click listener here, and initViews hands that value to
            // the adapter, so a listener set after the view exists does not reach it.
            this.selectionListener = inputActivity;
        }
    }

    public void setSelectionListener(AccountEditCallbacks.CategorySelectListener listener) {
        this.selectionListener = listener;
    }

    // 初始化控件
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_ai_accounttype, container, false);

        // Must run before refreshAccountTypes, which uses pointLayout, mainRecyclerView and
        // adapter created here.
        initViews(view);

        // Sets the static selected id before the data is loaded and bound.
        initCategoryFromArguments();

        refreshAccountTypes();

        showGuideIfNeeded();

        return view;
    }

    // 获取选中的类别id
    public int getSelectedCategoryId() {
        return selectedCategoryId;
    }

    @Override
    public void accept(AccountBookInfo accountBookInfo) {
        super.accept(accountBookInfo);

        // 置空选中项id
        selectedCategoryId = -1;

        // The book has changed, so the categories and page dots are rebuilt for the new book.
        refreshAccountTypes();
    }

    public boolean hasSelectedItem() {
        // Reports the adapter's edit mode, and false before the view is created.
        return adapter != null && adapter.isEditMode();
    }

    public void selectAdapterItem(int position) {
        // Requires onCreateView to have run, since adapter is null before then.
        adapter.setEditMode(position);
    }

    private void initViews(View view) {
        pointLayout = (LinearLayout) view.findViewById(R.id.accounttype_lin_point);

        mainRecyclerView = (ABRecyclerView) view.findViewById(R.id.accounttype_rv_main);
        AutoGridLayoutManager manager = new AutoGridLayoutManager(getActivity(), columnCount, LinearLayoutManager.HORIZONTAL, false);
        mainRecyclerView.setLayoutManager(manager);
        mainRecyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new AccountTypeAdapter(getActivity(), accountTypes, view, mainRecyclerView, this);
        mainRecyclerView.setAdapter(adapter);

        // 添加翻页监听
        mainRecyclerView.setOnPageChangeListener(this);
        // 添加单击监听
        adapter.setItemClickListener(selectionListener);

        // 添加拖动排序功能
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(mainRecyclerView);

        // 刷新控件
        if (inputActivity != null) {
            // Only an AccountInputActivity host supplies a refresh layout; other hosts leave it
            // unset.
            mainRecyclerView.setView(inputActivity.refreshLayout);
        }

    }

    private void initCategoryFromArguments() {
        Account3 info = null;
        if (getArguments() != null) {
            // A missing "info" argument leaves info null, which clears the selection below.
            info = (Account3) getArguments().getSerializable("info");
        }

        setSelectedCategory(info);
    }

    public void setSelectedCategory(Account3 info) {
        if (info != null) {
            selectedCategoryId = info.getCategoryId();
        } else {
            selectedCategoryId = -1;
        }
    }

    // 获取类别数据
    private void refreshAccountTypes() {

        // Old dots and entries are removed first, so repeated reloads do not stack duplicates.
        pointLayout.removeAllViews();
        accountTypes.clear();

        List<Category> categories = CategoryDao.getInstance().getCategoriesByBookAndType(MeApplication.currentBook.get_id(), MeApplication.selectedIndex);
        accountTypes.addAll(categories);

        // The appended entry is always present, so the list is never empty and pageCount is at
        // least 1.
        Category category = new Category();
        category.setName("新增");
        category.setUsertype(2);
        category.setImageRes("add_h");
        category.setImageSelRes("add_h");
        accountTypes.add(category);

        adapter.notifyDataSetChanged();

        // 根据类别数据，列数，每页显示行数(6)求页数，获取滑动条总数
        pageCount = (int) Math.ceil(accountTypes.size() / (6.0f * columnCount)); // Math.ceil向上取整

        for (int i = 0; i < pageCount; i++) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            imageView.setPadding(5, 0, 5, 0);
            imageView.setImageResource(R.drawable.dot_gray);
            pointLayout.addView(imageView);
        }

        // 定位默认初始页面选中项
        mainRecyclerView.setDefaultInit(pageCount);

        // Safe because there is always at least one dot, so child 0 exists.
        updatePageDots(0);
    }

    // 指示图片切换
    private void updatePageDots(int current) {
        // Resets every dot to gray, then marks only the current one red; current must lie in
        // 0..pageCount-1.
        for (int i = 0; i < pageCount; i++) {
            ((ImageView) pointLayout.getChildAt(i)).setImageResource(R.drawable.dot_gray);
        }
        ((ImageView) pointLayout.getChildAt(current)).setImageResource(R.drawable.dot_red);
    }

    private void showGuideIfNeeded() {
        // The flag key contains the app's version code, so the guide is offered once per installed
        // version.
        if (mainRecyclerView != null && !SharedPrefsUtil.getInstance(getActivity()).getBoolean("Guile_" + CommonUtils.getPackageInfo2().versionCode + "_" + 1)) {
            if (getActivity() instanceof AccountInputActivity) {
                // Posting defers the guide until the list has been laid out, so it has a size to
                // anchor to.
                mainRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        GuideHelper helper = new GuideHelper();
                        helper.showGuideOnView(getActivity(), mainRecyclerView);
                    }
                });
            }
            // The flag is written even when the host is not an AccountInputActivity, so such hosts
            // use up the one showing without displaying it.
            SharedPrefsUtil.getInstance(getActivity()).putBoolean2("Guile_" + CommonUtils.getPackageInfo2().versionCode + "_" + 1, true);
        }
    }

    @Override
    public void onPageChanged(int pageIndex) {
        // Out-of-range indexes are ignored, so updatePageDots never reads a missing dot.
        if (pageIndex >= 0 && pageIndex < pageCount) {
            updatePageDots(pageIndex);
        }
    }

    @Override
    public void onSortResult(String msg) {
        // The list reloads for every result; the order is saved only when the message is exactly
        // "排序成功".
        refreshAccountTypes();
        if (msg.equals("排序成功")) {
            // 保存类别排序
            AccountDao2.getInstance().saveCategoryOrder(MeApplication.currentBook.get_id(), MeApplication.currentBook.getUuid());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Only the activity reference is dropped; selectionListener keeps whatever it held.
        inputActivity = null;
    }
}
