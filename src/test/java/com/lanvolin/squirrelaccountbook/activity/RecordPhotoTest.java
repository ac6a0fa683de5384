/*
 * Attaches a photo to a new record twice, once from a seeded gallery album and once from the
 * camera. The gallery photo is opened in the image viewer and deleted. The camera photo is saved
 * with an expense, and the stored path must point to a non-trivial file.
 */
package com.lanvolin.squirrelaccountbook.activity;

import static com.lanvolin.squirrelaccountbook.activity.RecordSteps.*;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.lanvolin.squirrelaccountbook.AppHost;
import com.lanvolin.squirrelaccountbook.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A record's photo: from the gallery, viewed and removed, then from the camera and saved with the record. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordPhotoTest {
    private final AppHost host = new AppHost();

    @Test
    public void aPhotoFromTheGalleryIsShownAndRemovedAndOneFromTheCameraIsSavedWithTheRecord() throws Exception {
        // This must run before start: it writes one red JPEG into the album Trip and grants
        // storage permissions.
        gallery("Trip", Color.RED);
        start(host);
        inputPage(host);
        host.click(R.id.inputcenter_iv_photo);
        assertTrue(host.click("图库") instanceof SelectPhotoActivity);
        // The album list shows the one seeded picture as "(1张)".
        assertTrue(host.text(), host.text().contains("Trip | (1张)"));
        // After the pick the app returns to the input page, which sits inside HomeActivity.
        assertTrue(pickPhoto(host) instanceof HomeActivity);
        assertTrue(host.click(R.id.inputcenter_iv_imageinfo) instanceof ImageActivity);
        host.click(R.id.image_tv_del);
        host.click(R.id.inputcenter_iv_photo);
        host.click("拍照");
        // The image thumbnail must exist again after the camera shot.
        host.find(R.id.inputcenter_iv_imageinfo);
        host.click("餐饮");
        keys(host, "9=");
        host.click(R.id.input_tv_save);
        File saved = new File(row("select localImagePath from ACCOUNT"));
        // Over 1000 bytes rules out an empty or stub file in the Songshu/Image folder.
        assertTrue(saved.getPath(), saved.getParent().endsWith("/Songshu/Image") && saved.length() > 1000);
    }
}
