/*
 * Asks for a single monetary amount and hands it to the caller as a double. OK validates the
 * trimmed text in a fixed order: it must be non-empty, then pass CommonUtils.isNumber, then lie
 * between -999999999 and 999999999. On any failure a toast is shown and the dialog stays open so
 * the user can correct the entry. Only a valid amount closes the dialog and reaches the
 * AmountInputListener, while cancel closes it without a callback.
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
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

public class AmountEditDialog extends Dialog implements View.OnClickListener {
    private Button cancelButton;
    private Button okButton;
    private TextView hintText;
    private EditText amountInput;
    private AmountInputListener listener;
    private View contentView;
    private InputMethodManager inputMethodManager;

    public AmountEditDialog(Context context) {
        super(context, R.style.Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentView = ((LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.dialog_yueedit, null);
        addContentView(contentView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        bindViews();
        inputMethodManager = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard between shown and hidden rather than setting a fixed
        // state. onClick calls it again after each dismissal.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    private void bindViews() {
        cancelButton = (Button) this.contentView.findViewById(R.id.yueedit_btn_quxiao);
        okButton = (Button) this.contentView.findViewById(R.id.yueedit_btn_ok);
        hintText = (TextView) this.contentView.findViewById(R.id.yueedit_tv_hint);
        amountInput = (EditText) this.contentView.findViewById(R.id.yueedit_et_main);
        hintText.setText("请输入金额");

        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yueedit_btn_quxiao:
                // Cancel delivers nothing to the listener. It dismisses the dialog, sets the
                // window's keyboard mode to hidden and toggles the keyboard a second time.
                this.dismiss();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                break;
            case R.id.yueedit_btn_ok:
                // Each check below returns early without dismissing, so the typed text stays in
                // the field for another attempt.
                String amount = amountInput.getText().toString().trim();

                if (amount.length() == 0) {
                    Toast.makeText(getContext(), "金额不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                // This check runs before parseDouble, which throws NumberFormatException on
                // non-numeric text such as "12a".
                if (!CommonUtils.isNumber(amount)) {
                    Toast.makeText(getContext(), "金额输入有误", Toast.LENGTH_SHORT).show();
                    return;
                }

                double ammountNum = Double.parseDouble(amount);
                // Both bounds are inclusive. 999999999 passes, while 999999999.01 shows the
                // too-large toast and -1000000000 shows the too-small toast. Negative amounts
                // inside the range are accepted.
                if (ammountNum > 999999999.00) {
                    Toast.makeText(getContext(),
                            "金额输入过大",
                            Toast.LENGTH_SHORT).show();
                    return;
                } else if (ammountNum < -999999999.00) {
                    Toast.makeText(getContext(),
                            "金额输入过小",
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // The same three closing steps as cancel run before the callback, so the listener
                // runs with the dialog already closed.
                this.dismiss();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

                if (listener != null) {
                    listener.onAmountEntered(ammountNum);
                }
                break;
        }
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Receives the parsed value; for example, the input " 12.50 " arrives as 12.5.
     */
    public interface AmountInputListener {
        void onAmountEntered(double amount);
    }

    public void setListener(AmountInputListener listener) {
        this.listener = listener;
    }
}
