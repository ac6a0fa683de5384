package com.lanvolin.squirrelaccountbook.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bumptech.glide.g_2;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.umeng.a.b_2;

import java.io.File;
import java.util.concurrent.ExecutionException;

/**
 * Every loader swallows failures: both exceptions and OutOfMemoryError are caught. A failed load
 * leaves the ImageView as it was and never throws to the caller.
 */
public class GlideImageLoader {

    public static void loadImageWithPlaceholders(Context context, String url, int errorRid, int placeHolderRid, ImageView imageView){
        try{
            g_2.b(context)
                .a(url)
                .a(placeHolderRid)
                .b(errorRid)
                .a(imageView);
        }catch (Exception e){
            e.printStackTrace();
            if(context != null) b_2.a(context, e);
        } catch (OutOfMemoryError e){
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch.
            // System.gc() is only a request to the VM.
            System.gc();
            b_2.a(context, e);
        }
    }

    public static void loadImage(Context context, String url, ImageView imageView){
        // A null context skips the load entirely here, while loadImageWithPlaceholders goes ahead
        // anyway.
        if(context != null){
            try {
                g_2.b(context)
                    .a(url)
                    .a(imageView);
            } catch (Exception e){
                if(context != null) b_2.a(context, e);
            }  catch (OutOfMemoryError e){
                System.gc();
                b_2.a(context, e);
            }
        }
    }

    public static void loadImageForActivity(Activity activity, String url, ImageView imageView){
        try {
            // Activity.isDestroyed() exists only from API 17. On older versions, calling it would
            // throw NoSuchMethodError, which the Exception catch does not stop. Below 17 the load
            // runs without the destroyed check.
            if(Build.VERSION.SDK_INT < 17 || !activity.isDestroyed()) {
                g_2.a(activity)
                    .a(url)
                    .c()
                    .a(imageView);
            }
        } catch (Exception e){
            if(activity != null) b_2.a(activity, e);
        } catch (OutOfMemoryError e){
            System.gc();
            b_2.a(activity, e);
        }
    }

    public static void loadImageResized(Context context, String url, ImageView imageView, int size){
        try {
            g_2.b(context)
                .a(url)
                .a(com.bumptech.glide.load.b.b_2.RESULT)
                .a(size)
                .b(size)
                .a(imageView);
        }catch (Exception e){
            e.printStackTrace();
            if(context != null) b_2.a(context, e);
        }catch (OutOfMemoryError e){
            System.gc();
            b_2.a(context, e);
        }
    }

    public static void loadFileForFragment(Fragment fragment, File file, ImageView imageView){
        // getContext() is null while the fragment is not attached, so nothing loads then. The
        // fragment itself must be non-null, because this check sits outside the try.
        if(fragment.getContext() != null){
            try {
                g_2.a(fragment)
                    .a(file)
                    .c()
                    .a(imageView);
            } catch (Exception e){
                if(fragment != null) b_2.a(fragment.getContext(), e);
            }  catch (OutOfMemoryError e){
                System.gc();
                b_2.a(fragment.getContext(), e);
            }
        }
    }

    public static void loadUrlForFragment(Fragment fragment, String url, ImageView imageView){
        if(fragment.getContext() != null){
            try {
                g_2.a(fragment)
                    .a(url)
                    .c()
                    .a(imageView);
            } catch (Exception e){
                if(fragment != null) b_2.a(fragment.getContext(), e);
            }  catch (OutOfMemoryError e){
                System.gc();
                b_2.a(fragment.getContext(), e);
            }
        }
    }

    public static void loadUrlWithPlaceholdersForFragment(Fragment fragment, String url, int errorRid, int placeholderRid, ImageView imageView){
        if(fragment.getContext() != null){
            try {
                g_2.a(fragment)
                    .a(url)
                    .a(placeholderRid)
                    .b(errorRid)
                    .a(imageView);
            } catch (Exception e){
                if(fragment != null) b_2.a(fragment.getContext(), e);
            }  catch (OutOfMemoryError e){
                System.gc();
                b_2.a(fragment.getContext(), e);
            }
        }
    }

    public static void loadFileWithPlaceholdersForFragment(Fragment fragment, File file, int errorRid, int placeholderRid, ImageView imageView){
        if(fragment.getContext() != null){
            try {
                g_2.a(fragment)
                    .a(file)
                    .a(placeholderRid)
                    .b(errorRid)
                    .a(imageView);
            } catch (Exception e){
                if(fragment != null) b_2.a(fragment.getContext(), e);
            }  catch (OutOfMemoryError e){
                System.gc();
                b_2.a(fragment.getContext(), e);
            }
        }
    }

    public static void loadFile(Context context, File file, ImageView imageView){
        try {
            g_2.b(context)
                .a(file)
                .a(imageView);
        } catch (Exception e) {
            b_2.a(context, e);
        } catch (OutOfMemoryError e){
            System.gc();
            b_2.a(context, e);
        }
    }

    public static void loadResource(Context context, int rid, ImageView imageView){
        try {
            g_2.b(context)
                .a(Integer.valueOf(rid))
                .a(imageView);
        } catch (Exception e){
            b_2.a(context, e);
        } catch (OutOfMemoryError e){
            System.gc();
            b_2.a(context, e);
        }
    }


    /**
     * Blocks the calling thread until the bitmap is ready. It uses the application instance rather
     * than a caller context. Returns null on interruption, on a failed load or on
     * OutOfMemoryError; other runtime exceptions reach the caller.
     */
    public static Bitmap loadBitmap(String url) {
        try{
            return g_2.b(MeApplication.getInstance())
                .a(url)
                .h()
                .c(Integer.MIN_VALUE, Integer.MIN_VALUE)
                .get();
        } catch (InterruptedException e){
            e.printStackTrace();
            b_2.a(MeApplication.getInstance(), e);
            return null;
        } catch (ExecutionException e){
            e.printStackTrace();
            b_2.a(MeApplication.getInstance(), e);
            return null;
        } catch (OutOfMemoryError e){
            System.gc();
            b_2.a(MeApplication.getInstance(), e);
            return  null;
        }
    }
}
