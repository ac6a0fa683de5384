/*
 * Rong360 screen whose only customisation is passing 3 to setPackageVersion.
 */
package com.lanvolin.squirrelaccountbook.activity;

/**
 * 融360界面
 */
public class Rong360Activity extends BaseRong360Activity {

	@Override
	protected void initContent() {
		setPackageVersion(3);
	}
}
