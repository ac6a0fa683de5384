/*
 * A custom keypad builds an arithmetic expression from button taps, reports each change to a
 * listener and finally hands back a value. The text lives in equation, with 'x' and '÷' as
 * operator characters, and operationMode tells typing (0) from a just-computed result (1). onClick
 * edits equation per key, then refreshDisplay caps the length, drops back to mode 0, chooses the
 * ok icon and sends the text through onEquationChanged. Ok in mode 0 with an operator present
 * evaluates the text after buildExpression maps the symbols to '*' and '/', stores the formatted
 * result and enters mode 1. The next ok, or an ok with nothing to compute, passes the text to
 * onResultReady. A listener must be set before any tap, because every path calls it without a null
 * check.
 */
package com.lanvolin.squirrelaccountbook.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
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

public class CalculatorView extends LinearLayout implements View.OnClickListener {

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

    private TextView addText;
    private TextView subText;
    private TextView mulText;
    private TextView divText;
    private TextView pointText;
    /**
     * refreshDisplay resets this to 0 after any accepted key, so mode 1 lasts only until the next
     * edit.
     */
    private int operationMode = 0;// 0为正常模式，1为运算符模式
    private FrameLayout clearLayout;
    private FrameLayout backLayout;
    private FrameLayout okLayout;

    private LinearLayout inOutLayout;
    private LinearLayout userAccountLayout;

    private TextView inOutLeftText;
    private TextView inOutRightText;
    private TextView userAccountText;
    private ImageView okImage;

    private OnCalculatorClickListener calculatorListener;
    private Context context;

    /**
     * After any accepted key, refreshDisplay removes the last character again whenever the length
     * reaches 30.
     */
    private StringBuffer equation;// 当前等式

    public CalculatorView(Context context) {
        super(context);
        this.context = context;
        equation = new StringBuffer();
    }

    public CalculatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        equation = new StringBuffer();
    }

    /**
     * Runs after inflation from XML; each id below must exist in the inflated layout, or setting
     * its click listener throws NullPointerException.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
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

        clearLayout = (FrameLayout) findViewById(R.id.num_tv_clear);
        backLayout = (FrameLayout) findViewById(R.id.num_tv_back);
        okLayout = (FrameLayout) findViewById(R.id.num_tv_ok);

        inOutLayout = (LinearLayout) findViewById(R.id.num_lin_inorout);
        userAccountLayout = (LinearLayout) findViewById(R.id.num_lin_useraccount);
        userAccountText = (TextView) findViewById(R.id.num_tv_useraccount);
        inOutLeftText = (TextView) findViewById(R.id.num_tv_inoutleft);
        inOutRightText = (TextView) findViewById(R.id.num_tv_inoutright);
        okImage = (ImageView) findViewById(R.id.num_iv_ok);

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

        inOutLayout.setOnClickListener(this);
        userAccountLayout.setOnClickListener(this);

        backLayout.setOnClickListener(this);
        clearLayout.setOnClickListener(this);

        pointText.setOnClickListener(this);
        okLayout.setOnClickListener(this);
    }

    public void setOnCalculatorClickListener(OnCalculatorClickListener listener) {
        calculatorListener = listener;
    }

    /**
     * Replaces the text without touching operationMode, the ok icon or the listener.
     */
    public void setEquation(String input) {
        equation.setLength(0);
        equation.append(input);
    }

    /**
     * Setting 1 makes the next digit replace the text instead of appending to it.
     */
    public void setYunsuanType(int type) {
        operationMode = type;
    }

    /**
     * Splits on the four operator characters, so consecutive or trailing operators give empty
     * operands: "12+3.5x" becomes ["12", "3.5", ""], and an empty equation gives [""]. A leading
     * '-' gives an empty first operand: "-5" becomes ["", "5"].
     */
    private List<String> splitOperands() {

        List<String> result = new ArrayList<String>();
        StringBuilder temp = new StringBuilder();
        /*
         * 分割出操作数，存入result
         */
        for (int i = 0; i < equation.length(); i++) {
            char operation = equation.charAt(i);
            if (operation == '+' || operation == '-' || operation == 'x'
                    || operation == '÷') {
                result.add(temp.toString());
                temp.setLength(0);
            } else {
                temp.append(operation);
            }
        }
        result.add(temp.toString());
        return result;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.num_lin_inorout:
                //跳转支出收入界面
                calculatorListener.onInOutClick();
                break;

            case R.id.num_lin_useraccount:
                //跳转到用户自定义账户界面
                calculatorListener.onUserAccountClick();
                break;

            case R.id.num_tv_0: // 输入0
                if (operationMode == 0) { // 输入模式的处理
                    List<String> results = splitOperands();
                    String lastOperand = results.get(results.size() - 1);
                    // Blocks a second zero when the current operand is exactly "0": "3+0" plus 0
                    // stays "3+0", while "10" plus 0 gives "100".
                    if (lastOperand.equals("0")) {
                        break;
                    }
                    equation.append(0);
                } else {
                    // 运算模式的处理
                    equation.setLength(0);
                    equation.append(0);
                }
                refreshDisplay();
                break;

            // Digits 1 to 9 follow one pattern: append while typing, replace the text in result
            // mode.
            case R.id.num_tv_1:
                if (operationMode == 0) {
                    equation.append(1);
                } else {
                    equation.setLength(0);
                    equation.append(1);
                }
                refreshDisplay();
                break;
            case R.id.num_tv_2:
                if (operationMode == 0)
                    equation.append(2);
                else {
                    equation.setLength(0);
                    equation.append(2);
                }
                refreshDisplay();
                break;
            case R.id.num_tv_3:
                if (operationMode == 0)
                    equation.append(3);
                else {
                    equation.setLength(0);
                    equation.append(3);
                }
                refreshDisplay();
                break;
            case R.id.num_tv_4:
                if (operationMode == 0)
                    equation.append(4);
                else {
                    equation.setLength(0);
                    equation.append(4);
                }
                refreshDisplay();
                break;
            case R.id.num_tv_5:
                if (operationMode == 0)
                    equation.append(5);
                else {
                    equation.setLength(0);
                    equation.append(5);
                }
                refreshDisplay();
                break;
            case R.id.num_tv_6:
                if (operationMode == 0)
                    equation.append(6);
                else {
                    equation.setLength(0);
                    equation.append(6);
                }
                refreshDisplay();
                break;
            case R.id.num_tv_7:
                if (operationMode == 0)
                    equation.append(7);
                else {
                    equation.setLength(0);
                    equation.append(7);
                }
                refreshDisplay();
                break;
            case R.id.num_tv_8:
                if (operationMode == 0)
                    equation.append(8);
                else {
                    equation.setLength(0);
                    equation.append(8);
                }
                refreshDisplay();
                break;
            case R.id.num_tv_9:
                if (operationMode == 0)
                    equation.append(9);
                else {
                    equation.setLength(0);
                    equation.append(9);
                }
                refreshDisplay();
                break;
            case R.id.num_tv_add: // 输入+
                if (operationMode == 0) {
                    // While typing, an operator is refused at the start, after another operator or
                    // after '.', so "12." plus '+' stays "12.". In result mode it is appended
                    // directly, so result "15" becomes "15+" and the calculation continues.
                    if (equation.length() == 0) {// 处理+置为首项
                        break;
                    }
                    char operation = equation.charAt(equation.length() - 1);
                    if (operation == '+' || operation == '-' || operation == 'x'
                            || operation == '÷' || operation == '.') {// 处理两个+连续输入，+之前为小数点的情况
                        break;
                    }
                    equation.append('+');
                } else {
                    equation.append('+');
                }
                refreshDisplay();
                break;
            case R.id.num_tv_sub: // 输入-

                // Same rules as '+'.
                if (operationMode == 0) {
                    if (equation.length() == 0) {// 处理-置为首项
                        break;
                    }
                    char operation = equation.charAt(equation.length() - 1);
                    if (operation == '+' || operation == '-' || operation == 'x'
                            || operation == '÷' || operation == '.') {// 处理两个-连续输入，-之前为小数点的情况
                        break;
                    }
                    equation.append('-');
                } else {
                    equation.append('-');
                }
                refreshDisplay();
                break;
            case R.id.num_tv_mul: // 输入*
                if (operationMode == 0) {
                    if (equation.length() == 0) {// 处理*置为首项
                        break;
                    }
                    char operation = equation.charAt(equation.length() - 1);
                    if (operation == '+' || operation == '-' || operation == 'x'
                            || operation == '÷' || operation == '.') { // 处理两个*连续输入，*之前为小数点的情况
                        break;
                    }
                    // Shown as 'x'; buildExpression turns it into '*' before evaluation.
                    equation.append('x');
                } else {
                    equation.append('x');
                }
                refreshDisplay();

                break;
            case R.id.num_tv_div: // 输入/

                if (operationMode == 0) {
                    if (equation.length() == 0) { // 处理/置为首项
                        break;
                    }
                    char operation = equation.charAt(equation.length() - 1);
                    if (operation == '+' || operation == '-' || operation == 'x'
                            || operation == '÷' || operation == '.') { // 处理两个/连续输入，/之前为小数点的情况
                        break;
                    }
                    // Shown as '÷'; buildExpression turns it into '/' before evaluation.
                    equation.append('÷');
                } else {
                    equation.append('÷');
                }
                refreshDisplay();
                break;
            case R.id.num_tv_clear: // 清除按钮

                // Mode is not changed here, but refreshDisplay then sets it to 0.
                equation.setLength(0);
                refreshDisplay();
                break;
            case R.id.num_tv_back: // 退格按钮
                // When the text is longer than 2 and the second-to-last character is '.', two
                // characters go at once so no dangling point remains: "12.5" becomes "12". A
                // shorter text loses one character, and an empty one stays empty.
                if (equation.toString().length() > 2) {
                    if (equation.toString().charAt(equation.toString().length() - 2) == '.') {
                        equation.delete(equation.toString().length() - 2, equation.toString().length());
                    } else if (equation.length() > 0) {
                        equation.deleteCharAt(equation.toString().length() - 1);
                    }
                } else if (equation.length() > 0) {
                    equation.deleteCharAt(equation.toString().length() - 1);
                }
                refreshDisplay();
                break;

            case R.id.num_tv_point: // 输入.

                // Refused on an empty text, right after an operator (empty last operand) or when
                // the current number already has a point: "3+" and "1.5" both ignore it.
                if (equation.length() == 0)
                    break;
                List<String> results = splitOperands();
                String lastStr = results.get(results.size() - 1);
                // 最后一个数是否含有小数点
                if (lastStr.contains(".") || lastStr.length() == 0) {
                    break;
                } else {
                    equation.append('.');
                }
                refreshDisplay();
                break;
            case R.id.num_tv_ok: // 确定按钮,为空，进行计算
                /* 先判断当前情况，如果可以计算出结果，点击ok按钮后直接计算出结果然后返回；
                 *  如果按钮显示的是dy，就进行计算，然后按钮变成sure，点击ok最后再返回；
                 */
                if (operationMode == 0) { // 输入模式
                    // canCalculate can shorten equation: "12+3+" is trimmed to "12+3" before
                    // evaluation, and "12+" is trimmed to "12", which then counts as not
                    // computable.
                    if (canCalculate()) { // 可以计算，切换为计算模式
                        // buildExpression rewrites equation in place into '*' and '/' form; both
                        // branches below overwrite it anyway.
                        String str = ExpressionEvaluator.evaluate(buildExpression());
                        String result = CommonUtils.formatMoney(str);
                        // Either of these formatMoney results is treated as a failed calculation:
                        // a message is shown and the calculator is reset to an empty text in
                        // typing mode.
                        if (result.equals("∞") || result.equals("")) { // 运算出错，则复位计算器
                            Toast.makeText(context, "算式错误，请重新输入",
                                    Toast.LENGTH_SHORT).show();
                            equation.setLength(0);
                            operationMode = 0;
                        } else { // 运算出正确结果，切换为运算模式
                            // The result becomes the first operand and the mode is set to 1; the
                            // listener is called directly rather than through refreshDisplay,
                            // which would put the mode back to 0.
                            equation.setLength(0);
                            equation.append(result);// 计算结果作为第一个操作数
                            operationMode = 1;
                        }
                        okImage.setImageResource(R.drawable.jizhang_sure);
                        calculatorListener.onEquationChanged(equation
                                .toString());
                    } else {// 不可以计算，直接返回
                        // With no operator the text itself is the result, after any trailing '.'
                        // was trimmed: "25." is returned as "25".
                        setResult(equation.toString());
                    }
                } else { // 运算模式直接返回
                    // In result mode the computed value is handed back unchanged.
                    setResult(equation.toString());
                }
                break;
            default:
                break;
        }
    }

    /**
     * 刷新显示
     */
    private void refreshDisplay() {

        // The change that reached 30 characters is undone and the listener is not told.
        if (equation.length() >= 30) {
            Toast.makeText(context, "输入算式太长了亲，算不过来啊...",
                    Toast.LENGTH_SHORT).show();
            equation.deleteCharAt(equation.length() - 1);
        } else {
            // Any accepted edit leaves result mode.
            if (operationMode == 1) {// 计算机当前为运算模式，点击输入将之转换正常输入模式
                operationMode = 0;
            }
            // More than one operand means an operator is present, giving the jizhang_dy icon:
            // "12+" splits into ["12", ""], size 2. "12" or an empty text gives jizhang_sure.
            if (operationMode == 0 && equation.length() != 0
                    && splitOperands().size() != 1) { // 输入模式，等式不为空，操作数大于1
                okImage.setImageResource(R.drawable.jizhang_dy);
            } else {
                okImage.setImageResource(R.drawable.jizhang_sure);
            }
            calculatorListener.onEquationChanged(equation.toString());
        }
    }

    private void setResult(String result) {
        calculatorListener.onResultReady(result);
    }

    /**
     * 待计算表达式合法性检测，表达式纯数字和表达式中出现连续输入的操作符已被处理
     */
    private boolean canCalculate() {
        if (equation == null || equation.length() == 0) { // 算式为空
            return false;
        }
        // Drops one trailing operator or '.' from equation itself, not just from a copy.
        char operation = equation.charAt(equation.length() - 1);
        if (operation == '+' || operation == '-' || operation == 'x'
                || operation == '÷' || operation == '.') { // 检测最后一位是操作符、小数点，直接丢掉
            equation.deleteCharAt(equation.length() - 1);
        }

        String str = equation.toString();
        if (str.length() == 0 || str == null) { // 算式为空
            return false;
        }

        // Any operator makes the text computable, including a leading '-', so a result such as
        // "-5" is sent for evaluation.
        int countOperator = 0;
        for (int i = 0; i < equation.length(); i++) { // 检测运算符情况
            operation = str.charAt(i);
            if (operation == '+' || operation == '-' || operation == 'x'
                    || operation == '÷') {
                countOperator++;
            }
        }

        if (countOperator > 0) { // 有操作符
            return true;
        }
        return false;
    }

    /**
     * x-->* ÷-->/ 获得处理后的等式
     */
    private String buildExpression() {
        // The rewritten form is left in equation as well as returned, so equation no longer holds
        // the display symbols afterwards.
        String str = equation.toString();
        equation.setLength(0);
        for (int i = 0; i < str.length(); i++) {
            char operation = str.charAt(i);
            if (operation == 'x') {
                equation.append('*'); // x-->*
            } else if (operation == '÷') {
                equation.append('/'); // ÷-->/
            } else {
                equation.append(operation); // 其他字符不变
            }
        }
        return equation.toString();
    }

    public void setUserAccountText(String str) {
        userAccountText.setText(str);
    }

    /**
     * 计算器数字、运算符点击回调接口
     */
    public interface OnCalculatorClickListener {
        /**
         * 点击支出或者收入时回调
         */
        public void onInOutClick();

        /**
         * 算式发生变化时回调
         */
        public void onEquationChanged(String equation);

        /**
         * 点击自定义账户时回调
         */
        public void onUserAccountClick();

        /**
         * 计算结果出来时回调
         */
        public void onResultReady(String result);
    }
}
