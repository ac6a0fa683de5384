/*
 * Lists the categories of one account book for one type in a bottom sheet and hands the tapped
 * Category to a ValueListener. The constructor checks the arguments and builds the view, and the
 * adapter loads the category list once from CategoryDao. Each row shows the category name and
 * asset icon, with a check mark, the selected image and a highlight color when its id equals
 * selectedId. A tap closes the sheet and passes that category on.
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
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.database.CategoryDao;
import com.lanvolin.squirrelaccountbook.interfaces.TypedCallbacks;
import com.lanvolin.squirrelaccountbook.model.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.model.Category;
import com.lanvolin.squirrelaccountbook.utils.BitmapUtils;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.util.List;

/**
 * 分类选择对话框
 */
public class CategorySelectDialog extends BottomSheetDialog {

    private AccountBookInfo book;

    /**
     * -1 unless the caller passes an id; the row whose category id equals it is drawn as selected.
     */
    private int selectedId = -1;

    private RecyclerView recyclerView;

    private CategoryAdapter adapter;

    /**
     * Only 0 or 1 is accepted by the constructor; it is passed to CategoryDao to filter
     * categories.
     */
    private int type;

    private TypedCallbacks.ValueListener<Category> listener;

    public CategorySelectDialog(Context context, AccountBookInfo book, int type, int selectedId) {
        super(context);

        // With a null book or any other type, the constructor returns before setting a content
        // view, and the fields keep their defaults.
        if (book == null || (type != 0 && type != 1)) {
            return;
        }

        this.selectedId = selectedId;
        this.book = book;
        this.type = type;
        setContentView(createContentView());
    }

    public void setOnCategorySelectListener(TypedCallbacks.ValueListener<Category> listener) {
        this.listener = listener;
    }

    private View createContentView() {
        LinearLayout view = (LinearLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.bottomsheet_bookselect, null);
        recyclerView = view.findViewById(R.id.book_rv_main);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The list is fetched once when the view is created; later changes in the database are not
        // reflected while the dialog is open.
        adapter = new CategoryAdapter(getContext(),
                CategoryDao.getInstance().getCategoriesByBookAndType(book.get_id(), type));
        recyclerView.setAdapter(adapter);
        return view;
    }

    class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<Category> categories;
        private Context context;

        public CategoryAdapter(Context context, List<Category> categories) {
            this.context = context;
            this.categories = categories;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context)
                    .inflate(R.layout.item_rv_useraccountselect, parent, false);
            return new CategoryViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CategoryViewHolder viewHolder = (CategoryViewHolder) holder;
            // The density level is passed to BitmapUtils.loadAssetBitmap along with each icon
            // name.
            int currentLevel = CommonUtils.getDensityLevel(context);

            // Both branches set the icon, the check visibility and the text color, so a recycled
            // row never keeps another row's state.
            if (selectedId == categories.get(position).getId()) {
                viewHolder.selectedIcon.setVisibility(View.VISIBLE);
                viewHolder.iconView.setImageBitmap(BitmapUtils.loadAssetBitmap(currentLevel,
                        categories.get(position).getImageSelRes()));
                viewHolder.nameText.setTextColor(ContextCompat.getColor(context, R.color.color_60));
            } else {
                viewHolder.iconView.setImageBitmap(BitmapUtils.loadAssetBitmap(currentLevel,
                        categories.get(position).getImageRes()));
                viewHolder.selectedIcon.setVisibility(View.GONE);
                viewHolder.nameText.setTextColor(ContextCompat
                        .getColor(context, R.color.color_55));
            }

            viewHolder.nameText.setText(categories.get(position).getName());

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet closes first; with no listener set, a tap only closes it.
                    dismiss();
                    if (listener != null) {
                        listener.accept(categories.get(position));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

        class CategoryViewHolder extends RecyclerView.ViewHolder {

            private ImageView iconView;
            private ImageView selectedIcon;
            private TextView nameText;

            public CategoryViewHolder(View itemView) {
                super(itemView);

                bindViews(itemView);
            }

            public void bindViews(View itemView) {
                iconView = itemView.findViewById(R.id.item_accountsel_iv_image);
                selectedIcon = itemView.findViewById(R.id.item_accountsel_iv_sel);
                nameText = itemView.findViewById(R.id.item_accountsel_tv_name);
            }
        }
    }

}
