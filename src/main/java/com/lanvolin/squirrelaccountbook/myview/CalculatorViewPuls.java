/*
 * Numeric keypad for entering an amount as a short arithmetic expression and committing it through
 * a listener. Each key press goes through onClick, which edits the shared expression buffer and,
 * for most keys, calls refreshDisplay to enforce the length cap, choose the ok icon and push the
 * text to onInput. splitTerms and hasOperator read that buffer to decide whether a digit, point or
 * ok press is allowed. The ok key either evaluates the expression into a formatted result and sets
 * resultShown, or, on a second press or when there is no operator, hands the amount to onResult.
 * The view must be inflated from XML so onFinishInflate can find its keys, and a listener must be
 * set before any key is pressed.
 */
package com.lanvolin.squirrelaccountbook.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;
import com.lanvolin.squirrelaccountbook.utils.ExpressionEvaluator;

import java.util.ArrayList;
import java.util.List;

public class CalculatorViewPuls extends LinearLayout implements View.OnClickListener {

    private TextView zeroText;
    private TextView oneText;
    private TextView twoText;
    private TextView threeText;
    private TextView fourText;
    private TextView fiveText;
    private TextView sixText;
    private TextView sevenText;
    private TextView eightText;
    private TextView nineText;
    private TextView pointText;
    private TextView addText;
    private TextView subText;
    private TextView mulText;
    private TextView divText;
    private FrameLayout clearFrame;
    private FrameLayout backFrame;
    /**
     * The ok key; its look is switched through okIcon rather than through this frame.
     */
    private FrameLayout okText;
    /**
     * Gets no click listener; callers put their own view into it through setIWantLayout.
     */
    private FrameLayout iWantFrame;
    private ImageView okIcon;

    /**
     * Receives onInput after each displayed change and onResult on commit; it is called without a
     * null check, so it must be set before the first key press.
     */
    private OnCalculatorClickListener listener;

    /**
     * Single input buffer shared by every key handler, holding digits, '.' and the display
     * operators '+', '-', 'x' and '÷', except during evaluation, when toEvaluableExpression
     * briefly rewrites it with '*' and '/'.
     */
    private StringBuffer expression;
    private Context context;

    /**
     * 1 代表当前状态是有结果的
     */
    private int resultShown = 0;

    /**
     * Neither constructor touches child views; they exist only after onFinishInflate.
     */
    public CalculatorViewPuls(Context context) {
        super(context);
        this.context = context;
        expression = new StringBuffer();
    }

    public CalculatorViewPuls(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        expression = new StringBuffer();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Lookups follow super.onFinishInflate, once the XML children are attached; a missing id
        // leaves a null field that the registration below would dereference.
        zeroText = (TextView) findViewById(R.id.num_tv_0);
        oneText = (TextView) findViewById(R.id.num_tv_1);
        twoText = (TextView) findViewById(R.id.num_tv_2);
        threeText = (TextView) findViewById(R.id.num_tv_3);
        fourText = (TextView) findViewById(R.id.num_tv_4);
        fiveText = (TextView) findViewById(R.id.num_tv_5);
        sixText = (TextView) findViewById(R.id.num_tv_6);
        sevenText = (TextView) findViewById(R.id.num_tv_7);
        eightText = (TextView) findViewById(R.id.num_tv_8);
        nineText = (TextView) findViewById(R.id.num_tv_9);
        addText = (TextView) findViewById(R.id.num_tv_add);
        subText = (TextView) findViewById(R.id.num_tv_sub);
        mulText = (TextView) findViewById(R.id.num_tv_mul);
        divText = (TextView) findViewById(R.id.num_tv_div);
        pointText = (TextView) findViewById(R.id.num_tv_point);
        clearFrame = (FrameLayout) findViewById(R.id.num_tv_clear);
        backFrame = (FrameLayout) findViewById(R.id.num_tv_back);
        okText = (FrameLayout) findViewById(R.id.num_tv_ok);
        iWantFrame = (FrameLayout) findViewById(R.id.num_fl_iwantfl);
        okIcon = (ImageView) findViewById(R.id.num_iv_ok);

        // Every key shares this instance as its listener, and onClick tells them apart by view id.
        zeroText.setOnClickListener(this);
        oneText.setOnClickListener(this);
        twoText.setOnClickListener(this);
        threeText.setOnClickListener(this);
        fourText.setOnClickListener(this);
        fiveText.setOnClickListener(this);
        sixText.setOnClickListener(this);
        sevenText.setOnClickListener(this);
        eightText.setOnClickListener(this);
        nineText.setOnClickListener(this);
        addText.setOnClickListener(this);
        subText.setOnClickListener(this);
        mulText.setOnClickListener(this);
        divText.setOnClickListener(this);
        backFrame.setOnClickListener(this);
        clearFrame.setOnClickListener(this);
        pointText.setOnClickListener(this);
        okText.setOnClickListener(this);
    }

    /**
     * Description: 设置监听事件
     */
    public void setOnCalculatorClickListener(OnCalculatorClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Whatever size the parent asks for is overridden with full width and 36% of the screen
        // height, e.g. a 1920 px tall screen gives (int) 691.2 = 691 px.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = (int) (0.36 * CommonUtils.getScreenHeight(context));
        super.setLayoutParams(params);
    }

    /**
     * Description: 清空表达式
     */
    public void clearExpression() {
        // Only the buffer is emptied; resultShown, the ok icon and the listener are left alone.
        expression.setLength(0);
    }

    /**
     * Description: 设置表达式
     */
    public void setEquation(String value) {
        // Replaces the buffer without notifying the listener or resetting resultShown, so the
        // listener first sees the new text on the next refreshing key.
        expression.setLength(0);
        expression.append(value);
    }

    /**
     * Description: 显示我想说view
     */
    public void setIWantLayout(View view) {
        // Needs onFinishInflate to have run, as iWantFrame is null before that.
        iWantFrame.addView(view);
    }

    /**
     * @Title: splitTerms
     * @Description: 分隔表达式到一个项目列表里
     */
    private List<String> splitTerms() {
        // Splits on the four display operators and keeps empty pieces, so the list always has at
        // least one element and its last one is the term being typed: "12+3x" gives ["12", "3",
        // ""], and an empty buffer gives [""]. Callers rely on this to read get(size - 1) without
        // a size check.
        List<String> terms = new ArrayList<>();
        StringBuilder nextTerm = new StringBuilder();
        for (int i = 0; i < expression.length(); i++) {
            char ch = expression.charAt(i);
            if (ch == '+' || ch == '-' || ch == 'x' || ch == '\u00f7') {
                terms.add(nextTerm.toString());
                nextTerm.setLength(0);
            } else {
                nextTerm.append(ch);
            }
        }
        terms.add(nextTerm.toString());
        return terms;
    }

    @Override
    public void onClick(View v) {
        // Digit keys replace a shown result, operator keys append to it, and point, back and clear
        // ignore resultShown.
        switch (v.getId()) {
            case R.id.num_tv_add:
                // While editing, an operator is refused on an empty buffer or after another
                // operator or a '.', so "5+" stays "5+" and "5." cannot become "5.+"; the other
                // three operator cases repeat this rule.
                if (resultShown == 0) {
                    if (expression.length() == 0) {
                        return;
                    }
                    char ch = expression.charAt(expression.length() - 1);
                    if (ch != '+' && ch != '-' && ch != 'x' && ch != '\u00f7' && ch != '.') {
                        expression.append('+');
                    } else {
                        return;
                    }
                } else {
                    // A shown result is kept as the left operand, e.g. a result of 12 followed by
                    // '+' gives "12+".
                    expression.append('+');
                }
                refreshDisplay();
                break;
            case R.id.num_tv_sub:
                if (resultShown == 0) {
                    if (expression.length() == 0) {
                        return;
                    }
                    char ch = expression.charAt(expression.length() - 1);
                    if (ch != '+' && ch != '-' && ch != 'x' && ch != '\u00f7' && ch != '.') {
                        expression.append('-');
                    } else {
                        return;
                    }
                } else {
                    expression.append('-');
                }
                refreshDisplay();
                break;
            case R.id.num_tv_mul:
                if (resultShown == 0) {
                    if (expression.length() == 0) {
                        return;
                    }
                    char ch = expression.charAt(expression.length() - 1);
                    if (ch != '+' && ch != '-' && ch != 'x' && ch != '\u00f7' && ch != '.') {
                        expression.append('x');
                    } else {
                        return;
                    }
                } else {
                    expression.append('x');
                }
                refreshDisplay();
                break;
            case R.id.num_tv_div:
                if (resultShown == 0) {
                    if (expression.length() == 0) {
                        return;
                    }
                    char ch = expression.charAt(expression.length() - 1);
                    if (ch != '+' && ch != '-' && ch != 'x' && ch != '\u00f7' && ch != '.') {
                        expression.append('\u00f7');
                    } else {
                        return;
                    }
                } else {
                    expression.append('\u00f7');
                }
                refreshDisplay();
                break;
            case R.id.num_tv_0:
                if (resultShown == 0) {
                    List<String> tempNumberList = splitTerms();
                    // A second zero is refused while the current term is exactly "0", so "5+0"
                    // stays as is, while "10" still accepts another zero.
                    if (tempNumberList.get(tempNumberList.size() - 1).equals("0")) {
                        break;
                    }
                    expression.append(0);//添加数字0
                } else {
                    // After a result, a digit starts a fresh number instead of being appended to
                    // it.
                    expression.setLength(0);
                    expression.append(0);
                }
                refreshDisplay();
                break;
            case R.id.num_tv_1:
                if (resultShown == 0) {
                    expression.append(1);
                } else {
                    expression.setLength(0);
                    expression.append(1);
                }
                refreshDisplay();
                break;
            case R.id.num_tv_2:
                if (resultShown == 0) {
                    expression.append(2);
                } else {
                    expression.setLength(0);
                    expression.append(2);
                }
                refreshDisplay();
                break;
            case R.id.num_tv_3:
                if (resultShown == 0) {
                    expression.append(3);
                } else {
                    expression.setLength(0);
                    expression.append(3);
                }
                refreshDisplay();
                break;
            case R.id.num_tv_4:
                if (resultShown == 0) {
                    expression.append(4);
                } else {
                    expression.setLength(0);
                    expression.append(4);
                }
                refreshDisplay();
                break;
            case R.id.num_tv_5:
                if (resultShown == 0) {
                    expression.append(5);
                } else {
                    expression.setLength(0);
                    expression.append(5);
                }
                refreshDisplay();
                break;
            case R.id.num_tv_6:
                if (resultShown == 0) {
                    expression.append(6);
                } else {
                    expression.setLength(0);
                    expression.append(6);
                }
                refreshDisplay();
                break;
            case R.id.num_tv_7:
                if (resultShown == 0) {
                    expression.append(7);
                } else {
                    expression.setLength(0);
                    expression.append(7);
                }
                refreshDisplay();
                break;
            case R.id.num_tv_8:
                if (resultShown == 0) {
                    expression.append(8);
                } else {
                    expression.setLength(0);
                    expression.append(8);
                }
                refreshDisplay();
                break;
            case R.id.num_tv_9:
                if (resultShown == 0) {
                    expression.append(9);
                } else {
                    expression.setLength(0);
                    expression.append(9);
                }
                refreshDisplay();
                break;
            case R.id.num_tv_point:
                if (expression.length() == 0) {
                    return;
                }
                // The point is only added to a non-empty current term that has none yet: "3"
                // becomes "3.", while "3+" and "1.5" ignore it.
                String str = splitTerms().get(splitTerms().size() - 1);
                if (!str.contains(".") && str.length() != 0) {
                    expression.append('.');
                    refreshDisplay();
                }
                break;
            case R.id.num_tv_back:
                // When the second-to-last character is '.', backspace removes it together with the
                // last digit, e.g. "12.5" becomes "12" rather than "12."; the length check above 2
                // keeps that index valid. Otherwise one character goes, and an empty buffer stays
                // empty but still triggers a refresh.
                if (expression.toString().length() > 2 && expression.toString().charAt(expression.toString().length() - 2) == '.') {
                    expression.delete(expression.toString().length() - 2, expression.toString().length());
                } else if (expression.length() > 0) {
                    expression.deleteCharAt(expression.toString().length() - 1);
                }
                refreshDisplay();
                break;
            case R.id.num_tv_clear:
                // resultShown is not touched here, but refreshDisplay resets it to 0.
                expression.setLength(0);
                refreshDisplay();
                break;
            case R.id.num_tv_ok:
                if (resultShown == 0) {
                    // hasOperator also strips one trailing operator or '.', so "12+" becomes "12"
                    // and is committed through setResult without evaluation.
                    if (hasOperator()) {
                        // toEvaluableExpression rewrites the buffer with '*' and '/', which is why
                        // both branches below clear or replace it.
                        String temp = CommonUtils.formatMoney(ExpressionEvaluator.evaluate(toEvaluableExpression()));
                        // A formatted value of "∞" or "" counts as a bad expression: the buffer is
                        // emptied and editing starts over.
                        if (temp.equals("∞") || temp.equals("")) {
                            Toast.makeText(context, "算式错误，请重新输入", Toast.LENGTH_SHORT).show();
                            expression.setLength(0);
                            resultShown = 0;
                        } else {
                            expression.setLength(0);
                            expression.append(temp);
                            resultShown = 1;
                            okIcon.setImageResource(R.drawable.jizhang_sure);
                        }
                        // The listener gets the result text, or an empty string after an error,
                        // without passing through refreshDisplay, so its length cap and icon
                        // choice are skipped here.
                        listener.onInput(expression.toString());
                    } else {
                        // With no operator the typed amount is committed at once, without the sign
                        // and size checks made after an evaluation.
                        setResult(expression.toString());
                    }
                } else {
                    // Second ok press after an evaluation: the shown result is checked before it
                    // is committed.
                    if (expression.length() == 0) {
                        Toast.makeText(context, "输入金额啊亲...", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    double temp = Double.parseDouble(expression.toString());
                    if (temp < 0) {
                        Toast.makeText(context, "不能输入负数金额啊亲...", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // 99999999 itself is accepted; only larger values are refused.
                    if (temp > 99999999) {
                        Toast.makeText(context, "输入金额太大了亲...", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    setResult(expression.toString());
                }
                break;
        }
    }

    /**
     * @Title: refreshDisplay( )
     * @Description: 刷新当前输入状态的表达式并通知监听者
     */
    private void refreshDisplay() {
        // The cap is checked after the key has already changed the buffer, so the 30th character
        // is removed again and the listener is not notified, keeping typed input at most 29
        // characters long.
        if (expression.length() >= 30) {
            Toast.makeText(context, "输入算式太长了亲，算不过来啊...", Toast.LENGTH_SHORT).show();
            expression.deleteCharAt(expression.length() - 1);
            return;
        }
        // Any refreshing key ends result mode, so the next ok press evaluates or commits the
        // edited text.
        if (resultShown == 1) {
            resultShown = 0;
        }
        // More than one term means an operator is present, so ok will evaluate and the jizhang_dy
        // icon is shown; otherwise jizhang_sure, the icon also set after a successful evaluation.
        if (resultShown == 0 && expression.length() != 0 && splitTerms().size() != 1) {
            okIcon.setImageResource(R.drawable.jizhang_dy);
        } else {
            okIcon.setImageResource(R.drawable.jizhang_sure);
        }
        listener.onInput(expression.toString());
    }

    /**
     * @Title: setResult( )
     * @Description: 通知最终结果
     */
    private void setResult(String result) {
        listener.onResult(result);
    }

    /**
     * @Title: hasOperator( )
     * @Description: 算式中是否有计算符号
     */
    private boolean hasOperator() {
        // Mutates the buffer: one trailing operator or '.' is removed before counting, so "12+3."
        // becomes "12+3" and returns true, while "12x" becomes "12" and returns false.
        if (expression == null || expression.length() == 0) {
            return false;
        }
        char ch = expression.charAt(expression.length() - 1);
        if (ch == '+' || ch == '-' || ch == 'x' || ch == '\u00f7' || ch == '.') {
            expression.deleteCharAt(expression.length() - 1);
        }
        String equation = expression.toString();
        if (equation.length() == 0 || equation == null) {
            return false;
        }
        int operatorCount = 0;
        for (int i = 0; i < expression.length(); i++) {  //遍历算式中的字符
            ch = equation.charAt(i);
            if (ch == '+' || ch == '-' || ch == 'x' || ch == '\u00f7') {
                operatorCount++;    //运算符数量增加
            }
        }
        return operatorCount > 0;   //判断运算符数量
    }

    /**
     * @Title: toEvaluableExpression( )
     * @Description: 'x' --> '*' '\u00f7' --> '/'
     */
    private String toEvaluableExpression() {
        // Rewrites the shared buffer in place, mapping the display signs to the '*' and '/' passed
        // to ExpressionEvaluator, e.g. "3x4÷2" becomes "3*4/2".
        String equation = expression.toString();
        expression.setLength(0);
        for (int i = 0; i < equation.length(); i++) {
            char ch = equation.charAt(i);
            if (ch == 'x') {
                expression.append('*');
            } else if (ch == '\u00f7') {
                expression.append('/');
            } else {
                expression.append(ch);
            }
        }
        return expression.toString();
    }

    /**
     * onInput receives the buffer text after each displayed change, an empty string included;
     * onResult receives the amount committed from the ok key.
     */
    public interface OnCalculatorClickListener {
        public void onInput(String text);

        public void onResult(String result);
    }
}
