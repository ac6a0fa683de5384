/*
 * Image helpers for decoding, downscaling, rotating, saving and releasing Android bitmaps.
 * compressImageFile chains several of them: it samples the file down while decoding, uses
 * readExifRotation and rotateBitmap to turn the pixels upright, writes a JPEG to the app's image
 * folder and deletes the source file. The other methods stand alone, reading from raw resources or
 * assets, writing PNG data to a file or byte array, and recycling an ImageView's bitmap.
 */
package com.lanvolin.squirrelaccountbook.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.view.View;
import android.widget.ImageView;

import com.lanvolin.squirrelaccountbook.application.MeApplication;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
	
	/**
	 * Returns the new JPEG's absolute path, or "" when the file can't be decoded, the JPEG can't
	 * be written, or an IOException occurs such as a missing Songshu/Image folder. The source file
	 * is deleted only after a successful write.
	 */
	public static String compressImageFile(final String imagePath, final int reqWidth, final int reqHeight){
		String resultPath;
		try{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, options);
			
			final float outWidth = options.outWidth;
			final float outHeight = options.outHeight;
			// Example: a 4000x3000 image with a requested 800x800 gives ratios ceil(5.0)=5 and
			// ceil(3.75)=4, so the larger one, 5, becomes inSampleSize.
			final int widthRatio = (int)Math.ceil(outWidth/reqWidth);
			final int heightRatio = (int)Math.ceil(outHeight/reqHeight);
			
			options.inSampleSize = 1;
			if(widthRatio > 1 || heightRatio > 1) {
				if(widthRatio > heightRatio) {
					options.inSampleSize = widthRatio;
				} else {
					options.inSampleSize = heightRatio;
				}
			}
			
			// The first decode only filled outWidth and outHeight; switching this off makes the
			// next decode return pixels.
			options.inJustDecodeBounds = false;
			
			Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
			if(bitmap == null) {
				resultPath = "";
			} else {
				int exifRotation = BitmapUtils.readExifRotation(imagePath);
				if(exifRotation != 0) {
					bitmap = BitmapUtils.rotateBitmap(bitmap, exifRotation);
				}
				String fileName = "Compass_" + System.currentTimeMillis() + ".jpg";
				File imageFile = new File(CommonUtils.getExternalStoragePath(MeApplication.getInstance())+"/Songshu/Image", fileName);
				BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(imageFile));
				boolean compressed;
				try {
					compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
					outputStream.flush();
				} finally {
					outputStream.close();
				}
				if(compressed) {
					File oldFile = new File(imagePath);
					if(oldFile.exists()) {
						oldFile.delete();
					}
					
					bitmap.recycle();
					resultPath = imageFile.getAbsolutePath();
				} else {
					bitmap.recycle();
					resultPath = "";
				}
			}
		} catch(IOException ioException){
			ioException.printStackTrace();
			resultPath = "";
		}
		return resultPath;
	}
	
	public static void saveBitmapToFile(final Bitmap bitmap, final File file) {
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		// The whole PNG is built in memory before the file is touched. Any failure while creating
		// or writing the file, including a null file, is printed and swallowed, so callers get no
		// signal.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
		
		try {
			if(file != null && !file.exists()) {
				file.createNewFile();
			}
			
			FileOutputStream outputStream = new FileOutputStream(file);
			try {
				outputStream.write(byteStream.toByteArray());
				outputStream.flush();
			} finally {
				outputStream.close();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public static int readExifRotation(final String imagePath) {
		int rotation = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(imagePath);
			// EXIF orientation 3, 6 and 8 map to 180, 90 and 270 degrees; any other value, a
			// missing tag (read as 1) or an unreadable file gives 0.
			switch(exifInterface.getAttributeInt("Orientation", 1)){
			case 3:
				rotation = 180;
				break;
			case 6:
				rotation = 90;
				break;
			case 8:
				rotation = 270;
				break;
			}
		} catch(IOException e) {
			e.printStackTrace();
		}
		return rotation;
	}
	
	public static Bitmap rotateBitmap(Bitmap bitmap, final int rotation) {
		Bitmap newBitmap;
		// A null bitmap is returned as is; otherwise a new filtered, rotated copy is returned, and
		// the caller still owns the input.
		if(bitmap != null) {
			Matrix matrix = new Matrix();
			matrix.postRotate(rotation);
			newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		} else {
			newBitmap = bitmap;
		}
		return newBitmap;
	}
	
	public static Bitmap decodeRawResource(Context context, int rawId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inPurgeable = true;
		options.inInputShareable = true;
		
		InputStream rawStream = context.getResources().openRawResource(rawId);
		// The finally block closes the raw stream even when decoding throws.
		try {
			return BitmapFactory.decodeStream(rawStream, null, options);
		} finally {
			try {
				rawStream.close();
			} catch(IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static Bitmap loadAssetBitmap(int size, String assetName) {
		Bitmap bitmap = null;
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inPurgeable = true;
		options.inInputShareable = true;
		
		String folder;
		// Size 1 reads from small/, 2 from middle/, and any other value from big/.
		if(size == 1) {
			folder = "small/";
		} else if(size == 2) {
			folder = "middle/";
		} else {
			folder = "big/";
		}
		
		AssetManager assets = MeApplication.getInstance().getAssets();
		try {
			InputStream inputStream = assets.open(folder + assetName + ".png");
			bitmap = BitmapFactory.decodeStream(inputStream, null, options);
			inputStream.close();
		} catch(IOException e) {
			// If the named PNG can't be opened, a placeholder from the same folder is used:
			// study_h.png when the name ends in "_h" or is null, study.png otherwise. If that also
			// fails, the result is null.
			try{
				InputStream fallbackStream;
				if(assetName != null && !assetName.endsWith("_h")) {
					fallbackStream = assets.open(folder + "study.png");
					bitmap = BitmapFactory.decodeStream(fallbackStream, null, options);
					fallbackStream.close();
				} else {
					fallbackStream = assets.open(folder + "study_h.png");
					bitmap = BitmapFactory.decodeStream(fallbackStream, null, options);
					fallbackStream.close();
				}
			} catch(IOException e1) {
				e1.printStackTrace();
			}
		}
		return bitmap;
	}
	
	public static void recycleImageView(View view) {
		
		if(view != null && view instanceof ImageView) {
			
			Drawable drawable = ((ImageView)view).getDrawable();
			if(drawable instanceof BitmapDrawable) {
				
				Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
				if(bitmap != null && !bitmap.isRecycled()){
					((ImageView)view).setImageBitmap((Bitmap)null);
					bitmap.recycle();
				}
			}
		}
	}
	
	public static byte[] bitmapToPngBytes(final Bitmap iconBitmap,
			final boolean recycle) {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		iconBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
		// Compression happens first because a recycled bitmap can no longer be compressed; pass
		// true only when the caller no longer needs the bitmap.
		if(recycle){
			iconBitmap.recycle();
		}
		byte[] byteArray = byteArrayOutputStream.toByteArray();
		try {
			byteArrayOutputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return byteArray;
	}
	
}
