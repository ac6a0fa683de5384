/*
 * Shows a grid of years. Each cell's text is the year, and a tap passes that text to the
 * registered OnYearClickListener. A new cell view is inflated on every getView call.
 */
package com.lanvolin.squirrelaccountbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;

import java.util.ArrayList;
import java.util.List;

public class YearAdapter extends BaseAdapter {
	
	/**
	 * This empty list is replaced by the list passed to the constructor.
	 */
	private List<Integer> years = new ArrayList<Integer>();
	private Context context;
	private OnYearClickListener listener;
	public YearAdapter(Context context,List<Integer> years){
		this.context = context;
		this.years = years;
	}
	
	@Override
	public int getCount() {
		
		return years.size();
	}

	@Override
	public Object getItem(int position) {
		return years.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is always overwritten with a newly inflated view.
		convertView = LayoutInflater.from(context).inflate(R.layout.item_gv_year, null);
		final TextView showYear = (TextView) convertView.findViewById(R.id.year_tv_main);
		showYear.setText(""+String.valueOf(years.get(position)));
		showYear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View key_v) {
				String key = ((TextView)key_v).getText().toString();
				// The listener receives the year as displayed text, a String and not an Integer.
				// setOnYearClickListener must be called before the first tap, because the listener
				// is used here without a null check.
				listener.onYearClick(key);
			}
		});
		return convertView;
	}
	
	public void setOnYearClickListener(OnYearClickListener listener){
		this.listener = listener;
	}
	
	public interface OnYearClickListener{
		public void onYearClick(String year);
	}
}
