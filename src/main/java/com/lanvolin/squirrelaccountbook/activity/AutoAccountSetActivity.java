/*
 * Shows a form for creating or editing a recurring bookkeeping plan and saves it as one
 * AUTOACCOUNT plan row plus one TASK row per scheduled date. Each form row opens a selection
 * dialog, and the dialog's listener updates both a field and the matching TextView. In edit mode
 * initData first fills these from the "info" extra. On confirm, onRightClick validates the fields,
 * then on a background thread expands the period into timestamps with buildRepeatTimes and writes
 * the rows, which are linked by a shared bindId. Editing keeps the plan's bindId, updates the plan
 * row and replaces its TASK rows, and a successful save starts SyncUploadService, sets result code
 * 14 and closes the screen.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.model.AutoAccountInfo;
import com.lanvolin.squirrelaccountbook.model.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.model.Category;
import com.lanvolin.squirrelaccountbook.model.Account2;
import com.lanvolin.squirrelaccountbook.database.BookDao;
import com.lanvolin.squirrelaccountbook.database.CategoryDao;
import com.lanvolin.squirrelaccountbook.database.UserAccountDao;
import com.lanvolin.squirrelaccountbook.dialog.AccountSelectDialog;
import com.lanvolin.squirrelaccountbook.dialog.AmountEditDialog;
import com.lanvolin.squirrelaccountbook.dialog.BookSelectDialog;
import com.lanvolin.squirrelaccountbook.dialog.CategorySelectDialog;
import com.lanvolin.squirrelaccountbook.dialog.ChongfuZhouqiSelectDialog;
import com.lanvolin.squirrelaccountbook.dialog.FangshiSelectDialog;
import com.lanvolin.squirrelaccountbook.dialog.TimeSelectDialog;
import com.lanvolin.squirrelaccountbook.interfaces.TypedCallbacks;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;
import com.lanvolin.squirrelaccountbook.synchronous.SyncUploadService;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AutoAccountSetActivity extends BaseActivity implements View.OnClickListener,
		TitleBarView.OnRightClickListener {
	/**
	 * 0 means a new plan is being created; initData sets it to 1 when an existing plan was passed
	 * in, and onRightClick branches on it.
	 */
	private int editMode = 0;
	/**
	 * In edit mode this holds the plan passed in, whose _id and bindId the update uses; in new
	 * mode it is an empty placeholder.
	 */
	private AutoAccountInfo bill = null;
	/**
	 * Defaults to the application's current book so a new plan has a book before any selection; in
	 * edit mode initData replaces it with the plan's own book.
	 */
	private AccountBookInfo book = MeApplication.currentBook;
	private Category category;
	private Account2 account;

	// 记账属性
	private String amount;
	/**
	 * Display text for the entry type, written to the database as type 0 when it equals "支出" and 1
	 * otherwise.
	 */
	private String paymentType = "支出";
	/**
	 * Epoch milliseconds from the time dialog; onRightClick treats 0 as "not chosen yet", and
	 * endTime below follows the same rule.
	 */
	private long startTime;
	private long endTime;
	/**
	 * Display text of the period, such as "每月"; the numeric type saved is read back from
	 * repeatText by getRepeatType, not from this field.
	 */
	private String repeatType;

	private LinearLayout bookLayout;
	private LinearLayout paymentTypeLayout;
	private LinearLayout amountLayout;
	private LinearLayout categoryLayout;
	private LinearLayout accountLayout;
	private LinearLayout startTimeLayout;
	private LinearLayout repeatLayout;
	private LinearLayout endTimeLayout;
	private TextView bookText;
	private TextView paymentTypeText;
	private TextView amountText;
	private TextView categoryText;
	private TextView accountText;
	private TextView startTimeText;
	private TextView repeatText;
	private TextView endTimeText;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_autoaccountset);
		initViews();
		// Runs after initViews because it writes into the text views that initViews looks up.
		initData();
	}

	private void initViews() {
		setTitleBar("周期记账", 2, "完成");

		// 分类布局
		bookLayout = (LinearLayout) findViewById(R.id.autoaccountset_lin_book);
		paymentTypeLayout = (LinearLayout) findViewById(R.id.autoaccountset_lin_fangshi);
		amountLayout = (LinearLayout) findViewById(R.id.autoaccountset_lin_jine);
		categoryLayout = (LinearLayout) findViewById(R.id.autoaccountset_lin_leibie);
		accountLayout = (LinearLayout) findViewById(R.id.autoaccountset_lin_zhanghu);
		startTimeLayout = (LinearLayout) findViewById(R.id.autoaccountset_lin_kaishishijian);
		repeatLayout = (LinearLayout) findViewById(R.id.autoaccountset_lin_zhouqi);
		endTimeLayout = (LinearLayout) findViewById(R.id.autoaccountset_lin_jieshushijian);

		bookText = (TextView) findViewById(R.id.autoaccountset_tv_book);
		paymentTypeText = (TextView) findViewById(R.id.autoaccountset_tv_fangshi);
		amountText = (TextView) findViewById(R.id.autoaccountset_tv_jine);
		categoryText = (TextView) findViewById(R.id.autoaccountset_tv_leibie);
		accountText = (TextView) findViewById(R.id.autoaccountset_tv_zhanghu);
		startTimeText = (TextView) findViewById(R.id.autoaccountset_tv_kaishishijian);
		repeatText = (TextView) findViewById(R.id.autoaccountset_tv_zhouqi);
		endTimeText = (TextView) findViewById(R.id.autoaccountset_tv_jieshushijian);

		bookLayout.setOnClickListener(this);
		paymentTypeLayout.setOnClickListener(this);
		amountLayout.setOnClickListener(this);
		categoryLayout.setOnClickListener(this);
		accountLayout.setOnClickListener(this);
		startTimeLayout.setOnClickListener(this);
		repeatLayout.setOnClickListener(this);
		endTimeLayout.setOnClickListener(this);

		// The title bar's right text ("完成") triggers onRightClick, which validates and saves.
		titleBar.setRightTextClickListener(this);
	}

	private void initData() {
		// A null extra means a new plan; otherwise the screen edits the serialized plan.
		bill = (AutoAccountInfo) getIntent().getSerializableExtra("info");
		if (bill == null) { // 新增
			bill = new AutoAccountInfo();
			bookText.setText(book.getName());
			paymentTypeText.setText(paymentType);

		} else { // 编辑

			// From here on the fields are loaded from the stored plan so that onRightClick can
			// save them unchanged if the user edits nothing.
			editMode = 1;

			// 数据初始化
			book = BookDao.getInstance().getBookById(bill.getBookId());
			// Stored type 0 becomes "支出" and any other value becomes "收入".
			paymentType = bill.getType() == 0 ? "支出" : "收入";
			amount = Utils.formatMoney(bill.getMoney());
			category = CategoryDao.getInstance()
					.getCategoryById(bill.getCategoryId());
			account = UserAccountDao.getInstance().getAccountById(bill.getAccountId());
			startTime = bill.getStartTime();
			endTime = bill.getEndTime();
			// Turns the stored timeType into display text, which getRepeatType later turns back
			// into the same number when saving.
			repeatType = getRepeatText(bill.getTimeType());

			// If the book, category or account no longer resolves, the screen closes before any
			// view is filled or any field can be saved.
			if (account == null || category == null || book == null) {
				showToast("数据错误");
				finish();
				return;
			}
			bookText.setText(book.getName());
			startTimeText.setText(Utils.chineseDateFormat.format(new Date(startTime)));
			endTimeText.setText(Utils.chineseDateFormat.format(new Date(endTime)));
			amountText.setText(amount);
			paymentTypeText.setText(paymentType);
			categoryText.setText(category.getName());
			repeatText.setText(repeatType);
			accountText.setText(account.getName());
		}
	}

	/**
	 * Each check returns on its first failure with one toast, so the order below decides which
	 * message the user sees.
	 */
	@Override
	public void onRightClick() {
		if (book == null) {
			showToast("请先选择账本~");
			return;
		}
		if (category == null) {
			showToast("请先选择类别~");
			return;
		}
		if (account == null) {
			showToast("请先选择所属账户~");
			return;
		}
		if (Utils.isEmpty(paymentType)) {
			showToast("请选择记账方式~");
			return;
		}
		if (Utils.isEmpty(amount)) {
			showToast("请输入记账金额~");
			return;
		}
		if (Utils.isEmpty(repeatType)) {
			showToast("请选择记账周期~");
			return;
		}
		if (startTime == 0) {
			showToast("请选择记账开始时间~");
			return;
		}
		if (endTime == 0) {
			showToast("请选择记账结束时间~");
			return;
		}
		// The start must not be earlier than now, so saving an edited plan whose start has already
		// passed requires picking a new start date.
		if (startTime < Utils.getCurrentTime()) {
			showToast("开始时间不能小于当前时间哦亲~");
			return;
		}
		if (startTime == endTime) {
			showToast("开始时间和结束时间不能相同~");
			return;
		}
		if (startTime > endTime) {
			showToast("结束时间不能早于开始时间~");
			return;
		}
		// Rejects zero and negative amounts; for example "0.00" parses to 0 and is refused.
		if (Double.parseDouble(amount) == 0
				|| Double.parseDouble(amount) < 0) {
			showToast("金额输入有误~");
			return;
		}
		if (editMode == 0) { // 新增
			// The database work runs on a new thread, and the subscriber's callbacks are delivered
			// on the main thread.
			Observable.create(new Observable.OnSubscribe<Integer>() {
				@Override
				public void call(Subscriber<? super Integer> emitter) {
					// 构建计划任务的时间点
					List<Long> times = buildRepeatTimes(
							getRepeatType(), startTime, endTime);
					// 生成绑定id
					int bindId = generateBindId();

					// 向账单表写数据
					{
						// Inserts the plan row; totalAccountCount records how many dated tasks
						// follow, and alreadyAccountCount starts at 0.
						ContentValues values = new ContentValues();
						values.put("userId", Utils.getCurrentUserId());
						values.put("bindId", bindId);
						values.put("money", amount);
						values.put("timeType", getRepeatType());
						values.put("type", paymentType.equals("支出") ? 0 : 1);
						values.put("categoryId", category.getId());
						values.put("bookId", book.get_id());
						values.put("accountId", account.get_id());
						values.put("localCreateTime",System.currentTimeMillis());
						values.put("startTime", startTime);
						values.put("endTime", endTime);
						// Equals the number of TASK rows inserted below, one per timestamp.
						values.put("totalAccountCount", times.size());
						values.put("alreadyAccountCount", 0);
						values.put("isDel", 0);
						values.put("isUpdate", 0);
						values.put("updateTime", System.currentTimeMillis());
						values.put("updateState", 0);
						values.put("uuid",Utils.createUuid());
						database.insert2("AUTOACCOUNT", values);
					}
					// 依次向计划任务表写数据
					for (int i = 0; i < times.size(); i++) {
						// Adds one pending task (iskeep 0) per timestamp, carrying the same
						// bindId, money, book, category, account and type as the plan row.
						ContentValues values = new ContentValues();
						values.put("iskeep", 0); // 是否已经记账
						values.put("accountId", account.get_id()); // 关联的账户
						values.put("bindId", bindId); // 账单周期表id
						// 得到每条计划任务的记账日期
						values.put("keepaccounttime", times.get(i));
						values.put("money", amount); // 金额
						values.put("textInfo", "自动记账"); // 普通描述
						values.put("localImagePath", ""); // 本地图片地址
						values.put("localCreateTime", System.currentTimeMillis());
						values.put("accountBookId", book.get_id()); // 所属账本
						values.put("categoryId", category.getId()); // 类别
						values.put("type", paymentType.equals("支出") ? 0 : 1);
						values.put("userId", Utils.getCurrentUserId()); // 所属用户
						values.put("autoRecodeType", getRepeatType());
						values.put("label", "其它"); // 标签
						database.insert2("TASK", values);
					}
					// Emits a single value after all inserts; onNext treats it as success.
					emitter.onNext(0);
					emitter.onCompleted();
				}
			}).subscribeOn(Schedulers.newThread())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Subscriber<Integer>() {

						// In RxJava 1, onStart runs synchronously inside subscribe() on the
						// calling thread, here the main thread, before the background work begins.
						@Override
						public void onStart() {
							super.onStart();
							showLoading("正在新建周期记账...");
						}

						@Override
						public void onCompleted() {
							hideLoading();
						}

						@Override
						public void onError(Throwable e) {
							// On failure the loading view is hidden and the screen stays open
							// with a toast.
							Utils.ignoreText(e.toString());
							hideLoading();
							showToast("新建周期记账失败~");
						}

						@Override
						public void onNext(Integer o) {
							showToast("新建周期记账成功~");
							// Starts the upload service so the new rows can be synchronised, then
							// returns result code 14 to the caller and closes.
							startService(new Intent(AutoAccountSetActivity.this, SyncUploadService.class));
							setResult(14);
							finish();
						}
					});

		} else { // 编辑
			Observable.create(new Observable.OnSubscribe<Integer>() {
				@Override
				public void call(Subscriber<? super Integer> emitter) {
					// 构建计划任务的时间点
					List<Long> times = buildRepeatTimes(
							getRepeatType(), startTime, endTime);
					// 沿用原有的绑定id
					int bindId = bill.getBindId();
					// 向账单表写数据
					{
						// Builds the new values for the existing plan row; columns not put here,
						// such as uuid and localCreateTime, are left out of the update.
						ContentValues values = new ContentValues();
						values.put("userId", Utils.getCurrentUserId());
						values.put("bindId", bindId);
						values.put("money", amount);
						values.put("timeType", getRepeatType());
						values.put("type", paymentType.equals("支出") ? 0 : 1);
						values.put("categoryId", category.getId());
						values.put("bookId", book.get_id());
						values.put("accountId", account.get_id());
						values.put("startTime", startTime);
						values.put("endTime", endTime);
						values.put("totalAccountCount", times.size());
						// The count of tasks already recorded restarts at 0 because every TASK row
						// for this bindId is recreated.
						values.put("alreadyAccountCount", 0);
						values.put("isUpdate", 0);
						values.put("updateTime", System.currentTimeMillis());
						// updateState is 1 here, while a new plan is inserted with 0.
						values.put("updateState", 1);
						// The plan row is matched by its _id; its tasks are then deleted by bindId
						// before the new ones are inserted.
						database.update2("AUTOACCOUNT", values, "_id=?",
								new String[] { bill.get_id() + "" });

						// 删除对应计划任务的所有数据
						database.deleteRecords("TASK","bindId=?",
								new String[] { bindId + "" });
					}
					// 重新向计划表添加数据
					for (int i = 0; i < times.size(); i++) {
						// Must run after the delete above: the new rows share the same bindId and
						// would otherwise be removed with the old ones.
						ContentValues values = new ContentValues();
						values.put("iskeep", 0); // 是否已经记账
						values.put("accountId", account.get_id()); // 关联的账户
						values.put("bindId", bindId); // 账单周期表id
						// 得到每条计划任务的记账日期
						values.put("keepaccounttime", times.get(i));
						values.put("money", amount); // 金额
						values.put("textInfo", "自动记账"); // 普通描述
						values.put("localImagePath", ""); // 本地图片地址
						values.put("localCreateTime", System.currentTimeMillis());
						values.put("accountBookId", book.get_id()); // 所属账本
						values.put("categoryId", category.getId()); // 类别
						values.put("type", paymentType.equals("支出") ? 0 : 1);
						values.put("userId", Utils.getCurrentUserId()); // 所属用户
						values.put("autoRecodeType", getRepeatType());
						values.put("label", "其它"); // 标签
						database.insert2("TASK", values);
					}
					emitter.onNext(0);
					emitter.onCompleted();
				}
			}).subscribeOn(Schedulers.newThread())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Subscriber<Integer>() {

						@Override
						public void onStart() {
							super.onStart();
							showLoading("正在修改周期记账...");
						}

						@Override
						public void onCompleted() {
							hideLoading();
						}

						@Override
						public void onError(Throwable e) {
							Utils.ignoreText(e.toString());
							hideLoading();
							showToast("修改周期记账失败~");
						}

						@Override
						public void onNext(Integer o) {
							showToast("修改周期记账成功~");
							startService(new Intent(AutoAccountSetActivity.this, SyncUploadService.class));
							setResult(14);
							finish();
						}
					});
		}
	}

	/**
	 * Builds the id from the current month, day, hour, minute and second; for example 5 March
	 * 14:07:09 gives 305140709, and the largest value, 1231235959, still fits in an int.
	 */
	public int generateBindId() {
		SimpleDateFormat sdf = new SimpleDateFormat("MMddHHmmss");
		Date date = new Date();
		return Integer.parseInt(sdf.format(date));
	}

	// 构建自动记账时间
	public static List<Long> buildRepeatTimes(int timetype, long startTime,
			long endTime) {
		// Returns the plan's dates as epoch milliseconds in ascending order; timetype 0 or any
		// unlisted value falls through the switch and yields an empty list.
		List<Long> times = new ArrayList<>();
		switch (timetype) {
		case 1: // 日周期
			// Both bounds are moved to 08:08:08 on their own day by formatting the date and
			// parsing it back, so every generated time has that clock time.
			startTime = Utils.parseTime(Utils.chineseDateFormat.format(new Date(startTime))
					+ "08:08:08");
			endTime = Utils.parseTime(Utils.chineseDateFormat.format(new Date(endTime))
					+ "08:08:08");
			// The end is inclusive; for example, a start on the 1st and an end on the 3rd give
			// three daily times, while a weekly plan over the same days gives one.
			while (startTime <= endTime) {
				times.add(startTime);
				startTime += 24 * 60 * 60 * 1000L;
			}
			break;
		case 2: // 周周期
			startTime = Utils.parseTime(Utils.chineseDateFormat.format(new Date(startTime))
					+ "08:08:08");
			endTime = Utils.parseTime(Utils.chineseDateFormat.format(new Date(endTime))
					+ "08:08:08");
			while (startTime <= endTime) {
				times.add(startTime);
				startTime += 7 * 24 * 60 * 60 * 1000L;
			}
			break;
		case 3: // 月周期
			// Monthly dates keep the start's day of month; each month of every year from the start
			// year to the end year is tried, and the candidates are then filtered by the
			// unadjusted bounds.
			int years = Integer.parseInt(Utils.yearFormat.format(new Date(
					startTime)));
			int day = Integer.parseInt(Utils.dayFormat.format(new Date(
					startTime)));
			int endyears = Integer.parseInt(Utils.yearFormat.format(new Date(
					endTime)));
			// Days up to 28 exist in every month, so the date text is used as is.
			if (day <= 28) { // 小于等于28号
				while (years <= endyears) {
					for (int i = 1; i <= 12; i++) {
						String timetext = years + "年" + i + "月" + day
								+ "日08:08:08";
						long time = Utils.parseTime(timetext);
						// Drops any candidate outside the window, for example months before the
						// start month in the first year.
						if (time < startTime || time > endTime)
							continue;

						times.add(time);
					}
					years++;
				}
			} else if (day == 29 || day == 30) { // 29号和30号
				while (years <= endyears) {
					for (int i = 1; i <= 12; i++) {
						String timetext = years + "年" + i + "月" + day
								+ "日08:08:08";
						// For day 29 or 30, February uses 29 in leap years (divisible by 4 but not
						// by 100, or divisible by 400) and 28 otherwise; for example, 2024 gives
						// 29 February and 2023 gives 28 February.
						if (i == 2) {
							if ((years % 4 == 0 && years % 100 != 0)
									|| (years % 400 == 0))
								timetext = years + "年" + i + "月29日08:08:08";
							else
								timetext = years + "年" + i + "月28日08:08:08";
						}
						long time = Utils.parseTime(timetext);
						if (time < startTime || time > endTime)
							continue;
						
						times.add(time);
					}
					years++;
				}
			} else if (day == 31) {
				while (years <= endyears) {
					for (int i = 1; i <= 12; i++) {
						String timetext = years + "年" + i + "月" + day
								+ "日08:08:08";
						// For day 31, February follows the same leap rule, and April, June,
						// September and November are clamped to the 30th.
						if (i == 2) { // 二月
							if ((years % 4 == 0 && years % 100 != 0)
									|| (years % 400 == 0)) { // 闰年
								timetext = years + "年" + i + "月29日08:08:08";
							} else {
								timetext = years + "年" + i + "月28日08:08:08";
							}
						} else if (i == 4 || i == 6 || i == 9 || i == 11) {
							timetext = years + "年" + i + "月30日08:08:08";
						}
						long time = Utils.parseTime(timetext);
						if (time < startTime || time > endTime)
							continue;
						
						times.add(time);
					}
					years++;
				}
			}
			break;
		case 4: // 季周期
			// Here both bounds are moved to midnight instead of 08:08:08. The variables years,
			// endyears and day declared in case 3 are in the same switch block scope and are
			// reassigned before use.
			startTime = Utils.parseTime(Utils.chineseDateFormat.format(new Date(startTime))
					+ "00:00:00");
			endTime = Utils.parseTime(Utils.chineseDateFormat.format(new Date(endTime))
					+ "00:00:00");
			years = Integer.parseInt(Utils.yearFormat.format(new Date(
					startTime)));
			endyears = Integer.parseInt(Utils.yearFormat.format(new Date(
					endTime)));
			day = Integer.parseInt(Utils.dayFormat.format(new Date(
					startTime)));
			if (day <= 28) {
				while (years <= endyears) {
					// Quarterly dates use months 1, 4, 7 and 10 only; for example, a start on 15
					// February 2024 skips 15 January and keeps 15 April, 15 July and 15 October.
					for (int i = 1; i <= 12; i = i + 3) {
						String timetext = years + "年" + i + "月" + day
								+ "日08:08:08";
						long time = Utils.parseTime(timetext);
						if (time < startTime || time > endTime)
							continue;
						
						times.add(time);
					}
					years++;
				}
			} else if (day == 29 || day == 30) {
				while (years <= endyears) {
					for (int i = 1; i <= 12; i = i + 3) {
						String timetext = years + "年" + i + "月" + day
								+ "日08:08:08";
						if (i == 2) {
							if ((years % 4 == 0 && years % 100 != 0)
									|| (years % 400 == 0))
								timetext = years + "年" + i + "月29日08:08:08";
							else
								timetext = years + "年" + i + "月28日08:08:08";
						}

						long time = Utils.parseTime(timetext);
						if (time < startTime || time > endTime)
							continue;
						
						times.add(time);
					}
					years++;
				}
			} else if (day == 31) {
				while (years <= endyears) {
					for (int i = 1; i <= 12; i = i + 3) {
						String timetext = years + "年" + i + "月" + day
								+ "日08:08:08";
						if (i == 2) { // 二月
							if ((years % 4 == 0 && years % 100 != 0)
									|| (years % 400 == 0)) { // 闰年
								timetext = years + "年" + i + "月29日08:08:08";
							} else {
								timetext = years + "年" + i + "月28日08:08:08";
							}
						} else if (i == 4 || i == 6 || i == 9 || i == 11) {
							timetext = years + "年" + i + "月30日08:08:08";
						}
						long time = Utils.parseTime(timetext);
						if (time < startTime || time > endTime)
							continue;
						
						times.add(time);
					}
					years++;
				}
			}
			break;
		}
		return times;
	}

	/**
	 * Routes each form row's click to its dialog; the two time rows share one dialog and pass 0
	 * for the start or 1 for the end.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.autoaccountset_lin_book:
			showBookDialog();
			break;
		case R.id.autoaccountset_lin_fangshi:
			showPaymentTypeDialog();
			break;
		case R.id.autoaccountset_lin_jine:
			showAmountDialog();
			break;
		case R.id.autoaccountset_lin_leibie:
			showCategoryDialog();
			break;
		case R.id.autoaccountset_lin_zhanghu:
			showAccountDialog();
			break;
		case R.id.autoaccountset_lin_kaishishijian:
			showTimeDialog(0);
			break;
		case R.id.autoaccountset_lin_zhouqi:
			showRepeatDialog();
			break;
		case R.id.autoaccountset_lin_jieshushijian:
			showTimeDialog(1);
			break;
		}
	}

	/**
	 * Derives the type from the label currently shown, not from the repeatType field, returning 0
	 * when the view is missing, hidden, empty or shows unmatched text such as "不重复".
	 */
	public int getRepeatType() { // 0.不重复 1.天 2.周 3.月 4.季度
		int repeat = 0;
		if (repeatText == null)
			return repeat;
		String repeatTypeStr = repeatText.getText().toString();
		// An empty or hidden period label is treated as "不重复" (0).
		if (repeatText.getVisibility() == View.GONE
				|| repeatText.getText().equals(""))
			return repeat;
		if (repeatText.getText().toString().equals("每天"))
			repeat = 1;
		else if (repeatText.getText().toString().equals("每周"))
			repeat = 2;
		else if (repeatText.getText().toString().equals("每月"))
			repeat = 3;
		else if (repeatText.getText().toString().equals("每季度"))
			repeat = 4;
		return repeat;
	}
	
	/**
	 * Inverse of getRepeatType for types 1 to 4; any other value, including 0, yields "不重复".
	 */
	public String getRepeatText(int timetype) {
		String result = "不重复";
		switch (timetype) {
		case 1: // 日周期
			result = "每天";
			break;
		case 2: // 周周期
			result = "每周";
			break;
		case 3: // 月周期
			result = "每月";
			break;
		case 4: // 季周期
			result = "每季度";
			break;
		}
		return result;
	}

	private void showPaymentTypeDialog() {
		final FangshiSelectDialog dialog = new FangshiSelectDialog(this,
				paymentType);
		dialog.show();

		dialog.setOnSelectListener(new FangshiSelectDialog.OnSelectListener() {
			@Override
			public void onSelect(String type, int drawable) {
				// 切换类别
				if (!paymentType.equals(type)) {
					// Categories are chosen per entry type, so changing the type discards the
					// chosen category and forces a new choice.
					category = null;
					categoryText.setText("");
				}
				paymentTypeText.setText(type);
				paymentType = type;
			}
		});
	}

	private void showBookDialog() {
		final BookSelectDialog dialog = new BookSelectDialog(this,
				book.get_id());
		dialog.show();

		dialog.setOnBookSelectListener(new TypedCallbacks.ValueListener<AccountBookInfo>() {
			@Override
			public void accept(AccountBookInfo item) {
				// 切换类别
				if (book.get_id() != item.get_id()) {
					// Categories are listed per book, so moving to a different book clears the
					// chosen category.
					category = null;
					categoryText.setText("");
				}
				bookText.setText(item.getName());
				book = item;
			}
		});
	}

	private void showRepeatDialog() {
		ChongfuZhouqiSelectDialog dialog = new ChongfuZhouqiSelectDialog(this,
				repeatType);
		dialog.show();

		dialog.setOnPeriodSelectListener(new TypedCallbacks.ValueListener<String>() {
			@Override
			public void accept(String item) {
				repeatText.setText(item);
				repeatType = item;
			}
		});
	}

	private void showCategoryDialog() {
		// Passes the book, the type as 0 or 1, and the current category id, or -1 when none is
		// chosen yet.
		CategorySelectDialog dialog = new CategorySelectDialog(this, book,
				paymentType.equals("支出") ? 0 : 1, category == null ? -1
						: category.getId());
		dialog.show();

		dialog.setOnCategorySelectListener(new TypedCallbacks.ValueListener<Category>() {
			@Override
			public void accept(Category item) {
				categoryText.setText(item.getName());
				category = item;
			}
		});
	}

	private void showAmountDialog() {
		AmountEditDialog amountInputDialog = new AmountEditDialog(this);
		amountInputDialog.show();

		amountInputDialog
				.setListener(new AmountEditDialog.AmountInputListener() {
					@Override
					public void onAmountEntered(double amount) {
						// Both the label and the field get the amount formatted by
						// Utils.formatMoney, and onRightClick later parses that string.
						amountText.setText(Utils.formatMoney(amount + ""));
						AutoAccountSetActivity.this.amount = Utils.formatMoney(amount
								+ "");
					}
				});
	}

	private void showAccountDialog() {
		AccountSelectDialog dialog = new AccountSelectDialog(this,
				account == null ? -1 : account.get_id());
		dialog.show();

		dialog.setOnUserAccountSelectListener(new AccountSelectDialog.AccountSelectListener() {
			@Override
			public void onAccountSelected(Account2 selectedAccount) {
				// A null selection leaves the previous account in place and only shows a toast.
				if (selectedAccount == null) {
					showToast("账户选择错误");
				} else {
					account = selectedAccount;
					accountText.setText(account.getName());
				}
			}
		});
	}

	private void showTimeDialog(final int timefield) {
		TimeSelectDialog timeSelectDialog = new TimeSelectDialog(this, 0);
		timeSelectDialog.show();
		timeSelectDialog
				.setOnTimeSelectListener(new TimeSelectDialog.TimeSelectListener() {

					@Override
					public void onTimeSelected(int[] time) {
						// The label shows year-month-day from the dialog's array, while the field
						// stores the milliseconds from TimeSelectDialog.toMillis for the same
						// date.
						if (timefield == 0) {
							startTimeText.setText(time[0] + "-" + time[1] + "-"
									+ time[2]);
							startTime =TimeSelectDialog.toMillis(time);
						} else {
							endTimeText.setText(time[0] + "-" + time[1] + "-"
									+ time[2]);
							endTime = TimeSelectDialog.toMillis(time);
						}
					}
				});
	}
}
