/*
 * Edits an existing loan record, found by the "id" intent extra, and saves it back. onCreate binds
 * the views, then loadData fills the form from the stored record and asynchronously gathers the
 * records that share its bind id into details. Taps on the time, account, image and remark
 * controls change the fields localCreateTime, account and imagePath. The title bar's right action
 * validates all of this, writes it through saveDetail (which also carries the person's new name
 * into linked records), starts SyncUploadService and finishes with result code 14.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.database.AccountDao2;
import com.lanvolin.squirrelaccountbook.dialog.AccountSelectDialog;
import com.lanvolin.squirrelaccountbook.dialog.TimeSelectDialog;
import com.lanvolin.squirrelaccountbook.interfaces.TypedCallbacks;
import com.lanvolin.squirrelaccountbook.model.Account2;
import com.lanvolin.squirrelaccountbook.model.AccountDetail;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;
import com.lanvolin.squirrelaccountbook.repository.AccountDao;
import com.lanvolin.squirrelaccountbook.synchronous.SyncUploadService;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;
import com.lanvolin.squirrelaccountbook.utils.GlideImageLoader;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UpdateJieKuanActivity extends BaseActivity implements
        View.OnClickListener ,TitleBarView.OnRightClickListener{
    private TextView tvTime;
    private TextView tvAccount;
    private TextView tvHint;
    private ImageView ivImage;
    private ImageView ivRemark;
    private ImageView ivImageBtn;
    private EditText etPerson;
    private EditText etMoney;
    private EditText etTextInfo;

    /**
     * Shared DAO singleton used for the reads in loadData; the writes in saveDetail go through
     * AccountDao2 instead.
     */
    private AccountDao accountManager = AccountDao.getInstance();

    /**
     * Records linked to this loan by bind id, filled by the async callback in loadData. Until that
     * callback runs the list is empty, so a save made before then skips both the date-order check
     * and the name update of linked records.
     */
    private List<AccountDetail> details = new ArrayList<>();

    private AccountDetail detail;

    private Account2 account = null;

    /**
     * An empty string means no image is attached. The value set here by showImage and
     * onActivityResult is saved as localImagePath.
     */
    private String imagePath = "";

    /**
     * Defaults to the start of today, but loadData overwrites it with the stored time and the time
     * dialog can replace it; saveDetail writes whichever value was set last.
     */
    private long localCreateTime = CommonUtils.getTodayStartMillis();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createjiekuan);
        initViews();
        loadData();
    }

    private void initViews(){
        tvTime = (TextView) this.findViewById(R.id.createjiekuan_tv_time);
        tvAccount = (TextView) this.findViewById(R.id.createjiekuan_tv_account);
        etPerson = (EditText) this.findViewById(R.id.createjiekuan_et_person);
        tvHint = (TextView) this.findViewById(R.id.createjiekuan_tv_hint1);
        etMoney = (EditText) this.findViewById(R.id.createjiekuan_et_money);
        etTextInfo = (EditText) this.findViewById(R.id.createjiekuan_et_textinfo);
        ivImage = (ImageView) this.findViewById(R.id.createjiekuan_iv_image);
        ivImageBtn = (ImageView) this.findViewById(R.id.createjiekuan_iv_imagebtn);
        ivRemark = (ImageView) this.findViewById(R.id.createjiekuan_iv_beizhu);

        tvTime.setOnClickListener(this);
        tvAccount.setOnClickListener(this);
        ivImage.setOnClickListener(this);
        ivImageBtn.setOnClickListener(this);
        ivRemark.setOnClickListener(this);
    }

    private void loadData(){
        // A missing extra gives -1; a null record from the lookup is handled by the else branch,
        // which shows a toast and closes the screen.
        int detailId = getIntent().getIntExtra("id", -1);
        detail = accountManager.getAccountDetail(detailId);
        if(detail!=null) {
            account = accountManager.getUserAccount(detail.getAccountId());
            tvTime.setText(CommonUtils.chineseMonthDayFormat.format(new Date(detail.getLocalCreateTime())));
            tvAccount.setText(account.getName());
            // The stored money is signed, so the absolute value is shown. Going through
            // BigDecimal.toPlainString avoids scientific notation: 1.0E7 is shown as 10000000, and
            // -1500 is shown as 1500.0.
            etMoney.setText(BigDecimal.valueOf(Math.abs(Double.parseDouble(detail.getMoney()))).toPlainString());
            showImage(detail.getLocalImagePath());
            etPerson.setText(detail.getBindName());
            // The remark field starts hidden and is revealed only when the record already has
            // remark text.
            if(!CommonUtils.isEmpty(detail.getTextInfo())) {
                etTextInfo.setVisibility(View.VISIBLE);
                etTextInfo.setText(detail.getTextInfo());
            }
            // Type 2 is edited as borrowing in; every other type is edited as lending out. The
            // same split decides the sign in getSignedMoney.
            if(detail.getType() == 2){
                setTitleBar("修改借入",2,"完成");
                tvHint.setText("借入金额");
            }else {
                setTitleBar("修改借出",2,"完成");
                tvHint.setText("借出金额");
            }
            titleBar.setRightTextClickListener(this);

            // Keeping the stored time means a save without opening the time dialog leaves the
            // original date unchanged.
            localCreateTime = detail.getLocalCreateTime();

            // The callback replaces the list contents rather than appending, so the list holds
            // only the latest query result.
            accountManager.queryDetailsByBindAsync(detail.getBindId(), new TypedCallbacks.ValueConsumer<List<AccountDetail>>() {
                @Override
                public void accept(List<AccountDetail> details2) {
                    details.clear();
                    details.addAll(details2);
                }
            });
        }else{
            showToast("数据错误");
            finish();
        }
    }

    @Override
    public void onRightClick() {
        // The checks run in a fixed order and the first one that fails shows its toast and stops
        // the save. For example "0" passes isNumber but is rejected as zero, and "1000000000" is
        // rejected for exceeding 999999999. The person name must be non-empty and at most 5
        // characters long.
        if(!CommonUtils.isNumber(etMoney.getText().toString())){
            showToast("金额输入错误~");
        }else if(CommonUtils.isEmpty(etMoney.getText().toString())){
            showToast("金额不能为空啊亲~");
        }else {
            double money = Double.parseDouble(etMoney.getText().toString());
            if (account == null) {
                showToast("先选择一个账户吧亲~");
            } else if (money == 0) {
                showToast("金额不能为0啊亲~");
            } else if (money < 0) {
                showToast("金额不能为负数啊亲~");
            } else if (money > 999999999) {
                showToast("金额太多了啊土豪~");
            } else if(CommonUtils.isEmpty(etPerson.getText().toString())){
                showToast("请输入借款人名称");
            } else if (etPerson.getText().toString().length() > 5) {
                showToast("借款人姓名不能超过5个字哦亲，您可以选择输入备注...");
            }else {
                // A type 2 loan may not be dated later than any linked type 3 record, and a type 4
                // loan may not be dated later than any linked type 5 record. For example, moving
                // the loan to today when a repayment is dated yesterday is rejected. Other type
                // pairs are not checked.
                for (AccountDetail detail2 : details) {
                    if (detail.getType() == 2 && detail2.getType() == 3) {
                        if (localCreateTime > detail2.getLocalCreateTime()) {
                            showToast("借款时间不能大于还款时间哦亲~");
                            return;
                        }
                    }else if(detail.getType() == 4 && detail2.getType() == 5){
                        if (localCreateTime > detail2.getLocalCreateTime()) {
                            showToast("借款时间不能大于收款时间哦亲~");
                            return;
                        }
                    }
                }
                // The rows are written before the upload service starts, and result code 14 is
                // returned to the caller only after a successful save.
                saveDetail();
                showToast("修改借款成功...");
                startService(new Intent(this, SyncUploadService.class));
                setResult(14);
                finish();
            }
        }
    }

    /**
     * Writes every editable field of the loan row, keyed by its _id. It resets remoteImagePath to
     * empty, sets isUpdate to 0 and updateState to 1, and stamps updateTime with the current
     * clock.
     */
    private void saveDetail(){
        ContentValues values0 = new ContentValues();
        values0.put("accountId", account.get_id());
        values0.put("bindName", etPerson.getText().toString().trim());
        values0.put("money", getSignedMoney());
        values0.put("localCreateTime", localCreateTime);
        values0.put("textInfo",etTextInfo.getText().toString());
        values0.put("localImagePath", imagePath);
        values0.put("remoteImagePath", "");
        values0.put("isUpdate", 0);
        values0.put("updateTime", System.currentTimeMillis());
        values0.put("updateState", 1);
        AccountDao2.getInstance().update2("AccountDetail",values0,"_id=?",new String[]{""+detail.get_id()});
        //更新和个人的名称变化
        for (AccountDetail detail2 : details) {
            // Only linked rows of type 3 or 5 are touched. Each gets the new trimmed name, and its
            // remark text has the bracketed old name swapped for the new one.
            if (detail2.getType() == 5 || detail2.getType() == 3) {
                ContentValues values1 = new ContentValues();
                values1.put("bindName", etPerson.getText().toString().trim());
                values1.put("textInfo", replaceBindName(detail2.getTextInfo(), detail2.getBindName(), etPerson.getText().toString().trim()));
                values1.put("isUpdate", 0);
                values1.put("updateTime", System.currentTimeMillis());
                values1.put("updateState", 1);
                AccountDao2.getInstance().update2("AccountDetail",values1,"_id=?",new String[]{""+detail2.get_id()});
            }
        }
    }
    /**
     * Only bracketed occurrences are replaced: with source "A" and target "B", "paid [A] back"
     * becomes "paid [B] back", while a bare "A" is left as it is. A null text stays null.
     */
    private String replaceBindName(String text,String source,String target){
        if(text == null) return null;
        return text.replace("["+source+"]","["+target+"]");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.createjiekuan_tv_time:
                showTimeDialog();
                break;
            case R.id.createjiekuan_tv_account:
                showAccountDialog();
                break;
            case R.id.createjiekuan_iv_imagebtn:
                // The picker opens only while no image is attached; once one is shown, this button
                // is hidden by showImage.
                if(CommonUtils.isEmpty(imagePath)) {
                    startActivityForResult(new Intent(this, SelectPhotoActivity.class), 2);
                }
                break;
            case R.id.createjiekuan_iv_image:
                // Opens the viewer with request code 5; its result can return a new path, or no
                // path, which clears the image.
                if(!CommonUtils.isEmpty(imagePath))
                    startActivityForResult(new Intent(UpdateJieKuanActivity.this,ImageActivity.class)
                            .putExtra("path", imagePath), 5);
                break;
            case R.id.createjiekuan_iv_beizhu:
                // A hidden remark field is revealed first; the keyboard is shown in both cases.
                if(etTextInfo.getVisibility() != View.VISIBLE){
                    etTextInfo.setVisibility(View.VISIBLE);
                    CommonUtils.showKeyboard(etTextInfo);
                }else{
                    CommonUtils.showKeyboard(etTextInfo);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        if (requestCode == 2) {
            // Null data, as when the picker is cancelled, keeps the current image. Extras without
            // a path clear it.
            if (data == null) {
                return;
            }
            Bundle extras = data.getExtras();
            if (extras != null
                    && !CommonUtils.isEmpty(extras.getString("path"))) {
                imagePath = extras.getString("path");
                if(!CommonUtils.isEmpty(imagePath)) {
                    showImage(imagePath);
                }
            } else {
                imagePath = "";
                showImage(imagePath);
            }
        } else if (requestCode == 1) {

        } else if(requestCode == 5){
            // Same handling as request code 2: null data keeps the image, and a missing path
            // clears it.
            if (data == null) {
                return;
            }
            Bundle extras = data.getExtras();
            if (extras != null
                    && !CommonUtils.isEmpty(extras.getString("path"))) {
                imagePath = extras.getString("path");
                showImage(imagePath);
            } else {
                imagePath = "";
                showImage(imagePath);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public void showImage(String filePath) {
        // With a non-empty path to a file under 1000 bytes, including a missing file, whose
        // File.length is 0, nothing here changes imagePath or the views. An empty path clears
        // imagePath and shows the add button again.
        if (!CommonUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            // very small files are not treated as images
            if (file.length() >= 1000) {
                imagePath = filePath;
                GlideImageLoader.loadFile(this,file,ivImage);
                ivImage.setVisibility(View.VISIBLE);
                ivImageBtn.setVisibility(View.GONE);
            }
        } else {
            imagePath = "";
            ivImage.setVisibility(View.GONE);
            ivImageBtn.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 显示时间
     */
    private void showTimeDialog() {
        TimeSelectDialog dialog = new TimeSelectDialog(UpdateJieKuanActivity.this,
                0);
        dialog.show();
        dialog.setOnTimeSelectListener(new TimeSelectDialog.TimeSelectListener() {
            @Override
            public void onTimeSelected(int[] time) {
                // The label uses elements 1 and 2 of the array joined by "-". The stored time
                // comes from TimeSelectDialog.toMillis applied to the whole array.
                tvTime.setText(time[1] + "-" + time[2]);
                localCreateTime = TimeSelectDialog.toMillis(time);
            }
        });
    }

    /**
     * 显示账户选择
     */
    private void showAccountDialog() {
        AccountSelectDialog dialog = new AccountSelectDialog(UpdateJieKuanActivity.this,
                account == null ? -1 : account.get_id());
        dialog.show();
        dialog.setOnUserAccountSelectListener(new AccountSelectDialog.AccountSelectListener() {
            @Override
            public void onAccountSelected(Account2 account) {
                // A null selection clears account, which makes onRightClick refuse to save until
                // another account is picked.
                if(account==null){
                    showToast("账户选择错误");
                    UpdateJieKuanActivity.this.account = null;
                    tvAccount.setText("未选择账户");
                }else {
                    UpdateJieKuanActivity.this.account = account;
                    tvAccount.setText(account.getName());
                }
            }
        });
    }

    /**
     * Type 2 amounts are stored as positive and all others get a leading "-". For example,
     * entering 200 on a lent record stores "-" followed by formatMoney("200").
     */
    private String getSignedMoney(){
        return detail.getType()==2 ?
                CommonUtils.formatMoney(etMoney.getText().toString()) :
                "-"+CommonUtils.formatMoney(etMoney.getText().toString());
    }

}
