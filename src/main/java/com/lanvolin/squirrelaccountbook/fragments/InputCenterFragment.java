/*
 * Shows and edits the centre input panel of an account entry: category name, amount, a text note
 * and one attached photo. Views are bound in onCreateView, and setRecord fills them from an
 * Account3 passed under the "info" argument, or clears them when there is none. Setter methods
 * rebind views when they are called before the view fields are set. The photo path is kept in
 * currentImagePath, which camera, gallery and image-viewer results update through onActivityResult
 * and showImage, and which getImagePath returns. saveLabel records the current note in the LABLE
 * table and counts how often each note is used per user.
 */
package com.lanvolin.squirrelaccountbook.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.activity.ImageActivity;
import com.lanvolin.squirrelaccountbook.activity.SelectPhotoActivity;
import com.lanvolin.squirrelaccountbook.database.AccountDao2;
import com.lanvolin.squirrelaccountbook.database.CategoryDao;
import com.lanvolin.squirrelaccountbook.dialog.LabelSelectDialog;
import com.lanvolin.squirrelaccountbook.dialog.PhotoSelectDialog;
import com.lanvolin.squirrelaccountbook.interfaces.TypedCallbacks;
import com.lanvolin.squirrelaccountbook.model.Account3;
import com.lanvolin.squirrelaccountbook.model.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.utils.BitmapUtils;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;
import com.lanvolin.squirrelaccountbook.utils.GlideImageLoader;

import java.io.File;
import java.io.IOException;

/**
 * The fragment is its own click listener for the photo icon, the label icon, the note text and the
 * attached image.
 */
public class InputCenterFragment extends BaseFragment implements View.OnClickListener {

    /**
     * initFromArguments later reads an Account3 from the "info" key of this bundle, so a bundle
     * without that key gives an empty panel.
     */
    public static InputCenterFragment newInstance(Bundle bundle) {
        InputCenterFragment fragment = new InputCenterFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private TextView typeView;
    private TextView moneyView;
    private ImageView labelIcon;
    private ImageView photoIcon;
    private TextView textInfoView;
    private ImageView imageInfoView;

    /**
     * Host activity captured in onAttach; used to build intents, check permissions and find
     * storage paths, and cast to Activity for the permission request.
     */
    private Context context;
    /**
     * Path of the attached photo; an empty string means no photo. Written by showImage and
     * onActivityResult, read by getImagePath and when the image viewer is opened.
     */
    private String currentImagePath = "";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Stores getActivity() rather than the passed context, so later casts of this field to
        // Activity hold.
        this.context = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle) {
        View root = inflater.inflate(R.layout.fragment_ai_inputcenter, parent, false);
        bindViews(root);
        initFromArguments();
        // Retaining the instance keeps fields such as currentImagePath and cameraImagePath when
        // the activity is re-created for a configuration change.
        setRetainInstance(true);
        return root;
    }

    /**
     * Looks up the six views and registers this fragment as their click handler. A null root, as
     * getView() returns before the view exists, leaves the fields untouched.
     */
    private void bindViews(View root) {
        if (root != null) {
            typeView = (TextView) root.findViewById(R.id.inputcenter_tv_type);
            moneyView = (TextView) root.findViewById(R.id.inputcenter_tv_money);
            labelIcon = (ImageView) root.findViewById(R.id.inputcenter_iv_biaoqian);
            photoIcon = (ImageView) root.findViewById(R.id.inputcenter_iv_photo);
            textInfoView = (TextView) root.findViewById(R.id.inputcenter_tv_textinfo);
            imageInfoView = (ImageView) root.findViewById(R.id.inputcenter_iv_imageinfo);

            photoIcon.setOnClickListener(this);
            labelIcon.setOnClickListener(this);
            textInfoView.setOnClickListener(this);
            imageInfoView.setOnClickListener(this);
        }
    }

    /**
     * Runs after bindViews so that setRecord can write into the views. A missing bundle or key
     * gives a null record, which clears the panel.
     */
    private void initFromArguments() {
        Account3 record = null;
        Bundle fromArguments = getArguments();
        if (fromArguments != null) {
            record = (Account3) fromArguments.getSerializable("info");
        }
        setRecord(record);
    }

    /**
     * The category id is resolved to a name through CategoryDao, and the amount is formatted by
     * CommonUtils.formatMoney. The local image is used when its file exists; otherwise a non-empty
     * remote path is shown. If neither applies, the previous image state is left unchanged.
     */
    public void setRecord(Account3 record) {
        if (record == null) {
            clearInput();
        } else {
            String categoryName = CategoryDao.getInstance().getCategoryName(record.getCategoryId());
            setTypeText(categoryName);

            String money = CommonUtils.formatMoney(record.getMoney());
            setMoney(money);
            setTextInfo(record.getTextInfo());
            if (new File(record.getLocalImagePath()).exists()) {
                showImage(record.getLocalImagePath(), 0);
            } else if(!CommonUtils.isEmpty(record.getRemoteImagePath())){
                showImage(record.getRemoteImagePath(), 1);
            }

        }
    }

    public void clearInput() {
        // 首先，让输入区域变得“干净”起来
        setTypeText("");  // 类型
        setMoney("");     // 金额
        // An empty path makes showImage show the photo placeholder and reset currentImagePath.
        showImage("", 0);
        setTextInfo("");
    }

    /**
     * Switching account book resets only the category text; the amount, note and photo stay.
     */
    @Override
    public void accept(AccountBookInfo accountBookId) {
        super.accept(accountBookId);

        setTypeText("");
    }

    /**
     * Unlike the other setters, this one rebinds the views from getView() when typeView is unset.
     * With no view at all the text is dropped.
     */
    public void setTypeText(String s) {
        if (typeView != null) {
            typeView.setText(s);
        } else {
            bindViews(getView());
            if (typeView != null) {
                typeView.setText(s);
            }
        }
    }

    /**
     * Does nothing until the views are bound.
     */
    public void setMoney(String s) {
        if (moneyView != null) {
            moneyView.setText(s);
        }
    }

    /**
     * Null is shown as an empty string; the call does nothing before the views are bound.
     */
    public void setTextInfo(String s) {
        if (textInfoView != null) {
            if (s == null) s = "";
            textInfoView.setText(s);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        CommonUtils.ignoreText(getClass().getSimpleName() + "=onPause");
    }

    /**
     * Needs bound views, because textInfoView is dereferenced without a null check.
     */
    public String getTextInfo() {
        return textInfoView.getText().toString();
    }

    /**
     * Normalises whatever CommonUtils.isEmpty treats as empty to "", so callers get a non-null
     * path.
     */
    public String getImagePath() {
        return CommonUtils.isEmpty(currentImagePath) ? "" : currentImagePath;
    }

    /**
     * Upserts the current note into LABLE for the current user. A new row starts with Count 1 and
     * updateState 0; an existing row gets Count incremented and updateState 1. Both paths set
     * isUpdate to 0. Example: a note already used twice has Count 2 and becomes 3. Empty notes are
     * skipped.
     */
    public void saveLabel() {
        String labelContent = getTextInfo();
        if (!CommonUtils.isEmpty(labelContent)) {
            // 首先查询 看是否添加了该标签
            Cursor cursor = AccountDao2.getInstance().query("LABLE",
                    "userId=? and Content=?",
                    new String[]{CommonUtils.getCurrentUserId() + "", labelContent});
            // A null cursor, or a count of 0 or -1, is taken as no existing row.
            if (cursor == null || cursor.getCount() == -1 || cursor.getCount() == 0) {
                // 如果该标签在表中不存在
                ContentValues values = new ContentValues();
                values.put("Content", labelContent);
                values.put("Count", 1);
                values.put("userId", CommonUtils.getCurrentUserId());
                values.put("localCreateTime", System.currentTimeMillis());
                values.put("isUpdate", 0);
                // Reuses the creation timestamp, so updateTime equals localCreateTime on a fresh
                // row.
                values.put("updateTime", values.getAsLong("localCreateTime"));
                values.put("updateState", 0);
                values.put("uuid", CommonUtils.generateUuid());
                AccountDao2.getInstance().insert2("LABLE", values);
            } else {
                ContentValues values = new ContentValues();
                // If moveToFirst fails, nothing is updated.
                if (cursor.moveToFirst()) {
                    int count = cursor.getInt(cursor.getColumnIndex("Count"));
                    values.put("Count", count + 1);

                    values.put("isUpdate", 0);
                    values.put("updateTime", System.currentTimeMillis());
                    values.put("updateState", 1);
                    AccountDao2.getInstance().update2("LABLE", values, "userId=? and Content=?", new String[]{"" + CommonUtils.getCurrentUserId(), labelContent});
                }
            }

            // The cursor is closed only after both branches, because the update branch still reads
            // Count from it.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void showImage(String path, int type) {
        // Rebinds the views when needed, because this runs from setRecord and onActivityResult as
        // well as after view creation.
        ensureViews();

        if (!CommonUtils.isEmpty(path)) {
            File file = new File(path);
            // File.length() is 0 for a missing file, so a nonexistent path also fails this check.
            if (file.length() >= 1000) {
                currentImagePath = path;
                photoIcon.setVisibility(View.GONE);
                imageInfoView.setVisibility(View.VISIBLE);
                if (type == 0){
                    GlideImageLoader.loadUrlForFragment(this, "file://" + path, imageInfoView);
                }else {
                    GlideImageLoader.loadUrlForFragment(this, path, imageInfoView);
                }
            }
        } else {
            photoIcon.setVisibility(View.VISIBLE);
            imageInfoView.setVisibility(View.GONE);
            currentImagePath = "";
        }
    }

    private void ensureViews() {
        // 确保控件已初始化
        if (photoIcon == null || labelIcon == null || imageInfoView == null || moneyView == null || labelIcon == null || typeView == null) {
            // Rebinding from getView() does nothing if the fragment has no view yet, so the fields
            // can still be null afterwards.
            bindViews(getView());
        }
    }

    /**
     * Swaps the image for the camera icon but, unlike showImage with an empty path, leaves
     * currentImagePath alone; callers clear it themselves.
     */
    public void showPhotoPlaceholder() {
        ensureViews();
        photoIcon.setVisibility(View.VISIBLE);
        imageInfoView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The request codes used here are 2 for the gallery picker, 1 for the camera and 5 for the
        // image viewer; onActivityResult dispatches on them.
        switch (v.getId()) {
            case R.id.inputcenter_iv_photo:
                showPhotoSourceDialog();
                break;
            case R.id.inputcenter_iv_imageinfo:
                // Opens the viewer with the current path under code 5, so the path it returns can
                // replace or remove the photo.
                startActivityForResult(new Intent(context, ImageActivity.class).putExtra("path", currentImagePath), 5);
                break;
            case R.id.inputcenter_tv_textinfo:
            case R.id.inputcenter_iv_biaoqian:
                // Both the note text and the label icon open the label dialog, preloaded with the
                // current note.
                String text = textInfoView.getText().toString();
                showLabelDialog(text);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null && !CommonUtils.isEmpty(bundle.getString("path"))) {
                    currentImagePath = bundle.getString("path");
                    if (!CommonUtils.isEmpty(currentImagePath)) {
                        showImage(currentImagePath, 0);
                    }
                } else {
                    currentImagePath = "";
                    showPhotoPlaceholder();
                }
            }
        } else if (requestCode == 1) {
            if (!CommonUtils.isEmpty(cameraImagePath)) {
                // The image is compressed at 480 by 800, and the path that compression returns,
                // not cameraImagePath, becomes the attachment. showImage still ignores it if it is
                // under 1000 bytes.
                String path = BitmapUtils.compressImageFile(cameraImagePath, 480, 800);
                currentImagePath = path;

                showImage(currentImagePath, 0);
            }
        } else if (requestCode == 5) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null && !CommonUtils.isEmpty(bundle.getString("path"))) {
                    currentImagePath = bundle.getString("path");
                    showImage(currentImagePath, 0);
                } else {
                    currentImagePath = "";
                    showPhotoPlaceholder();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //各类标签的编辑
    public void showLabelDialog(String content) {
        // Listeners are attached after show(). A chosen label replaces the note text through
        // setTextInfo.
        LabelSelectDialog labelDialog = new LabelSelectDialog(getActivity(), content);

        labelDialog.show();
        labelDialog.setOnLabelSelectListener(new LabelSelectDialog.OnLabelSelectListener() {
            @Override
            public void onLabelSelected(String content) {
                setTextInfo(content);
            }
        });
        labelDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                CommonUtils.ignoreText(".............onDismiss=" + getActivity());
                // getActivity() is null once the fragment is detached, so the keyboard is hidden
                // only while it is attached.
                if (getActivity() != null) {
                    CommonUtils.hideKeyboardForActivity(getActivity());
                }
            }
        });
    }

    /**
     * File that the camera app is told to write to; set in launchCamera and read for request code
     * 1.
     */
    private String cameraImagePath;

    /**
     * Creates an empty JPEG under the external storage path plus /Songshu/Image, named Temp_camera
     * followed by the current milliseconds and .jpg. It passes that file's Uri as EXTRA_OUTPUT and
     * starts the capture with request code 1.
     */
    public void launchCamera() {
        Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String fileName = "Temp_camera" + (String.valueOf(System.currentTimeMillis() + ".jpg"));

        File fileDir = new File(CommonUtils.getExternalStoragePath(context) + "/Songshu/Image");
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }

        File imageFile = new File(CommonUtils.getExternalStoragePath(context) + "/Songshu/Image", fileName);
        if (!imageFile.exists()) {
            try {
                // A failure is only printed; the capture intent is still launched with this Uri.
                imageFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Uri imageUri = Uri.fromFile(imageFile);
        imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // getPath of a file Uri gives back the absolute file path, which onActivityResult reads.
        cameraImagePath = imageUri.getPath();
        startActivityForResult(imageCaptureIntent, 1);
    }

    /**
     * The dialog reports the chosen item by its label text. The camera option checks storage
     * permissions on Android M and later before launching; the gallery option starts
     * SelectPhotoActivity with request code 2.
     */
    private void showPhotoSourceDialog() {
        final PhotoSelectDialog dialog = new PhotoSelectDialog(getContext(), "");
        dialog.show();
        dialog.setOnItemSelectListener(new TypedCallbacks.ValueListener<String>() {
            @Override
            public void accept(String type) {
                if (type.equals("拍照")) {
                    // 申请权限
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ((Activity) context).requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
                    } else {
                        // Reached when a permission is held or on versions before M; when a
                        // permission request is made instead, this branch does not start the
                        // camera.
                        launchCamera();
                    }
                } else if (type.equals("图库")) {
                    // Started from the fragment, not the activity, so the result comes back to
                    // this fragment's onActivityResult.
                    InputCenterFragment.this.startActivityForResult(new Intent(context, SelectPhotoActivity.class), 2);
                }
            }
        });
    }
}
