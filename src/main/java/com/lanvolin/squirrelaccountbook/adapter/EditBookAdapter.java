/*
 * Shows a book's categories as a grid of square cells that the user can reorder by dragging, and
 * saves the new order to the database when a drag ends. Calls on the ItemTouchListener and
 * TouchStateHolder methods drive the drag: onMove reorders the shared items list and animates the
 * change, and the holder's onClear, called on release, writes each category's index for the book
 * on a background thread. The result comes back on the main thread through SortResultListener.
 * Taps and long presses on a cell go to the click and long-click callbacks.
 */
package com.lanvolin.squirrelaccountbook.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import rx.Subscriber;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.database.AccountDao2;
import com.lanvolin.squirrelaccountbook.interfaces.ItemTouchListener;
import com.lanvolin.squirrelaccountbook.interfaces.TouchStateHolder;
import com.lanvolin.squirrelaccountbook.interfaces.VarargsCallback;
import com.lanvolin.squirrelaccountbook.interfaces.ViewHolderCallback;
import com.lanvolin.squirrelaccountbook.model.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.model.Category;
import com.lanvolin.squirrelaccountbook.utils.BitmapUtils;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class EditBookAdapter extends RecyclerView.Adapter implements ItemTouchListener {

    private Context context;
    /**
     * Shared list that moveItem reorders in place and bindItem reads by position.
     */
    private List<Category> items;
    private VarargsCallback itemClickListener;
    private final ViewHolderCallback longClickListener;
    /**
     * When null, the end of a drag restores the cell's look but saves nothing.
     */
    private AccountBookInfo book;
    private SortResultListener sortListener;

    public EditBookAdapter(Context context, List<Category> items, ViewHolderCallback longClickListener, AccountBookInfo book){
        this.items = items;
        this.context = context;
        this.longClickListener = longClickListener;
        this.book = book;
    }

    public void setOnItemSortListener(SortResultListener sortListener) {
        this.sortListener = sortListener;
    }

    @Override
    public void onSwiped(int position) {

    }

    @Override
    public boolean onMove(int fromPosition, int toPosition) {
        moveItem(fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    /**
     * Removes the item and re-inserts it at the target index, so every item in between shifts by
     * one; moving 0 to 2 in [A,B,C,D] gives [B,C,A,D].
     */
    private void moveItem(int fromPosition, int toPosition) {
        int fromFriendId = fromPosition;
        int toFriendId = toPosition;

        Category fromFriend = items.get(fromFriendId);
        items.remove(fromFriendId);
        items.add(toFriendId, fromFriend);

    }

    class ItemViewHolder extends RecyclerView.ViewHolder implements TouchStateHolder {

        ImageView imageView ;
        TextView nameView ;

        public ItemViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.mytype_iv_iamge);
            nameView = itemView.findViewById(R.id.mytype_tv_name);
        }

        /**
         * Sets new listeners on each bind, so a tap on a recycled cell passes the category now
         * shown in it.
         */
        public void bind(final Object item) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(null != itemClickListener)
                        itemClickListener.invoke(item);
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    if(null != longClickListener){
                        longClickListener.onItemClick(ItemViewHolder.this);
                    }
                    // Returns false, so the long press is reported as not consumed.
                    return false;
                }
            });
        }

        @Override
        public void onSelected() {
            // Dims the cell while it is dragged; onClear sets it back to fully opaque.
            itemView.setAlpha(0.8f);
        }

        @Override
        public void onClear() {
            itemView.setAlpha(1f);

            if(book!=null) {
                // Copies the order at release time, so the background loop reads a fixed list even
                // if items changes again during the writes.
                final List<Category> snapshot = new ArrayList<Category>(items);

                // Persist the new category order in the background, report the result on the main thread
                rx.Observable.create(new rx.Observable.OnSubscribe<String>() {

                    @Override
                    public void call(Subscriber<? super String> subscriber) {

                        AccountDao2 dao = AccountDao2.getInstance();

                        // Stores each list index as categoryIndex on the row matching this book
                        // and category, so the category at position 0 gets index 0.
                        for (int i = 0; i < snapshot.size(); i++) {

                            try {
                                ContentValues cv = new ContentValues();
                                cv.put("categoryIndex", i);
                                dao.update2("BOOKCATEGORY", cv, "bookId=? and categoryId=?", new String[]{"" + book.get_id(), "" + snapshot.get(i).getId()});
                            } catch (Exception e) {
                                // A failed row is printed and skipped, so the loop goes on and the
                                // success message is still sent.
                                e.printStackTrace();
                            }
                        }
                        subscriber.onNext("排序成功");
                        subscriber.onCompleted();
                    }
                }).subscribeOn(rx.schedulers.Schedulers.newThread()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        // Success is reported from onCompleted; onNext ignores the emitted text.
                        if(sortListener != null){
                            sortListener.onSortResult("排序成功");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Per-row errors are already caught, so this runs only if the stream
                        // itself fails.
                        if(sortListener != null){
                            sortListener.onSortResult("排序失败");
                        }
                    }

                    @Override
                    public void onNext(String s) {

                    }
                });
            }
        }
    }

    public interface SortResultListener{
        void onSortResult(String msg);
    }

    @Override
    public long getItemId(int position) {
        // The id is the current position, not the category, so a category's id changes after a
        // move.
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType){

        View itemView = LayoutInflater.from(context).inflate(R.layout.item_gv_type, parent,false);
        // Square cell side: screen width minus a fixed margin dimension, divided by 5; for
        // example, 1080 px minus 40 px gives 208 px.
        int width = (int) ((CommonUtils.getScreenWidth(context) - (context.getResources().getDimension(R.dimen.dimmen_20dp)))/5);
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(width,width);
        itemView.setLayoutParams(params);
        ItemViewHolder holder = new ItemViewHolder(itemView);
        return holder;
    }

    public void bindItem(ItemViewHolder holder, int position){

        holder.nameView.setText(items.get(position).getName());
        int densityLevel = CommonUtils.getDensityLevel(context);
        // Loads the image named by getImageSelRes from assets, at the device's density level.
        holder.imageView.setImageBitmap(BitmapUtils.loadAssetBitmap(densityLevel,items.get(position).getImageSelRes()));
        holder.bind(items.get(position));
    }

    public void setOnItemClickListener(VarargsCallback itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder is an ItemViewHolder, since onCreateViewHolder ignores viewType.
        bindItem((ItemViewHolder)holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent,viewType);
    }
}
