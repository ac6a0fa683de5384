/*
 * Lets the user add a category to an account book or edit an existing category's name and icon,
 * storing the result in the CATEGORY and BOOKCATEGORY tables. onCreate reads the intent's "type"
 * (0 edits, 1 adds) and seeds the shared values with the current icon pair. Each grid tap in
 * onItemClick replaces that pair. onRightClick validates the name, writes values to the database
 * and starts SyncUploadService. In add mode an existing category with the same name is reused and
 * only linked to the book, unless its type conflicts with MeApplication.selectedIndex.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.adapter.TypeAdapter;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.database.CategoryDao;
import com.lanvolin.squirrelaccountbook.model.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.model.Category;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;
import com.lanvolin.squirrelaccountbook.synchronous.SyncUploadService;
import com.lanvolin.squirrelaccountbook.utils.BitmapUtils;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.util.List;

/**
 * <p>CLassName:EditCategoryActivity</p>
 * <p>Function: 类别编辑界面</p>
 */
public class EditCategoryActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, TitleBarView.OnRightClickListener {
    /**
     * 编辑类型 0、编辑类别 1、新增类别
     */
    private static int editType = -1;

    /**
     * 类别图标
     */
    private ImageView iconView;

    /**
     * 类别名称输入框
     */
    private EditText nameInput;

    /**
     * 类别选择GridView
     */
    private GridView categoryGrid;

    /**
     * 数据封装对象
     */
    private ContentValues values;

    /**
     * 类别数据类
     */
    private Category categoryInfo;

    /**
     * 账本信息
     */
    private AccountBookInfo bookInfo;

    /**
     * Icon names from CategoryDao that back the grid. onItemClick indexes this list by the tapped
     * position, so it must stay in the same order as the adapter's data.
     */
    private List<String> imageNames;

    /**
     * 默认类别图片操作类
     */
    private CategoryDao imageManager;

    /**
     * 打开来源
     * 0 表示从账本编辑界面打开
     * 默认值是0
     */
    private int openFrom = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editcategory);
        // 获取编辑类型
        editType = getIntent().getIntExtra("type", -1);
        // 获取打开来源
        openFrom = getIntent().getIntExtra("openfrom", 0);
        // A missing "type" extra leaves editType at -1. finish() does not return, so the rest of
        // onCreate still runs and sets up the views.
        if (editType != -1) {
            if (editType == 0) {
                // 编辑类别
                categoryInfo = (Category) getIntent().getSerializableExtra("info");
            } else {
                // 新增类别
                bookInfo = (AccountBookInfo) getIntent().getSerializableExtra("bookinfo");
            }
        } else {
            finish();
        }
        iconView = findViewById(R.id.updatecategory_iv_image);
        nameInput = findViewById(R.id.updatecategory_iv_categoryname);
        // Caps the name at 4 characters while typing; onRightClick checks the length again before
        // saving.
        nameInput.setFilters(new InputFilter[]{CommonUtils.textInputFilter,
                new InputFilter.LengthFilter(4)});
        categoryGrid = findViewById(R.id.updatecategory_gv_main);
        values = new ContentValues();
        // The add branch needs "bookinfo" from the intent. If it is absent, neither branch runs,
        // so no title or icon is set and values holds no icon names.
        if (editType == 1 && bookInfo != null) {
            // 添加类别
            setTitleBarText("\u65b0\u589e\u7c7b\u522b", 1);
            nameInput.setHint("\u540d\u79f0");
            // The density level chooses which asset variant loadAssetBitmap reads; the same call
            // is repeated wherever an icon is drawn.
            int categoryIndex = CommonUtils.getDensityLevel(this);
            /**
             * 设置默认图标
             */
            if (MeApplication.selectedIndex == 0) {
                iconView.setImageBitmap(BitmapUtils.loadAssetBitmap(categoryIndex, "qita"));
                values.put("imagename", "qita_h");
                values.put("imageclickname", "qita");
            } else {
                iconView.setImageBitmap(BitmapUtils.loadAssetBitmap(categoryIndex, "daikuan"));
                values.put("imagename", "daikuan_h");
                values.put("imageclickname", "daikuan");
            }
        } else if (editType == 0 && categoryInfo != null) {
            setTitleBarText("\u7f16\u8f91\u7c7b\u522b", 1);
            nameInput.setText((categoryInfo.getName()));
            int categoryIndex = CommonUtils.getDensityLevel(this);
            // Shows the selected-state image and preloads both icon names, so saving without
            // tapping the grid keeps the current icon.
            iconView.setImageBitmap(BitmapUtils.loadAssetBitmap(categoryIndex, categoryInfo.getImageSelRes()));
            values.put("imagename", categoryInfo.getImageRes());
            values.put("imageclickname", categoryInfo.getImageSelRes());
        }
        // Tapping the right-hand title text runs onRightClick, which performs the save.
        if (titleBar != null)
            titleBar.setRightTextClickListener(this);
        // 初始化已有图片
        loadCategoryGrid();
    }

    /************************************************************************
     * @Description: 加载类别图标列表
     ************************************************************************/
    private void loadCategoryGrid() {
        // The grid and onItemClick share imageNames, so the list is kept in a field rather than
        // held only by the adapter.
        imageManager = CategoryDao.getInstance();
        imageNames = imageManager.getCategoryImageNames();
        TypeAdapter typeAdapter = new TypeAdapter(this, imageNames);
        categoryGrid.setAdapter(typeAdapter);
        categoryGrid.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Each name must contain '_'. The part before the first '_' is the selected-state image;
        // for example "qita_h" gives "qita". A name with no '_' makes indexOf return -1, and
        // substring then throws.
        int categoryIndex = CommonUtils.getDensityLevel(this);
        // 图标名中 '_' 之前的部分为选中状态的图标名
        iconView.setImageBitmap(BitmapUtils.loadAssetBitmap(categoryIndex, imageNames
                .get(position).substring(0,
                        imageNames.get(position).indexOf('_'))));
        // Replaces the icon pair that onCreate seeded; onRightClick writes whatever pair was set
        // last.
        values.put("imagename", imageNames.get(position));
        values.put("imageclickname", imageNames.get(position).substring(0,
                imageNames.get(position).indexOf('_')));
    }

    @Override
    public void onRightClick() {
        /*****************************************************************************************************
         * 添加或更新类别信息到数据库中
         * isCreate:
         * 0 已经存在此类别了
         * 1 添加成功
         * 2 收入类别,不能被添加到支出账本中
         * 3 支出类别,不能被添加到收入账本中
         *****************************************************************************************************/
        if (editType == -1) {
            finish();
        } else {
            // The empty check uses trimmed text, but the length check and the saved name use the
            // untrimmed text.
            if (CommonUtils.isEmpty(nameInput.getText().toString().trim())) {
                showToast("\u8bf7\u8f93\u5165\u7c7b\u522b\u540d\u79f0\u554a\u4eb2...");
            } else if (nameInput.getText().toString().length() > 4) {
                showToast("\u7c7b\u522b\u540d\u79f0\u6700\u591a4\u4e2a\u5b57\u54e6\u4eb2...");
            } else {
                // 在编辑类别时不改变类型
                if (editType == 1) {
                    // Matches undeleted categories with the same name that belong to the current
                    // user or are stored with userId -1.
                    String selection = "name=? and isDel=? and userId in (?,?)";
                    Cursor c1 = database.query("CATEGORY", selection, new String[]{
                            nameInput.getText().toString(), "0", CommonUtils.getCurrentUserId() + "", "-1"});
                    long insertIndex = -1;
                    int isCreate = 0;
                    // No match means a brand-new category. The id returned by insert2 becomes
                    // insertIndex and is later used as the categoryId of the book link.
                    if (c1.getCount() == 0 || c1.getCount() == -1) {
                        values.put("name", nameInput.getText().toString());
                        values.put("uuid", CommonUtils.generateUuid());
                        values.put("isDel", 0);
                        values.put("userId", CommonUtils.getCurrentUserId());
                        // New rows get usertype 1, the type of the currently selected book index,
                        // and updateState 0; edits below use updateState 1.
                        values.put("usertype", 1);
                        values.put("type", MeApplication.selectedIndex);
                        values.put("isUpdate", 0);
                        values.put("updateTime", System.currentTimeMillis());
                        values.put("updateState", 0);
                        values.put("createTime", System.currentTimeMillis());
                        insertIndex = database.insert2("CATEGORY", values);
                        isCreate = 1;
                    } else {
                        int type = 0;
                        // If several rows match, the last row's _id and type are the ones used.
                        while (c1.moveToNext()) {
                            insertIndex = c1.getInt(c1
                                    .getColumnIndex("_id"));
                            type = c1.getInt(c1.getColumnIndex("type"));
                        }
                        isCreate = 0;
                        // An existing category whose type differs from the book's index is
                        // refused. For example, selectedIndex 0 with a stored type 1 gives
                        // isCreate 2, and selectedIndex 1 with type 0 gives isCreate 3. Otherwise
                        // isCreate stays 0, meaning reuse.
                        if (MeApplication.selectedIndex == 0) {
                            if (type == 1)
                                isCreate = 2;
                        } else {
                            if (type == 0)
                                isCreate = 3;
                        }
                    }
                    c1.close();
                    // insertIndex stays -1 only when insert2 returned -1, or when a matched row
                    // had _id -1. That case goes to the failure toast and closes the screen.
                    if (insertIndex != -1) {
                        if (isCreate == 2) {
                            showToast("\u6536\u5165\u7c7b\u522b\u4e0d\u80fd\u88ab\u6dfb\u52a0...");
                            nameInput.setText("");
                        } else if (isCreate == 3) {
                            showToast("\u652f\u51fa\u7c7b\u522b\u4e0d\u80fd\u88ab\u6dfb\u52a0...");
                            nameInput.setText("");
                        } else {
                            // 查询此类别是否已经被添加到了此账本中
                            String querySelection = "bookId=? and categoryId=? and isDel=? and" +
                                    " userId=?";
                            // Checks whether this category is already linked to the book for the
                            // current user, so the same link is not inserted twice.
                            Cursor c = database.query("BOOKCATEGORY", querySelection, new String[]{bookInfo.get_id() + "", insertIndex + "",
                                            "0",
                                            CommonUtils.getCurrentUserId() + ""
                                    }
                            );
                            int bookCategoryCount = c.getCount();
                            c.close();
                            if (bookCategoryCount == -1 || bookCategoryCount == 0) {
                                // A fresh ContentValues shadows the field, so the category columns
                                // already in the field are not written into BOOKCATEGORY.
                                ContentValues values = new ContentValues();
                                values.put("bookId", bookInfo.get_id());
                                values.put("categoryId", insertIndex);
                                values.put("isDel", 0);
                                values.put("userId", CommonUtils.getCurrentUserId());
                                values.put("uuid", CommonUtils.generateUuid());
                                values.put("isUpdate", 0);
                                values.put("updateTime", System.currentTimeMillis());
                                values.put("updateState", 0);
                                database.insert2("BOOKCATEGORY", values);
                                if (isCreate != -1) {
                                    // openFrom 0 sets EditBookActivity.dataChanged before closing.
                                    // Any other source reloads the current book through
                                    // switchBook.
                                    if (openFrom == 0) {
                                        if (isCreate == 0) {
                                            showToast("\u60a8\u5df2\u6210\u529f\u6dfb\u52a0\u7c7b\u522b\u5230\u6b64\u8d26\u672c");
                                            EditBookActivity.dataChanged = true;
                                        } else {
                                            showToast("\u65b0\u589e\u7c7b\u522b\u6210\u529f\uff01");
                                            EditBookActivity.dataChanged = true;
                                        }
                                        finish();
                                    } else {
                                        showToast("\u7c7b\u522b\u6dfb\u52a0\u5b8c\u6210");
                                        MeApplication.getInstance().switchBook(
                                                MeApplication.currentBook.get_id());
                                        finish();
                                    }
                                }
                                // Runs after finish() has been called; it starts the upload
                                // service for each successful link.
                                startService(new Intent(EditCategoryActivity.this, SyncUploadService.class));
                            } else {
                                showToast("\u6b64\u8d26\u672c\u4e2d\u5df2\u5b58\u5728\u6b64\u7c7b\u522b");
                            }
                        }
                    } else {
                        showToast("\u6dfb\u52a0\u5931\u8d25\u8bf7\u7a0d\u540e\u518d\u8bd5...");
                        finish();
                    }
                } else {
                    // In edit mode a row is a duplicate only if it has the same name and the same
                    // imagename. Saving with both the name and the icon unchanged matches the
                    // category's own row and shows the already-exists toast.
                    String where = "name=? and isDel=? and userId=? and imagename=?";
                    Cursor c2 = database.query("CATEGORY", where, new String[]{nameInput.getText().toString(), "0", CommonUtils.getCurrentUserId() + "", values.getAsString("imagename")
                            }
                    );
                    int sameCount = c2.getCount();
                    c2.close();
                    if (sameCount == 0 || sameCount == -1) {
                        values.put("name", nameInput.getText().toString());
                        values.put("isUpdate", 0);
                        values.put("updateTime", System.currentTimeMillis());
                        values.put("updateState", 1);
                        // Updates the row by the edited category's id. values still holds the icon
                        // pair, plus the new name and sync flags.
                        database.update2("CATEGORY", values, "_id=?", new String[]{categoryInfo.getId() + ""});
                        showToast("\u7c7b\u522b\u7f16\u8f91\u6210\u529f\uff01");
                        finish();
                        // Set after finish(), which is still in time because finish() does not
                        // stop the method.
                        EditBookActivity.dataChanged = true;
                        startService(new Intent(EditCategoryActivity.this, SyncUploadService.class));
                    } else {
                        showToast("\u5df2\u7ecf\u5b58\u5728\u6b64\u7c7b\u522b\u4e86\u54e6\u4eb2...");
                    }
                }
            }
        }
    }
}
