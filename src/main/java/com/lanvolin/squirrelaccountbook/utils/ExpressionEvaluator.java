package com.lanvolin.squirrelaccountbook.utils;

public class ExpressionEvaluator {
    private final String expr;
    private int pos;

    private ExpressionEvaluator(String expr) {
        this.expr = expr;
    }

    /**
     * Evaluates digits, '.' and + - * / with the usual precedence; a '-' may stand before a
     * number, e.g. "-3+4*2" gives "5.0". Returns Double.toString(result), or "" for a malformed
     * expression, NaN or an infinite result (division by zero). Never null.
     */
    public static String evaluate(String expr) {
        if (expr == null) {
            return "";
        }
        try {
            ExpressionEvaluator parser = new ExpressionEvaluator(expr);
            double result = parser.parseSum();
            // "-5/0" would format to "-∞", which the callers do not catch, so every infinity is
            // refused here.
            if (parser.pos != expr.length() || Double.isNaN(result) || Double.isInfinite(result)) {
                return "";
            }
            return Double.toString(result);
        } catch (NumberFormatException e) {
            return "";
        }
    }

    private double parseSum() {
        double value = parseProduct();
        while (pos < expr.length() && (expr.charAt(pos) == '+' || expr.charAt(pos) == '-')) {
            char op = expr.charAt(pos++);
            double right = parseProduct();
            value = op == '+' ? value + right : value - right;
        }
        return value;
    }

    private double parseProduct() {
        double value = parseNumber();
        while (pos < expr.length() && (expr.charAt(pos) == '*' || expr.charAt(pos) == '/')) {
            char op = expr.charAt(pos++);
            double right = parseNumber();
            value = op == '*' ? value * right : value / right;
        }
        return value;
    }

    /**
     * An empty operand or one like "1.2.3" throws NumberFormatException.
     */
    private double parseNumber() {
        if (pos < expr.length() && expr.charAt(pos) == '-') {
            pos++;
            return -parseNumber();
        }
        int start = pos;
        while (pos < expr.length()
                && ((expr.charAt(pos) >= '0' && expr.charAt(pos) <= '9') || expr.charAt(pos) == '.')) {
            pos++;
        }
        return Double.parseDouble(expr.substring(start, pos));
    }
}
