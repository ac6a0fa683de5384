/*
 * Edits the user's nickname in the dialog_addaccountbook layout, prefilled with the current
 * nickname. onCreate requests a visible, resizing keyboard, binds the views and toggles the
 * keyboard. Each closing path dismisses, sets the window's keyboard mode to hidden and toggles the
 * keyboard again. OK accepts a trimmed nickname of 1 to 10 characters and passes it to the
 * NicknameInputListener; longer input is truncated in place with a toast while the dialog stays
 * open.
 */
package com.lanvolin.squirrelaccountbook.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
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

public class NicknameDialog extends Dialog implements View.OnClickListener {
    private Button cancelButton;
    private Button okButton;
    private TextView hintText;
    private EditText nicknameInput;
    private NicknameInputListener listener;
    private View contentView;
    private InputMethodManager inputMethodManager;
    /**
     * The value shown when the dialog opens. Null, an empty string and the placeholder 昵称 all
     * leave the field empty.
     */
    private String nickname;

    public NicknameDialog(Context context, String nickname) {
        super(context, R.style.Dialog);
        this.nickname = nickname;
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
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        bindViews();
        inputMethodManager = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    private void bindViews() {
        cancelButton = (Button) this.contentView.findViewById(R.id.addaccount_btn_quxiao);
        okButton = (Button) this.contentView.findViewById(R.id.addaccount_btn_ok);
        hintText = (TextView) this.contentView.findViewById(R.id.addaccount_tv_hint);
        nicknameInput = (EditText) this.contentView.findViewById(R.id.addaccount_et_main);
        hintText.setText(getContext().getString(R.string.nicheng_tishi));

        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        if (this.nickname != null) {
            if (this.nickname.equals("") || this.nickname.equals("昵称")) {
                this.nicknameInput.setText("");
            } else {
                this.nicknameInput.setText(this.nickname);
                // The cursor moves to the end so typing extends the existing nickname.
                this.nicknameInput.setSelection(this.nicknameInput.getText().toString().length());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addaccount_btn_quxiao:
                this.dismiss();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                break;
            case R.id.addaccount_btn_ok:
                String nickname = nicknameInput.getText().toString().trim();
                if (nickname.length() != 0) {
                    // For a 12-character entry, the field becomes its first 10 characters with the
                    // cursor at 10, and the user must press OK again to submit.
                    if (nickname.length() > 10) {
                        Toast.makeText(getContext(), "昵称最多输入10个字哦亲", Toast.LENGTH_SHORT).show();
                        nicknameInput.setText(nickname.substring(0, 10));
                        nicknameInput.setSelection(10);
                        return;
                    }
                    // These three steps match the cancel path exactly, so both exits leave the
                    // window and keyboard handled the same way.
                    this.dismiss();
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    if (listener != null) {
                        // The field is read again after dismissal; it still holds the value that
                        // was just checked.
                        listener.onNicknameEntered(nicknameInput.getText().toString().trim());
                    }
                } else {
                    Toast.makeText(getContext(), "昵称不能为空", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Receives a non-empty trimmed nickname of at most 10 characters.
     */
    public interface NicknameInputListener {
        void onNicknameEntered(String name);
    }

    public void setListener(NicknameInputListener listener) {
        this.listener = listener;
    }
}
