package com.lanvolin.squirrelaccountbook.activity;

import static com.lanvolin.squirrelaccountbook.activity.RecordSteps.*;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.widget.AbsListView;

import com.lanvolin.squirrelaccountbook.AppHost;
import com.lanvolin.squirrelaccountbook.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** A record's photo: from the gallery, viewed and removed, then from the camera and saved with the record. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordPhotoTest {
    private final AppHost host = new AppHost();

    @Test
    public void aPhotoFromTheGalleryIsShownAndRemovedAndOneFromTheCameraIsSavedWithTheRecord() throws Exception {
        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Trip");
        album.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(album, "receipt.jpg"))) {
            AppHost.picture(Color.RED).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Robolectric.buildContentProvider(AppHost.Gallery.class).create("media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start(host);
        inputPage(host);
        host.click(R.id.inputcenter_iv_photo);
        assertTrue(host.click("图库") instanceof SelectPhotoActivity);
        AbsListView folders = (AbsListView) host.find(R.id.listView);
        assertTrue(host.text(), host.text().contains("Trip | (1张)"));
        folders.performItemClick(folders.getChildAt(0), 0, 0);
        host.settle();
        AbsListView grid = (AbsListView) host.find(R.id.gridview);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertTrue(host.settle() instanceof HomeActivity);
        assertTrue(host.click(R.id.inputcenter_iv_imageinfo) instanceof ImageActivity);
        host.click(R.id.image_tv_del);
        host.click(R.id.inputcenter_iv_photo);
        host.click("拍照");
        host.find(R.id.inputcenter_iv_imageinfo);
        host.click("餐饮");
        keys(host, "9=");
        host.click(R.id.input_tv_save);
        File saved = new File(row("select localImagePath from ACCOUNT"));
        assertTrue(saved.getPath(), saved.getParent().endsWith("/Songshu/Image") && saved.length() > 1000);
    }
}
