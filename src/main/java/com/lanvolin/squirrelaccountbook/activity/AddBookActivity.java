/*
 * Lets the user pick a template for a new account book. Each template book from BookDao becomes a
 * tile in bookContainer, followed by a blank tile, and the categories of the selected template
 * fill a three-column grid. Tapping a tile restyles all tiles, refills the shared models list from
 * CategoryDao and records selectedBook, which is null for the blank tile. The title-bar action
 * returns the selection to the caller with result code 14.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.model.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.model.Category;
import com.lanvolin.squirrelaccountbook.adapter.EditBookAdapter;
import com.lanvolin.squirrelaccountbook.database.BookDao;
import com.lanvolin.squirrelaccountbook.database.CategoryDao;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.util.List;

public class AddBookActivity extends BaseActivity implements View.OnClickListener,
        TitleBarView.OnRightClickListener {

    private LinearLayout bookContainer;
    private RecyclerView recyclerView;
    private EditBookAdapter adapter;
    private CategoryDao bookModelDao;
    /**
     * Categories shown in the grid. The list is refilled in place because the adapter was built
     * with this list object.
     */
    private List<Category> models;
    private List<AccountBookInfo> books;
    private BookDao bookManager;
    /**
     * A null value means the blank template is selected.
     */
    private AccountBookInfo selectedBook = null;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectbookmodel);

        setTitleBarText("选择账本模板", 1);
        initViews();
        loadBookModels();
    }

    private void initViews() {

        // LinearLayouts
        bookContainer = (LinearLayout) findViewById(R.id.selectbookmodel_lin_books);
        // RecyclerView
        recyclerView = (RecyclerView) findViewById(R.id.selectbookmodel_rv_main);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        titleBar.setRightTextClickListener(this);
    }

    private void loadBookModels() {

        bookManager = BookDao.getInstance();
        books = bookManager.getTemplateBooks();

        // 取默认账本的种类
        bookModelDao = CategoryDao.getInstance();
        // Index 1 is the default selection, so at least two template books must exist, or get(1)
        // throws IndexOutOfBoundsException.
        models = bookModelDao.getCategoriesByBook(books.get(1).get_id());
        // 默认选中的账本
        selectedBook = books.get(1);
        adapter = new EditBookAdapter(this, models, null, null);
        recyclerView.setAdapter(adapter);

        // add view
        int[] bgs = new int[]{
                R.drawable.zhangben_z1_select,
                R.drawable.zhangben_z2_select,
                R.drawable.zhangben_z3_select,
                R.drawable.zhangben1,
                R.drawable.zhangben2
        };

        for (int i = 0; i < books.size(); i++) {
            View v = inflater.inflate(R.layout.item_lin_bookmodel, null);
            ImageView iv = (ImageView) v.findViewById(R.id.book_iv_bookbg);
            TextView tv = (TextView) v.findViewById(R.id.book_tv_bookname);
            // Backgrounds cycle every five tiles, so tile index 6 gets bgs[1].
            iv.setImageResource(bgs[i % 5]);
            setBookName(books.get(i).getName(), tv);
            // The tag holds the index into books, which the click handler uses to find the tile's
            // book.
            v.setTag(i);
            // 设置默认选中状态
            if (i == 1) {
                // The selected tile gets the write colour and a half-transparent image, and the
                // others get color_23 at full opacity; both click handlers below apply the same
                // styling.
                v.setBackgroundColor(getResources().getColor(R.color.write));
                v.findViewById(R.id.book_iv_bookbg).setAlpha(0.5f);

            } else {
                v.setBackgroundColor(getResources().getColor(R.color.color_23));
                v.findViewById(R.id.book_iv_bookbg).setAlpha(1f);
            }

            bookContainer.addView(v);
            v.setOnClickListener(new View.OnClickListener() {

                @Override public void onClick(View view) {

                    // 设置选中状态
                    for (int i = 0; i < bookContainer.getChildCount(); i++) {
                        View v = bookContainer.getChildAt(i);
                        v.setBackgroundColor(getResources().getColor(R.color.color_23));
                        v.findViewById(R.id.book_iv_bookbg).setAlpha(1f);
                    }
                    view.setBackgroundColor(getResources().getColor(R.color.write));
                    view.findViewById(R.id.book_iv_bookbg).setAlpha(0.5f);
                    models.clear();
                    models.addAll(bookModelDao.getCategoriesByBook(
                            books.get((int) view.getTag()).get_id()));
                    adapter.notifyDataSetChanged();
                    // 记录选中的账本
                    selectedBook = books.get((int) view.getTag());
                }
            });
        }

        // 空白模版
        View empty = inflater.inflate(R.layout.item_lin_bookmodel, null);
        ImageView ivEmpty = (ImageView) empty.findViewById(R.id.book_iv_bookbg);
        TextView tvEmpty = (TextView) empty.findViewById(R.id.book_tv_bookname);
        ivEmpty.setImageResource(bgs[0]);
        setBookName("空白", tvEmpty);
        bookContainer.addView(empty);

        empty.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View view) {

                // 设置选中状态
                for (int i = 0; i < bookContainer.getChildCount(); i++) {
                    View v = bookContainer.getChildAt(i);
                    v.setBackgroundColor(getResources().getColor(R.color.color_23));
                    v.findViewById(R.id.book_iv_bookbg).setAlpha(1f);
                }
                view.setBackgroundColor(getResources().getColor(R.color.write));
                view.findViewById(R.id.book_iv_bookbg).setAlpha(0.5f);
                models.clear();
                adapter.notifyDataSetChanged();
                selectedBook = null;
            }
        });

    }

    /**
     * Shows the name as it is when CommonUtils.hasNoForbiddenChars accepts it. Otherwise it stacks
     * the characters one per line, with line spacing and top padding shrinking as the name grows:
     * 10 dp for two characters, 5 dp for three and 2 dp for four. The method returns the text it
     * displayed.
     */
    private String setBookName(String name, TextView tv) {
        StringBuffer sb = new StringBuffer();
        if (CommonUtils.hasNoForbiddenChars(name)) {
            tv.setText(name);
        } else {
            if (name.length() == 2) {

                sb.append(name.charAt(0));
                sb.append("\n");
                sb.append(name.charAt(1));
                tv.setLineSpacing(CommonUtils.dpToPx(10.0f), 1.0f);
                tv.setPadding(0, CommonUtils.dpToPx(10.0f), 0, 0);
                tv.setText(sb.toString());

            } else if (name.length() == 3) {
                sb.append(name.charAt(0));
                sb.append("\n");
                sb.append(name.charAt(1));
                sb.append("\n");
                sb.append(name.charAt(2));
                tv.setLineSpacing(CommonUtils.dpToPx(5.0f), 1.0f);
                tv.setPadding(0, CommonUtils.dpToPx(5.0f), 0, 0);
                tv.setText(sb.toString());

            } else if (name.length() == 4) {
                sb.append(name.charAt(0));
                sb.append("\n");
                sb.append(name.charAt(1));
                sb.append("\n");
                sb.append(name.charAt(2));
                sb.append("\n");
                sb.append(name.charAt(3));
                tv.setLineSpacing(CommonUtils.dpToPx(2.0f), 1.0f);
                tv.setPadding(0, CommonUtils.dpToPx(2.0f), 0, 0);
                tv.setText(sb.toString());

            } else if (name.length() == 1) {
                sb.append(name.charAt(0));
                tv.setText(sb.toString());
            } else {
                // For five or more characters, or none, each character is followed by a newline,
                // so a five-character name shows as five lines plus a trailing empty one.
                for (int i = 0; i < name.length(); i++) {
                    sb.append(name.charAt(i));
                    sb.append("\n");
                }
                tv.setText(sb.toString());
            }
            name = sb.toString();
        }
        return name;
    }

    @Override public void onClick(View view) {

    }

    @Override public void onRightClick() {

        Intent i = new Intent();
        // Blank sends modelType 9 and modelId -1. Otherwise modelType is the book id minus one, so
        // a template with _id 3 sends modelType 2 and modelId 3.
        i.putExtra("modelType", selectedBook == null ? 9
                : selectedBook.get_id() - 1);
        i.putExtra("modelName", selectedBook == null ? "空白" : selectedBook.getName());
        i.putExtra("modelId", selectedBook == null ? -1 : selectedBook.get_id());
        setResult(14, i);
        finish();
    }
}
