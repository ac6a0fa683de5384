/*
 * Draws a centered horizontal row of page dots for a ViewPager. setSelectedPage gives the dot at
 * the chosen index the system "online" presence drawable and every other dot the "invisible" one.
 * Dot size and spacing start in dp and are turned into pixels during construction.
 */
package com.lanvolin.squirrelaccountbook.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.lanvolin.squirrelaccountbook.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager包含小圆点的Indicator
 */
public class PageIndicatorView extends LinearLayout {
	private Context context = null;
	/**
	 * Given in dp and replaced by the pixel value in init, so after construction this field and
	 * dotSpacing hold pixels.
	 */
	private int dotSize = 15;
	private int dotSpacing = 4;
	private List<View> dots = new ArrayList<View>();
	public PageIndicatorView(Context context) {
		this(context, null);
	}

	public PageIndicatorView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PageIndicatorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// All constructors pass through here, so init runs exactly once per instance.
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		this.setGravity(Gravity.CENTER);
		this.setOrientation(LinearLayout.HORIZONTAL);

		this.dotSize = DisplayUtils.dipToPx(context, this.dotSize);
		this.dotSpacing = DisplayUtils.dipToPx(context, this.dotSpacing);
	}

	/**
	 * A position outside 0 to dots.size() - 1 leaves every dot with the unselected drawable.
	 */
	public void setSelectedPage(int position) {
		for (int i = 0; i < this.dots.size(); ++i) {
			if (i == position) {
				this.dots.get(i).setBackgroundResource(android.R.drawable.presence_online);
			} else {
				this.dots.get(i).setBackgroundResource(android.R.drawable.presence_invisible);
			}
		}
	}
}
