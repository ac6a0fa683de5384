/*
 * Supplies one GuideComponent piece: createView inflates the loading_commponent3 layout with no
 * parent, and the getters return fixed values of location 1, size 32 and no x or y offset.
 */
package com.lanvolin.squirrelaccountbook.dialog.loading;

import android.view.LayoutInflater;
import android.view.View;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.myview.guideview.GuideComponent;

public class LoadingComponent3 implements GuideComponent {

	@Override
	public View createView(LayoutInflater inflater) {		
		return inflater.inflate(R.layout.loading_commponent3, null);
	}

	@Override
	public int getLocation() {
		return 1;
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
		return 0;
	}


}
