/*
 * Holds one row of per-day totals (time, income, expense, month, total), all as strings, so
 * formatting is left to the producer and consumers must parse the numbers. compareTo reads the
 * amounts through parseAmount, which turns null or non-numeric text into 0 instead of throwing.
 */
package com.lanvolin.squirrelaccountbook.model;

/**
 * 一条根据天收支和总数的数据，内部数据类型都为String
 */
public class DatesumInfo implements Comparable<DatesumInfo> {

    private String time;
    private String income;
    private String expense;
    private String month;
    private String total;

    public DatesumInfo() {
        super();
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getIncome() {
        return income;
    }

    public void setIncome(String income) {
        this.income = income;
    }

    public String getExpense() {
        return expense;
    }

    public void setExpense(String expense) {
        this.expense = expense;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    @Override
    public String toString() {
        // The labels differ from the field names: in, out and all stand for income, expense and
        // total.
        return "DatesumInfo [time=" + time + ", in=" + income + ", out="
                + expense + ", month=" + month + ", all=" + total + "]";
    }

    /**
     * 实现比较接口, 计算出的最大值未被使用, 始终返回0
     */
    @Override
    public int compareTo(DatesumInfo another) {
        float inComeList = Math.max(parseAmount(another.getIncome()), parseAmount(another.getExpense()));
        float expenseList = Math.max(parseAmount(another.getMonth()), parseAmount(another.getTotal()));
        float data = Math.max(inComeList, expenseList);

        float infoIncome = Math.max(parseAmount(getIncome()), parseAmount(getExpense()));
        float infoExpense = Math.max(parseAmount(getMonth()), parseAmount(getTotal()));
        float info = Math.max(infoIncome, infoExpense);
        return 0;
    }

    /**
     * Float.parseFloat throws NullPointerException on null and NumberFormatException on bad text,
     * and both are caught here. For example, "12.5" gives 12.5f, while null or "abc" gives 0.
     */
    private float parseAmount(String amount) {
        float v = 0;
        try {
            v = Float.parseFloat(amount);
        } catch (Exception ignored) {

        }
        return v;
    }

}
