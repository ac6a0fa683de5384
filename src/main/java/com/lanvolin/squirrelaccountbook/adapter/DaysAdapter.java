/*
 * Builds and shows a month grid for a calendar GridView. setDate adds blank cells for the weekdays
 * before the 1st, then one CalendarInfo per day. Each day is marked if it is today and graded by
 * the expense total AccountDao returns for it. setDays copies the built list into the adapter's
 * own list and refreshes the grid, and getView draws each cell with its day number, a selection or
 * today circle, and a colored triangle for the grade. Today's year, month and day are read once,
 * in the constructor, before buildMonth moves the shared calendar to other months.
 */
package com.lanvolin.squirrelaccountbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.database.AccountDao;
import com.lanvolin.squirrelaccountbook.model.CalendarInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class DaysAdapter extends BaseAdapter {

	/**
	 * Fixed to GMT+8, so "today" follows that zone and not the device zone. buildMonth reuses this
	 * same instance.
	 */
	private Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00")); // 用来装载当前的日期 
	private List<CalendarInfo> days = new ArrayList<CalendarInfo>();
	/**
	 * Today's values, captured in the constructor. month is 1-based here (1–12), unlike the
	 * 0-based Calendar month that buildMonth receives.
	 */
	private int day;
	private int month;
	private int year;
	private Context context;
	public DaysAdapter(Context context){
		this.context = context;
		initToday();
	}
	
	
	/**
	 * selectMonth is a 0-based Calendar month (0 = January), because buildMonth adds 1 before it
	 * matches or compares the month.
	 */
	public void setDate(int selectYear,int selectMonth,int selectDay){
		buildMonth(selectYear, selectMonth, selectDay);
	}
	
	/**
	 * Copies the entries into the adapter's own list, so later changes to the passed list don't
	 * reach the grid until setDays is called again.
	 */
	public void setDays(List<CalendarInfo> days){
		this.days.clear();
		this.days.addAll(days);
		notifyDataSetChanged();
	}
	
	private void initToday(){
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH)+1;
		day = calendar.get(Calendar.DATE);
	}

	@Override
	public int getCount() {
		return days.size();
	}

	@Override
	public Object getItem(int position) {
		return days.get(position);
	}
	
	/**
	 * Returns the live internal list, so changes made by the caller appear on the next refresh.
	 */
	public List<CalendarInfo> getDays(){
		return days;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DayViewHolder holder = null;
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_gv_days, null);
			holder = new DayViewHolder();
			holder.dayText = (TextView) convertView.findViewById(R.id.days_tv_day);
			holder.selectedMarker = (ImageView) convertView.findViewById(R.id.days_iv_sel1);
			holder.markerImage = (ImageView) convertView.findViewById(R.id.days_iv_jiao);
			convertView.setTag(holder);
		}else{
			holder = (DayViewHolder) convertView.getTag();
		}
		setMarker(holder.markerImage, days.get(position).getGrade());
		if(days.get(position).isSelected()){
			holder.selectedMarker.setVisibility(View.VISIBLE);
			holder.selectedMarker.setImageResource(R.drawable.circlered);
		}else{
			// The hidden branch still sets the red circle, so a recycled cell starts from the same
			// image as a selected one.
			holder.selectedMarker.setVisibility(View.INVISIBLE); // 否则隐藏 
			holder.selectedMarker.setImageResource(R.drawable.circlered);
		}
		
		// Checked after the selected state, so today's cell shows the gray circle even when it is
		// also selected.
		if(days.get(position).isToday()){ 
			holder.selectedMarker.setVisibility(View.VISIBLE);
			holder.selectedMarker.setImageResource(R.drawable.circlegray);
		}
		// Leading blank cells carry an empty day string, so they show no number.
		holder.dayText.setText(days.get(position).getDay());
		return convertView;
	}
	

	/**
	 * Grades -1 (blank cell) and 1 (spent 0 to 50) hide the triangle. Grades 2, 3 and 4 show
	 * yellow, orange and red, and any other value shows gray.
	 */
	private void setMarker(ImageView markerImage,int grade){
		switch (grade) {
		case -1:
			markerImage.setVisibility(View.INVISIBLE);
			break;
		case 1:
			markerImage.setVisibility(View.INVISIBLE);
			break;

		case 2:
			markerImage.setVisibility(View.VISIBLE);
			markerImage.setImageResource(R.drawable.triangleyellow);
			break;
		case 3:
			markerImage.setVisibility(View.VISIBLE);
			markerImage.setImageResource(R.drawable.triangleorange);
			break;
		case 4:
			markerImage.setVisibility(View.VISIBLE);
			markerImage.setImageResource(R.drawable.trianglered);
			break;
		default:
			markerImage.setVisibility(View.VISIBLE);
			markerImage.setImageResource(R.drawable.trianglegray);
			break;
		}
	}
	
	
	private void buildMonth(int year,int month,int currentSelectedDay) {

		int dayNum = 0;  //当月的日子数
		// Moves the shared calendar to the 1st of the month, so DAY_OF_WEEK below gives that day's
		// weekday.
		calendar.set(year, month, 1);   //设置真实的日历时间
		int dayForFirst = calendar.get(Calendar.DAY_OF_WEEK);  //得到该月1号所在的星期

		
		List<CalendarInfo> lists = new ArrayList<CalendarInfo>();
		            switch (month+1) {
		            case 1:
		            case 3:
		            case 5:
		            case 7:
		            case 8:
		            case 10:
		            case 12:
		                dayNum = 31;
		                break;
		            case 4:
		            case 6:
		            case 9:
		            case 11:
		                dayNum = 30;
		                break;
		            case  2:
		                // Gregorian leap rule: divisible by 4 but not by 100, or divisible by 400.
		                // So 1900 gets 28 days and 2000 gets 29.
		                if (year%4==0&&year%100!=0||year%400==0) {    //判读闰年
		                    dayNum = 29;
		                }else {
		                    dayNum = 28;
		                }
		                break;

		            default:
		                break;
		            }
		
		int leadingBlanks = 0;
		// Equivalent to DAY_OF_WEEK minus 1, with Sunday (1) in the first column. For example, a
		// 1st falling on a Wednesday (4) gets 3 blank cells.
		switch (dayForFirst) {     //确定该月1号之前占几天
		case 1:
			leadingBlanks = 0;
			break;
		case 2:
			leadingBlanks = 1;
			break;
		case 3:
			leadingBlanks = 2;
			break;
		case 4:
			leadingBlanks = 3;
			break;
		case 5:
			leadingBlanks = 4;
			break;
		case 6:
			leadingBlanks = 5;
			break;
		case 7:
			leadingBlanks = 6;
			break;
		default:
			break;
		}
		
		for (int i=0; i<leadingBlanks; i++){  //将前面占几天的空格加入List
			CalendarInfo info = new CalendarInfo();
			info.setDay("");
			info.setToday(false);
			info.setSelected(false);
			// Grade -1 keeps setMarker from drawing a triangle on blank cells.
			info.setGrade(-1);
			lists.add(info);
		}

		
		for(int i=1;i<=dayNum;i++){  //将该月的日子加入到list
			CalendarInfo info = new CalendarInfo();
			info.setDay(i+ "");
			// Compares against the 1-based month captured at construction, hence month+1.
			if(this.year==year && this.month == month+1 && this.day == i){ // 判断哪天需要标记今天 
				info.setToday(true);
			}else{
				info.setToday(false);
			}
			// The lookup key is the year, 年, the 1-based month, 月, the day and 日, with no zero
			// padding. For example, month index 2 and day 5 give the year followed by 年3月5日.
			final double sumMoney = AccountDao.getInstance().sumExpenseForDay(year+"年"+(month+1)+"月"+i+"日");
			// Grades by total spent: 0–50 gives 1, over 50 up to 150 gives 2, over 150 up to 250
			// gives 3, and over 250 gives 4. A negative total sets no grade, so the entry keeps
			// the grade CalendarInfo starts with.
			if(sumMoney >=0 && sumMoney <=50){
				info.setGrade(1);
			}else if(sumMoney > 50 && sumMoney <= 150){
				info.setGrade(2);
			}else if(sumMoney > 150 && sumMoney <= 250){
				info.setGrade(3);
			}else if(sumMoney >250){
				info.setGrade(4);
			}
			lists.add(info);
		}
		
		setDays(lists); // 设置GirdView的值 
	}
	
	class DayViewHolder{
		TextView dayText;
		ImageView selectedMarker;
		ImageView markerImage;
	}
}
