/*
 * Shows a full-screen intro pager as a DialogFragment: four images to swipe through, a row of dots
 * tracking the current page, an always-visible skip button, and an open button on the last two
 * pages. Building the view stores a flag under a key made from the app's version code in shared
 * preferences. Every close through dismiss() writes the same flag again. The skip and open buttons
 * reset GesturePassActivity.gestureState and MeApplication.loggingEnabled, and they start
 * LoginActivity when no current user is stored. The back key is swallowed, and an optional
 * DismissListener runs after each dismiss().
 */
package com.lanvolin.squirrelaccountbook.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.model.UserInfo;
import com.lanvolin.squirrelaccountbook.activity.GesturePassActivity;
import com.lanvolin.squirrelaccountbook.activity.LoginActivity;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.utils.BitmapUtils;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;
import com.lanvolin.squirrelaccountbook.utils.SharedPrefsUtil;

import java.util.ArrayList;
import java.util.List;

public class LoadingDialog extends DialogFragment {

    /**
     * The page count comes from this array's length. onPageSelected shows the open button at the
     * fixed positions 2 and 3, which are the last two of these four pages.
     */
    private int[] imageResIds ={
            R.drawable.loading_24_1,
            R.drawable.loading_24_2,
            R.drawable.loading_24_3,
            R.drawable.loading_24_4
    };
    //引导图片资源

    private List<View> pages;
    //滑动的图片集合

    private ViewPager viewPager;

    private LinearLayout pointLayout;
    //存放引导点

    public interface DismissListener{
        void onDismissed();
    }

    private Button jumpButton;
    private Button openButton;

    private DismissListener dismissListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style is set before super builds the Dialog, so the no-frame style and the
        // full_dialog1 theme apply to the Dialog it returns.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.full_dialog1);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The key joins "Loading" with the version code: version code 12 gives "Loading12". Each
        // new version code therefore starts with no stored flag.
        SharedPrefsUtil.getInstance(getContext()).putBoolean2("Loading"+ CommonUtils.getPackageInfo2().versionCode,true);
        //表明一个新版本已经显示过了
        GesturePassActivity.gestureState = 0;
        //手势状态先重置一下
        MeApplication.loggingEnabled = true;
        View view = inflater.inflate(R.layout.dialog_loading, container, false);

        pointLayout = (LinearLayout) view.findViewById(R.id.loading_lin_point);
        viewPager = (ViewPager) view.findViewById(R.id.loading_vp_main);
        jumpButton = (Button) view.findViewById(R.id.loading_btn_jump);
        openButton = (Button) view.findViewById(R.id.loading_btn_open);

        // At first the open button is GONE. After the first page change it only switches between
        // VISIBLE and INVISIBLE, so from then on it keeps its layout space.
        jumpButton.setVisibility(View.VISIBLE);
        openButton.setVisibility(View.GONE);

        jumpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss() is the override below, so the flag write and the DismissListener run
                // before the login check.
                LoadingDialog.this.dismiss();
                goToLoginIfNeeded();
                SharedPrefsUtil.getInstance(getContext()).putBoolean2("Loading"+CommonUtils.getPackageInfo2().versionCode,true);
                GesturePassActivity.gestureState = 0;
                MeApplication.loggingEnabled = false;
            }
        });

        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Has the same effects as the skip button, but the login check runs last, after
                // the static fields are reset.
                LoadingDialog.this.dismiss();
                SharedPrefsUtil.getInstance(getContext()).putBoolean2("Loading"+CommonUtils.getPackageInfo2().versionCode,true);
                GesturePassActivity.gestureState = 0;
                MeApplication.loggingEnabled = false;
                goToLoginIfNeeded();
            }
        });

        pages = new ArrayList<View>();
        // Each page gets its bitmap from BitmapUtils.decodeRawResource up front. onDestroy later
        // passes every page to BitmapUtils.recycleImageView.
        for (int i = 0; i < imageResIds.length; i++) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setImageBitmap(BitmapUtils.decodeRawResource(getActivity(), imageResIds[i]));
            imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            pages.add(imageView);
            // Only the last page closes the dialog on tap. It goes through the overriding
            // dismiss() but skips the login check that the buttons make.
            if (i == imageResIds.length - 1){
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoadingDialog.this.dismiss();
                    }
                });
            }
        }

        ImageView imageView;

        // One dot per page, with the first one red to match item 0. onPageSelected below moves
        // the red dot and changes the open button.
        for (int i = 0; i < pages.size(); i++) {
            imageView = new ImageView(getActivity());
            imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // setPadding takes raw pixels, not dp.
            imageView.setPadding(5, 0, 5, 0);
            if (i == 0) {
                imageView.setImageResource(R.drawable.dot_red);
                pointLayout.addView(imageView);
            } else {
                imageView.setImageResource(R.drawable.dot_gray);
                pointLayout.addView(imageView);
            }

        }
        viewPager.setAdapter(new MyPagerAdapter(pages));//设置适配器
        viewPager.setCurrentItem(0);
        // With a limit of 2, pages up to two positions from the current one stay attached. Across
        // four pages, at most one is detached: on page 0, only page 3 is.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Repaints every dot so that only the one at position is red. For example, swiping
                // to page 2 turns dot 2 red and shows the open button.
                for (int i = 0; i < pointLayout.getChildCount(); i++)
                    ((ImageView) pointLayout.getChildAt(i)).setImageResource(i == position ? R.drawable.dot_red : R.drawable.dot_gray);
                if (position == 2 || position == 3)
                    openButton.setVisibility(View.VISIBLE);
                else
                    openButton.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Consumes KEYCODE_BACK for both down and up events, so the back key never closes the
        // intro.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                    return true;
                else
                    return false;
            }
        });

        return view;
    }

    /**
     * Starts LoginActivity only when UserInfo.getCurUserInfo returns null; when a user is stored,
     * nothing happens here.
     */
    protected void goToLoginIfNeeded(){
        UserInfo userInfo = UserInfo.getCurUserInfo(getContext());
        if (userInfo==null){
            Intent intent = new Intent();
            intent.setClass(getContext(), LoginActivity.class);
            startActivity(intent);
        }
    }

    public void setDismissListener(DismissListener listener){
        this.dismissListener = listener;
    }

    @Override
    public void dismiss() {
        // The flag is written before super.dismiss(), so every close that goes through this method
        // marks the version. The listener is told after the dialog is dismissed.
        SharedPrefsUtil.getInstance(getContext()).putBoolean2("Loading"+CommonUtils.getPackageInfo2().versionCode,true);
        super.dismiss();
        if (dismissListener!=null)
            dismissListener.onDismissed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycles the bitmaps of every page view built in onCreateView.
        for (View view:pages)
            BitmapUtils.recycleImageView(view);
    }

    /**
     * Pager adapter over a fixed list of prebuilt views. instantiateItem attaches the view at the
     * given position to the ViewPager and returns that same view as the page key, which
     * isViewFromObject compares by identity. destroyItem detaches it again. saveState returns null
     * and restoreState does nothing.
     */
    public class MyPagerAdapter extends PagerAdapter {

        public List<View> views = null;

        public MyPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(View view, int position, Object arg2) {
            ((ViewPager) view).removeView(views.get(position));
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return this.views.size();
        }

        @Override
        public Object instantiateItem(View view, int position) {
            ((ViewPager) view).addView(views.get(position), 0);
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {

        }
    }
}
