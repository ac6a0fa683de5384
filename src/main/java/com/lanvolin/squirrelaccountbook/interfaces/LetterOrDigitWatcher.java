/*
 * Text watcher that keeps an EditText to letters and digits only. When a change makes the text
 * fail that check, it shows a toast and cuts the text back to what came before the start of the
 * change.
 */
package com.lanvolin.squirrelaccountbook.interfaces;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.lanvolin.squirrelaccountbook.utils.CommonUtils;
import com.lanvolin.squirrelaccountbook.utils.ToastUtils;

/**
 * EditText输入字母和数字判断接口实现
 */
public class LetterOrDigitWatcher implements TextWatcher {
    private EditText editText;

    public LetterOrDigitWatcher(EditText editText) {
        this.editText = editText;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!CommonUtils.isEmpty(s.toString())) {
            if (!CommonUtils.isAlphanumeric(s.toString())) {
                ToastUtils.show("请输入字母或数字");
                // Keeps only the text before the change start, so everything from the edited
                // position on is dropped; setText runs this watcher again on the shortened text.
                editText.setText(s.subSequence(0, start));
                // Moves the cursor to the end of the shortened text.
                editText.setSelection(editText.length());
            }
        }
    }

    public void afterTextChanged(Editable s) {

    }
}
