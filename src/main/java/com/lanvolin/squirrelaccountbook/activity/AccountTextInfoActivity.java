/*
 * Lets the user write a note for an entry, offering their most used labels and live matches from
 * the LABLE table as they type, and returns the result to the caller with result code 3. Each edit
 * runs afterTextChanged, which refills suggestionList and toggles the adapter hint. Tapping a
 * suggestion copies it into the input, while tapping a label tag returns it at once. The OK button
 * returns the typed text with a type flag that says whether it matches an existing label, and the
 * back button returns without a label. Each exit starts SyncUploadService after finishing when
 * deleteFlag is set.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.model.LabelItem;
import com.lanvolin.squirrelaccountbook.adapter.TextInfoTextAdapter;
import com.lanvolin.squirrelaccountbook.adapter.LabelAdapter;
import com.lanvolin.squirrelaccountbook.myview.FlawLayout.FlowLayout;
import com.lanvolin.squirrelaccountbook.synchronous.SyncUploadService;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 备注
 */
public class AccountTextInfoActivity extends BaseActivity implements TextWatcher,
        View.OnClickListener {

    private ImageView backButton;
    private EditText inputEditText;
    private TextView okText;
    private RecyclerView recyclerView;
    /**
     * Frequent labels. The list is shared with labelAdapter, and the tag positions reported to
     * onTagClick index into it.
     */
    private List<LabelItem> labelList = new ArrayList<>();
    /**
     * Text suggestions that match the current input, shown by suggestionAdapter.
     */
    private List<String> suggestionList = new ArrayList<>();
    /**
     * Sent back as "isdel" on every exit; when true, the screen also starts the upload sync
     * service.
     */
    private boolean deleteFlag = false;
    private LabelAdapter labelAdapter;
    private TextInfoTextAdapter suggestionAdapter;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_textinfo);

        initViews();
        loadLabels();
    }

    private void initViews() {

        // ImageViews
        backButton = (ImageView) findViewById(R.id.textinfo_iv_back);

        // EditText
        inputEditText = (EditText) findViewById(R.id.textinfo_et_input);

        // TextView
        okText = (TextView) findViewById(R.id.textinfo_tv_ok);

        // RecyclerView
        recyclerView = (RecyclerView) findViewById(R.id.textinfo_rv_main);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,
                false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        // set listener
        backButton.setOnClickListener(this);
        okText.setOnClickListener(this);
        inputEditText.addTextChangedListener(this);
        // This 50-character cap is what the length check in afterTextChanged reacts to.
        inputEditText.setFilters(new InputFilter[]{
                // 设置最大输入字数
                new InputFilter.LengthFilter(50)
        });

        labelAdapter = new LabelAdapter(this, labelList);
        // The suggestion adapter receives the label adapter, so one RecyclerView shows both the
        // suggestion texts and the label tags.
        suggestionAdapter = new TextInfoTextAdapter(this, suggestionList, labelAdapter);
        recyclerView.setAdapter(suggestionAdapter);

        suggestionAdapter.setOnItemClickListener(new TextInfoTextAdapter.OnLabelClickListener() {

            @Override public void onTextClick(String text) {

                inputEditText.setText(text);
                inputEditText.setSelection(text.length());
            }

            @Override public void onTagClick(View view, int position, FlowLayout parent) {
                LabelItem item = labelList.get(position);
                if (item != null && !CommonUtils.isEmpty(item.getContent())) {
                    Intent i = new Intent();
                    i.putExtra("label", item.getContent());
                    // type 0 tells the caller the note is an existing label.
                    i.putExtra("type", 0);
                    i.putExtra("isdel", deleteFlag);
                    setResult(3, i);
                    finish();
                    if (deleteFlag) {
                        startSyncService();
                    }
                }
            }

            @Override public void onTagLongClick(View view, int position, FlowLayout parent) {

            }
        });
    }

    private void loadLabels() {
        // Sums Count for each distinct Content of the current user, keeping only rows with Count
        // above 1 and leaving out "其它" and rows whose updateState is 2, then takes the top 50 by
        // total. For example, two "Lunch" rows with counts 3 and 4 become one label with count 7.
        Cursor cursor = database.rawQuery2(
                "select sum(Count) as sc,* from LABLE where userId=? and Count>? and " +
                        "content != '其它' and updateState!=2 " +
                        "group by Content order by sc desc limit 0,50",
                new String[]{CommonUtils.getCurrentUserId() + "", "1"});
        if (cursor != null) {
            labelList.clear();
            while (cursor.moveToNext()) {
                LabelItem item = new LabelItem();
                item.setContent(cursor.getString(cursor.getColumnIndex("Content")));
                item.setCount(cursor.getInt(cursor.getColumnIndex("sc")));
                item.setState(0);
                // 过滤掉所有“其它”标签
                if (item.getContent() != null
                        && !item.getContent().equals("其它")) {
                    labelList.add(item);
                }
            }
            cursor.close();
        }
        suggestionAdapter.notifyDataSetChanged();

        // A note passed in as "beizhu" is filled in with the cursor at its end; setText also fires
        // afterTextChanged, so matching suggestions appear straight away.
        String currentText = getIntent().getStringExtra("beizhu");
        if (!CommonUtils.isEmpty(currentText)) {
            inputEditText.setText(currentText);
            inputEditText.setSelection(currentText.length());
        }
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override public void afterTextChanged(Editable s) {

        // Because the LengthFilter stops input at 50, this toast fires on each edit that leaves
        // the text at the cap.
        if (s.length() >= 50) {
            showToast("只能输入50个字哦亲...");
        }

        if (s.length() != 0) {
            // A substring search over all of the user's labels, with no Count limit, ordered by
            // summed Count.
            Cursor c = database.rawQuery2(
                    "select sum(Count) as sc,* from LABLE where userId=? and updateState!=2 " +
                            "and Content like ? group by Content order by sc desc",
                    new String[]{CommonUtils.getCurrentUserId() + "", "%" + s.toString() + "%"});
            if (c != null && c.getCount() != 0) {
                suggestionList.clear();
                while (c.moveToNext()) {
                    suggestionList.add(c.getString(c.getColumnIndex("Content")));
                }
            }
            if (c != null) {
                c.close();
            }
            suggestionAdapter.notifyDataSetChanged();
        } else {
            suggestionList.clear();
            suggestionAdapter.notifyDataSetChanged();
        }

        if (s.length() > 0) {
            // The hint is shown only while the input is empty.
            suggestionAdapter.hideHint();
        } else {
            suggestionAdapter.showHint();
        }
    }

    @Override public void onClick(View v) {

        switch (v.getId()) {
            case R.id.textinfo_iv_back:
                Intent i = new Intent();
                i.putExtra("isdel", deleteFlag);
                // back = 1 marks a return without a chosen label; no "label" extra is set.
                i.putExtra("back", 1);
                setResult(3, i);

                finish();
                if (deleteFlag) {
                    startSyncService();
                }
                break;
            case R.id.textinfo_tv_ok:

                String label = inputEditText.getText().toString();
                Intent intent = new Intent();
                intent.putExtra("label", label);

                // Looks up the typed text under the same Count and exclusion rules as loadLabels.
                // A match gives type 0 and anything else gives 1, so "其它", or a label whose rows
                // all have Count 1, comes back as type 1.
                Cursor cursor = database.rawQuery2(
                        "select sum(Count) as sc,* from LABLE where userId=? and Count>? and " +
                                "Content=? and updateState!=2 and Content!='其它'" +
                                " group by Content order by sc desc limit 0,20",
                        new String[]{CommonUtils.getCurrentUserId() + "", "1", label});
                if (cursor != null && cursor.getCount() != 0) {
                    intent.putExtra("type", 0);
                } else {
                    intent.putExtra("type", 1);
                }
                if (cursor != null) {
                    cursor.close();
                }
                intent.putExtra("isdel", deleteFlag);
                setResult(3, intent);
                finish();
                if (deleteFlag) {
                    startSyncService();
                }
                break;
            default:
                break;
        }
    }

    private void startSyncService() {
        startService(new Intent(this, SyncUploadService.class));
    }

}
