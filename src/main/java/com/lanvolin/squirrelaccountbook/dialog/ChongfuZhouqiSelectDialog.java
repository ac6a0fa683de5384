/*
 * Shows a bottom sheet listing four fixed repeat periods and returns the tapped label through a
 * String ValueListener. The constructor stores the current period and builds the list, and
 * PeriodAdapter matches each label against selectedPeriod by string equality to draw the check
 * mark and highlight color. It reuses the account-select row layout but hides the icon. A tap
 * closes the sheet and passes on the label text itself, not an index or code.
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

/**
 * 选择重复周期对话框
 */
public class ChongfuZhouqiSelectDialog extends BottomSheetDialog {

    /**
     * Null when nothing is chosen; otherwise compared with the labels using equals.
     */
    private String selectedPeriod;

    private RecyclerView recyclerView;

    private PeriodAdapter adapter;

    private TypedCallbacks.ValueListener<String> listener;

    public ChongfuZhouqiSelectDialog(Context context, String selectedPeriod) {
        super(context);

        // A null argument leaves the field null, so no row is highlighted.
        if (selectedPeriod != null) {
            this.selectedPeriod = selectedPeriod;
        }
        setContentView(createContentView());
    }

    public void setOnPeriodSelectListener(TypedCallbacks.ValueListener<String> listener) {
        this.listener = listener;
    }

    private View createContentView() {
        LinearLayout view = (LinearLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.bottomsheet_choufuselect, null);
        recyclerView = view.findViewById(R.id.zhouqi_rv_main);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new PeriodAdapter(getContext());
        recyclerView.setAdapter(adapter);
        return view;
    }

    class PeriodAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<String> periods;
        private Context context;

        public PeriodAdapter(Context context) {
            this.context = context;
            periods = new ArrayList<>();
            // The caller receives one of these four label strings, so a stored period must match
            // this text exactly to be highlighted.
            periods.add("每天");
            periods.add("每周");
            periods.add("每月");
            periods.add("每季度");
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context)
                    .inflate(R.layout.item_rv_useraccountselect, parent, false);
            return new PeriodViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PeriodViewHolder viewHolder = (PeriodViewHolder) holder;
            // INVISIBLE rather than GONE, so the names stay aligned where the icon would be.
            viewHolder.iconView.setVisibility(View.INVISIBLE);

            // Both branches set the check visibility and color, so a recycled row does not keep an
            // old highlight.
            if (selectedPeriod != null && selectedPeriod.equals(periods.get(position))) {
                viewHolder.selectedIcon.setVisibility(View.VISIBLE);
                viewHolder.nameText.setTextColor(ContextCompat.getColor(context, R.color.color_60));
            } else {
                viewHolder.selectedIcon.setVisibility(View.GONE);
                viewHolder.nameText.setTextColor(ContextCompat
                        .getColor(context, R.color.color_55));
            }

            viewHolder.nameText.setText(periods.get(position));

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet closes before the callback; with no listener set, a tap only
                    // closes it.
                    dismiss();
                    if (listener != null) {
                        listener.accept(periods.get(position));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return periods.size();
        }

        class PeriodViewHolder extends RecyclerView.ViewHolder {

            private ImageView iconView;
            private ImageView selectedIcon;
            private TextView nameText;

            public PeriodViewHolder(View itemView) {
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
