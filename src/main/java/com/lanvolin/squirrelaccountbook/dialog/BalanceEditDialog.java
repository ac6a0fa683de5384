/*
 * Shows a title-less dialog that asks for an account balance, forces the soft keyboard open when
 * created, and checks the typed text before passing it on. onCreate inflates the layout before
 * bindViews wires both buttons to onClick. Confirm checks that the text is non-empty, is numeric
 * and lies within ±999999999. It then dismisses the dialog, hides the keyboard and hands the
 * parsed double to the registered OnAmountListener.
 */
package com.lanvolin.squirrelaccountbook.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

public class BalanceEditDialog extends Dialog implements OnClickListener {
	private Button cancelButton;
	private Button confirmButton;
	private EditText amountInput;
	private TextView hintView;
	private View contentView;
	/**
	 * Receives the confirmed amount; it may stay null, in which case confirming just closes the
	 * dialog.
	 */
	private OnAmountListener listener;
	/**
	 * Set in onCreate and reused by both button branches to toggle the keyboard back off.
	 */
	private InputMethodManager inputMethodManager;

	public BalanceEditDialog(Context context) {
		// 注意此处使用的自定义dialog样式，而不是LinearLayout的整屏样式。
		super(context, R.style.Dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any content is added to the window, since Android rejects window feature
		// requests after that.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置没有标题
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// 加载布局文件，并将布局文件中的各个元素填充到contentView中，得到contentView
		contentView = inflater.inflate(R.layout.dialog_yueedit, null);

		// 为window设置此content。
		addContentView(contentView, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		// Asks for the keyboard to show when the window gains focus and for the layout to resize
		// above it, so the input stays in view.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		bindViews();
		inputMethodManager=(InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Forces the keyboard open at once; the toggles in onClick rely on this state to close it
		// again.
		inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				
	}

	/**
	 * Looks up views inside contentView, so it only works after onCreate has inflated that layout.
	 */
	private void bindViews() {
		cancelButton = (Button) contentView.findViewById(R.id.yueedit_btn_quxiao);
		confirmButton = (Button) contentView.findViewById(R.id.yueedit_btn_ok);
		hintView = (TextView) contentView.findViewById(R.id.yueedit_tv_hint);
		amountInput = (EditText) contentView.findViewById(R.id.yueedit_et_main);

		hintView.setText("请输入账户余额");

		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Cancel closes without validation, and the listener is never called.
		case R.id.yueedit_btn_quxiao:
			dismiss(); 
			// Marks the keyboard hidden for this window, then toggles off the keyboard forced open
			// in onCreate.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			break;
		case R.id.yueedit_btn_ok:
			// Trimming makes input of only spaces count as empty.
			String amountStr = amountInput.getText().toString().trim();
			if (amountStr.length() == 0) {
				Toast.makeText(getContext(), "金额不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			// Only text that CommonUtils.isNumber accepts reaches parseDouble.
			if(!CommonUtils.isNumber(amountStr)){
				Toast.makeText(getContext(), "金额输入有误", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// 处理金额
			double amount = Double.parseDouble(amountStr);
			// Both bounds are inclusive: 999999999 passes, while 1000000000 shows the too-large
			// toast and leaves the dialog open for correction.
			if(amount>999999999.00){
				Toast.makeText(getContext(), "金额输入过大", Toast.LENGTH_SHORT).show();
				return;
			}
			if(amount<-999999999.00){
				Toast.makeText(getContext(), "金额输入过小", Toast.LENGTH_SHORT).show();
				return;
			}
			// Same teardown as cancel, done before the callback so the dialog is already closed
			// when the listener runs.
			dismiss();
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			if (listener != null) {
				listener.onAmount(amount);
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Adds nothing to Dialog.show; the keyboard setup happens in onCreate, which Dialog runs on
	 * the first show.
	 */
	@Override
	public void show() {
		super.show();
	}
	/**      
	* 设置监听 
	*/
	public void setListener(OnAmountListener listener) {
		this.listener = listener;
	}
	/**
	 * 自定义监听接口，在点击确定按钮的时候回调金额并处理
	 */
	public interface OnAmountListener{
		/**      
		* 回调金额并处理
		* @param amount  金额
		*/
		void onAmount(double amount);
	}
}
