/*
 * Supplies one GuideComponent piece: createView inflates the loading_commponent4 layout with no
 * parent, and the getters return fixed values of location 4, size 32, x offset 0 and y offset -30.
 */
package com.lanvolin.squirrelaccountbook.dialog.loading;

import android.view.LayoutInflater;
import android.view.View;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.myview.guideview.GuideComponent;

public class LoadingComponent4 implements GuideComponent {

	@Override
	public View createView(LayoutInflater inflater) {		
		return inflater.inflate(R.layout.loading_commponent4, null);
	}

	@Override
	public int getLocation() {
		return 4;
	}

	@Override
	public int getSize() {
		return 32;
	}

	@Override
	public int getOffsetX() {
		return 0;
	}

	@Override
	public int getOffsetY() {
		return -30;
	}


}
