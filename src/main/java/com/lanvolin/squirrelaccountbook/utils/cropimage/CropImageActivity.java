package com.lanvolin.squirrelaccountbook.utils.cropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Crops without a screen: the source file's image, its centred square when asSquare is set or
 * else all of it, is written to the output file (PNG for a .png name, JPEG otherwise), and the
 * result carries that file's absolute path as "path". A source that does not decode, or a failed
 * write, gives RESULT_CANCELED with no data.
 */
public class CropImageActivity extends Activity {
    static final String EXTRA_OUTPUT = "output";
    static final String EXTRA_SQUARE = "asSquare";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri output = intent.getParcelableExtra(EXTRA_OUTPUT);
        Bitmap bitmap = BitmapFactory.decodeFile(intent.getData().getPath());
        if (bitmap == null || output == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        if (intent.getBooleanExtra(EXTRA_SQUARE, false)) {
            int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2,
                    (bitmap.getHeight() - size) / 2, size, size);
        }

        File file = new File(output.getPath());
        Bitmap.CompressFormat format = file.getName().toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try {
            FileOutputStream out = new FileOutputStream(file);
            boolean written = bitmap.compress(format, 90, out);
            out.close();
            if (written) {
                setResult(RESULT_OK, new Intent().putExtra("path", file.getAbsolutePath()));
            } else {
                setResult(RESULT_CANCELED);
            }
        } catch (Exception e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
