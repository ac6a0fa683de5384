/*
 * Shows how much of a budget is left: a money view gets the remaining amount, a ring view gets the
 * remaining share, and an image view gets an icon. The icon is chosen by that share and by the
 * current book's model type. The constructor loads the budgets of one type through BudgetManager
 * and builds four icon tables, one per budget state. Each call to updateBudget finds the budget
 * for an id and date, falling back to today. It sums the expenses of the period the type selects
 * and then refreshes all three views.
 */
package com.lanvolin.squirrelaccountbook.repository;

import android.content.Context;
import android.widget.ImageView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.database.AccountDao;
import com.lanvolin.squirrelaccountbook.database.BudgetManager;
import com.lanvolin.squirrelaccountbook.model.BudgetInfo;
import com.lanvolin.squirrelaccountbook.myview.CircleRingView;
import com.lanvolin.squirrelaccountbook.myview.MoneyTextView;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class BudgetIconUpdater {
    /**
     * All four tables hold ten drawables at indexes 0 to 9, looked up by
     * MeApplication.currentBook.getModelType(). A model type outside 0 to 9 makes get() throw
     * IndexOutOfBoundsException. Index 9 repeats the icons of index 0.
     */
    private ArrayList<Integer> goodIconIds = new ArrayList<>();
    private ArrayList<Integer> overBudgetIconIds = new ArrayList<>();
    private ArrayList<Integer> normalIconIds = new ArrayList<>();
    private ArrayList<Integer> unsetIconIds = new ArrayList<>();
    /**
     * 0 sums a month, 1 a quarter, 2 a year and 3 all expenses. Any other value falls back to the
     * month.
     */
    private int budgetType;

    private BudgetManager budgetManager = BudgetManager.getInstance();
    private Context context;
    private ImageView iconView;
    private MoneyTextView moneyView;
    private CircleRingView ringView;

    public BudgetIconUpdater(Context context, ImageView iconView, MoneyTextView moneyView, CircleRingView ringView, int budgetType) {
        this.context = context;
        this.iconView = iconView;
        this.moneyView = moneyView;
        this.ringView = ringView;
        this.budgetType = budgetType;
        // Budgets of this type are loaded once here; the findBudget calls in updateBudget depend
        // on this step having run first.
        budgetManager.fillBudgets(budgetType);

        //图标
        goodIconIds.add(0, R.drawable.songshu_chongzu);
        goodIconIds.add(1, R.drawable.xueyuan_chongzu);
        goodIconIds.add(2, R.drawable.chuchai_chongzu);
        goodIconIds.add(3, R.drawable.zhuangxiu_chongzu);
        goodIconIds.add(4, R.drawable.haizi_chongzu);
        goodIconIds.add(5, R.drawable.lvxing_chongzu);
        goodIconIds.add(6, R.drawable.jiaotong_chongzu);
        goodIconIds.add(7, R.drawable.licai_chongzu);
        goodIconIds.add(8, R.drawable.yiliao_chongzu);
        goodIconIds.add(9, R.drawable.songshu_chongzu);

        overBudgetIconIds.add(0, R.drawable.songshu_chaochu);
        overBudgetIconIds.add(1, R.drawable.xueyuan_chaochu);
        overBudgetIconIds.add(2, R.drawable.chuchai_chaochu);
        overBudgetIconIds.add(3, R.drawable.zhuangxiu_chaochu);
        overBudgetIconIds.add(4, R.drawable.haizi_chaochu);
        overBudgetIconIds.add(5, R.drawable.lvxing_chaochu);
        overBudgetIconIds.add(6, R.drawable.jiaotong_chaochu);
        overBudgetIconIds.add(7, R.drawable.licai_chaochu);
        overBudgetIconIds.add(8, R.drawable.yiliao_chaochu);
        overBudgetIconIds.add(9, R.drawable.songshu_chaochu);

        normalIconIds.add(0, R.drawable.songshu_yiban);
        normalIconIds.add(1, R.drawable.xueyuan_yiban);
        normalIconIds.add(2, R.drawable.chuchai_yiban);
        normalIconIds.add(3, R.drawable.zhuangxiu_yiban);
        normalIconIds.add(4, R.drawable.haizi_yiban);
        normalIconIds.add(5, R.drawable.lvxing_yiban);
        normalIconIds.add(6, R.drawable.jiaotong_yiban);
        normalIconIds.add(7, R.drawable.licai_yiban);
        normalIconIds.add(8, R.drawable.yiliao_yiban);
        normalIconIds.add(9, R.drawable.songshu_yiban);

        unsetIconIds.add(0, R.drawable.songshu_shezhi);
        unsetIconIds.add(1, R.drawable.xueyuan_shezhi);
        unsetIconIds.add(2, R.drawable.chuchai_shezhi);
        unsetIconIds.add(3, R.drawable.zhuangxiu_shezhi);
        unsetIconIds.add(4, R.drawable.haizi_shezhi);
        unsetIconIds.add(5, R.drawable.lvxing_shezhi);
        unsetIconIds.add(6, R.drawable.jiaotong_shezhi);
        unsetIconIds.add(7, R.drawable.licai_shezhi);
        unsetIconIds.add(8, R.drawable.yiliao_shezhi);
        unsetIconIds.add(9, R.drawable.songshu_shezhi);
    }

    public void updateBudget(Calendar calendar, int budgetId) {
        BudgetInfo budgetInfo = budgetManager.findBudget(budgetId, calendar);

        double sumOfExpense;
        // The period containing the given calendar date sets the expense sum, except for type 3,
        // which ignores the date.
        switch (budgetType) {
            case 0:
                sumOfExpense = AccountDao.getInstance().sumExpenseForMonth(calendar);
                break;
            case 1:
                sumOfExpense = AccountDao.getInstance().sumExpenseForQuarter(calendar);
                break;
            case 2:
                sumOfExpense = AccountDao.getInstance().sumExpenseForYear(calendar);
                break;
            case 3:
                sumOfExpense = AccountDao.getInstance().sumTotalExpense();
                break;
            default:
                sumOfExpense = AccountDao.getInstance().sumExpenseForMonth(calendar);
                break;
        }


        // When no budget exists for the requested date, the current date's budget is shown
        // instead, but the expense sum still covers the requested period.
        if (budgetInfo == null) {
            budgetInfo = budgetManager.findBudget(budgetId, Calendar.getInstance());//找不到时使用当前时间的预算
        }

        // A missing, zero or negative budget shows "无预算", the unset icon and a full ring. This
        // check also keeps the ratio below from dividing by zero.
        if (budgetInfo == null || budgetInfo.getBudget() <= 0) {
            moneyView.setTextMoney("无预算");
            setIcon(unsetIconIds.get(MeApplication.currentBook.getModelType()));
            ringView.setRatio(1);
        } else {
            moneyView.setTextMoney(CommonUtils.formatMoney(budgetInfo.getBudget() - sumOfExpense + ""));
            // Remaining share of the budget. With a budget of 1000, spending 300 gives 0.7 (good
            // icon), spending 800 gives 0.2 (normal icon) and spending 1200 gives -0.2
            // (over-budget icon).
            double ratio = (budgetInfo.getBudget() - sumOfExpense) / budgetInfo.getBudget();
            // A ratio of exactly 0.5 counts as normal. Any ratio above 1, which a negative expense
            // sum would produce, falls through to the over-budget icon.
            if (ratio >= 0 && ratio <= 0.5f) {
                setIcon(normalIconIds.get(MeApplication.currentBook.getModelType()));
            } else if (ratio > 0.5 && ratio <= 1) {
                setIcon(goodIconIds.get(MeApplication.currentBook.getModelType()));
            } else {
                setIcon(overBudgetIconIds.get(MeApplication.currentBook.getModelType()));
            }
            // The ring gets the raw ratio, so it can be negative once spending passes the budget.
            ringView.setRatio(ratio);
        }
    }

    /**
     * Protected, so a subclass can change how the chosen drawable is applied.
     */
    protected void setIcon(int resId) {
        iconView.setImageResource(resId);
    }
}
