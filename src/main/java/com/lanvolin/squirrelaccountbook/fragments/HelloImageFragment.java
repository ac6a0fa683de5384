/*
 * Runs the launch screen for entering a record: a greeting image, the current book name, an
 * income/expense toggle, an account picker and a date picker. The host activity must implement
 * AccountEditCallbacks.AccountDataListener, which is told about label refreshes, account changes
 * and book-change requests. onCreateView binds the views, shows the locally cached image of the
 * latest stored HelloBean, and sends request 2120 for a fresh one. It then sets the account and
 * date from an optional "info" argument. onSuccess shows the returned image and either stores a
 * new HelloBean or downloads a missing local copy, while the host reads the result back through
 * getAccountId and getCreateTime.
 */
package com.lanvolin.squirrelaccountbook.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.activity.HomeActivity;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.database.MessageDao;
import com.lanvolin.squirrelaccountbook.database.UserAccountDao;
import com.lanvolin.squirrelaccountbook.model.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.model.CodeText;
import com.lanvolin.squirrelaccountbook.model.HelloBean;
import com.lanvolin.squirrelaccountbook.model.Account3;
import com.lanvolin.squirrelaccountbook.model.Account2;
import com.lanvolin.squirrelaccountbook.dialog.AccountSelectDialog;
import com.lanvolin.squirrelaccountbook.dialog.CalendarSelectDialog;
import com.lanvolin.squirrelaccountbook.interfaces.AccountEditCallbacks;
import com.lanvolin.squirrelaccountbook.network.ApiRequest;
import com.lanvolin.squirrelaccountbook.repository.AccountDao;
import com.lanvolin.squirrelaccountbook.repository.ActivityStack;
import com.lanvolin.squirrelaccountbook.repository.LinkRouter;
import com.lanvolin.squirrelaccountbook.thread.SaveImageTask;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;
import com.lanvolin.squirrelaccountbook.utils.GlideImageLoader;

import java.io.File;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * 启动界面的Fragment
 */
public class HelloImageFragment extends BaseFragment  implements View.OnClickListener,RadioGroup.OnCheckedChangeListener
{
	private RadioGroup inOutGroup;//收入支出切换按钮
	private ImageView helloImage;//启动图
	private TextView enterButton;//进入主页按钮
	private TextView bookText;//帐本选择
	private TextView dropdownText;//下拉按钮
	private TextView dateText;//时间选择
	private TextView accountText;//账户选择
	/**
	 * May be null when no account is found; getAccountId then returns -1 and showAccountSelect
	 * preselects -1.
	 */
	private Account2 account;//用户账户

	//变量
	private Calendar calendar = Calendar.getInstance();//处理时间选择
	private MessageDao recordManager = MessageDao.getInstance();
	/**
	 * Today's 1-based month and day, set by showToday; updateDateText compares calendar against
	 * them.
	 */
	private int month=0;
	private int day=0;

	/**
	 * Set in onAttach and cleared in onDetach, so every use checks it for null.
	 */
	private AccountEditCallbacks.AccountDataListener listener;//宿主回调
	
	/*****************************************************************生命周期*********************************************************/
	//创建Fragment(静态构造)
	public static HelloImageFragment newInstance(Bundle bundle)
	{
		HelloImageFragment instance = new HelloImageFragment();
		instance.setArguments(bundle);
		return instance;
	}
	
	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// The cast throws ClassCastException if the host activity does not implement the listener.
		listener = (AccountEditCallbacks.AccountDataListener)context;
	}
	
	@Override  
	@Nullable  
	public View onCreateView(LayoutInflater inflater, ViewGroup container,  
	        Bundle savedInstanceState)
	{
		View mView = inflater.inflate(R.layout.fragment_ai_helloimage, container, false);
		bindViews(mView);
		// The cached image shows first; the network response may replace it later.
		loadHelloImage();
		initData();
		return mView;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	//获取当前账户id
	public int getAccountId()
	{
		return account == null ? -1 : account.get_id();
	}
	
	/********************************************视图初始化***********************************************/
	//id绑定
	private void bindViews(View mView)
	{
		//绑定控件
		bookText = (TextView)mView.findViewById(R.id.accountinput_tv_book);
		dropdownText = (TextView)mView.findViewById(R.id.accountinput_tv_xiala);
		dateText = (TextView)mView.findViewById(R.id.accountinput_tv_time);
		helloImage = (ImageView)mView.findViewById(R.id.jizhang_iv_hello);
		enterButton = (TextView)mView.findViewById(R.id.accountinput_iv_entermain);
		accountText = (TextView)mView.findViewById(R.id.accountinput_tv_useraccount);
		inOutGroup = (RadioGroup)mView.findViewById(R.id.jizhang_rg_inout);

		//绑定事件
		bookText.setOnClickListener(this);
		enterButton.setOnClickListener(this);
		dateText.setOnClickListener(this);
		accountText.setOnClickListener(this);
		helloImage.setOnClickListener(this);
		inOutGroup.setOnCheckedChangeListener(this);
	}
	//设置图片
	private void loadHelloImage()
	{
		// The cached picture is loaded only when the stored local file exists; otherwise the
		// layout's default image stays.
		HelloBean hello = recordManager.findLatestByUserId(CommonUtils.getCurrentUserId());
		if(hello != null)
		{
			String localPath = hello.getLocalImageUrl();
			File file = new File(localPath);//读取本地图片
			if(file.exists())
			{
				GlideImageLoader.loadFileWithPlaceholdersForFragment(this,file, R.drawable.jizhang_hello, R.drawable.jizhang_hello,helloImage);//先行加载缓存图片
			}
		}
		// Sent whether or not a cached image exists; onSuccess matches the response by the same
		// id.
		sendRequest(new ApiRequest(2120));//请求启动图
	}
	//初始化数据
	private void initData()
	{
		Account3 cInfo = null;
		if(getArguments() != null)
		{
			cInfo = (Account3)getArguments().getSerializable("info");//传入的记录
		}
		// Without a passed Account3, the default account and the current time are used. With
		// one, calendar takes the record's creation time and account takes the record's account.
		if(cInfo == null)
		{
			loadDefaultAccount();//读取账户数据
		}
		else
		{
			calendar.setTimeInMillis(cInfo.getLocalCreateTime());
			account = UserAccountDao.getInstance().getAccountById(cInfo.getAccountId());
		}
		// check() fires onCheckedChanged, but its index guards skip the label refresh because
		// selectedIndex already matches.
		refreshInOutType();//读取收入支出类型
		// account must be non-null here, or getName throws.
		setAccountText(account.getName());
        // showToday stores today's month and day as the reference that updateDateText compares
        // against, and shows the label of calendar's date (a passed record's or a given time's).
        showToday();
		bookText.setText(MeApplication.currentBook.getName());
	}
	//设置账户
	public void setAccount(Account2 account)
	{
		// The account must be non-null; the host is not notified from here, unlike a selection in
		// the dialog.
		this.account = account;
		setAccountText(this.account.getName());//展示
	}
	//显示账户名
	public void setAccountText(String showAccount)
	{
		// Names longer than 4 characters are cut to the first 3 plus "...", e.g. "Savings" becomes
		// "Sav..."; a 4-character name is shown whole.
		if(showAccount != null && showAccount.length() > 4)
		{
			accountText.setText(showAccount.substring(0, 3) + "...");
        }
        else
        {
			accountText.setText(showAccount);
        }
    }
	//获取记账时间
	public long getCreateTime()
	{
		// If today is selected, the current instant keeps the real time of day. Otherwise a fixed
		// time of day is put on the chosen date, with the month shifted to 1-based, e.g. index 2
		// becomes "3月".
		if(calendar.get(Calendar.YEAR) == CommonUtils.getCurrentYear() && calendar.get(Calendar.MONTH) == CommonUtils.getCurrentMonth() && calendar.get(Calendar.DAY_OF_MONTH) == CommonUtils.getCurrentDay())
		{
			return System.currentTimeMillis();
		}
		else
		{
			return CommonUtils.parseDateTime(calendar.get(Calendar.YEAR) + "年"
						+ (calendar.get(Calendar.MONTH) + 1) + "月"
						+ calendar.get(Calendar.DAY_OF_MONTH) + "日" + "06:06:06");
		}
	}
	//设置时间
	public void setCreateTime(long time)
	{
		// Only calendar changes; the date label is not refreshed here.
		calendar.setTimeInMillis(time);
	}
	/*****************************************************************事件管理*************************************************************/	
	//帐本更改
	@Override
	public void accept(AccountBookInfo value)
	{
		// Only the book label is updated.
		bookText.setText(value.getName());
	}
	//收入支出收换
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		// selectedIndex 0 is expense and 1 is income, matching refreshInOutType; labels refresh
		// only when the index actually changes.
		if(listener != null)
		{
			if(checkedId == R.id.jizhang_rb_in)
			{
				if(MeApplication.selectedIndex == 0)
				{
					MeApplication.getInstance().setSelectedIndex(1);
					listener.onRefreshLabels();
				}
			}
			else if(checkedId == R.id.jizhang_rb_out)
			{
				if(MeApplication.selectedIndex == 1)
				{
					MeApplication.getInstance().setSelectedIndex(0);
					listener.onRefreshLabels();
				}
			}
			// Runs on every check change while a listener is attached, including changes made by
			// refreshInOutType.
			showLoading("Include expenditure and income classification");
		}
	}
	//启动界面图片
	@Override
	public void onSuccess(int requestId, JSONObject response)
	{
		if(requestId == 2120)
		{
			// optString returns "" for a missing key, so a response without "url" does nothing.
			if (response.optInt("result") == 0)
			{
				final String url = response.optString("url");
				String link = response.optString("link");
				String text = response.optString("text");
				if(!CommonUtils.isEmpty(url))
				{
					// Finds a record this user already stored for the same image address.
					final HelloBean info = recordManager.findByUserIdAndImageUrl(CommonUtils.getCurrentUserId(), url);
					if(info != null)
					{
						String imageUrl = info.getImageUrl();
						String localImageUrl = info.getLocalImageUrl();
						File file = new File(localImageUrl);//读取本地图片
						// If the record is known but its local file is gone, the image is shown
						// from the network and downloaded again. The saved path is written back
						// only while helloImage is still set.
						if(! file.exists())
						{
							GlideImageLoader.loadUrlWithPlaceholdersForFragment(this,url, R.drawable.jizhang_hello, R.drawable.jizhang_hello, helloImage);//刷新图片
							SaveImageTask task = new SaveImageTask();
							task.execute(imageUrl);
							task.setListener(new SaveImageTask.ImageSavedListener() {
								@Override
								public void onImageSaved(String imagePath)
								{
									if (helloImage != null)//View对象仍然存在
									{
										info.setLocalImageUrl(imagePath);
										recordManager.updateMessage(info);//更新状态
									}
								}});
						}
					}
					else
					{
						// A new address is shown and stored with its link, text, time and user id;
						// no local path is set here.
						GlideImageLoader.loadUrlWithPlaceholdersForFragment(this,url, R.drawable.jizhang_hello, R.drawable.jizhang_hello, helloImage);//显示图片
						HelloBean newInfo = new HelloBean();
						newInfo.setImageUrl(url);
						newInfo.setLink(link);
						newInfo.setInsertTime(System.currentTimeMillis());
						newInfo.setTextInfo(text);
						newInfo.setUserId(CommonUtils.getCurrentUserId());
						recordManager.insertIfAbsent(newInfo);//插入数据库
					}
				}
			}
		}
	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId()) 
		{
			//图片点击事件
			case R.id.jizhang_iv_hello:
				// The link comes from the latest stored record for the user; nothing happens when
				// it is empty.
				HelloBean info = recordManager.findLatestByUserId(CommonUtils.getCurrentUserId());
				if(info != null && !CommonUtils.isEmpty(info.getLink()))
				{
					String link = info.getLink();
					if(!CommonUtils.isEmpty(link))
					{
						LinkRouter.getInstance().openLink(getContext(), link);//解析点击
					}
				}
				break;
			//账户选择
			case R.id.accountinput_tv_useraccount:
				showLoading("bookselect");
				showAccountSelect();
				break;
			//时间选择
			case R.id.accountinput_tv_time:
				showDatePicker();
				break;
			//更改帐本
			case R.id.accountinput_tv_book :
				if(listener != null)
					listener.onEnd();
				break;
			//进入App主页
			case R.id.accountinput_iv_entermain:
				// When this is the only activity on the stack, HomeActivity is opened before
				// finishing, so the app does not simply close.
				if (ActivityStack.getInstance().getActivityCount() == 1)//只剩当前界面时打开主页
				{
					startActivity(new Intent(getActivity(), HomeActivity.class));
					getActivity().finish();
				}
				else
				{
					getActivity().finish();
				}
				break;
			default:
				break;
		}
	}
	//获取默认账户 
	private void loadDefaultAccount()
	{
		// The code of the current account entry is used as the user account id.
		CodeText Default = AccountDao.getInstance().getCurrentAccount();
		this.account = UserAccountDao.getInstance().getAccountById(Default.getCode());//设置默认账户
	}
	//显示用户账户选择列表
	private void showAccountSelect()
	{
		AccountSelectDialog selectDialog = new AccountSelectDialog(getActivity(),account == null ? -1 : account.get_id());
		selectDialog.show();
		selectDialog.setOnUserAccountSelectListener(new AccountSelectDialog.AccountSelectListener() {
			@Override
			public void onAccountSelected(Account2 info)
			{
				if(info == null)
				{
					showToast("账户选择错误");
				}
				else
				{
					// Store the choice, show it shortened, then tell the host.
					account = info;
					setAccountText(account.getName());
					if(listener != null)
					{
						listener.onAccountChanged(account);
					}
				}
			}});
	}
	//选择收入或支出
	public void refreshInOutType()
	{
		if(inOutGroup != null)
		{
			// Does nothing if called before bindViews has set inOutGroup.
			if(MeApplication.selectedIndex == 0)
			{
				inOutGroup.check(R.id.jizhang_rb_out);
			}
			else
			{
				inOutGroup.check(R.id.jizhang_rb_in);
			}
		}
	}
	//用户显示
    private void showToday()
    {
		Calendar today = Calendar.getInstance();
        // Adding 1 makes the month 1-based, matching updateDateText.
        month = today.get(Calendar.MONTH)+1;
        day = today.get(Calendar.DAY_OF_MONTH);
        updateDateText(calendar.getTimeInMillis());
    }
	//用户显示时间
	private void updateDateText(long time)
	{
		String dateString  = "";
		int month = this.calendar.get(Calendar.MONTH)+1;
		int day = this.calendar.get(Calendar.DAY_OF_MONTH);
		// Example: today is 3-15. A calendar date of 3-15 shows "今天", 3-14 shows "昨天", and 2-28
		// shows "2-28". Only the month and day are compared, not the year.
		if (month == this.month && day - this.day == 0) 
		{
			dateString = "今天";
		} 
		else if (month == this.month && day - this.day == -1) 
		{
			dateString = "昨天";
		} 
		else 
		{
			dateString = month + "-" + day;
		}
		dateText.setText(dateString);
	}
	/**
	 * 向用户展示时间选择信息
	 */
	private void showDatePicker()
	{
		// The dialog opens at calendar's current date.
		CalendarSelectDialog dialog = new CalendarSelectDialog(getActivity(), calendar.getTimeInMillis());
		dialog.show();
		dialog.setOnCalendarSelectListener(new CalendarSelectDialog.OnCalendarSelectListener() {
			@Override
			public void onDateSelect(long time)
			{
				// getCreateTime reads this calendar later, so the chosen date is what gets
				// recorded.
				calendar.setTimeInMillis(time);//点击确定给存了的时间变量赋值
				updateDateText(time);
			}});
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		// Clearing the reference keeps callbacks after detach from reaching the old host.
		listener = null;
	}
}
