/*
 * Shows one Message2 passed as the serialized "info" extra: its title, its localCreateTime
 * formatted with CommonUtils.chineseDateFormat, and its content. The go button is hidden when the
 * message has no link; otherwise it opens the link through LinkRouter. Half a second after
 * display, the row is marked read by its local _id and the application's state notifications are
 * started.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.database.AccountDao2;
import com.lanvolin.squirrelaccountbook.model.Message2;
import com.lanvolin.squirrelaccountbook.repository.LinkRouter;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.util.Date;

public class MessageDetailActivity extends BaseActivity {
	private TextView titleView, timeView, contentView, goButton;
	private Message2 message;
	private LinkRouter linkRouter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail);
		setTitleBarText("消息", 0);
		initViews();
		showMessage();
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.messagedetail_tv_title);
		timeView = (TextView) findViewById(R.id.messagedetail_tv_time);
		contentView = (TextView) findViewById(R.id.messagedetail_tv_content);
		goButton = (TextView) findViewById(R.id.messagedetail_btn_go);
	}

	private void showMessage() {
		message = (Message2) getIntent().getSerializableExtra("info");
		// A missing extra shows a toast and finishes, and nothing below runs, so no read mark is
		// written.
		if (message == null) {
			showToast("数据错误");
			finish();
		} else {
			titleView.setText(message.getTitle());
			timeView.setText(CommonUtils.chineseDateFormat.format(new Date(message.getLocalCreateTime())));
			contentView.setText(message.getContent());
			linkRouter = LinkRouter.getInstance();
			if (CommonUtils.isEmpty(message.getGoTo())) {
				// INVISIBLE keeps the button's space in the layout, unlike GONE.
				goButton.setVisibility(View.INVISIBLE);
			} else {
				goButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A link the router cannot map to an activity leaves the tap doing nothing
						// and the screen open.
						if (linkRouter.getActivityForLink(message.getGoTo()) != null) {
							linkRouter.openLink(MessageDetailActivity.this, message.getGoTo());
							finish();
						}
					}
				});
			}

			goButton.postDelayed(new Runnable() {
				@Override
				public void run() {
					markAsRead(message.get_id() + "");
					MeApplication.getInstance().startStateNotifications();
				}
			}, 500);
		}
	}

	/**
	 * Only isRead changes. The key is the local MESSAGE _id, not the server messageId.
	 */
	private void markAsRead(String _id) {
		ContentValues values = new ContentValues();
		values.put("isRead", 1);
		AccountDao2.getInstance().update2("MESSAGE", values, "_id=?", new String[] { _id });
	}
}
