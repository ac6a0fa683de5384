/*
 * Bottom sheet that lists three fixed text options in a vertical RecyclerView. Tapping a row
 * closes the sheet and passes that row's text to the ValueListener, if one is set. The row whose
 * text equals the defValue given at construction shows a check icon and a different text color.
 * The whole content view is built in the constructor, so the listener can be set any time before a
 * tap.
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
import com.lanvolin.squirrelaccountbook.interfaces.TypedCallbacks;

import java.util.ArrayList;
import java.util.List;

public class PhotoSelectDialog extends BottomSheetDialog {

    private RecyclerView recyclerView;
    private ItemAdapter adapter;

    private TypedCallbacks.ValueListener<String> selectListener;

    private String selectedValue;

    public void setOnItemSelectListener(TypedCallbacks.ValueListener<String> listener){
        this.selectListener = listener;
    }

    public PhotoSelectDialog(Context context,String defValue ) {
        super(context);
        // A null defValue leaves selectedValue null, so no row is marked.
        if (defValue!=null)
            selectedValue = defValue;
        setContentView(createContentView());
    }

    private View createContentView(){
        // Inflated without a parent. The cast requires the layout's root to be a LinearLayout.
        LinearLayout root = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.bottomsheet_photoselect,null);

        recyclerView = (RecyclerView) root.findViewById(R.id.zhouqi_rv_main);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL, false);//配置布局管理器
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());//配置RV的Animator
        adapter = new ItemAdapter(getContext());
        recyclerView.setAdapter(adapter);

        return root;
    }

    /**
     * Adapter over the three option labels in display order. It reuses the account-select item
     * layout and hides that layout's leading image in every row.
     */
    class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        private Context context;
        private List<String> items;

        public ItemAdapter(Context context){
            this.context = context;
            items = new ArrayList<>();
            items.add("拍照");
            items.add("图库");
            items.add("取消");
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_rv_useraccountselect, parent, false);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ((ItemViewHolder)holder).imageView.setVisibility(View.INVISIBLE);

            // Uses exact string equality, so defValue marks a row only when it equals one of the
            // three labels.
            if (selectedValue != null && selectedValue.equals(items.get(position))){
                ((ItemViewHolder)holder).selectIcon.setVisibility(View.VISIBLE);
                ((ItemViewHolder)holder).nameView.setTextColor(ContextCompat.getColor(context,R.color.color_60));
            }
            else{
                ((ItemViewHolder)holder).selectIcon.setVisibility(View.GONE);
                ((ItemViewHolder)holder).nameView.setTextColor(ContextCompat.getColor(context,R.color.color_55));
            }
            ((ItemViewHolder)holder).nameView.setText(items.get(position));

            // The listener captures the bound position. The label list is never changed after
            // construction, so that position always names the same label.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the sheet before notifying. With no listener, a tap just closes it.
                    PhotoSelectDialog.this.dismiss();
                    if (selectListener!=null)
                        selectListener.accept(items.get(position));
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {

            private ImageView imageView;
            private ImageView selectIcon;
            private TextView nameView;

            /**
             * Looks up the three child views once, when the holder is created. onBindViewHolder
             * then only updates them.
             */
            public ItemViewHolder(View itemView) {
                super(itemView);
                bindViews(itemView);
            }

            public void bindViews(View parent) {
                imageView = (ImageView) parent.findViewById(R.id.item_accountsel_iv_image);
                selectIcon = (ImageView) parent.findViewById(R.id.item_accountsel_iv_sel);
                nameView = (TextView) parent.findViewById(R.id.item_accountsel_tv_name);
            }
        }
    }
}
