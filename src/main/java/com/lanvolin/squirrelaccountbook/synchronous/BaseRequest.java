/*
 * Abstract IntentService shared by the upload and data-check services. onCreate fetches DAO and
 * manager singletons plus SharedPrefsUtil for subclasses, so those fields are null until the
 * service is created. sendRequest and sendRequestAsync hand an ApiRequest to ApiManager through
 * sendOnce or upload, each with a callback that forwards success to the subclass's onSuccess and
 * errors to its onFailure. On a tokenError status both paths clear the stored user, stop listening
 * and reload the default book. showMessage posts text to a Handler that shows it as a toast.
 */
package com.lanvolin.squirrelaccountbook.synchronous;

import android.app.IntentService;
import android.os.Handler;
import android.os.Message;

import com.lanvolin.squirrelaccountbook.model.UserInfo;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.database.AccountDao;
import com.lanvolin.squirrelaccountbook.database.AccountDao2;
import com.lanvolin.squirrelaccountbook.database.AccountDetailDao;
import com.lanvolin.squirrelaccountbook.database.AutoAccountStore;
import com.lanvolin.squirrelaccountbook.database.BookDao;
import com.lanvolin.squirrelaccountbook.database.BudgetManager;
import com.lanvolin.squirrelaccountbook.database.CategoryDao;
import com.lanvolin.squirrelaccountbook.database.LabelDao;
import com.lanvolin.squirrelaccountbook.database.UserAccountDao;
import com.lanvolin.squirrelaccountbook.network.ApiManager;
import com.lanvolin.squirrelaccountbook.network.ApiRequest;
import com.lanvolin.squirrelaccountbook.network.ApiStatuses;
import com.lanvolin.squirrelaccountbook.network.ResponseCallback;
import com.lanvolin.squirrelaccountbook.utils.SharedPrefsUtil;
import com.lanvolin.squirrelaccountbook.utils.ToastUtils;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public abstract class BaseRequest extends IntentService {

    /**
     * Each field holds the singleton of its declared type.
     */
    public CategoryDao categoryDao;
    public LabelDao labelDao;
    public BudgetManager budgetManager;
    public AccountDao accountDao;
    public AccountDetailDao accountDetailDao;
    public AutoAccountStore autoAccountStore;

    public BookDao bookDao;
    public AccountDao2 database;
    public UserAccountDao userAccountDao;

    /**
     * Filled in onCreate, which IntentService runs before any onHandleIntent, so subclasses can
     * read it while handling intents.
     */
    public SharedPrefsUtil prefs;
    /**
     * Built with the no-argument Handler constructor while the service is constructed, so it uses
     * that thread's Looper. showMessage can therefore be called from the worker thread and the
     * toast runs on the Handler's thread.
     */
    public MessageHandler handler = new MessageHandler(this);

    /**
     * Static and holding only a WeakReference, so a pending message does not keep the service
     * object reachable.
     */
    private static class MessageHandler extends Handler {
        WeakReference<BaseRequest> mActivity;

        public MessageHandler(BaseRequest mActivity) {
            this.mActivity = new WeakReference<BaseRequest>(mActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            final BaseRequest mTarget = mActivity.get();
            super.handleMessage(msg);
            switch (msg.what) {
                // Only what == 1 from showMessage does anything; its obj is the text to toast.
                case 1:
                    ToastUtils.show(msg.obj.toString());
                    break;
            }
        }
    }

    public BaseRequest() {
        // Every subclass's worker thread gets the name "BaseRequest".
        super("BaseRequest");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        bookDao = BookDao.getInstance();
        categoryDao = CategoryDao.getInstance();
        accountDao = AccountDao.getInstance();
        userAccountDao = UserAccountDao.getInstance();
        labelDao = LabelDao.getInstance();
        accountDetailDao = AccountDetailDao.getInstance();
        budgetManager = BudgetManager.getInstance();
        database = AccountDao2.getInstance();
        autoAccountStore = AutoAccountStore.getInstance();
        prefs = SharedPrefsUtil.getInstance(this);
    }

    public abstract void onSuccess(int requestCode, JSONObject responseMsg);

    public abstract void onFailure(int requestCode, JSONObject responseMsg);



    public void sendRequest(ApiRequest request) {
        // Both callbacks pass the request code through, so subclasses choose their branch by the
        // code the ApiRequest was built with.
        ApiManager.getInstance().sendOnce(request, new ResponseCallback() {
            @Override
            public void onSuccess(int requestCode, JSONObject responseMsg) {
                BaseRequest.this.onSuccess(requestCode, responseMsg);
            }

            @Override
            public void onError(int requestCode, JSONObject responseMsg) {
                BaseRequest.this.onFailure(requestCode, responseMsg);
            }

            @Override
            public void onStatus(int requestCode, ApiStatuses.Status status) {
                // Any other status is ignored; for tokenError the user is cleared before the
                // listener stops and the default book reloads.
                if (status == ApiStatuses.Status.tokenError) {
                    UserInfo.setCurUserInfo(BaseRequest.this, null);
                    MeApplication.getInstance().stopListening();
                    MeApplication.getInstance().loadDefaultBook();
                }
            }
        });
    }


    public void sendRequestAsync(ApiRequest request) {
        // Forwards results the same way as sendRequest, but sends through ApiManager.upload.
        ApiManager.getInstance().upload(request, new ResponseCallback() {
            @Override
            public void onSuccess(int requestCode, JSONObject responseMsg) {
                BaseRequest.this.onSuccess(requestCode, responseMsg);
            }

            @Override
            public void onError(int requestCode, JSONObject responseMsg) {
                BaseRequest.this.onFailure(requestCode, responseMsg);
            }

            @Override
            public void onStatus(int requestCode, ApiStatuses.Status status) {
                if (status == ApiStatuses.Status.tokenError) {
                    UserInfo.setCurUserInfo(BaseRequest.this, null);
                    MeApplication.getInstance().stopListening();
                    MeApplication.getInstance().loadDefaultBook();
                }
            }
        });
    }

    public void showMessage(String content) {
        // Message.obtain takes a message from the shared pool rather than allocating one.
        Message message = Message.obtain();
        message.what = 1;
        message.obj = content;
        handler.sendMessage(message);
    }
}
