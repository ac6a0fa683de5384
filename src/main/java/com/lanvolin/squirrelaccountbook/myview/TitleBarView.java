/*
 * Draws an app title bar from XML, with a left back image, a title, and a right area that shows
 * nothing, an ok image or a text button. Child views are looked up in onFinishInflate, so setupBar
 * and the setters work only after inflation. The bar is itself the click listener for the left
 * image and the right frame, and onClick routes taps to optional callbacks. A left tap with no
 * callback set finishes the hosting Activity.
 */
package com.lanvolin.squirrelaccountbook.myview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;

public class TitleBarView extends RelativeLayout implements View.OnClickListener {
    /**
     * Kept for onClick, which casts it to Activity to finish it. When no left listener is set, the
     * bar must therefore be created with an Activity context.
     */
    private Context context;
    private TextView titleText, rightText;
    private ImageView leftImage, rightBlankImage, rightOkImage;
    private FrameLayout rightLayout;
    private OnRightClickListener rightClickListener;
    private OnLeftClickListener leftClickListener;

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public TitleBarView(Context context) {
        super(context);
        this.context = context;

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Each id must exist among this view's inflated children. A missing id leaves its field
        // null, and the matching setter then throws NullPointerException.
        titleText = (TextView) this.findViewById(R.id.titlebar_tv_title);
        leftImage = (ImageView) this.findViewById(R.id.titlebar_iv_leftImage);
        rightText = (TextView) this.findViewById(R.id.titlebar_tv_righttext);
        rightBlankImage = (ImageView) this.findViewById(R.id.titlebar_iv_rightimageblank);
        rightOkImage = (ImageView) this.findViewById(R.id.titlebar_iv_rightimageok);
        rightLayout = (FrameLayout) this.findViewById(R.id.titlebar_fl_right);

    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // The size the caller passes is overwritten in the caller's own params object, so the bar
        // always fills its parent's width and wraps its content height.
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.WRAP_CONTENT;
        super.setLayoutParams(params);
    }

    /**
     * Applies the left image, then the title, then the right area. rightText goes to setRightMode
     * and is shown only in mode 2.
     */
    public void setupBar(boolean leftEnabled, CharSequence title, int rightMode, CharSequence rightText) {
        setLeftEnabled(leftEnabled);
        setTitleText(title);
        setRightMode(rightMode, rightText);
    }

    public void setTitleText(CharSequence title) {
        titleText.setText(title);
    }

    public void setRightText(CharSequence text) {
        rightText.setText(text);
    }

    // rightMode: 0 = nothing on the right, 1 = ok image, 2 = text button
    public void setRightMode(int rightMode, CharSequence text) {
        // Mode 0 also removes the click listener from the right frame, so taps there reach no
        // callback. Any mode other than 0, 1 or 2 leaves all three views and the listener
        // unchanged.
        if (rightMode == 0) {
            rightBlankImage.setVisibility(INVISIBLE);
            rightOkImage.setVisibility(INVISIBLE);
            rightText.setVisibility(INVISIBLE);
            rightLayout.setOnClickListener(null);
        } else if (rightMode == 1) {
            rightBlankImage.setVisibility(INVISIBLE);
            rightOkImage.setVisibility(VISIBLE);
            rightText.setVisibility(INVISIBLE);
            rightLayout.setOnClickListener(this);
        } else if (rightMode == 2) {
            // Text mode shows the blank image together with the text and replaces the text, so
            // setRightMode(2, "Save") shows "Save" and makes the frame clickable.
            rightBlankImage.setVisibility(VISIBLE);
            rightOkImage.setVisibility(INVISIBLE);
            rightText.setVisibility(VISIBLE);
            rightText.setText(text);
            rightLayout.setOnClickListener(this);
        }
    }

    public String getRightText() {
        // The text is trimmed, so leading or trailing spaces on the displayed text are not
        // returned.
        return rightText.getText().toString().trim();
    }

    public String getTitleText() {
        return titleText.getText().toString().trim();
    }

    public void setLeftEnabled(boolean leftEnabled) {
        // Disabling uses GONE, so the image takes no space and cannot be tapped. Its earlier
        // listener is left in place.
        if (leftEnabled) {
            leftImage.setVisibility(VISIBLE);
            leftImage.setOnClickListener(this);
        } else {
            leftImage.setVisibility(GONE);
        }
    }


    /**
     * This listener is reached only through onClick on the right frame, and that frame is
     * clickable only after setRightMode with mode 1 or 2.
     */
    public void setRightTextClickListener(OnRightClickListener rightClickListener) {
        this.rightClickListener = rightClickListener;
    }

    public void setLeftClickListener(OnLeftClickListener leftClickListener) {
        this.leftClickListener = leftClickListener;
    }

    @Override
    public void onClick(View v) {
        // Only the left image and the right frame register this listener. Any other id falls
        // through the switch and is ignored.
        switch (v.getId()) {
            case R.id.titlebar_iv_leftImage:
                if (leftClickListener == null) {
                    ((Activity) context).finish();
                } else {
                    leftClickListener.onLeftClick();
                }
                break;
            case R.id.titlebar_fl_right:
                // A right tap with no listener set does nothing.
                if (rightClickListener != null) {
                    rightClickListener.onRightClick();
                }
                break;
        }
    }

    public interface OnRightClickListener {
        public void onRightClick();
    }

    public interface OnLeftClickListener {
        public void onLeftClick();
    }
}
