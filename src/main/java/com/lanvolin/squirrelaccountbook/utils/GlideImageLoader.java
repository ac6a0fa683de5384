/*
 * Static helpers that start Glide loads into an ImageView from a URL, File or drawable resource.
 * Each request is bound to a Context, Activity or Fragment lifetime, with optional placeholder and
 * error drawables. The view loaders catch any Exception, and every helper catches
 * OutOfMemoryError, hinting a garbage collection on the latter. Failures are reported to
 * MobclickAgent instead of propagating. loadBitmap is the one synchronous call: it blocks on an
 * application-scoped request and returns the decoded Bitmap, or null on failure.
 */
package com.lanvolin.squirrelaccountbook.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.concurrent.ExecutionException;

public class GlideImageLoader {

    /**
     * placeHolderRid shows while the load runs and errorRid if it fails. The null check below
     * guards only the report, not the Glide call.
     */
    public static void loadImageWithPlaceholders(Context context, String url, int errorRid, int placeHolderRid, ImageView imageView){
        try{
            Glide.with(context)
                .load(url)
                .placeholder(placeHolderRid)
                .error(errorRid)
                .into(imageView);
        }catch (Exception e){
            e.printStackTrace();
            if(context != null) MobclickAgent.reportError(context, e);
        } catch (OutOfMemoryError e){
            // System.gc() only asks the VM to reclaim memory; the error is then reported, not
            // rethrown.
            System.gc();
            MobclickAgent.reportError(context, e);
        }
    }

    /**
     * A null context skips the whole load, so nothing is reported in that case.
     */
    public static void loadImage(Context context, String url, ImageView imageView){
        if(context != null){
            try {
                Glide.with(context)
                    .load(url)
                    .into(imageView);
            } catch (Exception e){
                if(context != null) MobclickAgent.reportError(context, e);
            }  catch (OutOfMemoryError e){
                System.gc();
                MobclickAgent.reportError(context, e);
            }
        }
    }

    /**
     * Activity.isDestroyed exists only from API 17, so older devices skip the check. On newer ones
     * a destroyed activity gets no request bound to it. crossFade animates the switch to the
     * loaded image.
     */
    public static void loadImageForActivity(Activity activity, String url, ImageView imageView){
        try {
            if(Build.VERSION.SDK_INT < 17 || !activity.isDestroyed()) {
                Glide.with(activity)
                    .load(url)
                    .crossFade()
                    .into(imageView);
            }
        } catch (Exception e){
            if(activity != null) MobclickAgent.reportError(activity, e);
        } catch (OutOfMemoryError e){
            System.gc();
            MobclickAgent.reportError(activity, e);
        }
    }

    /**
     * The same drawable serves as both placeholder and error image. DiskCacheStrategy.RESULT
     * caches the transformed result on disk rather than the source data.
     */
    public static void loadImageWithPlaceholder(Context context, String url, ImageView imageView, int placeholderId){
        try {
            Glide.with(context)
                .load(url)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT)
                .placeholder(placeholderId)
                .error(placeholderId)
                .into(imageView);
        }catch (Exception e){
            e.printStackTrace();
            if(context != null) MobclickAgent.reportError(context, e);
        }catch (OutOfMemoryError e){
            System.gc();
            MobclickAgent.reportError(context, e);
        }
    }

    /**
     * Binding to the fragment ties the request to the fragment's lifecycle. The getContext check
     * skips a fragment that is not attached to a host, whose context is null.
     */
    public static void loadFileForFragment(Fragment fragment, File file, ImageView imageView){
        if(fragment.getContext() != null){
            try {
                Glide.with(fragment)
                    .load(file)
                    .crossFade()
                    .into(imageView);
            } catch (Exception e){
                if(fragment != null) MobclickAgent.reportError(fragment.getContext(), e);
            }  catch (OutOfMemoryError e){
                System.gc();
                MobclickAgent.reportError(fragment.getContext(), e);
            }
        }
    }

    /**
     * URL counterpart of loadFileForFragment, with the same attach check and crossFade.
     */
    public static void loadUrlForFragment(Fragment fragment, String url, ImageView imageView){
        if(fragment.getContext() != null){
            try {
                Glide.with(fragment)
                    .load(url)
                    .crossFade()
                    .into(imageView);
            } catch (Exception e){
                if(fragment != null) MobclickAgent.reportError(fragment.getContext(), e);
            }  catch (OutOfMemoryError e){
                System.gc();
                MobclickAgent.reportError(fragment.getContext(), e);
            }
        }
    }

    /**
     * Fragment-bound URL load that shows placeholderRid while loading and errorRid on failure.
     */
    public static void loadUrlWithPlaceholdersForFragment(Fragment fragment, String url, int errorRid, int placeholderRid, ImageView imageView){
        if(fragment.getContext() != null){
            try {
                Glide.with(fragment)
                    .load(url)
                    .placeholder(placeholderRid)
                    .error(errorRid)
                    .into(imageView);
            } catch (Exception e){
                if(fragment != null) MobclickAgent.reportError(fragment.getContext(), e);
            }  catch (OutOfMemoryError e){
                System.gc();
                MobclickAgent.reportError(fragment.getContext(), e);
            }
        }
    }

    /**
     * File counterpart of loadUrlWithPlaceholdersForFragment.
     */
    public static void loadFileWithPlaceholdersForFragment(Fragment fragment, File file, int errorRid, int placeholderRid, ImageView imageView){
        if(fragment.getContext() != null){
            try {
                Glide.with(fragment)
                    .load(file)
                    .placeholder(placeholderRid)
                    .error(errorRid)
                    .into(imageView);
            } catch (Exception e){
                if(fragment != null) MobclickAgent.reportError(fragment.getContext(), e);
            }  catch (OutOfMemoryError e){
                System.gc();
                MobclickAgent.reportError(fragment.getContext(), e);
            }
        }
    }

    /**
     * Loads a local file with no placeholder and no context check before the call.
     */
    public static void loadFile(Context context, File file, ImageView imageView){
        try {
            Glide.with(context)
                .load(file)
                .into(imageView);
        } catch (Exception e) {
            MobclickAgent.reportError(context, e);
        } catch (OutOfMemoryError e){
            System.gc();
            MobclickAgent.reportError(context, e);
        }
    }

    /**
     * Boxing rid with Integer.valueOf selects Glide's load(Integer) overload, which treats the
     * value as an Android resource id.
     */
    public static void loadResource(Context context, int rid, ImageView imageView){
        try {
            Glide.with(context)
                .load(Integer.valueOf(rid))
                .into(imageView);
        } catch (Exception e){
            MobclickAgent.reportError(context, e);
        } catch (OutOfMemoryError e){
            System.gc();
            MobclickAgent.reportError(context, e);
        }
    }


    /**
     * get() blocks the calling thread until decoding ends, so this belongs off the main thread.
     * The application context keeps the request from being tied to any screen. Runtime exceptions
     * other than those caught here reach the caller.
     */
    public static Bitmap loadBitmap(String url) {
        try{
            // Integer.MIN_VALUE for width and height equals Glide's SIZE_ORIGINAL, so the bitmap
            // is decoded at its source size.
            return Glide.with(MeApplication.getInstance())
                .load(url)
                .asBitmap()
                .into(Integer.MIN_VALUE, Integer.MIN_VALUE)
                .get();
        } catch (InterruptedException e){
            e.printStackTrace();
            MobclickAgent.reportError(MeApplication.getInstance(), e);
            return null;
        } catch (ExecutionException e){
            e.printStackTrace();
            MobclickAgent.reportError(MeApplication.getInstance(), e);
            return null;
        } catch (OutOfMemoryError e){
            System.gc();
            MobclickAgent.reportError(MeApplication.getInstance(), e);
            return  null;
        }
    }
}
