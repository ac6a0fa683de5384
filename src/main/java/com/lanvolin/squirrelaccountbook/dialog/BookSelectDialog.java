/*
 * Shows a bottom sheet of every AccountBookInfo from BookDao.getAllBooks, with a check mark and
 * highlight color on the book whose id matches the given id. Unlike the account dialogs, the books
 * are read synchronously while the view is built. The query therefore runs on whichever thread
 * constructs the dialog, and the list is complete before the dialog shows. Tapping a row closes
 * the sheet and passes that book to the ValueListener if one is set.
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
import com.lanvolin.squirrelaccountbook.database.BookDao;
import com.lanvolin.squirrelaccountbook.interfaces.TypedCallbacks;
import com.lanvolin.squirrelaccountbook.model.AccountBookInfo;

import java.util.List;

public class BookSelectDialog extends BottomSheetDialog {

    private RecyclerView recyclerView;
    private TypedCallbacks.ValueListener<AccountBookInfo> listener;
    private BookAdapter2 adapter;
    /**
     * Compared with get_id() of each book when a row binds; an id matching no book leaves every
     * row unmarked.
     */
    private int selectedId = -1;   //当前选中的


    public BookSelectDialog(Context context, int nowSelectedId) {
        super(context);

        this.selectedId = nowSelectedId;
        // 自定义sheet布局
        setContentView(createView());
    }

    /**
     * Read at tap time, so it may be set after construction; without it a tap only closes the
     * sheet.
     */
    public void setOnBookSelectListener(TypedCallbacks.ValueListener<AccountBookInfo> l) {
        this.listener = l;
    }

    private View createView() {
        LinearLayout root = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.bottomsheet_bookselect, null);

        recyclerView = (RecyclerView) root.findViewById(R.id.book_rv_main);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Called directly in createView, and so during the constructor, with no background thread.
        adapter = new BookAdapter2(getContext(), BookDao.getInstance().getAllBooks());
        recyclerView.setAdapter(adapter);

        return root;
    }


    /**
     * Inner class so rows can read the dialog's selectedId and listener.
     */
    class BookAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;
        private List<AccountBookInfo> books;

        public BookAdapter2(Context context, List<AccountBookInfo> books) {
            this.context = context;
            this.books = books;
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Reuses the account row layout; its icon view is hidden for books in
            // onBindViewHolder.
            View root = LayoutInflater.from(context).inflate(R.layout.item_rv_useraccountselect, parent, false);
            return new BookViewHolder(root);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

            BookViewHolder h = (BookViewHolder) holder;
            // INVISIBLE rather than GONE, so the icon still takes its place in the row while
            // showing nothing.
            h.icon.setVisibility(View.INVISIBLE);
            // The matching book shows the check mark and color_60 text; the others hide it and use
            // color_55. Both branches set each view because recycled holders keep old state.
            if (selectedId == books.get(position).get_id()) {
                h.selectedIcon.setVisibility(View.VISIBLE);
                //选中状态的字体颜色要变色
                h.nameView.setTextColor(ContextCompat.getColor(context, R.color.color_60));
            } else {
                h.selectedIcon.setVisibility(View.GONE);
                h.nameView.setTextColor(ContextCompat.getColor(context, R.color.color_55));
            }

            h.nameView.setText(books.get(position).getName());

            // Captures this bind's position; on tap the sheet closes first, then the book at that
            // position goes to the listener.
            h.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    BookSelectDialog.this.dismiss();
                    if (listener != null) {
                        listener.accept(books.get(position));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return books.size();
        }

        class BookViewHolder extends RecyclerView.ViewHolder {

            private ImageView icon;
            private ImageView selectedIcon;
            private TextView nameView;

            public BookViewHolder(View itemView) {
                super(itemView);

                // 控件绑定
                bindViews(itemView);
            }

            /**
             * Looks up the shared row's views once per holder; icon is kept only so it can be
             * hidden on bind.
             */
            public void bindViews(View root) {
                icon = (ImageView) root.findViewById(R.id.item_accountsel_iv_image);
                selectedIcon = (ImageView) root.findViewById(R.id.item_accountsel_iv_sel);
                nameView = (TextView) root.findViewById(R.id.item_accountsel_tv_name);
            }
        }

    }
}
