/*
 * Collects one short name from the user, and the mode chooses its purpose: 0 for an account book
 * name, 2 for a nickname, and any other value for a custom category name. The mode only changes
 * the hint text and the empty-input toast. onCreate inflates the layout, asks the window to show
 * the keyboard and resize around it, and binds the views. On OK a non-blank trimmed name goes to
 * the NameInputListener; a blank one shows a toast instead, after the dialog has already closed.
 */
package com.lanvolin.squirrelaccountbook.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

public class AddAccountBookDialog extends Dialog implements View.OnClickListener {
    private Button cancelButton;
    private Button okButton;
    private TextView hintText;
    private EditText nameInput;
    private NameInputListener listener;
    private View contentView;
    private int mode; // 0 账本 2 昵称 其余 类别
    private InputMethodManager inputMethodManager;

    /**
     * The mode is fixed at construction. bindViews reads it during onCreate to choose the hint,
     * and onClick reads it again to choose the empty-input message.
     */
    public AddAccountBookDialog(Context context, int mode) {
        super(context, R.style.Dialog);
        this.mode = mode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentView = ((LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.dialog_addaccountbook, null);
        addContentView(contentView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // SOFT_INPUT_ADJUST_RESIZE shrinks the window so the buttons stay above the keyboard.
        // SOFT_INPUT_STATE_VISIBLE asks for the keyboard when the dialog gains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        bindViews();
        inputMethodManager = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // The keyboard is forced open here. Both buttons hide it again so that it closes.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    private void bindViews() {
        cancelButton = (Button) this.contentView.findViewById(R.id.addaccount_btn_quxiao);
        okButton = (Button) this.contentView.findViewById(R.id.addaccount_btn_ok);
        hintText = (TextView) this.contentView.findViewById(R.id.addaccount_tv_hint);
        nameInput = (EditText) this.contentView.findViewById(R.id.addaccount_et_main);
        // Input passes through CommonUtils.textInputFilter and is then capped at 5 characters
        // while typing. A sixth typed character is dropped, so the name delivered on OK is never
        // longer than 5 characters.
        nameInput.setFilters(new InputFilter[]{CommonUtils.textInputFilter, new InputFilter.LengthFilter(5)});
        if (mode == 0) {
            hintText.setText("请输入账本名称");
        } else if (mode == 2) {
            hintText.setText("您可以给您的松鼠起个昵称");
        } else {
            hintText.setText("请输入自定义类别名称");
        }

        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addaccount_btn_quxiao:
                // The keyboard is hidden through the input field's window token before dismiss
                // detaches the view from its window.
                inputMethodManager.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
                this.dismiss();
                // The window mode is switched to hidden, so the keyboard
                // stays closed after dismissal.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                break;
            case R.id.addaccount_btn_ok:
                inputMethodManager.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
                this.dismiss();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                // The dialog closes on OK whatever was typed. Because the text is trimmed, an
                // entry of only spaces counts as empty and produces the toast instead of a
                // callback. A valid entry such as "  Trip " reaches the listener as "Trip".
                if (nameInput.getText().toString().trim().length() != 0) {
                    if (listener != null) {
                        listener.onNameEntered(nameInput.getText().toString().trim());
                    }
                } else {
                    if (mode == 0) {
                        Toast.makeText(getContext(), "请输入账本名称", Toast.LENGTH_SHORT).show();
                    } else if (mode == 2) {
                        Toast.makeText(getContext(), "昵称不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(), "类别名字不能为空", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    /**
     * This only delegates to Dialog.show. The keyboard setup lives in onCreate, which Dialog runs
     * the first time the dialog is shown.
     */
    @Override
    public void show() {
        super.show();
    }

    /**
     * Called at most once per OK click, and only with a non-empty trimmed name of no more than 5
     * characters.
     */
    public interface NameInputListener {
        void onNameEntered(String name);
    }

    public void setListener(NameInputListener listener) {
        this.listener = listener;
    }
}
