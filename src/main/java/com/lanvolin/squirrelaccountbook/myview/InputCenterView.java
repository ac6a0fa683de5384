/*
 * A RelativeLayout-based panel that shows an entry's type, amount and text info and lets the user
 * attach a photo. Child views are looked up once inflation finishes, and the view itself handles
 * their clicks. The photo icon opens a selection dialog whose choice either launches the camera or
 * starts SelectPhotoActivity. All results go back to the hosting Activity through request codes 1
 * (camera), 2 (gallery) and 5 (image view), so the view must be created with an Activity context.
 */
package com.lanvolin.squirrelaccountbook.myview;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.activity.ImageActivity;
import com.lanvolin.squirrelaccountbook.activity.SelectPhotoActivity;
import com.lanvolin.squirrelaccountbook.dialog.PhotoSelectDialog;
import com.lanvolin.squirrelaccountbook.interfaces.TypedCallbacks;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.io.File;
import java.io.IOException;

public class InputCenterView extends RelativeLayout implements View.OnClickListener {
    private TextView typeText, moneyText, textInfo;
    private ImageView photoImage, tagImage, imageInfo;
    /**
     * Sent as the "path" extra to ImageActivity; starts as an empty string.
     */
    private String imagePath = "";
    /**
     * Kept from the constructor and cast to Activity for startActivityForResult and
     * requestPermissions, so a non-Activity context fails with ClassCastException on those paths.
     */
    private Context context;
    /**
     * Set by openCamera just before the camera starts; null until the first capture attempt.
     */
    private String cameraPath;

    public InputCenterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        typeText = (TextView) findViewById(R.id.inputcenter_tv_type);
        moneyText = (TextView) findViewById(R.id.inputcenter_tv_money);
        tagImage = (ImageView) findViewById(R.id.inputcenter_iv_biaoqian);
        photoImage = (ImageView) findViewById(R.id.inputcenter_iv_photo);
        textInfo = (TextView) findViewById(R.id.inputcenter_tv_textinfo);
        imageInfo = (ImageView) findViewById(R.id.inputcenter_iv_imageinfo);
        photoImage.setOnClickListener(this);
        tagImage.setOnClickListener(this);
        textInfo.setOnClickListener(this);
        imageInfo.setOnClickListener(this);
    }


    public void setTypetext(String typetext) {
        // Null until onFinishInflate runs, so a call made before inflation is silently ignored.
        if (typeText != null) {
            typeText.setText(typetext);
        }
    }

    public void setMoneytext(String moneyStr) {
        if (moneyText != null) {
            moneyText.setText(moneyStr);
        }
    }

    public void setTextInfo(@Nullable String textInfoStr) {
        // Null becomes an empty string. There is no view null check here, so this must only be
        // called after inflation.
        textInfo.setText(textInfoStr == null ? "" : textInfoStr);
    }

    public String getTextInfo() {
        return textInfo.getText().toString();
    }

    public String getLabel() {
        return textInfo.getText().toString();
    }

    public String getCamerPath() {
        return cameraPath;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.inputcenter_iv_biaoqian:
                break;
            case R.id.inputcenter_iv_photo:
                //选择照片添加
                showPhotoDialog();
                break;
            case R.id.inputcenter_tv_textinfo:
                break;
            case R.id.inputcenter_iv_imageinfo:
                ((Activity) context).startActivityForResult(new Intent(context, ImageActivity
                        .class).putExtra("path", imagePath), 5);
                break;
        }
    }

    /*==========================================调用系统相机=========================================*/
    public void openCamera() {
        Intent openCameraIntent = new Intent(MediaStore
                .ACTION_IMAGE_CAPTURE);
        // The timestamp makes each name unique per millisecond; for example, 12345 ms gives
        // "Temp_camera12345.jpg".
        String fileName = "Temp_camera" + String.valueOf(System.currentTimeMillis() + ".jpg");
        File folder_file = new File(CommonUtils.getExternalStoragePath(context) + "/Songshu/Image");
        // mkdirs also creates any missing parent folders, such as Songshu.
        if (!folder_file.exists()) {
            folder_file.mkdirs();
        }
        File temp = new File(CommonUtils.getExternalStoragePath(context) + "/Songshu/Image", fileName);
        // A createNewFile failure is only logged, and the intent still points at that file.
        if (!temp.exists())
            try {
                temp.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        Uri imageUri = Uri.fromFile(temp);
        openCameraIntent.putExtra(MediaStore
                .EXTRA_OUTPUT, imageUri);
        // Stored so the Activity can read it through getCamerPath when request code 1 returns.
        cameraPath = imageUri.getPath();
        ((Activity) context).startActivityForResult(openCameraIntent,
                1);
    }

    /*==========================================拍照/选择图片=========================================*/
    private void showPhotoDialog() {

        // A fresh dialog is built on each click, with an empty string as its second argument.
        PhotoSelectDialog mPhotoDialog = new PhotoSelectDialog(getContext(), "");
        mPhotoDialog.show();
        // Receives the chosen item label. "拍照" leads to the camera (code 1) and "图库" starts
        // SelectPhotoActivity (code 2); any other value does nothing.
        mPhotoDialog.setOnItemSelectListener(new TypedCallbacks.ValueListener<String>() {
            @Override
            public void accept(String value) {
                if (value.equals("拍照")) {
                    // Storage permissions are requested at runtime from API 23 with request code
                    // 200. In that branch the camera is not opened, and the answer arrives in the
                    // Activity's onRequestPermissionsResult.
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission
                                .READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                                && ContextCompat.checkSelfPermission(context, Manifest
                                .permission.WRITE_EXTERNAL_STORAGE) != PackageManager
                                .PERMISSION_GRANTED) {
                            ((Activity) context).requestPermissions(new String[]{Manifest.permission
                                    .READ_EXTERNAL_STORAGE, Manifest.permission
                                    .WRITE_EXTERNAL_STORAGE}, 200);
                        } else {
                            openCamera();
                        }
                    } else {
                        // Below API 23, permissions are granted at install time, so the camera
                        // opens directly.
                        openCamera();
                    }


                } else if (value.equals("图库")) {
                    ((Activity) context).startActivityForResult(new Intent(context,
                            SelectPhotoActivity.class), 2);
                }

            }
        });

    }



}
