/*
 * A configurable single-line text prompt driven by an InputPlusConfig, which supplies the hint,
 * optional prefilled text, maximum length and two error messages. The dialog reads the config in
 * onCreate and again on every OK click. OK trims the input: empty text shows the config's empty
 * message, and text over the limit is cut back with the overflow message shown. Only text of 1 to
 * maxLength characters closes the dialog and goes to the InputPlusListener.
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

public class InputPlusDialog extends Dialog implements View.OnClickListener {
    private Button cancelButton;
    private Button okButton;
    private TextView hintText;
    private EditText textInput;
    private InputPlusListener listener;
    /**
     * This must be non-null before the first show, since bindViews and onClick both dereference
     * it. Because the stored reference is used directly, later changes to the object take effect
     * on the next OK click.
     */
    private InputPlusConfig config;
    private View contentView;
    private InputMethodManager inputMethodManager;

    public InputPlusDialog(Context context, InputPlusConfig config) {
        super(context, R.style.Dialog);
        this.config = config;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentView = ((LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.dialog_input_plus, null);
        addContentView(contentView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The keyboard is requested only through this window mode; no toggleSoftInput call appears
        // in this class.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        bindViews();
    }

    private void bindViews() {
        cancelButton = (Button) this.contentView.findViewById(R.id.inputdialogplus_btn_quxiao);
        okButton = (Button) this.contentView.findViewById(R.id.inputdialogplus_btn_ok);
        hintText = (TextView) this.contentView.findViewById(R.id.inputdialogplus_tv_hint);
        textInput = (EditText) this.contentView.findViewById(R.id.inputdialogplus_et_main);
        hintText.setText(config.getHint());

        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        if (config.getPrefill() != null) {
            this.textInput.setText(config.getPrefill());
            // Places the cursor after the last prefilled character, so typing appends to it.
            this.textInput.setSelection(this.textInput.getText().toString().length());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.inputdialogplus_btn_quxiao:
                this.dismiss();
                break;
            case R.id.inputdialogplus_btn_ok:
                String text = textInput.getText().toString().trim();
                if (text.length() != 0) {
                    // With maxLength 5 and the input "abcdefg", the field becomes "abcde" with the
                    // cursor at 5, and the dialog stays open for a second OK. With maxLength at 0,
                    // the int default, any non-empty entry is cut to empty.
                    if (text.length() > config.getMaxLength()) {
                        Toast.makeText(getContext(), config.getOverflowMessage(), Toast.LENGTH_SHORT).show();
                        textInput.setText(text.substring(0, config.getMaxLength()));
                        textInput.setSelection(config.getMaxLength());
                        return;
                    }
                    this.dismiss();
                    if (listener != null) {
                        // The field is read and trimmed again here; nothing changes it between the
                        // check and this call, so it matches the validated text.
                        listener.onTextEntered(textInput.getText().toString().trim());
                    }
                } else {
                    Toast.makeText(getContext(), config.getEmptyMessage(), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Every close path, including cancel, OK and external dismiss calls, goes through this method,
     * so the keyboard hiding lives in one place. The InputMethodManager is fetched here because
     * onCreate never does.
     */
    @Override
    public void dismiss() {
        inputMethodManager = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // The decor view's token closes the keyboard whichever view holds focus, and this runs
        // before super.dismiss removes the window.
        inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        super.dismiss();
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Receives trimmed text that is never empty and has at most maxLength characters.
     */
    public interface InputPlusListener {
        void onTextEntered(String name);
    }

    public void setListener(InputPlusListener listener) {
        this.listener = listener;
    }

    /**
     * A plain holder with no validation. A null prefill leaves the field empty, and maxLength is
     * compared against the trimmed length.
     */
    static public class InputPlusConfig {
        private int maxLength;
        private String hint;
        private String prefill;
        private String emptyMessage;
        private String overflowMessage;

        public String getPrefill() {
            return prefill;
        }

        public int getMaxLength() {
            return maxLength;
        }

        public void setMaxLength(int maxLength) {
            this.maxLength = maxLength;
        }

        public String getHint() {
            return hint;
        }

        public void setHint(String hint) {
            this.hint = hint;
        }

        public String getEmptyMessage() {
            return emptyMessage;
        }

        public void setEmptyMessage(String emptyMessage) {
            this.emptyMessage = emptyMessage;
        }

        public String getOverflowMessage() {
            return overflowMessage;
        }

        public void setOverflowMessage(String overflowMessage) {
            this.overflowMessage = overflowMessage;
        }
    }
}
