/*
 * Drives a RecyclerView of account books followed by one trailing add row, with an edit mode that
 * shows per-row edit and delete buttons. The caller's book list is used in place: dragging swaps
 * entries in it through onMove, and when the touch ends the holder's onClear writes each book's
 * list position to its bookIndex column and then reports onOrderSaved. Deleting runs a background
 * task that marks the book, its categories and its entries as deleted, then reloads the default
 * book and starts the upload service. Taps on a book name or on the add button go to the
 * BookActionListener, and long presses on book rows go to the ViewHolderCallback.
 */
package com.lanvolin.squirrelaccountbook.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.activity.BaseActivity;
import com.lanvolin.squirrelaccountbook.activity.EditBookActivity;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.database.AccountDao2;
import com.lanvolin.squirrelaccountbook.interfaces.ItemTouchListener;
import com.lanvolin.squirrelaccountbook.interfaces.TouchStateHolder;
import com.lanvolin.squirrelaccountbook.interfaces.ViewHolderCallback;
import com.lanvolin.squirrelaccountbook.model.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.synchronous.SyncUploadService;
import com.lanvolin.squirrelaccountbook.utils.AnalyticsManager;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.util.Collections;
import java.util.List;

public class BookAdapter extends RecyclerView.Adapter implements ItemTouchListener {

    private Context context;
    private List<AccountBookInfo> books;
    /**
     * Receives long presses from book rows only; the add row never reports to it.
     */
    private final ViewHolderCallback longClickListener;
    /**
     * Header view supplied by the caller, whose text and leading icon setEditMode switches.
     */
    private TextView editTextView;
    /**
     * 1 means edit mode; any other value, including the initial 0, is treated as normal mode.
     */
    private int editMode;
    private int[] iconIds = new int[]{R.drawable.zhangben_z1_select,
            R.drawable.zhangben_z2_select, R.drawable.zhangben_z3_select,
            R.drawable.zhangben1, R.drawable.zhangben2};
    private BookActionListener listener;

    /**
     * Position of the row whose book matches MeApplication.currentBook, updated only when that row
     * is bound; it stays 0 until then.
     */
    private int selectedPosition = 0;

    public BookAdapter(Context context, List<AccountBookInfo> books,
                       TextView editTextView, ViewHolderCallback longClickListener) {
        this.context = context;
        this.books = books;
        this.longClickListener = longClickListener;
        this.editTextView = editTextView;
        AnalyticsManager.getInstance().setContext(this.context);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Switches between edit mode (1) and normal mode, updates the header label and icon, and
     * rebinds every row so the buttons show or hide.
     */
    public void setEditMode(int editMode) {
        this.editMode = editMode;
        if (this.editMode == 1) {
            editTextView.setText("完成");
            Drawable image = ContextCompat.getDrawable(context, R.drawable.zhanghu_wc);
            // setCompoundDrawables draws a drawable only within bounds set on it, so the bounds
            // come from the drawable's minimum size first.
            image.setBounds(0, 0, image.getMinimumWidth(), image.getMinimumHeight());
            editTextView.setCompoundDrawables(image, null, null, null);
        } else {
            editTextView.setText("编辑");
            Drawable image = ContextCompat.getDrawable(context, R.drawable.zhanghu_bj);
            image.setBounds(0, 0, image.getMinimumWidth(), image.getMinimumHeight());
            editTextView.setCompoundDrawables(image, null, null, null);
        }
        // The range is books.size()+1 so the trailing add row is rebound too; with 3 books,
        // positions 0 to 3 refresh.
        notifyItemRangeChanged(0, books.size()+1);
    }


    public void setOnItemClickListener(BookActionListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBookHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindBookHolder((BookAdapter.ViewHolder) holder, position);
    }

    public BookAdapter.ViewHolder createBookHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(context).inflate(R.layout.item_lv_book, parent, false);
        return new BookAdapter.ViewHolder(v);
    }

    /**
     * Listeners are set again on every bind. The edit and delete buttons read the holder's
     * current position, as a drag moves rows without binding them again.
     */
    public void bindBookHolder(final BookAdapter.ViewHolder holder, final int position) {
        // View type 0 is a book row; anything else is the add row, as decided in getItemViewType.
        if (holder.getItemViewType() == 0) {
            holder.nameRadio.setVisibility(View.VISIBLE);
            holder.addButton.setVisibility(View.GONE);

            holder.nameRadio.setText(books.get(position).getName());
            // The check mark follows the app-wide current book, not taps on this list, and binding
            // the matching row also records selectedPosition.
            if (books.get(position).get_id() == MeApplication.currentBook.get_id()) {
                holder.nameRadio.setChecked(true);
                selectedPosition = position;
            } else {
                holder.nameRadio.setChecked(false);
            }

            if (editMode == 1) {
                holder.editButton.setVisibility(View.VISIBLE);
                holder.deleteButton.setVisibility(View.VISIBLE);
            } else {
                holder.editButton.setVisibility(View.GONE);
                holder.deleteButton.setVisibility(View.GONE);
            }

            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsManager.getInstance().trackEvent("changebook");
                    // getAdapterPosition is read at click time so a row moved by dragging still
                    // opens its own book, sent with a type extra of 0.
                    context.startActivity(new Intent(context, EditBookActivity.class).putExtra("info", books.get(holder.getAdapterPosition())).putExtra("type", 0));
                }
            });

            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtils.showConfirmDialog(context, "确定要删除该账本？删除后该账本数据将无法恢复！", "删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            AnalyticsManager.getInstance().trackEvent(AnalyticsManager.ActionKeys.DEL_BOOK);
                            AccountBookInfo info = books.get(holder.getAdapterPosition());
                            // Books of type 0 are refused with a toast; any other book goes to
                            // DeleteBookTask once the dialog is dismissed.
                            if (info.getType() == 0) {
                                arg0.dismiss();
                                Toast.makeText(context, "默认账本不能删除！", Toast.LENGTH_SHORT).show();
                            } else {
                                arg0.dismiss();
                                new DeleteBookTask().execute(info);
                            }
                        }
                    });

                }
            });

            holder.nameRadio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onItemClick(holder);
                }
            });

            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row background leaves edit mode and rebinds all rows.
                    if (editMode == 1) setEditMode(0);
                }
            });
        } else {
            if (editMode == 1) {
                holder.nameRadio.setVisibility(View.GONE);
                // INVISIBLE rather than GONE hides the add button in edit mode while keeping its
                // space in the row.
                holder.addButton.setVisibility(View.INVISIBLE);
            } else {
                holder.nameRadio.setVisibility(View.GONE);
                holder.addButton.setVisibility(View.VISIBLE);
            }

            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onItemClick(holder);
                }
            });

            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editMode == 1) setEditMode(0);
                }
            });
        }
    }

    /**
     * Positions below books.size() are book rows (0) and the single position equal to books.size()
     * is the add row (1); with 2 books, positions 0 and 1 are books and 2 is the add row.
     */
    @Override
    public int getItemViewType(int position) {
        if (position < books.size()) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * onItemClick fires for both book-name taps and add-button taps, so callers tell them apart by
     * the holder's view type; onOrderSaved fires after onClear has written the new order.
     */
    public interface BookActionListener {
        public void onItemClick(BookAdapter.ViewHolder holder);

        void onOrderSaved();
    }

    @Override
    public int getItemCount() {
        // One extra row beyond the books holds the add button.
        return books.size() + 1;
    }

    @Override
    public boolean onMove(int fromPosition, int toPosition) {
        // Swaps only the in-memory list and moves the row on screen; nothing reaches the database
        // until onClear runs.
        Collections.swap(books, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        CommonUtils.ignoreText(".........." + "onItem=" + books.size());
        CommonUtils.ignoreText(".........." + "onItem=" + fromPosition + "," + toPosition);
        return true;
    }

    @Override
    public void onSwiped(int position) {

    }

    /**
     * Holds one row's views and also registers the long press and saves the order, since both are
     * tied to the holder rather than to a bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements TouchStateHolder {
        RadioButton nameRadio;
        ImageView deleteButton;
        ImageView editButton;
        ImageView addButton;
        LinearLayout rootLayout;
        /**
         * DAO instance used by onClear to write the book order.
         */
        AccountDao2 dbHelper = AccountDao2.getInstance();



        public ViewHolder(View itemView) {
            super(itemView);

            editButton = (ImageView) itemView.findViewById(R.id.book_iv_edit);
            deleteButton = (ImageView) itemView.findViewById(R.id.book_iv_del);
            addButton = (ImageView) itemView.findViewById(R.id.book_iv_add);
            nameRadio = (RadioButton) itemView.findViewById(R.id.book_rb_name);

            rootLayout = (LinearLayout) itemView.findViewById(R.id.book_lin_root);

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Only book rows report long presses, but returning true consumes the event
                    // for both row types.
                    if (getItemViewType() == 0) {
                        longClickListener.onItemClick(ViewHolder.this);
                    }
                    return true;
                }
            });
        }

        @Override
        public void onSelected() {

        }

        /**
         * Called when the touch on this holder ends; rewrites bookIndex for every book in current
         * list order, so after moving the third book to the top it gets index 0 and the two above
         * it get 1 and 2. A failed update is printed and the loop goes on with the next book, and
         * onOrderSaved is still called.
         */
        @Override
        public void onClear() {
            for (int index = 0; index < books.size(); index++) {
                try {
                    ContentValues values = new ContentValues();
                    values.put("bookIndex", index);
                    dbHelper.update2("ACCOUNTBOOK", values, "_id=?", new String[]{books.get(index).get_id() + ""});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (listener != null) {
                listener.onOrderSaved();
            }
        }
    }


    /**
     * Soft-deletes one book off the main thread while the hosting activity shows a loading
     * message; context must be a BaseActivity for the casts in onPreExecute and onDeleteFinished.
     */
    class DeleteBookTask extends AsyncTask<AccountBookInfo, Void, Void> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ((BaseActivity) context).showLoading("正在删除您的账本,请稍候...");
        }

        @Override
        protected Void doInBackground(AccountBookInfo... params) {

            AccountDao2 dao = AccountDao2.getInstance();
            AccountBookInfo info = params[0];
            ContentValues cv = new ContentValues();
            // The row is flagged rather than removed: isDel 1, updateState 2, isUpdate 0 and the
            // current time, the same flags then set on its categories and entries.
            cv.put("updateState", 2);
            cv.put("isUpdate", 0);
            cv.put("isDel", 1);
            cv.put("updateTime", System.currentTimeMillis());
            dao.update2("ACCOUNTBOOK", cv, "_id=?", new String[]{"" + info.get_id()});

            // 将该账本下面的分类全都设置为已删除
            ContentValues cv2 = new ContentValues();
            cv2.put("updateState", 2);
            cv2.put("isUpdate", 0);
            cv2.put("updateTime", System.currentTimeMillis());
            cv2.put("isDel", 1);
            // Categories and entries are matched on the current user id as well as the book id.
            dao.update2("BOOKCATEGORY", cv2, "bookId=? and userId=?", new String[]{"" + info.get_id(), "" + CommonUtils.getCurrentUserId()});

            // 将该账本下面的流水全都设置为已删除
            ContentValues cv3 = new ContentValues();
            cv3.put("isUpdate", 0);
            cv3.put("updateState", 2);
            cv3.put("isDel", 1);
            cv3.put("updateTime", System.currentTimeMillis());
            dao.update2("ACCOUNT", cv3, "accountBookId=? and userId=?", new String[]{"" + info.get_id(), "" + CommonUtils.getCurrentUserId()});

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread once doInBackground has returned.
            onDeleteFinished(result);
        }

        protected void onDeleteFinished(Void result) {

            super.onPostExecute(result);
            ((BaseActivity) context).hideLoading();
            // Reloads the default book and resets the selected index to 0 before starting
            // SyncUploadService and showing the success toast.
            MeApplication.getInstance().loadDefaultBook();
            MeApplication.selectedIndex = 0;
            context.startService(new Intent(context, SyncUploadService.class));
            Toast.makeText(context, "账本删除成功！", Toast.LENGTH_SHORT).show();
        }
    }
}
