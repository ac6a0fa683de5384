package com.lanvolin.squirrelaccountbook.myview.guideview;

import android.view.LayoutInflater;
import android.view.View;

/**
 * One view shown by a Guide beside its target.
 */
public interface GuideComponent {

	/**
	 * Builds the view; it is measured at its wrap_content size.
	 */
	View createView(LayoutInflater inflater);

	/**
	 * Side of the target the view sits on: 1 left, 2 right, 3 below, 4 above.
	 */
	int getLocation();

	/**
	 * Alignment along that side: 16 start (top or left edges line up), 32 end (bottom or right
	 * edges line up), 48 centre.
	 */
	int getSize();

	/**
	 * Shift in dp after placing.
	 */
	int getOffsetX();

	int getOffsetY();
}
