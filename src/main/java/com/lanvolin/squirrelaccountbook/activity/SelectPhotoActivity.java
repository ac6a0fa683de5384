/*
 * Runs a two-level photo picker inside the body container: a PhotoFolderFragment first, then a
 * PhotoFragment for the album the user picks. The folder fragment calls onAlbumSelected with its
 * items. Those items are cleared of selection and passed to a new PhotoFragment as arguments. The
 * photo fragment calls onSelectionChanged, which returns the first chosen item's absolute path as
 * the activity result and finishes. backStackDepth tracks whether the photo level is showing, so
 * the back key either closes the activity or returns to the folder list.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.model.AccountItem;
import com.lanvolin.squirrelaccountbook.model.AccountItemList;
import com.lanvolin.squirrelaccountbook.fragments.PhotoFolderFragment;
import com.lanvolin.squirrelaccountbook.fragments.PhotoFragment;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;

import java.util.ArrayList;
import java.util.List;

public class SelectPhotoActivity extends FragmentActivity implements PhotoFolderFragment.FolderCallback, PhotoFragment.PhotoCallback {

	private FragmentManager fragmentManager;
	private TitleBarView titleBar;
	/**
	 * Passed to PhotoFragment as the "count" argument in onAlbumSelected.
	 */
	private int photoCount;
	private PhotoFolderFragment folderFragment;
	
	private List<AccountItem> selectedPhotos = new ArrayList<AccountItem>();
	/**
	 * 0 while the folder list is on top and 1 after onAlbumSelected pushes a photo page; onKeyDown
	 * reads it to choose between finishing and going back.
	 */
	private int backStackDepth = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_selectphoto);
		
		initViews();
	}

	private void initViews() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		fragmentManager = getSupportFragmentManager();
		titleBar = (TitleBarView) findViewById(R.id.titlebar);
		titleBar.setupBar(true, "选择相册", 0, null);
		
		folderFragment = new PhotoFolderFragment();
		final FragmentTransaction transaction = fragmentManager.beginTransaction();

		transaction.add(R.id.body, folderFragment);
		// The folder fragment sits on the back stack itself, so the popBackStack call in onKeyDown
		// pops only the pages above it and keeps the folder list.
		transaction.addToBackStack(null);
		transaction.commit();
	}

	@Override
	public void onAlbumSelected(List<AccountItem> list) {
		titleBar.setTitleText("选择相册");
		fragmentManager.beginTransaction();
		final PhotoFragment photoFragment = new PhotoFragment();
		final Bundle bundle = new Bundle();
		final AccountItemList data = new AccountItemList();
		// Clears earlier ticks so the photo page opens with nothing chosen, even when the same
		// item objects were ticked on a previous visit.
		for (AccountItem item : list) {
			item.setChoose(false);
		}
		data.setList(list);
		bundle.putInt("count", photoCount);
		bundle.putSerializable("list", data);
		photoFragment.setArguments(bundle);
		// The folder list is hidden rather than removed, so onKeyDown can show the same instance
		// again.
		fragmentManager.beginTransaction().hide(folderFragment).commit();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		transaction.add(R.id.body, photoFragment);
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction.addToBackStack(null);
		transaction.commit();
		backStackDepth++;
	}

	@Override
	public void onSelectionChanged(List<AccountItem> list) {
		// Rebuilds the selection from the ticked items of the list the photo fragment reports.
		selectedPhotos.clear();
		for (AccountItem item : list) {
			if (item.isChoose())
				selectedPhotos.add(item);
		}
		Intent intent = new Intent();
		// Only one path is returned, under the "path" extra; for example, with the second and
		// fifth items ticked, only the second's absolute path is sent back.
		intent.putExtra("path", selectedPhotos.get(0).getPath_absolute());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && backStackDepth == 0) {
			finish();
		} else if (keyCode == KeyEvent.KEYCODE_BACK && backStackDepth == 1) {
			// State is reset before the folder list is shown again, so the next back press at
			// depth 0 finishes the activity.
			backStackDepth--;
			titleBar.setTitleText("选择相册");
			selectedPhotos.clear();
			fragmentManager.beginTransaction().show(folderFragment).commit();
			getSupportFragmentManager().popBackStack(0, 0);
		}
		return false;
	}
}
