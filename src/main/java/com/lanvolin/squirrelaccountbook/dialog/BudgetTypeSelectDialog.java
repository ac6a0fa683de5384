/*
 * Shows a bottom sheet of the given option strings and reports the tapped one through a
 * ValueListener. The constructor stores the list and the current choice before createView runs.
 * The adapter reads both fields from the outer dialog instead of keeping its own copy. The row
 * whose text equals the current choice gets the check mark and color_60 text, and a null choice
 * leaves every row plain.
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

public class BudgetTypeSelectDialog extends BottomSheetDialog {

    private RecyclerView recyclerView;
    private TypedCallbacks.ValueListener<String> listener;
    private BudgetTypeAdapter adapter;
    /**
     * Overwritten by the constructor argument, so this initial empty list is never the one shown.
     */
    private List<String> options = new ArrayList<>();
    /**
     * Null means no row is marked; onBindViewHolder checks for null before comparing.
     */
    private String selected;

    public BudgetTypeSelectDialog(Context context, List<String> options, String selected) {
        super(context);

        if (options == null || options.size() == 0) {
            dismiss();
        }

        this.options = options;
        // A null argument leaves the field null, which binding treats as no selection.
        if (selected != null) {
            this.selected = selected;
        }
        // 自定义sheet布局
        setContentView(createView());
    }

    public void setOnItemSelectListener(TypedCallbacks.ValueListener<String> l) {
        this.listener = l;
    }

    private View createView() {
        LinearLayout root = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.bottomsheet_budgettypeselect, null);

        recyclerView = (RecyclerView) root.findViewById(R.id.zhouqi_rv_main);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter gets no list of its own; it reads the dialog's options and selected fields
        // each time it binds or counts rows.
        adapter = new BudgetTypeAdapter(getContext());
        recyclerView.setAdapter(adapter);

        return root;
    }


    class BudgetTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;

        public BudgetTypeAdapter(Context context) {
            this.context = context;
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Reuses the account row layout; its icon view is not used for text options.
            View root = LayoutInflater.from(context).inflate(R.layout.item_rv_useraccountselect, parent, false);
            return new BudgetTypeViewHolder(root);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

            BudgetTypeViewHolder h = (BudgetTypeViewHolder) holder;
            // INVISIBLE keeps the icon's space in the row while showing nothing.
            h.icon.setVisibility(View.INVISIBLE);
            // Compared by string content, so with options "A", "B" and selected "B" only the
            // second row is marked; if two options hold equal text, both are marked.
            if (selected != null && selected.equals(options.get(position))) {
                h.selectedIcon.setVisibility(View.VISIBLE);
                //选中状态的字体颜色要变色
                h.nameView.setTextColor(ContextCompat.getColor(context, R.color.color_60));
            } else {
                h.selectedIcon.setVisibility(View.GONE);
                h.nameView.setTextColor(ContextCompat.getColor(context, R.color.color_55));
            }

            h.nameView.setText(options.get(position));

            // Captures this bind's position; on tap the sheet closes first, then that option
            // string goes to the listener if one is set.
            h.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    BudgetTypeSelectDialog.this.dismiss();
                    if (listener != null) {
                        listener.accept(options.get(position));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Taken from the dialog's options field, which the constructor sets from its argument.
            return options.size();
        }

        class BudgetTypeViewHolder extends RecyclerView.ViewHolder {

            private ImageView icon;
            private ImageView selectedIcon;
            private TextView nameView;

            public BudgetTypeViewHolder(View itemView) {
                super(itemView);

                // 控件绑定
                bindViews(itemView);
            }

            /**
             * Looks up the three row views once per holder so binding needs no lookups.
             */
            public void bindViews(View root) {
                icon = (ImageView) root.findViewById(R.id.item_accountsel_iv_image);
                selectedIcon = (ImageView) root.findViewById(R.id.item_accountsel_iv_sel);
                nameView = (TextView) root.findViewById(R.id.item_accountsel_tv_name);
            }
        }

    }
}
