/*
 * A bottom sheet for picking or typing one label. The constructor stores the starting label and
 * builds the view, which holds an input field, an OK button and a RecyclerView with a single row
 * containing a TagFlowLayout. loadLabels queries the current user's labels on an io thread and, on
 * the main thread, refills the shared labels list and refreshes tagAdapter. Confirming the typed
 * text or tapping a tag sends the label to OnLabelSelectListener and dismisses; long-pressing a
 * tag asks to delete it, zeroes its count in the LABLE table and drops it from the list.
 */
package com.lanvolin.squirrelaccountbook.dialog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import rx.Subscriber;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.database.AccountDao2;
import com.lanvolin.squirrelaccountbook.myview.FlawLayout.FlowLayout;
import com.lanvolin.squirrelaccountbook.myview.FlawLayout.TagAdapter;
import com.lanvolin.squirrelaccountbook.myview.FlawLayout.TagFlowLayout;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;
import com.lanvolin.squirrelaccountbook.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class LabelSelectDialog extends BottomSheetDialog implements View.OnClickListener
{
    private ImageButton okButton;
    private String initialLabel;
    private RecyclerView labelList;
    private EditText inputView;
    /**
     * Shared by reference with LabelTagAdapter, so loadLabels and deletions change it in place
     * rather than replacing it.
     */
    private List<String> labels = new ArrayList<>();
    private OnLabelSelectListener selectListener;
    private LabelTagAdapter tagAdapter;
    private View rootView;

    public LabelSelectDialog(Context context , String initialLabel)
    {
        super(context);
        // Must run before createContentView, because bindViews copies initialLabel into the input
        // field.
        setInitialLabel(initialLabel);
        rootView = createContentView();
        setContentView(rootView);
    }

    public void setOnLabelSelectListener(OnLabelSelectListener listener)
    {
        this.selectListener = listener ;
    }

    private View createContentView()
    {
        View contentView = getLayoutInflater().inflate(R.layout.bottomsheet_labelselect , null);
        bindViews(contentView);
        return contentView ;
    }

    private void setInitialLabel(String initialLabel)
    {
        this.initialLabel = initialLabel ;
    }

    private void bindViews(View rootView)
    {
        okButton = (ImageButton) rootView.findViewById(R.id.lableselect_ib_ok);
        inputView = (EditText) rootView.findViewById(R.id.lableselect_et_input);
        labelList = (RecyclerView) rootView.findViewById(R.id.bs_rv_main);
        okButton.setOnClickListener(this);
        inputView.setText(initialLabel);
        // Focus moves off the input onto the divider view so that the field does not start
        // focused.
        inputView.clearFocus();
        rootView.findViewById(R.id.line).requestFocus();
        labelList.setLayoutManager(new LinearLayoutManager(getContext()));
        labelList.setItemAnimator(new DefaultItemAnimator());
        labelList.setAdapter(new TagHeaderAdapter());
        // Loading starts only after the RecyclerView and its adapter are in place.
        loadLabels();
    }

    private void loadLabels()
    {
        rx.Observable.just(1).map(new rx.functions.Func1<Integer, List<String>>()
        {
            @Override
            public List<String> call(Integer integer)
            {
                List<String> labels = new ArrayList<>();

                 // Sums Count per content for the current user over rows with Count above 1,
                 // skipping one fixed content and rows whose updateState is 2, and keeps the top
                 // 50 by that sum.
                 Cursor cursor = AccountDao2.getInstance().rawQuery2("select content,sum(Count) as sc from LABLE where userId=? and Count>? and content != '其它' and updateState!=2 group by Content order by sc desc limit 0,50" , new String[]{CommonUtils.getCurrentUserId() + "" , 1 + ""});

                // A null cursor yields an empty list; null or empty contents are skipped.
                if(cursor != null)
                {
                    while (cursor.moveToNext())
                    {

                        String content = cursor.getString(cursor.getColumnIndex("Content"));
                        if(content != null && !content.equals(""))
                        {
                            labels.add(content);
                        }
                    }
                    cursor.close();
                }
                return labels;
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<String>>()
        {
            // Errors are swallowed, so a failed query leaves the current labels unchanged.
            @Override
            public void onError(Throwable e)
            {

            }

            @Override
            public void onCompleted()
            {

            }

            @Override
            public void onNext(List<String> labels)
            {
                // Cleared and refilled rather than reassigned, so the adapter's reference to this
                // list stays valid.
                LabelSelectDialog.this.labels.clear();
                LabelSelectDialog.this.labels.addAll(labels);
                tagAdapter.notifyDataChanged();
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.lableselect_ib_ok :
                // Text longer than 50 characters keeps the sheet open and shows a toast; anything
                // up to 50 characters, including empty text, is passed to the listener.
                if(inputView.getText().toString().length() > 50)
                {
                    ToastUtils.show("请输入最多50个字哦亲");
                }
                else
                {
                    if(selectListener != null)
                    {
                        selectListener.onLabelSelected(inputView.getText().toString());
                    }
                    inputView.clearFocus();
                    dismiss();
                }
                break;
        }
    }

    @Override
    public void dismiss()
    {
        CommonUtils.ignoreText("$$$$$==========dismiss");
        // The keyboard is hidden before the window goes away, and every close path, including tag
        // taps, runs through here.
        CommonUtils.hideKeyboardForWindow(getContext() , getWindow());
        super.dismiss();
    }

    /**
     * Always reports one row; that row's view holder holds the tag layout, and nothing is bound
     * per position.
     */
    class TagHeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = getLayoutInflater().inflate(R.layout.bottomsheet_labelselect_item_rc , null);
            LabelTagViewHolder tagViewHolder = new LabelTagViewHolder(view);
            return tagViewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {

        }

        @Override
        public int getItemCount()
        {
            return 1;
        }
    }

    class LabelTagViewHolder extends RecyclerView.ViewHolder
    {
        private TagFlowLayout tagLayout;

        public LabelTagViewHolder(View itemView)
        {
            super(itemView);
            tagLayout = (TagFlowLayout) itemView.findViewById(R.id.textinfo_taglayout_label);
            // tagAdapter is created here, when the single row's holder is built, and it wraps the
            // dialog's own labels list.
            tagAdapter = new LabelTagAdapter(labels);
            // At most one tag can be selected at a time.
            tagLayout.setMaxSelectCount(1);
            tagLayout.setAdapter(tagAdapter);
        }
    }

    class LabelTagAdapter extends TagAdapter<String>
    {
        private List<String> labels;

        public LabelTagAdapter(List<String> labels)
        {
            super(labels);
            this.labels = labels;
        }

        @Override
        public View getView(FlowLayout parent, final int position, String s)
        {
            TextView textView = (TextView) getLayoutInflater().inflate(R.layout.bottomsheet_labelselect_item, parent, false);
            String content = labels.get(position);
            // Labels longer than 8 characters are cut to their first 8 plus an ellipsis, so a
            // 10-character label shows 8 characters and "..."; the listener still receives the
            // full text.
            if (!CommonUtils.isEmpty(content) && content.length() > 8)
            {
                String subContent = content.substring(0 , 8) + "...";
                textView.setText(subContent);
            }
            else
            {
                textView.setText(content);
            }

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    dismiss();
                    if(selectListener != null)
                    {
                        // The position check guards against the list having shrunk since this view
                        // was built, for example after a deletion.
                        if(position < labels.size())
                        {
                            selectListener.onLabelSelected(labels.get(position));
                        }
                    }
                }
            });

            textView.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    if(position < labels.size() && !CommonUtils.isEmpty(labels.get(position)))
                    {
                        final DeleteTagDialog deleteTagDialog = new DeleteTagDialog(getContext() , labels.get(position));
                        deleteTagDialog.show();
                        deleteTagDialog.setListener(new DeleteTagDialog.DeleteConfirmListener() {
                            @Override
                            public void onClick(String content) {
                                // Updates every LABLE row with this content for the current user,
                                // setting Count to 0, isUpdate to 0, updateTime to now and
                                // updateState to 1; with Count at 0 the rows drop out of the
                                // Count-above-1 filter in loadLabels.
                                ContentValues contentValues=new ContentValues();
                                contentValues.put("Count",0);
                                contentValues.put("isUpdate",0);
                                contentValues.put("updateTime", System.currentTimeMillis());
                                contentValues.put("updateState",1);

                                AccountDao2.getInstance().update2("LABLE",contentValues,"Content=? and userId=?",new String[]{content,CommonUtils.getCurrentUserId()+""});

                                // Removes the first equal string from the shared list, then
                                // redraws the tags.
                                labels.remove(content);
                                tagAdapter.notifyDataChanged();
                            }
                        });
                    }
                    // Returns true, so the long press is reported as consumed.
                    return true;
                }
            });
            return textView ;
        }
    }

    /**
     * Receives the chosen label, either the typed text or a tag's full content.
     */
    public interface OnLabelSelectListener
    {
        void onLabelSelected(String label);
    }
}
