/*
 * Builds the side menu that shows the signed-in user's avatar, nickname and unread-message dot
 * above a draggable list of account books loaded from BookDao. onClick routes header taps to
 * login, photo selection, nickname editing, wallet, messages, settings or a sync run. Book-row
 * taps either switch the current book through MeApplication or open book creation. The books list
 * is the same object held by BookAdapter, so it is refilled in place. startSync launches
 * DateCheckedService, and SyncStatusReceiver then starts SyncUploadService and SyncDownloadService
 * as each earlier stage broadcasts success, with the syncing flag blocking a second run.
 */
package com.lanvolin.squirrelaccountbook.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.model.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.model.UserInfo;
import com.lanvolin.squirrelaccountbook.activity.BaseActivity;
import com.lanvolin.squirrelaccountbook.activity.CreateBookActivity;
import com.lanvolin.squirrelaccountbook.activity.LoginActivity;
import com.lanvolin.squirrelaccountbook.activity.MessageActivity;
import com.lanvolin.squirrelaccountbook.activity.SelectPhotoActivity;
import com.lanvolin.squirrelaccountbook.activity.SettingActivity;
import com.lanvolin.squirrelaccountbook.activity.WalletActivity;
import com.lanvolin.squirrelaccountbook.adapter.BookAdapter;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.database.AccountDao2;
import com.lanvolin.squirrelaccountbook.database.BookDao;
import com.lanvolin.squirrelaccountbook.dialog.NicknameDialog;
import com.lanvolin.squirrelaccountbook.interfaces.SimpleItemTouchHelperCallback;
import com.lanvolin.squirrelaccountbook.interfaces.VisibilityListener;
import com.lanvolin.squirrelaccountbook.interfaces.ViewHolderCallback;
import com.lanvolin.squirrelaccountbook.network.ApiManager;
import com.lanvolin.squirrelaccountbook.network.ApiRequest;
import com.lanvolin.squirrelaccountbook.synchronous.AppUploadService;
import com.lanvolin.squirrelaccountbook.synchronous.DateCheckedService;
import com.lanvolin.squirrelaccountbook.synchronous.SyncDownloadService;
import com.lanvolin.squirrelaccountbook.synchronous.SyncUploadService;
import com.lanvolin.squirrelaccountbook.thread.SaveImageTask;
import com.lanvolin.squirrelaccountbook.utils.BitmapUtils;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;
import com.lanvolin.squirrelaccountbook.utils.GlideImageLoader;
import com.lanvolin.squirrelaccountbook.utils.ToastUtils;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：侧滑菜单界面
 */

public class HomeMenuFragment extends BaseFragment implements View.OnClickListener, BookAdapter.BookActionListener, VisibilityListener, ViewHolderCallback {
    private TextView syncButton, messageButton, settingsButton, userNameText, editButton;
    private ImageView headImage, walletImage;
    /**
     * Same list instance handed to BookAdapter in setupBookList, so reloadBooks must clear and
     * refill it rather than assign a new list, or the adapter would keep showing the old one.
     */
    private List<AccountBookInfo> books;
    private BookAdapter bookAdapter;
    private RecyclerView bookList;
    private BookDao bookManager;
    /**
     * A new receiver is created on each startSync and registered through the local broadcast
     * manager; onDestroy unregisters it whenever it is non-null.
     */
    private SyncStatusReceiver syncReceiver; // 接收数据同步状态
    private View unreadDot;

    /**
     * Kept as a field so the long-press overload onItemClick(RecyclerView.ViewHolder) can start a
     * drag on the pressed row.
     */
    private ItemTouchHelper itemTouchHelper;    // 长按后的拖拽

    /**
     * Set true by startSync and by each success message that starts a next stage; cleared by any
     * failure message or by the download-success message. onClick refuses to start a new sync
     * while it is true.
     */
    private boolean syncing = false; // 标识数据同步是否正在进行中

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Registering with the application object here is undone by unregisterListener in
        // onDestroy, so the two calls must stay paired.
        MeApplication.getInstance().registerListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout parameters on the XML root are not resolved
        // against the container.
        View view = inflater.inflate(R.layout.home_leftmenu, null);
        // Views must be bound first: setupBookList uses bookList and editButton, and
        // refreshUserInfo writes to headImage, userNameText and unreadDot.
        bindViews(view);
        // 设置账本信息
        setupBookList();

        // 设置用户信息
        refreshUserInfo();

        return view;
    }

    /**
     * 在view里面查找所有控件
     */
    private void bindViews(View view) {
        // Each widget found here is matched by id in onClick, which is registered as the click
        // listener below.
        editButton = (TextView) view.findViewById(R.id.homeleft_tv_edit);
        syncButton = (TextView) view.findViewById(R.id.homeleft_tv_tb);
        headImage = (ImageView) view.findViewById(R.id.homeleft_ib_head);
        walletImage = (ImageView) view.findViewById(R.id.heomoleft_iv_qianbao);
        messageButton = (TextView) view.findViewById(R.id.homeleft_tv_tx);
        userNameText = (TextView) view.findViewById(R.id.heomoleft_tv_name);
        settingsButton = (TextView) view.findViewById(R.id.homeleft_tv_sz);
        bookList = (RecyclerView) view.findViewById(R.id.homeleft_rv_book);
        unreadDot = view.findViewById(R.id.homeleft_v_tx);

        // 设置RecyclerView
        bookList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // 使用默认动画
        bookList.setItemAnimator(new DefaultItemAnimator());

        // 使用固定尺寸优化RecyclerView
        bookList.setHasFixedSize(true);

        // 绑定点击事件
        editButton.setOnClickListener(this);
        userNameText.setOnClickListener(this);
        headImage.setOnClickListener(this);
        messageButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        syncButton.setOnClickListener(this);
        walletImage.setOnClickListener(this);
    }

    // 设置账本信息
    private void setupBookList() {
        // 获取账本帐户管理类实例
        bookManager = BookDao.getInstance();

        // 从数据库取出账本列表
        books = bookManager.getAllBooks();
        // The adapter gets the books list itself, so any later change to books must be followed by
        // a notify call. Passing this wires row actions back to
        // onItemClick(BookAdapter.ViewHolder).
        bookAdapter = new BookAdapter(getActivity(), books, editButton, this);
        bookAdapter.setOnItemClickListener(this);
        bookList.setAdapter(bookAdapter);

        // 设置RecyclerView拖拽
        SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(bookAdapter);
        // The helper wraps a callback built from the adapter and must be attached to bookList
        // before startDrag can act on its rows.
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(bookList);
    }

    /**
     * 刷新用户细信息
     */
    private void refreshUserInfo() {
        // A null result means no user is signed in, which selects the default avatar and the
        // not-logged-in label in the else branch.
        final UserInfo userInfo = UserInfo.getCurUserInfo(getActivity());

        if (userInfo != null) {
            // 让用户的头像显示设置的头像
            if (!CommonUtils.isEmpty(userInfo.getLocalImagePath()) || !CommonUtils.isEmpty(userInfo.getRomoteImagePath())) {
                // A blank local path gives no file, so the remote image is used; a local path
                // whose file no longer exists also falls through to the network load.
                File file = CommonUtils.isEmpty(userInfo.getLocalImagePath()) ? null : new File(userInfo.getLocalImagePath());
                if (file != null && file.exists()) {
                    // A local copy exists, so nothing is downloaded.
                    GlideImageLoader.loadFileForFragment(this, file, headImage);
                } else {
                    // 加载网络图片
                    GlideImageLoader.loadUrlWithPlaceholdersForFragment(this, userInfo.getRomoteImagePath(), R.drawable.zhanghu_user, R.drawable.zhanghu_user, headImage);

                    // 保存图片到本地
                    SaveImageTask saveTask = new SaveImageTask();
                    // The download runs alongside the Glide load. On success the listener writes
                    // the saved path into the user info, so a later refresh finds the local file
                    // and skips the network.
                    saveTask.execute(userInfo.getRomoteImagePath());
                    // 设置保存图片后的回调
                    saveTask.setListener(new SaveImageTask.ImageSavedListener() {
                        @Override
                        public void onImageSaved(String path) {
                            // 保存成功后，把文件的地址存储到本地
                            if (userInfo != null) {
                                userInfo.setLocalImagePath(path);
                                UserInfo.setCurUserInfo(getActivity(), userInfo);
                            }
                        }
                    });
                }
            }

            // 显示用户昵称
            if (!CommonUtils.isEmpty(userInfo.getName())) {
                userNameText.setText(userInfo.getName());
            } else {
                // A user with an empty name gets the user_no_name string instead of a blank label.
                userNameText.setText(getContext().getString(R.string.user_no_name));
            }
        } else {
            // 设置头像为系统默认头像
            headImage.setImageResource(R.drawable.zhanghu_user);

            // 显示用户昵称为未登录
            userNameText.setText("未登录");
        }

        // Any positive count shows the dot; for example 3 unread messages make it visible, while 0
        // hides it.
        int unreads = countUnreadMessages();
        if (unreads == 0) {
            unreadDot.setVisibility(View.GONE);
        } else {
            unreadDot.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void accept(AccountBookInfo message) {
        // Any accepted book message leads to a full reload from the database rather than an update
        // of a single item.
        super.accept(message);

        // 重新加载账本数据
        reloadBooks();
    }

    @Override
    public void onRefresh2() {
        // Refreshes both the header and the book list, so avatar, name, unread dot and books all
        // match the stored state.
        super.onRefresh2();

        // 刷新用户信息
        refreshUserInfo();

        // 重新加载账本数据
        reloadBooks();
    }

    /**
     * 重新加载账本数据
     */
    public void reloadBooks() {
        // Guards calls made before onCreateView, when the adapter, books and bookManager are still
        // unset.
        if (bookAdapter != null) {
            books.clear();
            books.addAll(bookManager.getAllBooks());

            // 更新内容
            bookAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置账本编辑模式
     *
     * @param editMode 0为不可编辑模式，1为编辑模式
     */
    public void setBookEditMode(int editMode) {
        // The null check lets callers switch modes before the view and adapter exist; 0 leaves
        // edit mode and 1 enters it.
        if (bookAdapter != null) {
            bookAdapter.setEditMode(editMode);
        }
    }

    /**
     * 注册数据同步服务多个广播
     */
    private void registerSyncReceiver() {
        // All three actions feed one receiver, which branches only on the intent's message extra
        // and never on the action.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.squirrel.buckup.check");
        intentFilter.addAction("com.squirrel.buckup.upload");
        intentFilter.addAction("com.squirrel.buckup.download");

        syncReceiver = new SyncStatusReceiver();
        // Registered with the local broadcast manager, so only broadcasts sent through the same
        // app-local manager reach it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(syncReceiver, intentFilter);
    }

    /**
     * 开始数据同步过程
     */
    private void startSync() {
        // The flag is set before the receiver and service start, so a second tap during startup is
        // refused in onClick.
        syncing = true;
        showToast("数据同步功能启动...");

        // The receiver is registered before DateCheckedService starts, so a result broadcast sent
        // early in the run is not missed.
        registerSyncReceiver();

        // 开始同步数据
        Intent intent = new Intent(getActivity(), DateCheckedService.class);
        getActivity().startService(intent);
    }

    @Override
    public void onClick(View v) {
        // Each case matches a widget bound in bindViews; any other id does nothing.
        switch (v.getId()) {
            case R.id.homeleft_ib_head:
                showLoading("changepic");
                // 当用户未登录时，提示用户先登录
                if (UserInfo.getCurUserInfo(getActivity()) == null) {
                    // 显示登录界面
                    BaseActivity activity = (BaseActivity) getActivity();
                    // Returns without opening photo selection, so a signed-out user only sees the
                    // login screen.
                    activity.openActivity(LoginActivity.class);
                    return;
                }

                Intent intent = new Intent(getActivity(), SelectPhotoActivity.class);
                // Request code 4 is matched in onActivityResult, where the chosen photo's path is
                // passed on for cropping.
                startActivityForResult(intent, 4);
                break;
            case R.id.heomoleft_tv_name:
                // userInfo is captured for the dialog callback, which renames and saves this same
                // object.
                final UserInfo userInfo = UserInfo.getCurUserInfo(getActivity());
                if (UserInfo.getCurUserInfo(getActivity()) != null) {
                    NicknameDialog nicknameDialog = new NicknameDialog(getActivity(), userInfo.getName());
                    nicknameDialog.show();
                    nicknameDialog.setListener(new NicknameDialog.NicknameInputListener() {
                        @Override
                        public void onNicknameEntered(String nickname) {
                            userNameText.setText(nickname);

                            // 更新本地配置数据中的用户昵称
                            userInfo.setName(nickname);
                            UserInfo.setCurUserInfo(getActivity(), userInfo);

                            // 上传用户昵称设置
                            Intent updateService = new Intent(getActivity(), AppUploadService.class);
                            // This request differs from the avatar upload in onActivityResult only
                            // in its id array: 1010 here versus 1009 there.
                            Intent message = updateService.putExtra("id", new int[]{1010});
                            getActivity().startService(message);
                        }
                    });
                }
                break;
            case R.id.heomoleft_iv_qianbao:
                openActivity(WalletActivity.class);
                break;
            case R.id.homeleft_tv_tb:
                showLoading("reflesh");
                // A network type of -1 is treated as no connection, and the login check and sync
                // start are then skipped.
                if (CommonUtils.getNetworkType() == -1) {
                    showToast("请先打开网络，才能同步您的数据");
                } else {
                    // 判断是否已经登录
                    if (UserInfo.getCurUserInfo(getActivity()) == null) {
                        showToast("您还没有登录，暂时不能同步数据");
                    } else {
                        // The flag is cleared only by the receiver when a run ends, so taps in
                        // between just show a wait message.
                        if (!syncing) {
                            startSync();
                        } else {
                            showToast("正在同步中,请等待");
                        }
                    }
                }
                break;
            case R.id.homeleft_tv_tx:
                showLoading("news");
                openActivity(MessageActivity.class);
                // Opening messages or settings also turns book edit mode off.
                setBookEditMode(0);
                break;
            case R.id.homeleft_tv_sz:
                // 打开设置界面
                showLoading("handpassset");
                openActivity(SettingActivity.class);
                setBookEditMode(0);
                break;
            case R.id.homeleft_tv_edit:
                // The mode is chosen from the button's current label: text equal to 编辑 switches to
                // mode 1, and any other text switches to mode 0.
                if (editButton.getText().equals("编辑")) {
                    bookAdapter.setEditMode(1);
                } else {
                    bookAdapter.setEditMode(0);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results that carry no data intent are ignored for both request codes.
        if (data != null) {
            if (requestCode == 4) {
                Bundle b = data.getExtras();
                if (b != null) {
                    String tempPhotoPath = b.getString("path");

                    // 根据图片的路径裁剪，图片的路径为空时，不用裁剪
                    if (!CommonUtils.isEmpty(tempPhotoPath)) {
                        // Cropping is started with this fragment as the target, and a result
                        // arriving with request code 10 is handled below as the cropped image.
                        CommonUtils.cropImageForFragment(tempPhotoPath, getActivity(), HomeMenuFragment.this);
                    }
                }
            } else if (requestCode == 10) {
                String cropImagePath = data.getStringExtra("path");
                if (!CommonUtils.isEmpty(cropImagePath)) {
                    // The cropped file is compressed first, and only the smaller copy's path is
                    // displayed, stored and uploaded.
                    String smallPath = BitmapUtils.compressImageFile(cropImagePath, 480, 800);
                    GlideImageLoader.loadUrlWithPlaceholdersForFragment(this, "file://" + smallPath, R.drawable.zhanghu_user, R.drawable.zhanghu_user, headImage);

                    // 保存用户资料
                    UserInfo userInfo = UserInfo.getCurUserInfo(getActivity());
                    userInfo.setLocalImagePath(smallPath);
                    UserInfo.setCurUserInfo(getActivity(), userInfo);

                    // 上传用户头像数据服务
                    Intent updateService = new Intent(getActivity(), AppUploadService.class);
                    // Starts the same upload service as the nickname change, but with 1009 in the
                    // id array instead of 1010.
                    Intent message = updateService.putExtra("id", new int[]{1009});
                    getActivity().startService(message);
                }
            }
        }
    }

    @Override
    public void onShow() {
        // Shows the dot unconditionally, regardless of the count that refreshUserInfo computed.
        unreadDot.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHide() {
        unreadDot.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(BookAdapter.ViewHolder holder) {
        // A non-zero view type is treated as the add-book row. It opens login or book creation and
        // then leaves edit mode; a book row is used only while its adapter position is valid.
        if (holder.getItemViewType() != 0) {
            showLoading("addbook");

            // 先判断用户登录了没有，再让用户添加账本
            if (UserInfo.getCurUserInfo(getActivity()) == null) {
                ToastUtils.show("登录后才能添加账本哦亲...");

                // 打开登录界面
                Intent intent1 = new Intent(getActivity(), LoginActivity.class);
                getActivity().startActivity(intent1);
            } else {
                // 打开新建账本界面
                Intent intent1 = new Intent(getActivity(), CreateBookActivity.class);
                getActivity().startActivity(intent1);

            }
            setBookEditMode(0);
        } else if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            // 切换账本
            MeApplication.getInstance().switchBook(books.get(holder.getAdapterPosition()).get_id());

            // 取消高亮，选择新的高亮位置
            bookAdapter.notifyItemChanged(bookAdapter.getSelectedPosition());
            // Both the row reported by getSelectedPosition and the tapped row are redrawn so the
            // highlight can move. For example, going from row 0 to row 2 refreshes rows 0 and 2 if
            // the adapter still reports 0.
            bookAdapter.notifyItemChanged(holder.getAdapterPosition());
        }
    }

    @Override
    public void onOrderSaved() {
        // Order is uploaded only for a signed-in user; the query reads that user's books whose
        // isDel is 0.
        if (UserInfo.getCurUserInfo(getActivity()) != null) {
            // 将账本的数据顺序保存到服务器上
            String sql = "select b.uuid,b.bookIndex from ACCOUNTBOOK as b where b.userId=? and b.isDel=0";
            // The user id is converted to a string and bound to the ? placeholder.
            Cursor cursor = AccountDao2.getInstance().rawQuery2(sql, new String[]{
                    UserInfo.getCurUserInfo(getActivity()).getId() + ""
            });

            if (cursor != null) {
                JSONArray array = new JSONArray();
                // Each row becomes an object with uuid and sequence, where sequence comes from
                // bookIndex. A row that fails to serialize is logged and skipped, so the rest
                // still upload. For example, two books with bookIndex 0 and 1 give two objects
                // with sequence 0 and 1.
                while (cursor.moveToNext()) {
                    try {
                        JSONObject o = new JSONObject();
                        o.put("uuid", cursor.getString(0));
                        o.put("sequence", cursor.getInt(1));
                        array.put(o);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Closed after every row has been read and before the request is built.
                cursor.close();

                // 上传数据
                ApiRequest request = new ApiRequest(2260);
                CommonUtils.ignoreText("======上传账本的顺序====" + array.toString());
                request.addNVP("orders", array);
                // No response is handled here, so the outcome of the upload is not reported to the
                // user.
                ApiManager.getInstance().sendAndForget(request);
            }
        }
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder viewHolder) {
        // Starts dragging the given row through the helper attached in setupBookList.
        itemTouchHelper.startDrag(viewHolder);
        CommonUtils.ignoreText("==========================onStartDrag===================");
    }

    /**
     * 获取未读消息条数
     *
     * @return 未读消息条数
     */
    private int countUnreadMessages() {
        // Counts the current user's type-0 messages that are not deleted and have isRead equal to
        // 0. The user id is concatenated into the SQL text rather than bound.
        String sql = "select count(*) from MESSAGE where isDel=0 and userId=" + CommonUtils.getCurrentUserId() + " and type=0 and isRead=0";

        Cursor cursor = AccountDao2.getInstance().rawQuery2(sql, null);
        int count = 0;
        // count(*) returns a single row, so the loop keeps that one value; count stays 0 if no row
        // is read.
        while (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (syncReceiver != null) {
            // Unregistering here stops sync broadcasts from reaching a destroyed fragment while a
            // run may still be in progress.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(syncReceiver);
        }

        // Pairs with the registerListener call in onAttach.
        MeApplication.getInstance().unregisterListener(this);
    }

    /**
     * 接收数据同步过程的状态广播
     */
    private class SyncStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The next stage's service is started through the application context rather than the
            // activity.
            Context application = MeApplication.getInstance();
            String message = intent.getStringExtra("message");
            if (message != null) {
                // The message must match one of these strings exactly; a missing or unrecognized
                // message changes nothing.
                if (message.equals("数据校验成功")) {
                    // 成功后，开启备份数据的服务
                    showToast("正在备份数据...");
                    // A successful check starts the upload stage, and syncing stays true.
                    syncing = true;
                    Intent upload = new Intent(application, SyncUploadService.class);
                    application.startService(upload);
                } else if (message.equals("数据校验失败")) {
                    // 显示消息
                    showToast(message);
                    // Each failure message, and the final download-success message, clears syncing
                    // and unregisters the receiver, so the next sync tap starts a fresh run with a
                    // new receiver.
                    syncing = false;
                    if (syncReceiver != null) {
                        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(syncReceiver);
                    }
                } else if (message.equals("数据备份成功")) {
                    // 第一步备份完成后，开始下载网上的数据到本地
                    application.startService(new Intent(application, SyncDownloadService.class));
                    // A successful backup moves on to the download stage and keeps the run marked
                    // as active.
                    syncing = true;
                } else if (message.equals("数据备份失败")) {
                    // 显示消息
                    showToast(message);
                    syncing = false;
                    if (syncReceiver != null) {
                        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(syncReceiver);
                    }
                } else if (message.equals("数据下载成功")) {
                    showToast("数据同步成功...");
                    // The download stage is the last one, so the run ends here with the same
                    // cleanup as a failure.
                    syncing = false;

                    if (syncReceiver != null) {
                        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(syncReceiver);
                    }
                } else if (message.equals("数据下载失败")) {
                    showToast(message);
                    syncing = false;
                    if (syncReceiver != null) {
                        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(syncReceiver);
                    }
                }
            }
        }
    }
}
