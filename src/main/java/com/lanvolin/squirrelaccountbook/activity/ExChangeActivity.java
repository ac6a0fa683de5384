/*
 * Records a transfer between two of the user's accounts. The user picks the outgoing and incoming
 * accounts in dialogs, sets a date, and can add a photo and a note. The amount is typed on the
 * embedded calculator, and its result callback checks the input and writes two linked
 * AccountDetail rows: a negative one for the outgoing account and a positive one for the incoming
 * account. The chosen accounts, date and image path are fields shared by the click handlers, the
 * dialog callbacks and the save step. Photo capture, gallery choice and image preview come back
 * through onActivityResult with request codes 1, 2 and 5.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.database.AccountDao2;
import com.lanvolin.squirrelaccountbook.dialog.AccountSelectDialog;
import com.lanvolin.squirrelaccountbook.dialog.PhotoSelectDialog;
import com.lanvolin.squirrelaccountbook.dialog.TimeSelectDialog;
import com.lanvolin.squirrelaccountbook.interfaces.TypedCallbacks;
import com.lanvolin.squirrelaccountbook.model.Account2;
import com.lanvolin.squirrelaccountbook.myview.CalculatorViewPuls;
import com.lanvolin.squirrelaccountbook.repository.AccountDao;
import com.lanvolin.squirrelaccountbook.synchronous.SyncUploadService;
import com.lanvolin.squirrelaccountbook.utils.BitmapUtils;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;
import com.lanvolin.squirrelaccountbook.utils.GlideImageLoader;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ExChangeActivity extends BaseActivity implements View.OnClickListener {

    private CalculatorViewPuls calculator;
    private LinearLayout transferOutLayout;
    private LinearLayout transferInLayout;
    private TextView timeText;
    private TextView transferOutText;
    private TextView transferInText;
    private TextView moneyText;
    private ImageView photoImage;
    private EditText noteEdit;

    private TextView transferOutButton;
    private TextView transferInButton;
    private ImageView photoButton;
    private ImageView noteButton;

    private AccountDao accountManager = AccountDao.getInstance();

    /**
     * Path of the attached photo. An empty string means no photo; loadImage, takePhoto and
     * onActivityResult all rewrite it, and saveTransfer stores it on both rows.
     */
    private String imagePath = "";
    /**
     * Both accounts start unset, and the calculator result refuses to save until each one is
     * chosen.
     */
    private Account2 outAccount = null;
    private Account2 inAccount = null;
    /**
     * Defaults to the start of today, and showTimeDialog replaces it with the picked date. Both
     * saved rows use this as localCreateTime.
     */
    private long createTime = CommonUtils.getTodayStartMillis();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange);
        // Views must be looked up before initData writes into transferOutText and timeText, and
        // before the calculator is wired to the same click handler.
        initViews();
        initData();
        initCalculator();
    }

    private void initViews() {
        setTitleBarText("转账", 0);
        transferOutLayout = (LinearLayout) findViewById(R.id.exchange_lin_zhuanchu);
        transferInLayout = (LinearLayout) findViewById(R.id.exchange_lin_zhuanru);
        timeText = (TextView) findViewById(R.id.exchange_tv_time);
        transferOutText = (TextView) findViewById(R.id.exchange_tv_zhuanchu);
        transferInText = (TextView) findViewById(R.id.exchange_tv_zhuanru);
        photoImage = (ImageView) findViewById(R.id.exchange_iv_image);
        noteEdit = (EditText) findViewById(R.id.exchange_et_textinfo);
        moneyText = (TextView) findViewById(R.id.exchange_tv_money);

        photoButton = (ImageView) findViewById(R.id.exchange_iv_imagebtn);
        noteButton = (ImageView) findViewById(R.id.exchange_iv_beizhu);

        transferOutLayout.setOnClickListener(this);
        transferInLayout.setOnClickListener(this);
        timeText.setOnClickListener(this);
        photoImage.setOnClickListener(this);
        photoButton.setOnClickListener(this);
        noteButton.setOnClickListener(this);
    }

    private void initData() {
        // A caller can preselect the outgoing account by passing its id. The default of -1 means
        // none was passed, so the field stays null.
        int currentId = getIntent().getIntExtra("accountId", -1);
        if (currentId != -1) {
            outAccount = accountManager.getUserAccount(currentId);
            transferOutText.setText(outAccount.getName());
        }
        timeText.setText(CommonUtils.chineseMonthDayFormat.format(new Date(createTime)));
    }

    private void initCalculator() {
        // The inflated row holds a second pair of out/in buttons. setIWantLayout hands it to the
        // calculator, and its clicks go to this activity's onClick like the account rows above.
        View view = LayoutInflater.from(this).inflate(R.layout.view_caculator_item_exchangeactivity, null);
        transferOutButton = (TextView) view.findViewById(R.id.exchange_tv_btnzhuanchu);
        transferInButton = (TextView) view.findViewById(R.id.exchange_tv_btnzhuanru);
        transferOutButton.setOnClickListener(this);
        transferInButton.setOnClickListener(this);

        calculator = (CalculatorViewPuls) findViewById(R.id.calculatorplus);
        calculator.setOnCalculatorClickListener(new AmountListener());
        calculator.setIWantLayout(view);
        // Starts the calculator with an empty expression, so the first onInput shows only what the
        // user types.
        calculator.clearExpression();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exchange_tv_time:
                showTimeDialog();
                break;
            case R.id.exchange_lin_zhuanchu:
            case R.id.exchange_tv_btnzhuanchu:

                // 0 selects the outgoing account and 1 the incoming one. The same flag picks the
                // field in showAccountDialog and the remark text in getRemark.
                showAccountDialog(0);
                break;
            case R.id.exchange_lin_zhuanru:
            case R.id.exchange_tv_btnzhuanru:
                showAccountDialog(1);
                break;
            case R.id.exchange_iv_imagebtn:
                showPhotoDialog();
                break;
            case R.id.exchange_iv_image:
                // The preview opens only when a photo is attached. ImageActivity answers with
                // request code 5 and may return a new path or an empty one.
                if (!CommonUtils.isEmpty(imagePath)) {
                    Intent intent = new Intent(this, ImageActivity.class);
                    intent.putExtra("path", imagePath);
                    startActivityForResult(intent, 5);
                }
                break;
            case R.id.exchange_iv_beizhu:
                // The note box stays hidden until first requested, then stays visible. Repeat
                // clicks do nothing.
                if (noteEdit.getVisibility() != View.VISIBLE) {
                    noteEdit.setVisibility(View.VISIBLE);
                    CommonUtils.showKeyboard(noteEdit);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 2 is the gallery activity started from showPhotoDialog. A missing or empty path
        // clears the attached image.
        if (requestCode == 2) {
            if (data == null) return;
            Bundle bundle1 = data.getExtras();
            if (bundle1 == null || CommonUtils.isEmpty(bundle1.getString("path"))) {
                imagePath = "";
                loadImage(imagePath, 0);
            } else {
                imagePath = bundle1.getString("path");
                if (!CommonUtils.isEmpty(imagePath)) {
                    loadImage(imagePath, 0);
                }
            }
        } else if (requestCode == 1) {
            if (resultCode != RESULT_OK) {
                imagePath = "";
                loadImage(imagePath, 0);
            } else if (!CommonUtils.isEmpty(imagePath)) {
                imagePath = BitmapUtils.compressImageFile(imagePath, 480, 800);
                loadImage(imagePath, 0);
            }
        } else if (requestCode == 5) {
            if (data == null) return;
            Bundle bundle = data.getExtras();
            if (bundle == null || CommonUtils.isEmpty(bundle.getString("path"))) {
                imagePath = "";
                loadImage(imagePath, 0);
            } else {
                String path = bundle.getString("path");
                imagePath = path;
                loadImage(imagePath, 0);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 200 matches the request made in showPhotoDialog. Only the first result, the read-storage
        // grant, is checked before the camera opens.
        if (requestCode == 200 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePhoto();
        }
    }

    private void showPhotoDialog() {
        PhotoSelectDialog selectPhotoDialog = new PhotoSelectDialog(this, "");
        selectPhotoDialog.show();
        selectPhotoDialog.setOnItemSelectListener(new TypedCallbacks.ValueListener<String>() {
            @Override
            public void accept(String selectedString) {
                // The dialog reports the chosen label text: "拍照" leads to the camera and "图库" to
                // the gallery picker.
                if (selectedString.equals("拍照")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Runtime permission checks exist only from API 23 on. Here both storage
                        // permissions are requested only when neither is granted; in every other
                        // case the camera opens at once.
                        if (ContextCompat.checkSelfPermission(ExChangeActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED
                                && ContextCompat.checkSelfPermission(ExChangeActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    200);
                        } else {
                            takePhoto();
                        }
                    } else {
                        takePhoto();
                    }
                } else if (selectedString.equals("图库")) {
                    Intent intent = new Intent(ExChangeActivity.this, SelectPhotoActivity.class);
                    startActivityForResult(intent, 2);
                }
            }
        });
    }

    public void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The name includes the current time in milliseconds, so each capture gets its own file.
        String filename = "Temp_camera" + String.valueOf((System.currentTimeMillis() + ".jpg"));

        File path = new File(CommonUtils.getExternalStoragePath(ExChangeActivity.this) + "/Songshu/Image");
        if (!path.exists()) {
            // The image folder is created on demand, and the mkdirs result is not checked.
            path.mkdirs();
        }
        File file = new File(CommonUtils.getExternalStoragePath(ExChangeActivity.this) + "/Songshu/Image", filename);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Uri uri = Uri.fromFile(file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The path is kept before the camera starts, because the request-code-1 branch of
        // onActivityResult reads it from this field.
        imagePath = uri.getPath();
        startActivityForResult(intent, 1);
    }

    public void loadImage(String filePath, int len) {
        if (!CommonUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            // A file under 1000 bytes, such as the empty placeholder takePhoto creates before a
            // cancelled capture, is ignored. The method returns with imagePath and the views
            // unchanged.
            if (file.length() < 1000) return;
            imagePath = filePath;
            if (len == 0) {
                GlideImageLoader.loadFile(this, file, photoImage);
            } else {
                GlideImageLoader.loadFile(this, file, photoImage);
            }
            photoImage.setVisibility(View.VISIBLE);
            // The attached image and the add-photo button are shown one at a time: one is visible
            // while the other is gone.
            photoButton.setVisibility(View.GONE);
        } else {
            imagePath = "";
            photoImage.setVisibility(View.GONE);
            photoButton.setVisibility(View.VISIBLE);
        }
    }

    public int generateBindId() {
        // The 10-digit MMddHHmmss stamp can be at most 1231235959, which still fits in an int (max
        // 2147483647). Both rows of one transfer get the same value.
        return Integer.parseInt(new SimpleDateFormat("MMddHHmmss").format(new Date()));
    }

    private String getRemark(int type) {
        // When the note is empty, a default text is built from the other account's name. Both
        // accounts must already be set; onResult checks this before saveTransfer calls here.
        return CommonUtils.isEmpty(noteEdit.getText().toString()) ?
                type == 0 ? "转出到" + inAccount.getName() : "由" + outAccount.getName() + "转入"
                : noteEdit.getText().toString();
    }

    private void showTimeDialog() {
        TimeSelectDialog dialog = new TimeSelectDialog(this, 0);
        dialog.show();
        dialog.setOnTimeSelectListener(new TimeSelectDialog.TimeSelectListener() {
            @Override
            public void onTimeSelected(int[] timeInfo) {
                // The dialog's array is read with index 1 as the month and index 2 as the day. The
                // label shows only those, while toMillis turns the whole array into createTime.
                timeText.setText(timeInfo[1] + "月" + timeInfo[2] + "日");
                createTime = TimeSelectDialog.toMillis(timeInfo);
            }
        });
    }


    private void showAccountDialog(int type) {
        // The dialog opens with the current choice for that side, which may be null.
        Account2 account = type == 0 ? outAccount : inAccount;
        AccountSelectDialog dialog = new AccountSelectDialog(this, account);
        // Hides the dialog's setting entry, since this screen only needs to pick an account.
        dialog.setHideSetting(true);
        dialog.show();
        dialog.setOnUserAccountSelectListener(new AccountSelectDialog.AccountSelectListener() {
            @Override
            public void onAccountSelected(Account2 account) {
                if (account == null) {
                    // A null choice only shows a toast, and the earlier selection is kept.
                    showToast("账户选择错误");
                } else {
                    if (type == 0) {
                        outAccount = account;
                        transferOutText.setText(outAccount.getName());
                    } else {
                        inAccount = account;
                        transferInText.setText(inAccount.getName());
                    }
                }
            }
        });
    }

    /**
     * Receives calculator events. Each keystroke only updates the amount label, and the final
     * result runs validation and the save.
     */
    private class AmountListener implements CalculatorViewPuls.OnCalculatorClickListener {

        @Override
        public void onInput(String money) {
            moneyText.setText(money);
        }

        @Override
        public void onResult(String money) {
            // An empty result becomes "0.00", which then fails the zero check below.
            if (CommonUtils.isEmpty(money)) {
                money = "0.00";
            }
            moneyText.setText(money);
            // Checks run in this order: non-zero amount, amount at most 999999999, outgoing
            // account set, incoming account set, then accounts differ. The first failure shows a
            // toast and leaves the screen open for correction.
            double amount = Double.parseDouble(money);
            if (amount == 0.0) {
                showToast("转账金额不能为0啊亲~");
                return;
            }
            if (amount > 999999999.0) {
                showToast("转账金额太多了啊土豪~");
                return;
            }
            if (outAccount == null) {
                showToast("请先选择转出账户");
                return;
            }
            if (inAccount == null) {
                showToast("请先选择转入账户");
                return;
            }

            // Accounts are compared by id, so picking the same account on both sides is refused.
            if (inAccount.get_id() == outAccount.get_id()) {
                showToast("转入和转出账户不能相同哦亲");
            } else {
                saveTransfer(money);
                showToast("新建转账成功...");
                // The upload service starts right after the rows are written. Result code 14 tells
                // the caller that a transfer was created.
                startService(new Intent(ExChangeActivity.this, SyncUploadService.class));
                setResult(14);
                finish();

            }
        }

        private void saveTransfer(String money) {
            // One bindId links the two rows written below.
            int bindId = generateBindId();

            ContentValues outValue = new ContentValues();
            outValue.put("accountId", outAccount.get_id());
            outValue.put("type", 0);
            outValue.put("userId", CommonUtils.getCurrentUserId());
            outValue.put("bindId", bindId);
            outValue.put("bindName", "转出到" + inAccount.getName());
            // The amount is stored as text with a sign prefix: for example, "12.50" becomes
            // "-12.50" here and stays "12.50" on the incoming row.
            outValue.put("money", "-" + money);
            outValue.put("localCreateTime", createTime);
            outValue.put("textInfo", getRemark(0));
            outValue.put("localImagePath", imagePath);
            // No remote image yet, and the isDel, isUpdate and updateState flags all start at 0.
            outValue.put("remoteImagePath", "");
            outValue.put("isDel", 0);
            outValue.put("isUpdate", 0);
            outValue.put("updateTime", System.currentTimeMillis());
            outValue.put("updateState", 0);
            // Each row gets its own uuid, even though both share the bindId.
            outValue.put("uuid", CommonUtils.generateUuid());
            AccountDao2.getInstance().insert2("AccountDetail", outValue);

            ContentValues inValue = new ContentValues();
            inValue.put("accountId", inAccount.get_id());
            inValue.put("type", 1);
            inValue.put("userId", CommonUtils.getCurrentUserId());
            inValue.put("bindId", bindId);
            inValue.put("bindName", "由" + outAccount.getName() + "转入");
            inValue.put("money", "" + money);
            inValue.put("localCreateTime", createTime);
            inValue.put("textInfo", getRemark(1));
            inValue.put("localImagePath", imagePath);
            inValue.put("remoteImagePath", "");
            inValue.put("isDel", 0);
            inValue.put("isUpdate", 0);
            inValue.put("updateTime", System.currentTimeMillis());
            inValue.put("updateState", 0);
            inValue.put("uuid", CommonUtils.generateUuid());
            AccountDao2.getInstance().insert2("AccountDetail", inValue);
        }
    }
}
