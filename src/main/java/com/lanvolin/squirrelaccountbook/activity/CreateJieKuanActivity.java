/*
 * Screen for recording one loan as a single AccountDetail row: money borrowed in (page type 0) or
 * money lent out (any other value of the intent extra "type"). onCreate binds the views and routes
 * their clicks to onClick, which opens the date, account and photo dialogs or the note field.
 * Those callbacks and onActivityResult write into the shared fields selectedAccountId, createTime
 * and imagePath. The title bar's right text triggers onRightClick, which checks the inputs in
 * order; saveDetail then reads the shared fields and inserts the row, after which
 * SyncUploadService is started, result 14 is returned and the screen finishes. A photo can come
 * from the gallery (request 2) or the camera (request 1, via openCamera or after a permission
 * grant), or be changed in the image viewer (request 5), and showImage decides whether a path is
 * kept.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.database.AccountDao2;
import com.lanvolin.squirrelaccountbook.dialog.AccountSelectDialog;
import com.lanvolin.squirrelaccountbook.dialog.PhotoSelectDialog;
import com.lanvolin.squirrelaccountbook.dialog.TimeSelectDialog;
import com.lanvolin.squirrelaccountbook.interfaces.TypedCallbacks;
import com.lanvolin.squirrelaccountbook.model.Account2;
import com.lanvolin.squirrelaccountbook.model.CodeText;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;
import com.lanvolin.squirrelaccountbook.repository.AccountDao;
import com.lanvolin.squirrelaccountbook.synchronous.SyncUploadService;
import com.lanvolin.squirrelaccountbook.utils.BitmapUtils;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;
import com.lanvolin.squirrelaccountbook.utils.GlideImageLoader;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CreateJieKuanActivity extends BaseActivity implements View.OnClickListener, TitleBarView.OnRightClickListener {
    private TextView dateText; // 产生时间
    private ImageView imageView; // 图片
    private ImageView addImageButton; // 新建图片
    private EditText moneyEdit; // 金额
    private TextView hintText; // 提示文字
    private EditText personEdit; // 人物
    /**
     * Read from the intent in initData. getDetailType maps 0 to detail type 2 and 1 to 4; any
     * other value shows the 借出 labels but still maps to 2.
     */
    private int pageType = 0; // 0:借入 1:借出
    private TextView accountText; // 账户名称
    private EditText noteEdit; // 笔记
    private ImageView noteButton; // 备注按钮
    /**
     * -1 means no account is chosen, and onRightClick refuses to save while it stays -1. This
     * happens when getCurrentAccount returns null and the user never picks an account.
     */
    private int selectedAccountId = -1; // 选中的账户ID
    /**
     * Defaults to the start of today, is replaced by the time dialog, and is saved as
     * localCreateTime.
     */
    private long createTime = CommonUtils.getTodayStartMillis(); // 记录时间
    /**
     * Empty means no photo. openCamera fills it before the capture, showImage resets it to empty
     * or to an accepted file, and it is saved as localImagePath.
     */
    private String imagePath = ""; // 图片路径

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_createjiekuan);

        initViews();

        initData();
    }

    private void initViews() {
        dateText = (TextView) findViewById(R.id.createjiekuan_tv_time);
        accountText = (TextView) findViewById(R.id.createjiekuan_tv_account);
        personEdit = (EditText) findViewById(R.id.createjiekuan_et_person);
        hintText = (TextView) findViewById(R.id.createjiekuan_tv_hint1);
        moneyEdit = (EditText) findViewById(R.id.createjiekuan_et_money);
        noteEdit = (EditText) findViewById(R.id.createjiekuan_et_textinfo);
        imageView = (ImageView) findViewById(R.id.createjiekuan_iv_image);
        addImageButton = (ImageView) findViewById(R.id.createjiekuan_iv_imagebtn);
        noteButton = (ImageView) findViewById(R.id.createjiekuan_iv_beizhu);

        dateText.setOnClickListener(this);
        accountText.setOnClickListener(this);
        imageView.setOnClickListener(this);
        addImageButton.setOnClickListener(this);
        noteButton.setOnClickListener(this);
    }

    private void initData() {
        // The label starts on the current date while createTime holds the start of today, so both
        // describe the same day until the time dialog changes them.
        dateText.setText(CommonUtils.chineseMonthDayFormat.format(new Date()));
        pageType = getIntent().getIntExtra("type", 0);

        // 设置界面显示类型
        if (pageType == 0) {
            setTitleBar("新建借入", 2, "完成");
            hintText.setText("借入金额");
            personEdit.setHint("借钱给你的人");
        } else {
            setTitleBar("新建借出", 2, "完成");
            hintText.setText("借出金额");
            personEdit.setHint("收到借款的人");
        }
        titleBar.setRightTextClickListener(this);

        // 显示软键盘
        moneyEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 打开软键盘
                CommonUtils.showKeyboard(moneyEdit);
            }
        }, 300);

        // 加载当前账户
        CodeText ct = AccountDao.getInstance().getCurrentAccount();
        if (ct != null) {
            selectedAccountId = ct.getCode();
            accountText.setText(ct.getText());
        }
    }

    /**
     * 标题栏右侧文本的事件监听器
     */
    @Override
    public void onRightClick() {
        // 判断金额是否为数字
        if (!CommonUtils.isNumber(moneyEdit.getText().toString())) {
            // This is the first of the checks, which run in order. Each failure shows a toast and
            // returns before anything is saved, and the text is parsed to a double only after both
            // text checks pass.
            showToast("金额输入错误~");
            return;
        }
        // 判断金额是否为空
        if (CommonUtils.isEmpty(moneyEdit.getText().toString())) {
            showToast("必须输入金额哦~");
            return;
        }
        // 金额转为Double
        double money = Double.parseDouble(moneyEdit.getText().toString());

        // 判断账户是否选择
        if (selectedAccountId == -1) {
            showToast("先选择一个账户吧亲~");
            return;
        }
        // 判断流水金额是否为0
        else if (money == 0) {
            // A zero amount such as "0" or "0.00" parses to 0.0 and stops here.
            showToast("借出金额不能为0啊亲~");
            return;
        }
        // 判断流水金额是否超过最大金额
        else if (money > 9.99999999E08) {
            // Reached for amounts above 999,999,999. For example, "1000000000" parses to 1.0E9 and
            // is rejected, while "999999999" passes.
            showToast("借出金额太多了啊土豪~");
            return;
        }
        // 判断是否输入对方名称
        if (CommonUtils.isEmpty(personEdit.getText().toString())) {
            showToast("必须输入对方名称哦~");
            return;
        }
        // 判断借款人姓名是否超过5个字符
        else if (personEdit.getText().toString().length() > 5) {
            // Length counts chars, so a six-character name is rejected and a five-character one
            // passes.
            showToast("借款人姓名不能超过5个字哦亲，您可以选择输入备注...");
            return;
        }

        // The row is inserted before SyncUploadService is started and before result 14 is returned
        // to the caller.
        saveDetail();
        showToast("新建借款成功...");
        // 打开上传服务
        startService(new Intent(this, SyncUploadService.class));
        setResult(14);
        finish();
    }

    /**
     * 开始保存借款数据
     */
    private void saveDetail() {
        // Builds one row from the form and the shared fields. money is signed by getMoneyText and
        // bindId comes from the clock; remoteImagePath starts empty, the isDel, isUpdate and
        // updateState flags start at 0, and the uuid is fresh.
        ContentValues values = new ContentValues();
        values.put("accountId", selectedAccountId);
        values.put("type", getDetailType());
        values.put("userId", CommonUtils.getCurrentUserId());
        values.put("bindId", generateBindId());
        values.put("bindName", personEdit.getText().toString());
        values.put("money", getMoneyText());
        values.put("localCreateTime", createTime);
        values.put("textInfo", noteEdit.getText().toString());
        values.put("localImagePath", imagePath);
        values.put("remoteImagePath", "");
        values.put("isDel", 0);
        values.put("isUpdate", 0);
        values.put("updateTime", System.currentTimeMillis());
        values.put("updateState", 0);
        values.put("uuid", CommonUtils.generateUuid());
        AccountDao2.getInstance().insert2("AccountDetail", values);
    }

    /**
     * 产生bindid
     *
     * @return bindid
     */
    public int generateBindId() {
        // Formats the current time as month, day, hour, minute and second and parses the result.
        // For example, March 5 09:07:02 gives "0305090702", which parses to 305090702. The largest
        // possible value, 1231235959, still fits in an int, and two calls within the same second
        // return the same id.
        return Integer.parseInt(new SimpleDateFormat("MMddHHmmss").format(new Date()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.createjiekuan_tv_time:        // 点击选择日期和时间按钮
                // The date, account and photo choices each hide the keyboard before opening their
                // dialog.
                CommonUtils.hideKeyboardForActivity(this);
                showTimeDialog();
                break;
            case R.id.createjiekuan_tv_account:     // 点击选择账户按钮
                CommonUtils.hideKeyboardForActivity(this);
                showAccountDialog();
                break;
            case R.id.createjiekuan_iv_image:       // 点击图片按钮，查看照片
                // Opens the viewer with request code 5 only when a photo path is set; the returned
                // path is handled in onActivityResult.
                if (!CommonUtils.isEmpty(imagePath)) {
                    startActivityForResult(new Intent(this, ImageActivity.class).putExtra("path", imagePath), 5);
                }
                break;
            case R.id.createjiekuan_iv_imagebtn:    // 添加图片按钮
                CommonUtils.hideKeyboardForActivity(this);
                showPhotoDialog();
                break;
            case R.id.createjiekuan_iv_beizhu:      // 备注按钮
                // A hidden note field is made visible the first time; in either case the keyboard
                // opens on it.
                if (noteEdit.getVisibility() != View.VISIBLE) {
                    noteEdit.setVisibility(View.VISIBLE);
                    CommonUtils.showKeyboard(noteEdit);
                } else {
                    CommonUtils.showKeyboard(noteEdit);
                }
                break;
        }
    }

    /**
     * 返回键点击事件监听器
     */
    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the screen first; the note field's keyboard is then closed
        // only if that field was visible.
        super.onBackPressed();
        if (noteEdit.getVisibility() == View.VISIBLE) {
            CommonUtils.hideKeyboardForView(noteEdit);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 is the gallery, 1 the camera and 5 the image viewer. Only the camera
        // branch checks resultCode.
        if (requestCode == 2) {     // 相册
            // The gallery returns the chosen file in the "path" extra. A missing bundle or an
            // empty path clears the photo through showImage("").
            if (data == null) return;
            Bundle bundle = data.getExtras();
            if (bundle != null && !CommonUtils.isEmpty(bundle.getString("path"))) {
                imagePath = bundle.getString("path");
                if (!CommonUtils.isEmpty(imagePath)) {
                    // 显示图片
                    showImage(imagePath);
                }
            } else {
                imagePath = "";
                showImage(imagePath);
            }
        } else if (requestCode == 1) {   // 摄像头
            // openCamera set imagePath before the capture started. The compressed file's path
            // is kept only if showImage accepts it, which rejects files under 1000 bytes.
            if (!CommonUtils.isEmpty(imagePath)) {
                String cameraPath = imagePath;
                // Cleared before the result is checked, so a cancelled capture ends with no path.
                imagePath = "";
                if (resultCode == RESULT_OK) {
                    // 把图片压缩到 480 * 800 以内的大小的图片
                    cameraPath = BitmapUtils.compressImageFile(cameraPath, 480, 800);
                    // 显示图片
                    showImage(cameraPath);
                }
                // Still empty means the capture was cancelled or the file was rejected, so the
                // image view is hidden and the add button is shown again.
                if (CommonUtils.isEmpty(imagePath)) {
                    showImage(imagePath);
                }
            }
        } else if (requestCode == 5) {
            // The viewer returns the path to keep; an empty or missing one clears the photo.
            if (data == null) return;
            Bundle bundle = data.getExtras();
            if (bundle != null && !CommonUtils.isEmpty(bundle.getString("path"))) {
                imagePath = bundle.getString("path");
                showImage(imagePath);
            } else {
                imagePath = "";
                showImage(imagePath);
            }
        }
        // Reached after every branch that does not return early; a null intent for request 2 or 5
        // returns before this call.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 图片文件不小于1KB时显示到界面上；路径为空时显示"添加照片"按钮
     */
    public void showImage(String imagePath) {
        if (!CommonUtils.isEmpty(imagePath)) {
            File file = new File(imagePath);
            // File.length() returns 0 for a missing file, so a path that does not exist is
            // rejected as well. In both cases the field keeps its previous value.
            if (file.length() < 1000) {
                // 小于1KB，因此判断为出错文件
                return;
            }

            this.imagePath = imagePath;

            GlideImageLoader.loadFile(this, file, imageView);

            // 显示图片
            imageView.setVisibility(View.VISIBLE);
            // 隐藏图片按钮和文字
            addImageButton.setVisibility(View.GONE);
        } else {
            this.imagePath = "";
            imageView.setVisibility(View.GONE);
            addImageButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示日期选择对话框
     */
    private void showTimeDialog() {
        // The listener is attached after show(). Elements 1 and 2 of the array become the label
        // text, and the whole array is converted into createTime.
        TimeSelectDialog dialog = new TimeSelectDialog(this, 0);
        dialog.show();
        // 选择日期和时间后的回调事件
        dialog.setOnTimeSelectListener(new TimeSelectDialog.TimeSelectListener() {
            @Override
            public void onTimeSelected(int[] dateTime) {
                dateText.setText(dateTime[1] + "-" + dateTime[2]);
                createTime = TimeSelectDialog.toMillis(dateTime);
            }
        });
    }

    /**
     * 显示选择图片来源的对话框
     */
    private void showPhotoDialog() {
        PhotoSelectDialog dialog = new PhotoSelectDialog(this, "");
        dialog.show();

        // The dialog reports the choice by its label text: "拍照" leads to the camera and "图库" opens
        // SelectPhotoActivity with request code 2. Any other value does nothing.
        dialog.setOnItemSelectListener(new TypedCallbacks.ValueListener<String>() {
            @Override
            public void accept(String value) {
                // 若点击了拍照
                if (value.equals("拍照")) {
                    //权限判断
                    if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(CreateJieKuanActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(CreateJieKuanActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // Request code 200 is matched in onRequestPermissionsResult, which opens
                        // the camera once the first permission is granted.
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
                    } else {
                        openCamera();
                    }
                }
                // 若点击了相册
                else if (value.equals("图库")) {
                    startActivityForResult(new Intent(CreateJieKuanActivity.this, SelectPhotoActivity.class), 2);
                }
            }
        });
    }

    public void openCamera() {
        Intent intent_photograph = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri;

        // The millisecond timestamp gives each capture its own file name.
        String fileName = "Temp_camera" + String.valueOf(System.currentTimeMillis() + ".jpg");
        // 放到固定的文件夹内
        File ff = new File(CommonUtils.getExternalStoragePath(this) + "/Songshu/Image");
        // Creates the folder tree on first use.
        if (!ff.exists()) {
            ff.mkdirs();
        }

        File f = new File(CommonUtils.getExternalStoragePath(this) + "/Songshu/Image", fileName);
        if (!f.exists()) {
            try {
                // An empty file is created in advance. If creation throws, the stack trace is
                // printed and the camera is still launched with the same Uri.
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        uri = Uri.fromFile(f);
        intent_photograph.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Stored before the camera is launched so that the request-1 branch of onActivityResult
        // knows where the photo was written.
        imagePath = uri.getPath();
        startActivityForResult(intent_photograph, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked, which corresponds to READ_EXTERNAL_STORAGE, the
        // first permission requested.
        if (requestCode == 200 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }

    /**
     * 显示选择账户对话框
     */
    private void showAccountDialog() {
        // The current id is passed to the dialog. A null account only shows a toast and leaves the
        // previous selection in place.
        AccountSelectDialog dialog = new AccountSelectDialog(this, selectedAccountId);
        dialog.show();

        dialog.setOnUserAccountSelectListener(new AccountSelectDialog.AccountSelectListener() {
            @Override
            public void onAccountSelected(Account2 account) {
                if (account == null) {
                    showToast("账户选择错误");
                } else {
                    selectedAccountId = account.get_id();
                    accountText.setText(account.getName());
                }
            }
        });
    }

    /**
     * 根据页面类型获取账户流水类型（借出为4，其余为2）
     */
    private int getDetailType() {
        int detailType;
        if (pageType == 0) {
            detailType = 2;
        } else {
            if (pageType == 1) {
                detailType = 4;
            } else {
                detailType = 2;
            }
        }
        return detailType;
    }

    private String getMoneyText() {
        // A borrowing (type 2) stores the formatted amount as it is; a lending (type 4) prefixes
        // "-". For example, lending "100" stores "-" followed by formatMoney("100").
        return getDetailType() == 2 ? CommonUtils.formatMoney(moneyEdit.getText().toString()) : "-" + CommonUtils.formatMoney(moneyEdit.getText().toString());
    }
}
