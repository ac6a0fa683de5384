/*
 * Shows a bottom sheet listing two fixed choices, each with a normal and a highlighted icon and a
 * name, and reports the one tapped. The constructor turns the preselected name into selectedIndex,
 * then builds a vertical RecyclerView whose FangshiAdapter highlights the row whose id equals that
 * index. Tapping a row dismisses the sheet and passes its name and id to the OnSelectListener, if
 * one is set.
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

import java.util.ArrayList;
import java.util.List;

public class FangshiSelectDialog extends BottomSheetDialog
{
    /**
     * Highlighted icons, used for the row whose id equals selectedIndex; indexed in step with
     * icons and names.
     */
    private int[] selectedIcons = new int[]{
            R.drawable.sel_zhichu_h ,
            R.drawable.sel_shouru_h
    };

    /**
     * Normal icons for unselected rows, in the same order as names.
     */
    private int[] icons = new int[]{

            R.drawable.sel_zhichu,
            R.drawable.sel_shouru
    };
    private String[] names = new String[]{
            "支出",
            "收入"
    };

    /**
     * Index of the preselected row, or -1 when nothing matched, so that no row is highlighted.
     */
    private int selectedIndex = -1;

    private OnSelectListener listener;

    public FangshiSelectDialog(Context context , String selected)
    {
        super(context);

        // A null selection skips the checks and leaves selectedIndex at -1; otherwise the string
        // must exactly equal the first or second entry of names, so the second entry gives 1 and
        // any other text gives -1.
        if(selected != null)
        {
            if(selected.equals("支出"))
            {
                selectedIndex = 0 ;
            }
            else if(selected.equals("收入"))
            {
                selectedIndex = 1 ;
            }
            else
            {
                selectedIndex = -1 ;
            }
        }

        // The content view is built once here, and selectedIndex is never changed after
        // construction, so the highlight stays as chosen by the constructor.
        setContentView(createContentView());
    }

    /**
     * The listener is read only at click time, so it can be set any time before a row is tapped.
     */
    public void setOnSelectListener(OnSelectListener listener)
    {
        this.listener = listener ;
    }

    private View createContentView()
    {
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.bottomsheet_fangshisel, null);

        RecyclerView rv_dailog_acountsel = (RecyclerView) linearLayout.findViewById(R.id.fangshisel_rv_main);

        rv_dailog_acountsel.setLayoutManager(new LinearLayoutManager(getContext() , LinearLayoutManager.VERTICAL , false));

        rv_dailog_acountsel.setItemAnimator(new DefaultItemAnimator());

        List<FangshiItem> userAccountSelectItems = new ArrayList<>();

        // The bound of 2 matches the length of the three parallel arrays; each item's id is its
        // array index, which is what onBindViewHolder compares with selectedIndex.
        for(int index = 0 ; index < 2 ; index++)
        {
            FangshiItem userAccountSelectItem = new FangshiItem();
            userAccountSelectItem.id = index ;
            userAccountSelectItem.iconRes = icons[index];
            userAccountSelectItem.selectedIconRes = selectedIcons[index];
            userAccountSelectItem.name = names[index];
            userAccountSelectItems.add(userAccountSelectItem);
        }


        FangshiAdapter userAccountSelectAdapter = new FangshiAdapter(getContext() ,userAccountSelectItems);

        rv_dailog_acountsel.setAdapter(userAccountSelectAdapter);

        return  linearLayout ;
    }

    /**
     * Data for one row: display name, normal and highlighted icon resources, and an id equal to
     * its array index.
     */
    class FangshiItem
    {
        public String name ;
        public int iconRes;
        public int selectedIconRes;
        public int id ;
    }

    class FangshiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        private Context context ;
        private List<FangshiItem> items ;

        public FangshiAdapter(Context context , List<FangshiItem> items)
        {
            this.context = context ;
            this.items = items ;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(context).inflate(R.layout.item_rv_useraccountselect , parent ,false);
            return new FangshiViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
        {
            FangshiViewHolder fangshiViewHolder = (FangshiViewHolder) holder ;
            // The selected row gets the highlighted icon, a visible check image and color_60 text,
            // while the others get the normal icon, a hidden check and color_55; both branches set
            // all three so a recycled view never keeps an earlier state.
            if(selectedIndex == items.get(position).id)
            {
                fangshiViewHolder.iconView.setImageResource(items.get(position).selectedIconRes);
                fangshiViewHolder.selectedView.setVisibility(View.VISIBLE);
                fangshiViewHolder.nameView.setTextColor(ContextCompat.getColor(context , R.color.color_60));
            }
            else
            {
                fangshiViewHolder.iconView.setImageResource(items.get(position).iconRes);
                fangshiViewHolder.selectedView.setVisibility(View.GONE);
                fangshiViewHolder.nameView.setTextColor(ContextCompat.getColor(context , R.color.color_55));
            }

            fangshiViewHolder.nameView.setText(items.get(position).name);

            fangshiViewHolder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The sheet closes before the listener runs, and the name and id come from the
                    // item at the position bound here.
                    dismiss();
                    if(listener != null)
                    {
                        listener.onSelect(items.get(position).name , items.get(position).id);
                    }
                }
            });
        }

        @Override
        public int getItemCount()
        {
            return items.size();
        }

        class FangshiViewHolder extends RecyclerView.ViewHolder
        {
            private ImageView iconView ;
            private TextView nameView ;
            private ImageView selectedView ;

            public FangshiViewHolder(View itemView)
            {
                super(itemView);
                bindViews(itemView);
            }

            public void bindViews(View itemView)
            {
                iconView = (ImageView) itemView.findViewById(R.id.item_accountsel_iv_image);
                selectedView = (ImageView) itemView.findViewById(R.id.item_accountsel_iv_sel);
                nameView = (TextView) itemView.findViewById(R.id.item_accountsel_tv_name);
            }
        }
    }

    /**
     * Receives the tapped row's name and its index, 0 or 1.
     */
    public interface OnSelectListener
    {
        void onSelect(String name , int id);
    }

}
