/*
 * Edits an existing transfer, which is stored as a pair of bound AccountDetail rows, one outgoing
 * and one incoming. The "id" extra loads the pair asynchronously and fills the account names,
 * amount, date, photo and note on screen. Dialogs and the calculator then change those values in
 * fields shared across the class. On the calculator's result the input is validated, both rows are
 * rewritten, an upload service is started and the activity finishes with result 14. initViews must
 * run before loadTransfer, because the load callback writes into the views it finds.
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
import com.lanvolin.squirrelaccountbook.model.AccountDetail;
import com.lanvolin.squirrelaccountbook.myview.CalculatorViewPuls;
import com.lanvolin.squirrelaccountbook.repository.AccountDao;
import com.lanvolin.squirrelaccountbook.synchronous.SyncUploadService;
import com.lanvolin.squirrelaccountbook.utils.BitmapUtils;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;
import com.lanvolin.squirrelaccountbook.utils.GlideImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;

public class UpdateExChangeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Reads the loaded rows and the accounts; the writes in saveTransfer go through AccountDao2
     * instead.
     */
    private AccountDao dataManager = AccountDao.getInstance();
    private LinearLayout layoutTransferOut;
    private LinearLayout layoutTransferIn;
    private TextView tvTime;
    private TextView tvOutAccount;
    private TextView tvInAccount;
    private TextView btnTransferOut;
    private TextView btnTransferIn;
    private TextView tvMoney;
    private ImageView ivImage;
    private ImageView ivImageButton;
    private ImageView ivRemark;
    private EditText etTextInfo;
    private CalculatorViewPuls calculatorView;
    /**
     * An empty string means no photo. showImage, the three activity results and saveTransfer all
     * read or write this path, and saveTransfer stores it on both rows.
     */
    private String imagePath = "";
    /**
     * takePhoto overwrites imagePath before the camera returns, so the previous value is kept here
     * and restored if the capture is cancelled.
     */
    private String imagePathBeforeCamera = "";
    /**
     * These stay null until the async load delivers exactly two rows; onResult refuses to save
     * while any of the four is null.
     */
    private AccountDetail outDetail = null;
    private AccountDetail inDetail = null;
    private Account2 outAccount = null;
    private Account2 inAccount = null;
    /**
     * Defaults to the start of today, is replaced by the loaded row's time, and is replaced again
     * by the time dialog.
     */
    private long localCreateTime = CommonUtils.getTodayStartMillis();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange);
        initViews();
        loadTransfer();
        initCalculator();
    }

    private void initViews() {
        setTitleBarText("转账", 0);
        layoutTransferOut = (LinearLayout) findViewById(R.id.exchange_lin_zhuanchu);
        layoutTransferIn = (LinearLayout) findViewById(R.id.exchange_lin_zhuanru);
        tvTime = (TextView) findViewById(R.id.exchange_tv_time);
        tvOutAccount = (TextView) findViewById(R.id.exchange_tv_zhuanchu);
        tvInAccount = (TextView) findViewById(R.id.exchange_tv_zhuanru);
        ivImage = (ImageView) findViewById(R.id.exchange_iv_image);
        etTextInfo = (EditText) findViewById(R.id.exchange_et_textinfo);
        tvMoney = (TextView) findViewById(R.id.exchange_tv_money);
        ivImageButton = (ImageView) findViewById(R.id.exchange_iv_imagebtn);
        ivRemark = (ImageView) findViewById(R.id.exchange_iv_beizhu);

        layoutTransferOut.setOnClickListener(this);
        layoutTransferIn.setOnClickListener(this);
        tvTime.setOnClickListener(this);
        ivImage.setOnClickListener(this);
        ivImageButton.setOnClickListener(this);
        ivRemark.setOnClickListener(this);
    }

    private void loadTransfer() {
        // -1 marks a missing extra, in which case there is nothing to edit and the activity closes
        // with an error toast.
        final int id = getIntent().getIntExtra("id", -1);
        if (id != -1) {
            dataManager.loadBoundDetailsAsync(id, new TypedCallbacks.ValueConsumer<List<AccountDetail>>() {
                @Override
                public void accept(List<AccountDetail> result) {
                    // Only a pair of rows is handled. Any other size leaves the fields null, so a
                    // later save is refused.
                    if (result.size() == 2) {
                        // Type 0 marks the outgoing side; otherwise the second row is taken as the
                        // outgoing one.
                        if (result.get(0).getType() == 0) {
                            outDetail = result.get(0);
                            inDetail = result.get(1);
                        } else {
                            outDetail = result.get(1);
                            inDetail = result.get(0);
                        }
                        outAccount = dataManager.getUserAccount(outDetail.getAccountId());
                        inAccount = dataManager.getUserAccount(inDetail.getAccountId());
                        tvOutAccount.setText(outAccount.getName());
                        tvInAccount.setText(inAccount.getName());
                        // The outgoing amount is stored with a leading minus, as saveTransfer
                        // writes it. For example "-50" parses to -50.0, abs gives 50.0, and that
                        // is passed to formatMoney as "50.0".
                        tvMoney.setText(CommonUtils.formatMoney(Math.abs(Double.parseDouble(outDetail.getMoney())) + ""));
                        tvTime.setText(CommonUtils.chineseMonthDayFormat.format(new Date(outDetail.getLocalCreateTime())));
                        // Keeps the original time so that saving without opening the time dialog
                        // preserves the date.
                        localCreateTime = outDetail.getLocalCreateTime();
                        // The photo is read from the outgoing row only; saving writes the same
                        // path to both rows.
                        showImage(outDetail.getLocalImagePath(), 0);
                        // A note is shown only when both sides share it. Differing texts such as
                        // the two generated defaults leave the field blank, so buildTextInfo
                        // regenerates each side's default on save.
                        if (outDetail.getTextInfo().equals(inDetail.getTextInfo())) {
                            etTextInfo.setText(outDetail.getTextInfo());
                        } else {
                            etTextInfo.setText("");
                        }
                    }
                }
            });
        } else {
            finish();
            showToast("数据错误");
        }
    }

    private void initCalculator() {
        // This extra layout carries the two account buttons. It is inflated without a parent and
        // handed to the calculator through setIWantLayout.
        View view = LayoutInflater.from(this).inflate(R.layout.view_caculator_item_exchangeactivity, null);
        btnTransferOut = (TextView) view.findViewById(R.id.exchange_tv_btnzhuanchu);
        btnTransferIn = (TextView) view.findViewById(R.id.exchange_tv_btnzhuanru);
        btnTransferOut.setOnClickListener(this);
        btnTransferIn.setOnClickListener(this);
        calculatorView = (CalculatorViewPuls) findViewById(R.id.calculatorplus);
        calculatorView.setOnCalculatorClickListener(new CalculatorInputListener());
        calculatorView.setIWantLayout(view);
        // onResult parses tvMoney, so the amount saved is whatever onInput last wrote there, or
        // the loaded amount if no input arrived.
        calculatorView.clearExpression();
    }

    @Override
    public void onClick(View v) {
        // The layout rows and the calculator buttons share handlers: argument 0 picks the outgoing
        // account and 1 picks the incoming one.
        switch (v.getId()) {
            case R.id.exchange_tv_time:
                showTimeDialog();
                break;
            case R.id.exchange_lin_zhuanchu:
            case R.id.exchange_tv_btnzhuanchu:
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
                // The preview opens only when a photo exists, and its result (request 5) can clear
                // or replace the photo.
                if (!CommonUtils.isEmpty(imagePath)) {
                    startActivityForResult(new Intent(this, ImageActivity.class).putExtra("path", imagePath), 5);
                }
                break;
            case R.id.exchange_iv_beizhu:
                if (etTextInfo.getVisibility() != View.VISIBLE) {
                    etTextInfo.setVisibility(View.VISIBLE);
                    CommonUtils.showKeyboard(etTextInfo);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes are 2 for the gallery, 1 for the camera and 5 for the preview.
        if (requestCode == 2) {
            if (data == null) return;
            Bundle bundle = data.getExtras();
            // An empty returned path clears the photo, while null data leaves the current photo
            // untouched.
            if (bundle == null || CommonUtils.isEmpty(bundle.getString("path"))) {
                imagePath = "";
                showImage(imagePath, 0);
            } else {
                imagePath = bundle.getString("path");
                if (!CommonUtils.isEmpty(imagePath)) {
                    showImage(imagePath, 0);
                }
            }
        } else if (requestCode == 1) {
            // The camera writes into the file chosen in takePhoto, which imagePath already points
            // to. On success the file is compressed within 480 by 800 and the returned path
            // replaces imagePath.
            if (resultCode != RESULT_OK) {
                imagePath = imagePathBeforeCamera;
            } else if (!CommonUtils.isEmpty(imagePath)) {
                imagePath = BitmapUtils.compressImageFile(imagePath, 480, 800);
                showImage(imagePath, 0);
            }
        } else if (requestCode == 5) {
            // An empty path from the preview means the photo was removed there.
            if (data == null) return;
            Bundle bundle = data.getExtras();
            if (bundle == null || CommonUtils.isEmpty(bundle.getString("path"))) {
                imagePath = "";
                showImage(imagePath, 0);
            } else {
                imagePath = bundle.getString("path");
                showImage(imagePath, 0);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showPhotoDialog() {
        PhotoSelectDialog selectDialog = new PhotoSelectDialog(this, "");
        selectDialog.show();
        selectDialog.setOnItemSelectListener(new TypedCallbacks.ValueListener<String>() {
            @Override
            public void accept(String which) {
                // These strings must match the dialog's item texts exactly, since the listener
                // compares them with equals.
                if (which.equals("拍照")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // The request uses code 200, and onRequestPermissionsResult continues into
                        // takePhoto once the first permission is granted.
                        if (ContextCompat.checkSelfPermission(UpdateExChangeActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                                && ContextCompat.checkSelfPermission(UpdateExChangeActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            String[] permissions = new String[]{
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            };
                            requestPermissions(permissions, 200);
                            return;
                        }
                    }
                    takePhoto();
                } else if (which.equals("图库")) {
                    startActivityForResult(new Intent(UpdateExChangeActivity.this, SelectPhotoActivity.class), 2);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result, which corresponds to READ_EXTERNAL_STORAGE, decides whether
        // the camera starts.
        if (requestCode == 200 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePhoto();
        }
    }

    public void takePhoto() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The millisecond timestamp gives each capture its own file, named in the form
        // Temp_camera<millis>.jpg.
        String filename = "Temp_camera" + String.valueOf(System.currentTimeMillis() + ".jpg");
        File file = new File(CommonUtils.getExternalStoragePath(this) + "/Songshu/Image");
        // The directory is created before the file inside it. A failed createNewFile is only
        // logged, and the camera is still launched with that uri.
        if (!file.exists()) {
            file.mkdirs();
        }
        file = new File(CommonUtils.getExternalStoragePath(this) + "/Songshu/Image", filename);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Uri uri = Uri.fromFile(file);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The earlier path is kept before imagePath is switched to the target file, so that a
        // cancel under request 1 can restore it.
        imagePathBeforeCamera = imagePath;
        imagePath = uri.getPath();
        startActivityForResult(cameraIntent, 1);
    }

    /**
     * Shows a photo or the add-photo button and keeps imagePath in step with what is shown. style
     * selects the same loader in both branches.
     */
    public void showImage(String path, int style) {
        if (!CommonUtils.isEmpty(path)) {
            File file = new File(path);
            // A file under 1000 bytes, including a missing one whose length is 0, is ignored.
            // imagePath and the views then keep their previous state.
            if (file.length() < 1000) {
                return;
            }
            imagePath = path;
            if (style == 0) {
                GlideImageLoader.loadFile(this, file, ivImage);
            } else {
                GlideImageLoader.loadFile(this, file, ivImage);
            }
            ivImage.setVisibility(View.VISIBLE);
            ivImageButton.setVisibility(View.GONE);
        } else {
            // An empty path resets to the add-photo button, so nothing is saved as an image.
            imagePath = "";
            ivImage.setVisibility(View.GONE);
            ivImageButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An empty note yields a per-side default that names the other account; a non-empty note is
     * used unchanged for both rows.
     */
    private String buildTextInfo(int type) {
        return CommonUtils.isEmpty(etTextInfo.getText().toString()) ? (type == 0 ? ("转出到" + inAccount.getName()) : ("由" + outAccount.getName() + "转入")) : etTextInfo.getText().toString();
    }

    private void showTimeDialog() {
        TimeSelectDialog timeSelectDialog = new TimeSelectDialog(this, 0);
        timeSelectDialog.show();
        timeSelectDialog.setOnTimeSelectListener(new TimeSelectDialog.TimeSelectListener() {
            @Override
            public void onTimeSelected(int[] date) {
                // Elements 1 and 2 of the array are shown as month and day, while toMillis
                // converts the whole array into the stored time.
                tvTime.setText(date[1] + "月" + date[2] + "日");
                localCreateTime = TimeSelectDialog.toMillis(date);
            }
        });
    }

    private void showAccountDialog(final int type) {
        // The dialog opens with that side's current account preselected.
        AccountSelectDialog selectDialog = new AccountSelectDialog(this, type == 0 ? outAccount : inAccount);
        selectDialog.show();
        selectDialog.setOnUserAccountSelectListener(new AccountSelectDialog.AccountSelectListener() {
            @Override
            public void onAccountSelected(Account2 account) {
                // A null selection only shows a toast, and the previous account stays in place.
                if (account == null) {
                    showToast("账户选择错误");
                    return;
                } else {
                    if (type == 0) {
                        outAccount = account;
                        tvOutAccount.setText(outAccount.getName());
                    } else {
                        inAccount = account;
                        tvInAccount.setText(inAccount.getName());
                    }
                }
            }
        });
    }

    /**
     * onInput mirrors the calculator's text into tvMoney; onResult validates that text and saves.
     */
    private class CalculatorInputListener implements CalculatorViewPuls.OnCalculatorClickListener {
        @Override
        public void onInput(String text) {
            tvMoney.setText(text);
        }

        @Override
        public void onResult(String text) {
            // The amount is parsed from tvMoney, not from the text argument.
            double money = Double.parseDouble(tvMoney.getText().toString());
            // The checks run in this order: zero amount, amount above 999999999, unloaded data,
            // and then identical accounts. Each check stops the save with a toast.
            if (money == 0) {
                showToast("转账金额不能为0啊亲~");
                return;
            } else if (money > 999999999) {
                showToast("转账金额太多了啊土豪~");
                return;
            }
            if (outDetail == null || inDetail == null || outAccount == null || inAccount == null) {
                showToast("数据错误");
                return;
            }
            // The accounts are compared by _id rather than by reference, because the dialogs hand
            // back their own Account2 objects.
            if (inAccount.get_id() == outAccount.get_id()) {
                showToast("转入和转出账户不能相同哦亲");
                return;
            }
            saveTransfer();
            showToast("修改转账成功...");
            // An upload service is started after the local rows change, and result 14 tells the
            // caller that the transfer was modified.
            startService(new Intent(UpdateExChangeActivity.this, SyncUploadService.class));
            setResult(14);
            finish();
        }

        /**
         * Rewrites the two loaded rows by their _id with the same time, image and update flags.
         * Only the account, the bind name, the sign of the amount and the note differ between the
         * two rows.
         */
        private void saveTransfer() {
            String money = tvMoney.getText().toString();
            ContentValues valuesOut = new ContentValues();
            valuesOut.put("accountId", outAccount.get_id());
            valuesOut.put("bindName", "转出到" + inAccount.getName());
            // For example, "50" in tvMoney is stored as "-50" here and as "50" on the incoming
            // row; loadTransfer relies on this sign split.
            valuesOut.put("money", "-" + money);
            valuesOut.put("localCreateTime", localCreateTime);
            valuesOut.put("textInfo", buildTextInfo(0));
            valuesOut.put("localImagePath", imagePath);
            valuesOut.put("isUpdate", 0);
            valuesOut.put("updateTime", System.currentTimeMillis());
            valuesOut.put("updateState", 1);
            // The outgoing row is updated first and the incoming row second, as two separate
            // update2 calls.
            AccountDao2.getInstance().update2("AccountDetail", valuesOut, "_id=?", new String[]{outDetail.get_id() + ""});
            ContentValues valuesIn = new ContentValues();
            valuesIn.put("accountId", inAccount.get_id());
            valuesIn.put("bindName", "由" + outAccount.getName() + "转入");
            valuesIn.put("money", money);
            valuesIn.put("localCreateTime", localCreateTime);
            valuesIn.put("textInfo", buildTextInfo(1));
            valuesIn.put("localImagePath", imagePath);
            valuesIn.put("isUpdate", 0);
            valuesIn.put("updateTime", System.currentTimeMillis());
            valuesIn.put("updateState", 1);
            AccountDao2.getInstance().update2("AccountDetail", valuesIn, "_id=?", new String[]{inDetail.get_id() + ""});
        }
    }
}
