package com.lanvolin.squirrelaccountbook.myview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

/**
 * List row holding a cover layout and a detail layout. Folded, only the cover shows; unfolded, only
 * the detail shows. The animated calls set the same end state at once and only fade the newly shown
 * layout in, so the state never depends on an animation finishing.
 */
public class FoldableLayout extends FrameLayout {

    private static final long ANIMATION_DURATION = 200;

    private View coverView;
    private View detailView;
    private boolean folded;

    public FoldableLayout(Context context) {
        super(context);
        // Created in code as a RecyclerView row, so it sets its own size: full width, own height.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Inflates both layouts into this view and shows it folded. The cover's height is set from
     * coverHeightDimenId.
     */
    public void setupViews(int coverLayoutId, int detailLayoutId, int coverHeightDimenId, Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        coverView = inflater.inflate(coverLayoutId, this, false);
        coverView.getLayoutParams().height = getResources().getDimensionPixelSize(coverHeightDimenId);
        detailView = inflater.inflate(detailLayoutId, this, false);
        addView(coverView);
        addView(detailView);
        foldWithoutAnimation();
    }

    public boolean isFolded() {
        return folded;
    }

    public void foldWithoutAnimation() {
        folded = true;
        detailView.setVisibility(View.GONE);
        coverView.setVisibility(View.VISIBLE);
    }

    public void unfoldWithoutAnimation() {
        folded = false;
        coverView.setVisibility(View.GONE);
        detailView.setVisibility(View.VISIBLE);
    }

    public void foldWithAnimation() {
        foldWithoutAnimation();
        fadeIn(coverView);
    }

    public void unfoldWithAnimation() {
        unfoldWithoutAnimation();
        fadeIn(detailView);
    }

    private void fadeIn(View view) {
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(ANIMATION_DURATION);
        view.startAnimation(animation);
    }
}
