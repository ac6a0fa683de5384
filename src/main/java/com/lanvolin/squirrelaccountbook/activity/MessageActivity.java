/*
 * Lists the current user's messages from the local MESSAGE table and fills that table from a
 * server request. On open, and whenever the application's visibility listener fires, loadMessages
 * either reads the table straight away or sends request 1026. When that request succeeds,
 * onSuccess inserts each returned message not already stored for this user and then rereads the
 * table. The messages list is shared with the adapter, so it is refilled in place and the adapter
 * is notified. The title bar's right text marks every listed row deleted on a background thread,
 * and onPause stops state notifications once no listed message is unread.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.adapter.MessageAdapter;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.database.AccountDao2;
import com.lanvolin.squirrelaccountbook.interfaces.VisibilityListener;
import com.lanvolin.squirrelaccountbook.model.Message2;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;
import com.lanvolin.squirrelaccountbook.network.ApiRequest;
import com.lanvolin.squirrelaccountbook.repository.ActivityStack;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageActivity extends BaseActivity implements View.OnClickListener, VisibilityListener, TitleBarView.OnRightClickListener {
	private RecyclerView messageList;
	private MessageAdapter messageAdapter;
	/**
	 * This same list instance is handed to MessageAdapter, so it has to be cleared and refilled
	 * rather than replaced.
	 */
	private List<Message2> messages = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		// Registered here and unregistered in onDestroy. While registered, both onShow and onHide
		// reload the list.
		MeApplication.getInstance().registerListener(this);
		setTitleBar("消息", 2, "清空");
		initRecyclerView();
		loadMessages();
	}

	private void initRecyclerView() {
		messageList = (RecyclerView) findViewById(R.id.meaasge_rv_main);
		messageList.setLayoutManager(new LinearLayoutManager(this));
		messageList.setItemAnimator(new DefaultItemAnimator());
		titleBar.setRightTextClickListener(this);
		messageAdapter = new MessageAdapter(this, messages);
		messageList.setAdapter(messageAdapter);
	}

	private void loadMessages() {
		// A network type of -1 takes the offline path: only local rows are shown, with no loading
		// indicator.
		if (CommonUtils.getNetworkType() == -1) {
			refreshMessages();
		} else {
			fetchMessages();
		}
	}

	private void refreshMessages() {
		loadLocalMessages();
		messageAdapter.notifyDataSetChanged();
	}

	private void fetchMessages() {
		showLoading("加载中...");
		ApiRequest request = new ApiRequest(1026);
		request.addNVP("id", 0);
		sendGetRequest(request);
	}

	@Override
	public void onSuccess(int url, JSONObject responseJson) {
		hideLoading();
		if (url == 1026) {
			JSONArray array = responseJson.optJSONArray("data");
			JSONObject object = null;
			// If the data field is missing or is not an array, the loop is skipped, but
			// refreshMessages still runs, so the stored rows are shown anyway.
			for (int i = 0; array != null && i < array.length(); i++) {
				object = array.optJSONObject(i);
				if (object != null) {
					Message2 msg = new Message2();
					msg.setUserId(CommonUtils.getCurrentUserId());
					msg.setMessageId(object.optInt("id"));
					msg.setMessageUuid("messageUuid");
					msg.setTitle(object.optString("title"));
					msg.setContent(object.optString("message"));
					msg.setImagePath(object.optString("imagePath"));
					msg.setGoTo(object.optString("toPageContentClick"));
					msg.setType(object.optInt("type"));
					// optLong gives 0 when insertTime is absent, which sorts that row last in the
					// descending list.
					msg.setLocalCreateTime(object.optLong("insertTime"));
					msg.setIsRead(0);
					msg.setIsDel(0);
					ContentValues values = new ContentValues();
					values.put("userId", CommonUtils.getCurrentUserId());
					values.put("messageId", msg.getMessageId());
					values.put("messageUuid", msg.getMessageUuid());
					values.put("title", msg.getTitle());
					values.put("content", msg.getContent());
					values.put("imagePath", msg.getImagePath());
					values.put("goTo", msg.getGoTo());
					values.put("type", msg.getType());
					values.put("localCreateTime", msg.getLocalCreateTime());
					values.put("isRead", 0);
					values.put("isDel", 0);
					// Duplicates are found by server id plus current user, so fetching the same
					// message again leaves one row. A row that already exists keeps its old
					// fields.
					if (!hasMessage(msg.getMessageId() + ""))
						database.insert2("MESSAGE", values);
				}
			}
			refreshMessages();
		}
	}

	/**
	 * True when at least one MESSAGE row matches the id and the current user, whatever its isDel
	 * flag, so a message deleted locally is not inserted again. The cursor is closed before
	 * returning.
	 */
	public boolean hasMessage(String id) {
		Cursor q = database.query("MESSAGE", "messageId=? and userId=?", new String[] { id, CommonUtils.getCurrentUserId() + "" });
		boolean hasData = q.moveToFirst();
		q.close();
		return hasData;
	}

	/**
	 * A failed request only hides the loading indicator, and the list keeps whatever it showed
	 * before.
	 */
	@Override
	public void onFailure(int url, JSONObject responseJson) {
		hideLoading();
	}

	/**
	 * Reads only rows with isDel=0, type 0 and the current user, newest localCreateTime first.
	 * Rows of any other type are stored by onSuccess but never listed here.
	 */
	private void loadLocalMessages() {
		messages.clear();
		Cursor cursor = database.query("MESSAGE", "isDel=? and userId=? and type=?", new String[] { "0", CommonUtils.getCurrentUserId() + "", "0" }, "localCreateTime desc");
		while (cursor.moveToNext()) {
			Message2 message = new Message2();
			message.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
			message.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
			message.setMessageId(cursor.getInt(cursor.getColumnIndex("messageId")));
			message.setMessageUuid(cursor.getString(cursor.getColumnIndex("messageUuid")));
			message.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			message.setContent(cursor.getString(cursor.getColumnIndex("content")));
			message.setImagePath(cursor.getString(cursor.getColumnIndex("imagePath")));
			message.setGoTo(cursor.getString(cursor.getColumnIndex("goTo")));
			message.setType(cursor.getInt(cursor.getColumnIndex("type")));
			message.setLocalCreateTime(cursor.getLong(cursor.getColumnIndex("localCreateTime")));
			message.setIsRead(cursor.getInt(cursor.getColumnIndex("isRead")));
			message.setIsDel(cursor.getInt(cursor.getColumnIndex("isDel")));
			messages.add(message);
		}
		cursor.close();
	}

	/**
	 * Counts the rows that loadLocalMessages would list and that also have isRead=0. count(*)
	 * returns a single row, so the loop reads it once. If the cursor has no row, the count stays
	 * 0.
	 */
	private int countUnread() {
		String sql = "select count(*) from MESSAGE where isDel=0" + " and userId=" + CommonUtils.getCurrentUserId() + " and type=0" + " and isRead=0";
		Cursor cursor = AccountDao2.getInstance().rawQuery2(sql, (String[]) null);
		int count = 0;
		while (cursor.moveToNext()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	public void onRightClick() {
		trackEvent("CLEARNEWS");
		if (messages.size() == 0) {
			showToast("暂无消息");
			return;
		}

		// Marks every listed message as deleted, then reports the result
		final List<Message2> toDelete = new ArrayList<>(messages);
		// The loop runs on a new thread over toDelete, a snapshot of messages, so a reload that
		// clears the shared list during the loop does not change which rows are updated.
		rx.Observable.create(new rx.Observable.OnSubscribe<Integer>() {
			@Override
			public void call(Subscriber<? super Integer> subscriber) {
				for (Message2 m : toDelete) {
					ContentValues values = new ContentValues();
					values.put("isDel", 1);
					database.update2("MESSAGE", values, "_id=?", new String[] { m.get_id() + "" });
				}
				// onNext(1) is emitted only after every update has returned. If update2 throws,
				// the error reaches onError instead, the reload is skipped, and rows already
				// updated stay marked deleted.
				subscriber.onNext(1);
				subscriber.onCompleted();
			}
		}).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Integer>() {
			@Override
			public void onCompleted() {
				unsubscribe();
			}

			@Override
			public void onError(Throwable e) {
				showToast("清除失败");
			}

			@Override
			public void onNext(Integer integer) {
				// On success the list is reloaded through loadMessages, which again chooses
				// between the local read and the network request.
				if (integer == 1) {
					showToast("清除成功");
					loadMessages();
				}
			}
		});
	}

	@Override
	public void onShow() {
		loadMessages();
	}

	@Override
	public void onHide() {
		loadMessages();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// countUnread runs on the main thread on every pause. MessageDetailActivity starts the
		// notifications again after it marks a message read.
		if (countUnread() == 0) {
			MeApplication.getInstance().stopStateNotifications();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MeApplication.getInstance().unregisterListener(this);
	}

	@Override
	public void onBackPressed() {
		// When no started activity is counted, Back opens WelcomeActivity and closes this screen
		// instead of doing the default back step.
		if (ActivityStack.getInstance().getStartedCount() == 0) {
			Intent i = new Intent();
			i.setClass(this, WelcomeActivity.class);
			startActivity(i);
			finish();
		} else
			super.onBackPressed();
	}
}
