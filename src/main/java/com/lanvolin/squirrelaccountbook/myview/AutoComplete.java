package com.lanvolin.squirrelaccountbook.myview;

import android.content.Context;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 邮箱输入框: offers the text typed before "@" joined to each common mail domain.
 */
public class AutoComplete extends AppCompatAutoCompleteTextView {
    // 常用邮箱后缀
    private static final String[] DOMAINS = {"@qq.com", "@163.com", "@126.com", "@sina.com", "@gmail.com"};
    private ArrayAdapter<String> adapter;

    public AutoComplete(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_dropdown_item_1line, new ArrayList<String>());
        setAdapter(adapter);
    }

    /**
     * Rebuilds the suggestions from the name before "@"; the adapter's own filter then keeps those
     * that start with the whole text, so a typed domain narrows them.
     */
    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        String name = text.toString();
        if (name.contains("@")) {
            name = name.substring(0, name.indexOf("@"));
        }
        List<String> emails = new ArrayList<>();
        for (String domain : DOMAINS) {
            emails.add(name + domain);
        }
        adapter.clear();
        adapter.addAll(emails);
        super.performFiltering(text, keyCode);
    }
}
