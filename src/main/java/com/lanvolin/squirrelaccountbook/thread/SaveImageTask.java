/*
 * Copies an image, given as a path Glide can load, into a new PNG file off the UI thread. When the
 * save succeeds, it reports the new file's path to an optional listener on the UI thread.
 */
package com.lanvolin.squirrelaccountbook.thread;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.lanvolin.squirrelaccountbook.utils.BitmapUtils;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;
import com.lanvolin.squirrelaccountbook.utils.FileUtils;
import com.lanvolin.squirrelaccountbook.utils.GlideImageLoader;

import java.io.File;

public class SaveImageTask extends AsyncTask<String, Void, String> {

    private ImageSavedListener listener;

    /**
     * 保存图片
     */
    protected String saveImage(String... strings){
        // Stays null when the input path is empty or the bitmap cannot be loaded, so no file is
        // created in those cases.
        String imgPath = null;
        String path = strings[0];
        if(!CommonUtils.isEmpty(path)){
            Bitmap bitmap = GlideImageLoader.loadBitmap(path);
            if(bitmap!=null){
                // The millisecond timestamp in the name gives each save its own file.
                File imageFile = FileUtils.createFile("/Songshu/Image","songshu","Image_"+System.currentTimeMillis()+".png");
                BitmapUtils.saveBitmapToFile(bitmap,imageFile);
                imgPath = Uri.fromFile(imageFile).getPath();
            }
        }
        return imgPath;
    }

    @Override
    protected String doInBackground(String... strings) {
        return saveImage(strings);
    }

    public void setListener(ImageSavedListener listener){
        this.listener = listener;
    }

    protected void onResult(String s) {
        super.onPostExecute(s);
        // The listener hears only about successful saves; a null or empty result is dropped
        // silently.
        if (!CommonUtils.isEmpty(s)&&listener!=null) {
            listener.onImageSaved(s);
        }
    }

    @Override
    protected void onPostExecute(String s) {
        onResult(s);
    }

    public interface ImageSavedListener{
        void onImageSaved(String filePath);
    }
}
