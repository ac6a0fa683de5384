/*
 * Shows the current book's income or expense totals per label for a time range, as a pie chart
 * with a list below it. onCreateView binds the views and builds a placeholder chart. It then calls
 * loadData, which works out the range and queries the totals asynchronously. The callback refills
 * the labels list that the adapter shares and reshapes the pie slices to match the rows. The arrow
 * buttons shift the calendar by one budget period, the header toggles income and expense, and a
 * custom range can come back from TimeSelectActivity; each of these reruns loadData. The fragment
 * registers as a user listener on attach, so execute and book changes also reload, and it
 * unregisters in onDestroy.
 */
package com.lanvolin.squirrelaccountbook.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.activity.ChartCategoryDetailActivity;
import com.lanvolin.squirrelaccountbook.activity.TimeSelectActivity;
import com.lanvolin.squirrelaccountbook.adapter.ChartLabelListAdapter;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.database.BudgetManager;
import com.lanvolin.squirrelaccountbook.interfaces.ActionCallback;
import com.lanvolin.squirrelaccountbook.interfaces.TypedCallbacks;
import com.lanvolin.squirrelaccountbook.model.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.model.InOutType;
import com.lanvolin.squirrelaccountbook.model.MonthCollectLabelInfo;
import com.lanvolin.squirrelaccountbook.repository.AccountQuery;
import com.lanvolin.squirrelaccountbook.utils.AppConfig;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import lecho.lib.hellocharts.animation.ChartAnimationListener;
import lecho.lib.hellocharts.listener.PieChartOnValueSelectListener;
import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.PieChartView;

/**
 * View clicks, label clicks from the adapter, and the execute/accept callbacks all funnel into
 * loadData or into opening another activity.
 */
public class ChartLabelFragment extends BaseFragment implements View.OnClickListener, ChartLabelListAdapter.OnLabelClickListener, ActionCallback
{
	private RecyclerView recyclerView;
	private PieChartView pieChart ;
	private ImageButton leftButton;
	private ImageButton rightButton ;
	private TextView timeText ;
	private TextView typeText;
	private TextView amountText ;
	private LinearLayout changeButton ;
	private ChartLabelListAdapter adapter;
	
	/**
	 * Holds the slice list the chart draws; loadData either edits these slices in place or gives
	 * it a new, longer list.
	 */
	private PieChartData pieData;//饼图数据
	private AccountQuery statisticsService = AccountQuery.getInstance();//数据库操作
	/**
	 * The adapter keeps this same list instance, so it is cleared and refilled, never reassigned;
	 * otherwise notifyDataSetChanged would show stale rows.
	 */
	private List<MonthCollectLabelInfo> labels = new ArrayList<MonthCollectLabelInfo>();//标签列表
	private List<SliceValue> slices = new ArrayList<SliceValue>();//饼图分块
	/**
	 * initPieChart creates this many slices with value 1, so a full one-colour circle shows before
	 * any data arrives.
	 */
	private int sliceCount = 1;//初始分块数
	/**
	 * Reset to 0 and summed again in every successful query callback.
	 */
	private double total = 0;//总数额
	private Calendar calendar = Calendar.getInstance();//日历
	/**
	 * Holds exactly one id, the current book's; it is refilled on attach and on book change.
	 */
	private Set<Integer> accountIds = new HashSet<Integer>();
	private int inOutType = InOutType.OutPut.value;//收入支出类型
	/**
	 * The initial range is the current calendar month; loadData replaces it while timeMode is 0.
	 */
	private long startTime = CommonUtils.getYearMonthStartMillis(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));//开始时间
	private long endTime = CommonUtils.getYearMonthEndMillis(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));//结束时间
	/**
	 * 0 means the range comes from the budget period around calendar; 1 means a custom range from
	 * TimeSelectActivity. Nothing here sets it back to 0.
	 */
	private int timeMode = 0;//时间模式
	//预算类型
	private BudgetManager periodHelper = BudgetManager.getInstance();
	/**
	 * Read from the current book here and read again at each period-mode load; updateTimeText
	 * treats 0 to 3 as month, quarter, year and all time.
	 */
	private int budgetType = MeApplication.currentBook.getBookCurrentBudgetType();
	
	/************************************初始化变量**********************************************/
	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// Clearing before adding keeps a single id even if the fragment is attached again.
		accountIds.clear();
		accountIds.add(MeApplication.currentBook.get_id());
		// Paired with removeUserListener in onDestroy; while registered, execute and accept reload
		// the chart.
		MeApplication.getInstance().addUserListener(this);
	}
	
	//创建Fragment(静态构造)
	public static ChartLabelFragment newInstance(Bundle bundle)
	{
		ChartLabelFragment fragment = new ChartLabelFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	
	
	/****************************初始化视图********************************************/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle)
	{
		View mView = inflater.inflate(R.layout.fragment_chart_label,null);
		bindViews(mView);
		// setupChart must run before loadData, because the query callback uses adapter and
		// pieData.
		setupChart();//设置饼图
		loadData();//加载数据
		return mView;
	}

	//绑定视图
	private void bindViews(View mView)
	{
		recyclerView = (RecyclerView) mView.findViewById(R.id.chartlabel_rv_list);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setHasFixedSize(true);
		leftButton = (ImageButton) mView.findViewById(R.id.chartlabel_iv_timeleft);
		rightButton = (ImageButton) mView.findViewById(R.id.chartlabel_iv_timeright);
		timeText = (TextView) mView.findViewById(R.id.chartlabel_tv_time);
		pieChart = (PieChartView) mView.findViewById(R.id.chart);
		changeButton = (LinearLayout)mView.findViewById(R.id.change_btn);
		typeText = (TextView) mView.findViewById(R.id.t_tag);
		amountText = (TextView) mView.findViewById(R.id.t_account);
		
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		changeButton.setOnClickListener(this);
		timeText.setOnClickListener(this);
		
	}
	
	//设置图表
	private void setupChart()
	{
		//列表
		adapter = new ChartLabelListAdapter(getActivity(),labels);
		adapter.setOnItemClickListener(this);
		recyclerView.setAdapter(adapter);
		//饼状图
		pieChart.setOnValueTouchListener(new PieValueListener());
		initPieChart();
	}
	
	//加载饼图数据
	private void loadData()
	{
		// In custom mode the startTime and endTime stored by onActivityResult are kept as they
		// are.
		if(timeMode == 0)
		{
			budgetType = MeApplication.currentBook.getBookCurrentBudgetType();
			// getPeriodRangeAt returns the start and end of the period containing calendar; it is
			// called once per bound.
			startTime = periodHelper.getPeriodRangeAt(budgetType,calendar)[0];
			endTime = periodHelper.getPeriodRangeAt(budgetType,calendar)[1];
			if(budgetType == 3)//全部时间
			{
				// When the helper gives -1 for both bounds, the start stays -1 and the end becomes
				// a fixed time parsed from a date literal, so the query still has an upper bound.
				if(startTime == -1 && endTime == -1)
				{
					startTime = -1;
					endTime = CommonUtils.parseDateTime("2065年12月31日00:00:00");
				}
			}
		}
		// The label is updated before the query, so it shows the new period while the result is
		// pending.
		updateTimeText();
		// The result arrives in the callback. A null result leaves the previous list, chart and
		// header unchanged.
		statisticsService.queryTextInfoTotals(accountIds, inOutType, startTime, endTime, new TypedCallbacks.ValueConsumer<List<MonthCollectLabelInfo>>() {

			@Override
			public void accept(List<MonthCollectLabelInfo> value)
			{
				if(value != null)
				{
					// Clear the old total so only this period's money is summed.
					total = 0;
					labels.clear();
					labels.addAll(value);
					adapter.notifyDataSetChanged();
                    // sliceList is the chart's live list, so setTarget on its entries animates
                    // directly.
                    List<SliceValue> sliceList = pieData.getValues();
                    int size = value.size();
                    if(size != 0)
                    {
                        // Example: 5 slices and 3 rows. Slices 0 to 2 take their ratio and a
                        // "label:money" text, and slices 3 and 4 animate to 0;
                        // PieAnimationListener then deletes the zero slices. An equal count goes
                        // to the else branch instead.
                        if(sliceList.size() > size)//多余分块置零
                        {
                            for(int i=0;i<sliceList.size();i++)
                            {
                                if(i < size)
                                {
                                    total += value.get(i).getMoney();
                                    sliceList.get(i).setTarget((float)value.get(i).getRatio());
                                    sliceList.get(i).setLabel(value.get(i).getLabel() + ":" + value.get(i).getMoney());
                                }
                                else
                                {
                                    sliceList.get(i).setTarget(0);
                                }
                            }
                            pieChart.startDataAnimation();
                            // The listener trims zero-valued slices once the animation finishes,
                            // so the next load compares against the shorter list.
                            pieChart.setDataAnimationListener(new PieAnimationListener());
                        }
                        else//分块不足需添加
                        {
                            List<SliceValue> list
                            = new ArrayList<SliceValue>();
                            for(int i=0;i<size;i++)
                            {
                                total +=value.get(i).getMoney();
                                if(i<sliceList.size())
                                {
                                    list.add(sliceList.get(i));
                                }
                                else
                                {
                                    list.add(new SliceValue(0,Color.parseColor(AppConfig.COLOR_HEX_STRINGS[i])));
                                }
                            }
                            // The new list replaces the old one. slices is then repointed at what
                            // the chart holds, so the targets and labels below reach the drawn
                            // slices.
                            pieData.setValues(list);
                            pieChart.setPieChartData(pieData);
                            slices = pieData.getValues();
                            // slices.size() equals size here, so value.get(i) stays in range.
                            for(int i=0;i<slices.size();i++)
                            {
                                slices.get(i).setLabel(value.get(i).getLabel() + ":" + value.get(i).getMoney());
                                slices.get(i).setTarget((float)value.get(i).getRatio());
                            }
                            pieChart.startDataAnimation();
                        }
                    }
                    else
                    {
                        //无数据时使用占位
                        for(int i=0;i<sliceList.size();i++)
                        {
                            if(i==0)
                            {
                                sliceList.get(0).setTarget(1);
                                sliceList.get(0).setLabel("暂无数据");
                            }
                            else
                            {
                                sliceList.get(i).setTarget(0);
                            }
                        }
                        pieChart.startDataAnimation();
                        pieChart.setDataAnimationListener(new PieAnimationListener());
                    }
					//设置头部
					if(inOutType == InOutType.OutPut.value)
					{
						typeText.setText("支出");
					}
					else
					{
						typeText.setText("收入");
					}
					// The total is turned into a string by concatenation before formatting, e.g.
					// 1234.5 becomes "1234.5".
					String avg = CommonUtils.formatMoney(total + "");
					amountText.setText(avg);
					// Font size steps down with length: 10 or more characters gives 8, exactly 9
					// gives 13, and 8 or fewer gives 18.
					if (avg.length() > 9) 
					{
						amountText.setTextSize(8);
					}
					else if (avg.length() > 8) 
					{
						amountText.setTextSize(13);
					}
					else 
					{
						amountText.setTextSize(18);
					}
					pieChart.startDataAnimation();
				}
			}
				
		});
	}
	
	/********************************标签点击************************************/
	@Override
	public void onLabelClick(MonthCollectLabelInfo data)
	{
		// Sends the current label, the in/out type and the exact range shown, so the detail screen
		// covers the same period.
		Intent intent = new Intent(getActivity(),ChartCategoryDetailActivity.class);
		intent.putExtra("label", data.getLabel());
		intent.putExtra("inoutType", inOutType);
		intent.putExtra("type", 1);
		intent.putExtra("startTime", startTime);
		intent.putExtra("endTime", endTime);
		startActivity(intent);
	}
	
	/*******************************饼图逻辑******************************************/
	//初始化饼图
	private void initPieChart()
	{
		// On the first call total is still 0, so the header starts at a formatted zero.
		String avg = CommonUtils.formatMoney(total+"");
		for(int i=0;i < sliceCount;i++)
		{
			// Each placeholder slice gets value 1 and the colour at its index in
			// COLOR_HEX_STRINGS.
			SliceValue slice = new SliceValue(1,Color.parseColor(AppConfig.COLOR_HEX_STRINGS[i]));
			slices.add(slice);
		}
		
		pieData = new PieChartData(slices);
		//饼图样式
		pieData.setHasLabels(false);
		pieData.setHasLabelsOnlyForSelected(false);
		pieData.setHasLabelsOutside(false);
		pieData.setHasCenterCircle(true);
		// -1 as an ARGB int is opaque white.
		pieData.setCenterCircleColor(-1);
	
		//设置头部
		if(inOutType == InOutType.OutPut.value)
		{
			typeText.setText("支出");
		}
		else
		{
			typeText.setText("收入");
		}
		amountText.setText(avg);
		// Only two size tiers are used here; loadData uses three.
		if (avg.length() > 8) 
		{
			amountText.setTextSize(13);
		}
		else 
		{
			amountText.setTextSize(18);
		}
		pieChart.setPieChartData(pieData);
	}
	
	//饼图点击监听器
	private class PieValueListener implements PieChartOnValueSelectListener
	{

		@Override
		public void onValueSelected(int arcIndex, SliceValue value)
		{
			// Shows the slice label set by loadData, such as "label:money", or the no-data text.
			Toast.makeText(ChartLabelFragment.this.getActivity(),String.valueOf(value.getLabelAsChars()),Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onValueDeselected(){}
	}
	
	//饼图动画监听器
	private class PieAnimationListener implements ChartAnimationListener
	{
		@Override
		public void onAnimationStarted(){}
		
		/**
		 * slices is repointed at the list pieData.getValues() returns. Entries are removed through the
		 * iterator so the list can shrink while it is walked, and the next loadData compares
		 * against this shorter size.
		 */
		@Override
		public void onAnimationFinished()
		{
			// 移除数值为0的分块
			slices = pieData.getValues();
			if(slices != null)
			{
				Iterator<SliceValue> it = slices.iterator();
				while(it.hasNext())
				{
					if(it.next().getValue() == 0)
					{
						it.remove();
					}
				}
			}
		}
	}

	/********************************************导航栏逻辑************************************/
	//设置时间
	private void updateTimeText()
	{
		// In period mode the text follows budgetType; any other value leaves the previous text
		// unchanged.
		if(timeMode == 0)
		{
			switch (budgetType)
			{
				case 0://月
					timeText.setText(CommonUtils.formatMonthLabel(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)));
					break;
				case 1://季度
					// The quarter is derived from the month by the helper before formatting.
					timeText.setText(CommonUtils.formatQuarterLabel(calendar.get(Calendar.YEAR), periodHelper.getQuarterOf(calendar.get(Calendar.MONTH))));
					break;
				case 2://年
					timeText.setText(calendar.get(Calendar.YEAR) + "年");
					break;
				case 3://全部时间
					timeText.setText("全部时间");
					break;
				default:
					break;
			}
		}
		else
		{
			// In custom mode both bounds are shown with dotDateFormat, joined by " ~ ".
			timeText.setText(CommonUtils.dotDateFormat.format(new Date(startTime)) + " ~ " + CommonUtils.dotDateFormat.format(new Date(endTime)));
		}
	}
	
	@Override
	public void execute()
	{
		// Reloads with the current range, type and account ids.
		loadData();
	}

	@Override
	public void accept(AccountBookInfo value)
	{
		// The argument is not used: the ids are rebuilt from MeApplication.currentBook before
		// reloading.
		accountIds.clear();
		accountIds.add(MeApplication.currentBook.get_id());
		loadData();
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			//收入支出切换
			case R.id.change_btn:
				// Only inOutType flips; the range and timeMode stay, so a custom range survives
				// the toggle.
				if(inOutType == InOutType.OutPut.value)
				{
					inOutType = InOutType.InPut.value;
				}
				else
				{
					inOutType = InOutType.OutPut.value;
				}
				showLoading("labelincomeout");
				loadData();
				break;
			//上一页按钮
			case R.id.chartlabel_iv_timeleft:
				// Each arrow moves one period: 1 month, 3 months or 1 year. Budget type 3 moves
				// nothing. Calendar.add keeps the day inside the new month and rolls the year, e.g.
				// January minus 1 becomes December of the previous year.
				if(budgetType == 0)
				{
					calendar.add(Calendar.MONTH, -1);
				}
				else if(budgetType == 1)
				{
					calendar.add(Calendar.MONTH, -3);
				}
				else if(budgetType == 2)
				{
					// calendar.YEAR reached through the instance is the static Calendar.YEAR; the
					// year is set directly, one year back.
					calendar.set(calendar.YEAR, calendar.get(Calendar.YEAR) - 1);
				}
				loadData();
				break;
			//下一页按钮
			case R.id.chartlabel_iv_timeright:
				// Mirrors the left arrow with positive steps; budget type 3 only reloads.
				if(budgetType == 0)
				{
					calendar.add(Calendar.MONTH, 1);
				}
				else if(budgetType == 1)
				{
					calendar.add(Calendar.MONTH, 3);
				}
				else if(budgetType == 2)
				{
					calendar.set(calendar.YEAR, calendar.get(Calendar.YEAR) + 1);
				}
				loadData();
				break;
			//选择时间
			case R.id.chartlabel_tv_time:
				// Request code 12 is matched in onActivityResult.
				showLoading("labeltime");
				startActivityForResult(new Intent(getActivity(),TimeSelectActivity.class)
				.putExtra("startTime", startTime)
				.putExtra("endTime", endTime), 12);
				break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The arrows are hidden for any result with data, even when the returned times are then
		// rejected.
		if(requestCode == 12 && data != null)//自由选择时间
		{
			leftButton.setVisibility(View.GONE);
			rightButton.setVisibility(View.GONE);
			long start = data.getLongExtra("startTime", 0);
			long end = data.getLongExtra("endTime", 0);
			// A missing extra defaults to 0, so a range is applied only when both bounds are
			// present and non-zero; it then switches to custom mode.
			if(start != 0 && end != 0)//时间有效
			{
				startTime = start;
				endTime = end;
				timeMode = 1;
				loadData();
			}
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		MeApplication.getInstance().removeUserListener(this);
	}
}
