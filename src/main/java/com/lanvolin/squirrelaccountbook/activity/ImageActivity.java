/*
 * A photo editing screen. It displays the image named by the "path" extra, lets the user replace
 * it from the album picker (request 4) or the camera (request 3), and hands the chosen path back.
 * Results go to the caller with code 1 and a "path" extra: delete returns an empty path and the
 * title bar's right action returns the current path. A path that exists as a local file is loaded
 * as a file; anything else goes to the loader as a string.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;
import com.lanvolin.squirrelaccountbook.utils.BitmapUtils;
import com.lanvolin.squirrelaccountbook.utils.GlideImageLoader;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.io.File;
import java.io.IOException;

public class ImageActivity extends BaseActivity implements View.OnClickListener, TitleBarView.OnRightClickListener {

    private TextView cameraText,albumText,deleteText;
    private ImageView imageView;
    /**
     * The path currently shown; it stays null when the caller passed no "path" and nothing has
     * been picked.
     */
    private String imagePath;
    /**
     * Set just before the camera starts and read when its result arrives.
     */
    private  String cameraFilePath;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_image);
        initViews();
        loadImage();
    }

    private void initViews() {

        deleteText = (TextView) findViewById(R.id.image_tv_del);
        cameraText = (TextView) findViewById(R.id.image_tv_pz);
        albumText=(TextView)findViewById(R.id.image_tv_xc);
        imageView = (ImageView)findViewById(R.id.image_iv_main);

        setTitleBar("修改照片", 2,"完成");
        deleteText.setOnClickListener(this);
        cameraText.setOnClickListener(this);
        albumText.setOnClickListener(this);
        titleBar.setRightTextClickListener(this);
        imagePath = getIntent().getStringExtra("path");
    }

    private void loadImage() {
        if(imagePath != null){
            File file = new File(imagePath);
            if(file.exists())
                GlideImageLoader.loadFile(this,file,imageView);
            else
                GlideImageLoader.loadImage(this,imagePath,imageView);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.image_tv_xc:{
                Intent intent = new Intent(this,SelectPhotoActivity.class);
                startActivityForResult(intent,4);
                break;
            }

            case R.id.image_tv_pz:{
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The file name is built from the current milliseconds, for example 12345 gives
                // "Temp_camera12345.jpg".
                String fileName = "Temp_camera"  + String.valueOf(System.currentTimeMillis() + ".jpg");
                Uri uri;

                File path = new File(CommonUtils.getExternalStoragePath(this) + "/Songshu/Image");
                if (!path.exists()) {
                    path.mkdirs();
                }
                File file = new File(CommonUtils.getExternalStoragePath(this) + "/Songshu/Image", fileName);
                if (!file.exists()) {
                    try {
                        // A failure to create the file is only printed, and the camera is still
                        // launched with this path.
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                uri = Uri.fromFile(file);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                // Kept in a field because the camera's result intent is not used to find the
                // photo.
                cameraFilePath = uri.getPath();
                startActivityForResult(cameraIntent, 3);
                break;
            }
            case R.id.image_tv_del:{
                // Deleting sends back an empty path rather than null.
                imagePath = "";
                Intent i = new Intent();
                Bundle b = new Bundle();
                b.putString("path",imagePath);
                i.putExtras(b);
                setResult(1, i);
               finish();
                break;
            }

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // The request code is checked but not the result code. A picker that returns without
            // data makes data null; the exception that follows lands in the catch below and leaves
            // imagePath unchanged.
            if (requestCode == 4) {
               Bundle b = data.getExtras();
                if(!CommonUtils.isEmpty(b.getString("path"))){
                    imagePath = b.getString("path");
                    GlideImageLoader.loadImage(this,"file://"+imagePath,imageView);
                }
            } else if (requestCode == 3) {//拍照
                if (!CommonUtils.isEmpty(cameraFilePath)) {
                    // The photo is passed to BitmapUtils.compressImageFile with 480 and 800, and
                    // the path it returns is used from here on.
                    cameraFilePath = BitmapUtils.compressImageFile(cameraFilePath, 480, 800);
                    File file = new File(cameraFilePath);
                    // A file under 1000 bytes is treated as no photo; the empty file created
                    // before launch has length 0, for example. This return also skips
                    // super.onActivityResult.
                    if (file.length() < 1000) return;
                        imagePath = cameraFilePath;
                    GlideImageLoader.loadImage(this,"file://"+imagePath,imageView);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRightClick() {
        // Returns whatever imagePath holds, which may be null if no image was ever set.
        Intent i = new Intent();
        Bundle b = new Bundle();
        b.putString("path",imagePath);
        i.putExtras(b);
        setResult(1, i);
        finish();
    }
}
