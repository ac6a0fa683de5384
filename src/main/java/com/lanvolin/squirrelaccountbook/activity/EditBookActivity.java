/*
 * Edits one account book passed in the "info" extra: renaming it, switching between the two
 * category types kept in MeApplication.selectedIndex, reordering categories by drag, and opening
 * actions for a single category. The grid shows the book's categories for the current type from
 * CategoryDao, followed by a synthetic "新增" item with usertype 2. The list is rebuilt in place
 * whenever the static dataChanged flag is set. Saving writes a changed name to ACCOUNTBOOK and
 * sends request 2260 with the category order off the main thread. It then switches to the current
 * book, starts SyncUploadService and closes; leaving by back or the left button does the same
 * without saving.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import rx.schedulers.Schedulers;
import rx.Subscriber;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.adapter.EditBookAdapter;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.database.BookDao;
import com.lanvolin.squirrelaccountbook.database.CategoryDao;
import com.lanvolin.squirrelaccountbook.dialog.AddAccountBookDialog;
import com.lanvolin.squirrelaccountbook.interfaces.SimpleItemTouchHelperCallback;
import com.lanvolin.squirrelaccountbook.interfaces.VarargsCallback;
import com.lanvolin.squirrelaccountbook.interfaces.ViewHolderCallback;
import com.lanvolin.squirrelaccountbook.model.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.model.Category;
import com.lanvolin.squirrelaccountbook.model.UserInfo;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;
import com.lanvolin.squirrelaccountbook.network.ApiRequest;
import com.lanvolin.squirrelaccountbook.popup.CategoryPopup;
import com.lanvolin.squirrelaccountbook.synchronous.SyncUploadService;

import java.util.List;

import org.json.JSONObject;

public class EditBookActivity extends BaseActivity implements View.OnClickListener, EditBookAdapter.SortResultListener,
        VarargsCallback, ViewHolderCallback, TitleBarView.OnLeftClickListener, TitleBarView.OnRightClickListener {

    /**
     * Public and static; this class only reads and clears it: on resume, after a type switch, and
     * when the category popup is dismissed.
     */
    public static boolean dataChanged = false;
    private RecyclerView recyclerView;
    private TextView bookNameView;
    private ImageButton changeTypeButton;
    private ItemTouchHelper touchHelper;
    private EditBookAdapter adapter;
    private CategoryDao bookManager;
    /**
     * The same list instance is held by the adapter, so it is always cleared and refilled in place
     * and then followed by notifyDataSetChanged, never replaced.
     */
    private List<Category> categories;
    private AccountBookInfo book;
    private CategoryPopup categoryPopup;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editbook);
        setTitleBarText("编辑账本", 1);
        initViews();
        initData();
    }

    /**
     * 初始化视图.
     */
    private void initViews() {
        bookNameView = (TextView) findViewById(R.id.updatebook_tv_bookname);
        recyclerView = (RecyclerView) findViewById(R.id.updatebook_rv_main);
        changeTypeButton = (ImageButton) findViewById(R.id.updatebook_btn_change);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Index 0 shows the zhichu icon and any other value shows shouru, the same mapping the
        // toggle in onClick uses.
        if (MeApplication.selectedIndex == 0) {
            changeTypeButton.setImageResource(R.drawable.zhichu);
        } else {
            changeTypeButton.setImageResource(R.drawable.shouru);
        }
        bookNameView.setOnClickListener(this);
        changeTypeButton.setOnClickListener(this);
        titleBar.setRightTextClickListener(this);
        titleBar.setLeftClickListener(this);
    }

    /**
     * 初始化数据.
     */
    private void initData() {
        bookManager = CategoryDao.getInstance();
        // The extra must be present, since getName is called on it at once.
        book = (AccountBookInfo) getIntent().getSerializableExtra("info");
        bookNameView.setText(book.getName());
        // 初始化类别列表
        categories = bookManager.getCategoriesByBookAndType(book.get_id(), MeApplication.selectedIndex);
        // This trailing item is not stored; usertype 2 is how invoke tells it apart from real
        // categories.
        Category category = new Category();
        category.setName("新增");
        category.setUsertype(2);
        category.setImageRes("add");
        category.setImageSelRes("add");
        categories.add(category);
        adapter = new EditBookAdapter(this, categories, this, book);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemSortListener(this);
        // The touch helper wraps the adapter to move items while dragging; a drag starts from
        // onItemClick.
        SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(adapter);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);
        categoryPopup = CategoryPopup.getInstance(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The query runs on every resume, but its result is used only when dataChanged is set.
        List<Category> categoryList = bookManager.getCategoriesByBookAndType(book.get_id(), MeApplication.selectedIndex);
        if (dataChanged) {
            categories.clear();
            categories.addAll(categoryList);
            Category category = new Category();
            category.setName("新增");
            category.setUsertype(2);
            category.setImageRes("add");
            category.setImageSelRes("add");
            categories.add(category);
            adapter.notifyDataSetChanged();
            dataChanged = false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.updatebook_tv_bookname:
                // A taken name gives a toast and shows the dialog again. An accepted name is only
                // put in the text view, and onRightClick saves it when it differs from
                // book.getName().
                final AddAccountBookDialog dialog = new AddAccountBookDialog(EditBookActivity.this, 0);
                dialog.show();
                dialog.setListener(new AddAccountBookDialog.NameInputListener() {
                    @Override
                    public void onNameEntered(String name) {
                        if (!BookDao.getInstance().isBookNameAvailable(name)) {
                            showToast("修改错误，已存在此名称的账本");
                            dialog.show();
                        } else {
                            bookNameView.setText(name);
                        }
                    }
                });
                break;
            case R.id.updatebook_btn_change:
                // Toggles the type between 0 and 1. The value lives in the static MeApplication
                // field, so it stays changed after this screen closes.
                if (MeApplication.selectedIndex == 0) {
                    MeApplication.selectedIndex = 1;
                    changeTypeButton.setImageResource(R.drawable.shouru);
                } else {
                    MeApplication.selectedIndex = 0;
                    changeTypeButton.setImageResource(R.drawable.zhichu);
                }
                List<Category> categoryList = bookManager.getCategoriesByBookAndType(book.get_id(), MeApplication.selectedIndex);
                categories.clear();
                categories.addAll(categoryList);
                Category category = new Category();
                category.setName("新增");
                category.setUsertype(2);
                category.setImageRes("add");
                category.setImageSelRes("add");
                categories.add(category);
                adapter.notifyDataSetChanged();
                // The list was just reloaded for the new type, so any pending change flag is
                // already covered.
                dataChanged = false;
                break;
            default:
                break;
        }
    }

    @Override
    public void onRightClick() {
        // 编辑结束后将排序结果上传.
        showLoading("正在保存修改...");
        // The database writes and the request run on a new thread, and the subscriber's callbacks
        // run on the main thread.
        rx.Observable.create(new rx.Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                // 判断修改过账本名称则传
                if (book != null) {
                    // A rename is written with isUpdate 0, the current time in milliseconds as
                    // updateTime, and updateState 1.
                    if (!book.getName().equals(bookNameView.getText().toString())) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("name", bookNameView.getText().toString());
                        contentValues.put("isUpdate", 0);
                        contentValues.put("updateTime", System.currentTimeMillis());
                        contentValues.put("updateState", 1);
                        // 修改名称，以及isupdate
                        database.update2("ACCOUNTBOOK", contentValues, "_id=?", new String[]{book.get_id() + ""});
                    }
                }
                // 传剩下的数据.
                ApiRequest request = new ApiRequest(2260);
                // The order string built by saveCategoryOrder is sent as request 2260, and the
                // reply arrives in onSuccess.
                request.addNVP("bookCategoryOrderList", database.saveCategoryOrder(book.get_id(), book.getUuid()));
                sendGetRequest(request);
                // A value is emitted whatever the request does; onNext ignores it, and onCompleted
                // does the closing work. An exception thrown in this method goes to onError
                // instead.
                subscriber.onNext("编辑成功");
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onNext(String s) {

                    }

                    @Override
                    public void onCompleted() {
                        hideLoading();
                        showToast("编辑成功");
                        // Switches to MeApplication.currentBook, which is not necessarily the book
                        // edited here, and then starts the upload sync.
                        MeApplication.getInstance().switchBook(MeApplication.currentBook.get_id());
                        startService(new Intent(EditBookActivity.this, SyncUploadService.class));
                        //数据更新了，刷新一下
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        showToast("编辑失败，请重试");
                        // The failure path does the same switch, sync and finish as success, with
                        // only the toast differing.
                        MeApplication.getInstance().switchBook(MeApplication.currentBook.get_id());
                        startService(new Intent(EditBookActivity.this, SyncUploadService.class));
                        finish();
                    }
                });
    }

    @Override
    public void onLeftClick() {
        // Leaving without saving still reloads the current book and starts the sync, just as the
        // back key does.
        MeApplication.getInstance().switchBook(MeApplication.currentBook.get_id());
        startService(new Intent(EditBookActivity.this, SyncUploadService.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        MeApplication.getInstance().switchBook(MeApplication.currentBook.get_id());
        startService(new Intent(EditBookActivity.this, SyncUploadService.class));
        finish();
    }

    @Override
    public void invoke(Object... args) {
        // The adapter calls back with the tapped Category as the first argument.
        Category category = (Category) args[0];
        // 如果等于2则是“新增”项.
        if (category.getUsertype() == 2) {
            // The "新增" item opens EditCategoryActivity with this book and type 1.
            startActivity(new Intent(this, EditCategoryActivity.class)
                    .putExtra("bookinfo", book)
                    .putExtra("type", 1));
        } else {
            // When the popup closes, the list is reloaded only if dataChanged was set while it was
            // open.
            categoryPopup.showPopup(recyclerView, book, category)
                    .setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            if (dataChanged) {
                                List<Category> categoryList = bookManager.getCategoriesByBookAndType(book.get_id(), MeApplication.selectedIndex);
                                categories.clear();
                                categories.addAll(categoryList);
                                Category category = new Category();
                                category.setName("新增");
                                category.setUsertype(2);
                                category.setImageRes("add");
                                category.setImageSelRes("add");
                                categories.add(category);
                                adapter.notifyDataSetChanged();
                                dataChanged = false;
                            }
                        }
                    });
        }
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder) {
        // The adapter reports a click on a holder, and that click starts a drag.
        touchHelper.startDrag(holder);
    }

    @Override
    public void onSortResult(String result) {
    }


    @Override
    public void onSuccess(int requestCode, JSONObject json) {
        switch (requestCode) {
            case 2260:
                // A result of 0 removes the "categoryorder_" setting stored under the current
                // user's id.
                if (json.optInt("result") == 0) {// 成功
                    settings.remove("categoryorder_" + UserInfo.getCurUserInfo(this).getId());
                }
                break;
            default:
                break;
        }
    }
}
