/*
 * Drives an on-screen keypad that builds either a money amount or a simple arithmetic expression
 * for an account entry, and reports it to a host listener. Each key press goes through onClick,
 * which edits the shared expression buffer according to the input mode. Most presses then call
 * updateDisplay, which enforces a length cap, drops edit mode back to normal, picks the OK icon
 * and pushes the text to the listener. In normal mode the OK key evaluates an expression that
 * contains an operator and puts the result back as the held amount in edit mode; a plain amount,
 * or any text in edit mode, is submitted instead. The arguments read in initData decide whether
 * the keypad starts empty with the default account or pre-filled with an existing entry's money
 * and account.
 */
package com.lanvolin.squirrelaccountbook.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.model.Account2;
import com.lanvolin.squirrelaccountbook.model.Account3;
import com.lanvolin.squirrelaccountbook.model.CodeText;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.database.UserAccountDao;
import com.lanvolin.squirrelaccountbook.repository.AccountDao;
import com.lanvolin.squirrelaccountbook.dialog.AccountSelectDialog;
import com.lanvolin.squirrelaccountbook.interfaces.AccountEditCallbacks;
import com.lanvolin.squirrelaccountbook.utils.ExpressionEvaluator;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class CalculatorFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Operator characters as stored in the expression; multiplication and division use display
     * glyphs that toEvalString converts to '*' and '/' before evaluation.
     */
    private static final char MINUS = '-';
    private static final char PLUS = '+';
    private static final char MULTP = 'x';
    private static final char DIVI = '÷';

    /**
     * In edit mode the buffer holds a complete amount (loaded or just computed), so the next digit
     * replaces it rather than extending it.
     */
    private static final int COMMON_MODE = 0;
    private static final int EDIT_MODE = 1;

    /**
     * Input mode of the keypad
     * 0 == normal mode
     * 1 == edit mode
     */
    private int inputMode = 0;
    /**
     * Holds only digits, '.' and the four operator characters; every key handler shares it, and
     * isValidExpression and toEvalString rewrite it in place.
     */
    private StringBuffer expression = new StringBuffer();

    /**
     * Receives text changes, submissions, cancels and account picks; set by onAttach or accept,
     * cleared in onDetach.
     */
    private AccountEditCallbacks.AccountEditListener callback;

    private TextView digit0Text, digit1Text, digit2Text, digit3Text, digit4Text,
            digit5Text, digit6Text, digit7Text, digit8Text, digit9Text;
    private TextView addText, subText, mulText, divText;
    private TextView pointText;
    private LinearLayout inOutLayout, userAccountLayout;
    private TextView inOutLeftText, inOutRightText, userAccountText;
    private FrameLayout okFrame, backFrame, clearFrame;
    private ImageView okImage;
    /**
     * Currently chosen account; it comes from the loaded entry, the default account or the picker.
     */
    private Account2 account;

    public static CalculatorFragment newInstance(Bundle bundle) {
        CalculatorFragment fragment = new CalculatorFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Adopts the host as the listener only when it implements the interface; otherwise the
     * listener has to be supplied through accept.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AccountEditCallbacks.AccountEditListener) {
            this.callback = (AccountEditCallbacks.AccountEditListener) context;
        }
    }

    /**
     * Lets a caller other than the host activity supply the listener, replacing whatever was set
     * before.
     */
    public void accept(final AccountEditCallbacks.AccountEditListener callback) {
        this.callback = callback;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bindViews has to run before initData, because initData writes the account name into a
        // view found there.
        View view = inflater.inflate(R.layout.fragment_ai_caculator, container, false);
        bindViews(view);
        initData();
        return view;
    }

    private void bindViews(View view) {
        digit0Text = (TextView) view.findViewById(R.id.num_tv_0);
        digit1Text = (TextView) view.findViewById(R.id.num_tv_1);
        digit2Text = (TextView) view.findViewById(R.id.num_tv_2);
        digit3Text = (TextView) view.findViewById(R.id.num_tv_3);
        digit4Text = (TextView) view.findViewById(R.id.num_tv_4);
        digit5Text = (TextView) view.findViewById(R.id.num_tv_5);
        digit6Text = (TextView) view.findViewById(R.id.num_tv_6);
        digit7Text = (TextView) view.findViewById(R.id.num_tv_7);
        digit8Text = (TextView) view.findViewById(R.id.num_tv_8);
        digit9Text = (TextView) view.findViewById(R.id.num_tv_9);
        addText = (TextView) view.findViewById(R.id.num_tv_add);
        subText = (TextView) view.findViewById(R.id.num_tv_sub);
        mulText = (TextView) view.findViewById(R.id.num_tv_mul);
        divText = (TextView) view.findViewById(R.id.num_tv_div);
        pointText = (TextView) view.findViewById(R.id.num_tv_point);
        clearFrame = (FrameLayout) view.findViewById(R.id.num_tv_clear);
        backFrame = (FrameLayout) view.findViewById(R.id.num_tv_back);
        okFrame = (FrameLayout) view.findViewById(R.id.num_tv_ok);

        inOutLayout = (LinearLayout) view.findViewById(R.id.num_lin_inorout);
        userAccountLayout = (LinearLayout) view.findViewById(R.id.num_lin_useraccount);
        userAccountText = (TextView) view.findViewById(R.id.num_tv_useraccount);
        inOutLeftText = (TextView) view.findViewById(R.id.num_tv_inoutleft);
        inOutRightText = (TextView) view.findViewById(R.id.num_tv_inoutright);
        okImage = (ImageView) view.findViewById(R.id.num_iv_ok);

        digit0Text.setOnClickListener(this);
        digit1Text.setOnClickListener(this);
        digit2Text.setOnClickListener(this);
        digit3Text.setOnClickListener(this);
        digit4Text.setOnClickListener(this);
        digit5Text.setOnClickListener(this);
        digit6Text.setOnClickListener(this);
        digit7Text.setOnClickListener(this);
        digit8Text.setOnClickListener(this);
        digit9Text.setOnClickListener(this);
        addText.setOnClickListener(this);
        subText.setOnClickListener(this);
        mulText.setOnClickListener(this);
        divText.setOnClickListener(this);

        inOutLayout.setOnClickListener(this);
        userAccountLayout.setOnClickListener(this);

        backFrame.setOnClickListener(this);
        clearFrame.setOnClickListener(this);
        pointText.setOnClickListener(this);
        okFrame.setOnClickListener(this);

        // Labels are refreshed here and again in initData; refreshInOutLabels does nothing until
        // these views exist.
        refreshInOutLabels();
    }

    public void initData() {
        // The "info" argument, when present, is the entry being edited; without it the keypad
        // starts as a new entry.
        Account3 accountInfo = (Account3) (getArguments() != null ? getArguments().getSerializable("info") : null);
        applyAccountInfo(accountInfo);
        // applyAccountInfo sets account on both of its branches, so the name is read only after
        // that.
        setAccountName(account.getName());
        refreshInOutLabels();
    }

    /**
     * A null entry starts fresh in normal mode with the default account. Otherwise the entry's
     * formatted money becomes the expression and its account id is looked up. Edit mode then makes
     * the first digit key overwrite that amount.
     */
    public void applyAccountInfo(Account3 accountInfo) {
        if (accountInfo == null) {
            expression.setLength(0);
            setInputMode(COMMON_MODE);
            loadDefaultAccount();
        } else {
            expression.setLength(0);
            expression.append(CommonUtils.formatMoney(accountInfo.getMoney()));
            account = UserAccountDao.getInstance().getAccountById(accountInfo.getAccountId());
            setExpression(CommonUtils.formatMoney(accountInfo.getMoney()));
            setInputMode(EDIT_MODE);
        }
    }

    /**
     * Replaces the buffer wholesale without changing the mode or refreshing the display.
     */
    public void setExpression(String exp) {
        expression.setLength(0);
        expression.append(exp);
    }

    public void setAccount(Account2 account) {
        this.account = account;
        setAccountName(this.account.getName());
    }

    public void setInputMode(int inputMode) {
        this.inputMode = inputMode;
    }

    /**
     * Splits the buffer on operator characters and returns the operands in order; operands may be
     * empty. For example, "12+3." gives ["12", "3."], "12+" gives ["12", ""], and an empty buffer
     * gives [""]. Callers treat the last element as the number currently being typed.
     */
    private List<String> splitExpression() {
        List<String> opstrList = new ArrayList<>();
        StringBuilder numStrBuffer = new StringBuilder();
        char ch;
        for (int i = 0; i < expression.length(); ++i) {
            ch = expression.charAt(i);
            if (ch == PLUS || ch == MINUS || ch == MULTP || ch == DIVI) {
                opstrList.add(numStrBuffer.toString());
                numStrBuffer.setLength(0);
            } else {
                numStrBuffer.append(ch);
            }
        }
        // The trailing operand is added even when empty, so the list always has at least one
        // element and list.get(size - 1) is valid.
        opstrList.add(numStrBuffer.toString());
        return opstrList;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.num_tv_0:
                // In normal mode digits extend the buffer; in edit mode they discard the held
                // amount and start a new one.
                if (inputMode == COMMON_MODE) {
                    // For example, "5+0" ignores a further zero, while "5+10" accepts one.
                    List<String> list = splitExpression();
                    // No zero is appended when the current number is already "0".
                    if (list.get(list.size() - 1).equals("0")) {
                        break;
                    }
                    expression.append(0);
                } else {
                    expression.setLength(0);
                    expression.append(0);
                }
                updateDisplay();
                break;
            // Keys 1 to 9 follow the same pattern as 0, without the single-zero check.
            case R.id.num_tv_1:
                if (inputMode == COMMON_MODE) {
                    expression.append(1);
                } else {
                    expression.setLength(0);
                    expression.append(1);
                }
                updateDisplay();
                break;
            case R.id.num_tv_2:
                if (inputMode == COMMON_MODE) {
                    expression.append(2);
                } else {
                    expression.setLength(0);
                    expression.append(2);
                }
                updateDisplay();
                break;
            case R.id.num_tv_3:
                if (inputMode == COMMON_MODE) {
                    expression.append(3);
                } else {
                    expression.setLength(0);
                    expression.append(3);
                }
                updateDisplay();
                break;
            case R.id.num_tv_4:
                if (inputMode == COMMON_MODE) {
                    expression.append(4);
                } else {
                    expression.setLength(0);
                    expression.append(4);
                }
                updateDisplay();
                break;
            case R.id.num_tv_5:
                if (inputMode == COMMON_MODE) {
                    expression.append(5);
                } else {
                    expression.setLength(0);
                    expression.append(5);
                }
                updateDisplay();
                break;
            case R.id.num_tv_6:
                if (inputMode == COMMON_MODE) {
                    expression.append(6);
                } else {
                    expression.setLength(0);
                    expression.append(6);
                }
                updateDisplay();
                break;
            case R.id.num_tv_7:
                if (inputMode == COMMON_MODE) {
                    expression.append(7);
                } else {
                    expression.setLength(0);
                    expression.append(7);
                }
                updateDisplay();
                break;
            case R.id.num_tv_8:
                if (inputMode == COMMON_MODE) {
                    expression.append(8);
                } else {
                    expression.setLength(0);
                    expression.append(8);
                }
                updateDisplay();
                break;
            case R.id.num_tv_9:
                if (inputMode == COMMON_MODE) {
                    expression.append(9);
                } else {
                    expression.setLength(0);
                    expression.append(9);
                }
                updateDisplay();
                break;
            case R.id.num_tv_div:
                // In normal mode an operator is refused on an empty buffer, or right after another
                // operator or a point, so in that mode operators sit between two operands; "12+"
                // ignores a further "÷". In edit mode the operator is appended without checks,
                // turning the held amount into an expression such as "12.50÷".
                if (inputMode == COMMON_MODE) {
                    if (expression.length() == 0) {
                        break;
                    }
                    char lastChar = expression.charAt(expression.length() - 1);
                    if (lastChar == PLUS || lastChar == MINUS
                            || lastChar == MULTP || lastChar == DIVI || lastChar == '.') {
                        break;
                    } else {
                        expression.append(DIVI);
                    }
                } else {
                    expression.append(DIVI);
                }
                updateDisplay();
                break;
            case R.id.num_tv_mul:
                // Same acceptance rules as the division key.
                if (inputMode == COMMON_MODE) {
                    if (expression.length() == 0) {
                        break;
                    }
                    char lastChar = expression.charAt(expression.length() - 1);
                    if (lastChar == PLUS || lastChar == MINUS
                            || lastChar == MULTP || lastChar == DIVI || lastChar == '.') {
                        break;
                    } else {
                        expression.append(MULTP);
                    }
                } else {
                    expression.append(MULTP);
                }
                updateDisplay();
                break;
            case R.id.num_tv_sub:
                // Same acceptance rules as the division key, so a leading minus cannot be typed on
                // an empty buffer.
                if (inputMode == COMMON_MODE) {
                    if (expression.length() == 0) {
                        break;
                    }
                    char lastChar = expression.charAt(expression.length() - 1);
                    if (lastChar == PLUS || lastChar == MINUS
                            || lastChar == MULTP || lastChar == DIVI || lastChar == '.') {
                        break;
                    } else {
                        expression.append(MINUS);
                    }
                } else {
                    expression.append(MINUS);
                }
                updateDisplay();
                break;
            case R.id.num_tv_add:
                // Same acceptance rules as the division key.
                if (inputMode == COMMON_MODE) {
                    if (expression.length() == 0) {
                        break;
                    }
                    char lastChar = expression.charAt(expression.length() - 1);
                    if (lastChar == PLUS || lastChar == MINUS
                            || lastChar == MULTP || lastChar == DIVI || lastChar == '.') {
                        break;
                    } else {
                        expression.append(PLUS);
                    }
                } else {
                    expression.append(PLUS);
                }
                updateDisplay();
                break;
            case R.id.num_tv_clear:
                // Clearing also runs updateDisplay, which leaves edit mode and reports the empty
                // text.
                expression.setLength(0);
                updateDisplay();
                break;
            case R.id.num_tv_point:
                // A point is added only when the current operand is non-empty and has no point
                // yet: "3" becomes "3.", while "3.5", "3+" and an empty buffer stay unchanged.
                if (expression.length() != 0) {
                    List<String> list = splitExpression();
                    String last = list.get(list.size() - 1);
                    if (!last.contains(".") && last.length() != 0) {
                        expression.append('.');
                        updateDisplay();
                    }
                }
                break;
            case R.id.num_tv_back:
                // When the second-to-last character is a point, the point and the digit after it
                // are removed together, so "12.5" becomes "12" rather than "12.". Otherwise one
                // character is removed, and an empty buffer stays empty.
                if (expression.toString().length() > 2 && (expression.toString().charAt(expression.toString().length() - 2)) == '.') {
                    expression.delete(expression.toString().length() - 2, expression.toString().length());
                } else if (expression.length() > 0) {
                    expression.deleteCharAt(expression.toString().length() - 1);
                }
                updateDisplay();
                break;
            case R.id.num_lin_inorout:
                // Switching between expense and income discards the typed amount, reports the
                // empty text and tells the listener to cancel.
                expression.setLength(0);
                updateDisplay();
                if (callback != null) {
                    callback.onCancel();
                }
                showLoading("The right side of the keyboard");
                break;
            case R.id.num_lin_useraccount:
                showLoading("rightaccount");
                showAccountPicker();
                break;
            case R.id.num_tv_ok:
                // In normal mode an expression with an operator is evaluated; anything else goes
                // to submitExpression.
                if (inputMode == COMMON_MODE) {
                    // isValidExpression may delete a trailing operator or point from the buffer
                    // even when it returns false, so "12." is submitted as "12".
                    boolean res = isValidExpression();
                    if (res) {
                        // toEvalString rewrites the buffer with '*' and '/' before the evaluator
                        // sees it; the buffer is then replaced in either branch below.
                        String result = CommonUtils.formatMoney(ExpressionEvaluator.evaluate(toEvalString()));
                        // A formatted result of "∞" or an empty string is treated as an invalid
                        // formula. The buffer is cleared and normal mode is kept.
                        if (result.equals("∞") || result.equals("")) {
                            Toast.makeText(getActivity(), "算式错误，请重新输入", Toast.LENGTH_SHORT).show();
                            expression.setLength(0);
                            inputMode = COMMON_MODE;
                        } else {
                            expression.setLength(0);
                            expression.append(result);
                            // Edit mode makes the result the held amount. For example, after
                            // "12+3" is evaluated the buffer holds the formatted 15; a next digit
                            // starts a new number, and a next OK submits it.
                            inputMode = EDIT_MODE;

                        }
                        // After evaluation the buffer holds no operator, so the OK icon goes back
                        // to the jizhang_sure image.
                        okImage.setImageResource(R.drawable.jizhang_sure);
                        callback.onNameChanged(expression.toString());
                    } else {
                        submitExpression(expression.toString());
                    }
                } else {
                    // In edit mode the held text is submitted as it is, even if an operator was
                    // appended to it.
                    submitExpression(expression.toString());
                }
                break;
        }
    }

    /**
     * Runs after each accepted edit. At 30 or more characters it removes the last character,
     * undoing the key just appended, shows a too-long toast and skips the listener; a 30th digit
     * is therefore taken back off, leaving 29. Otherwise any edit ends edit mode, the OK icon
     * shows jizhang_dy while the buffer has an operator and jizhang_sure otherwise, and the
     * listener gets the current text.
     */
    private void updateDisplay() {
        if (expression.length() >= 30) {
            Toast.makeText(getActivity(), "输入算式太长了亲，算不过来啊...", Toast.LENGTH_SHORT).show();
            expression.deleteCharAt(expression.length() - 1);
        } else {
            if (inputMode == EDIT_MODE) {
                inputMode = COMMON_MODE;
            }

            if (inputMode == COMMON_MODE && expression.length() != 0 && splitExpression().size() != 1) {
                okImage.setImageResource(R.drawable.jizhang_dy);
            } else {
                okImage.setImageResource(R.drawable.jizhang_sure);
            }

            callback.onNameChanged(expression.toString());
        }
    }

    /**
     * An empty amount shows a toast asking for one; otherwise the raw text goes to the listener's
     * onRemarkChanged.
     */
    private void submitExpression(String expression) {
        if (TextUtils.isEmpty(expression)) {
            showToast("请输入金额");
        } else {
            callback.onRemarkChanged(expression);
        }
    }

    /**
     * Returns true only when the buffer is non-empty and still contains at least one operator
     * after one trailing operator or point has been deleted from it in place. "12+3-" becomes
     * "12+3" and returns true; "12." becomes "12" and returns false; "" returns false unchanged.
     */
    private boolean isValidExpression() {
        if (this.expression == null || this.expression.length() == 0) {
            return false;
        }
        char lastChar = this.expression.charAt(this.expression.length() - 1);
        if (lastChar == PLUS || lastChar == MINUS
                || lastChar == MULTP || lastChar == DIVI || lastChar == '.') {
            this.expression.deleteCharAt(this.expression.length() - 1);
        }

        String tempExpr = this.expression.toString();
        if (tempExpr.length() == 0 || tempExpr == null) {
            return false;
        }
        int cnt = 0;
        for (int i = 0; i < this.expression.length(); ++i) {
            char ch = tempExpr.charAt(i);
            if (ch == PLUS || ch == MINUS || ch == MULTP || ch == DIVI) {
                cnt++;
            }
        }
        if (cnt > 0) {
            return true;
        }

        return false;
    }

    /**
     * Rewrites the buffer in place, mapping 'x' to '*' and '÷' to '/' and copying the other
     * characters, then returns it; "6x2÷3" becomes "6*2/3".
     */
    private String toEvalString() {
        String evalString = expression.toString();
        expression.setLength(0);

        for (int i = 0; i < evalString.length(); ++i) {
            char ch = evalString.charAt(i);
            if (ch == MULTP) {
                expression.append('*');
            } else if (ch == DIVI) {
                expression.append('/');
            } else {
                expression.append(ch);
            }
        }

        return expression.toString();
    }

    /**
     * The order of the two labels follows MeApplication.selectedIndex: 0 puts expense ("支出")
     * first, and any other value puts income ("收入") first.
     */
    public void refreshInOutLabels() {
        if (inOutLeftText == null || inOutRightText == null) {
            return;
        }
        if (MeApplication.selectedIndex == 0) {
            inOutLeftText.setText("支出");
            inOutRightText.setText("/收入");
        } else {
            inOutLeftText.setText("收入");
            inOutRightText.setText("/支出");
        }
    }

    /**
     * Names longer than four characters are cut to their first three plus "...", so "Savings"
     * shows as "Sav..."; a four-character name is shown whole, and null is passed straight to
     * setText.
     */
    public void setAccountName(String name) {
        if (name != null && name.length() > 4) {
            userAccountText.setText(name.substring(0, 3) + "...");
        } else {
            userAccountText.setText(name);
        }
    }

    /**
     * The current account code from AccountDao is used as the id for the UserAccountDao lookup.
     */
    private void loadDefaultAccount() {
        CodeText defaultAccount = AccountDao.getInstance().getCurrentAccount();
        account = UserAccountDao.getInstance().getAccountById(defaultAccount.getCode());
    }

    /**
     * Passes -1 as the preselected id when no account is held. A null pick shows an error toast
     * and changes nothing; otherwise the pick is stored, the label updated and the listener told.
     */
    private void showAccountPicker() {
        AccountSelectDialog dialog = new AccountSelectDialog(getActivity(), account == null ? -1 : account.get_id());
        dialog.show();
        dialog.setOnUserAccountSelectListener(new AccountSelectDialog.AccountSelectListener() {
            @Override
            public void onAccountSelected(Account2 account) {
                if (account == null) {
                    showToast("账户选择错误");
                    return;
                }
                CalculatorFragment.this.account = account;
                setAccountName(CalculatorFragment.this.account.getName());
                if (callback != null) {
                    callback.onAccountSelected(account);
                }
            }
        });
    }

    @Override
    public void onDetach() {
        // The listener is dropped so the fragment stops reporting to a host it is no longer
        // attached to.
        super.onDetach();
        callback = null;
        CommonUtils.ignoreText(getClass().getSimpleName() + "=onDetach");
    }
}
