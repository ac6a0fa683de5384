/*
 * Shows highlight guides over an Activity using GuideBuilder, and each method differs only in
 * target, corner, padding and the LoadingComponent drawn. Every guide disables outside touches and
 * auto-dismiss, and enables location checking before show. showGuideWithRepeat chains into
 * showGuideForResource when its guide is dismissed.
 */
package com.lanvolin.squirrelaccountbook.repository;

import android.app.Activity;
import android.view.View;

import com.lanvolin.squirrelaccountbook.dialog.loading.LoadingComponent1;
import com.lanvolin.squirrelaccountbook.dialog.loading.LoadingComponent2;
import com.lanvolin.squirrelaccountbook.dialog.loading.LoadingComponent3;
import com.lanvolin.squirrelaccountbook.dialog.loading.LoadingComponent4;
import com.lanvolin.squirrelaccountbook.myview.guideview.Guide;
import com.lanvolin.squirrelaccountbook.myview.guideview.GuideBuilder;

/**
 * 引导辅助类
 */
public class GuideHelper {

    public void showGuideOnView(Activity activity, View view) {
        GuideBuilder guideBuilder1 = new GuideBuilder();
        guideBuilder1.setTargetView(view).setAlpha(150).setHighlightCorner(20).setHighlightPadding(-20)
                .setOverlayTarget(true).setOutsideTouchable(false).setAutoDismiss(false).addComponent(new LoadingComponent1());
        Guide guide = guideBuilder1.createGuide();
        // Set on the built Guide, not the builder, so it needs the instance returned by
        // createGuide.
        guide.setShouldCheckLocation(true);
        guide.show(activity);
    }

    /**
     * Targets are view ids, not View objects, and the second id is only used once the first guide
     * is dismissed.
     */
    public void showGuideWithRepeat(final Activity activity, final int resId, final int nextResId) {
        GuideBuilder guideBuilder2 = new GuideBuilder();
        guideBuilder2.setTargetViewId(resId).setAlpha(150).setHighlightCorner(20).setHighlightPadding(-5).setOutsideTouchable(false)
                .setOverlayTarget(true).setAutoDismiss(false).setGuideListener(new GuideBuilder.GuideListener() {
            @Override
            public void onShown() {

            }

            @Override
            public void onDismiss() {
                // 关闭后接着显示下一个引导
                showGuideForResource(activity, nextResId);
            }
        }).addComponent(new LoadingComponent2());
        Guide guide = guideBuilder2.createGuide();
        guide.setShouldCheckLocation(true);
        guide.show(activity);
    }

    /**
     * Shown alone or as the second step of showGuideWithRepeat.
     */
    public void showGuideForResource(Activity activity, int resId) {
        GuideBuilder guideBuilder = new GuideBuilder();
        guideBuilder.setTargetViewId(resId).setAlpha(150).setHighlightCorner(5).setHighlightPadding(10)
                .setOverlayTarget(true).setOutsideTouchable(false).setAutoDismiss(false).addComponent(new LoadingComponent3());
        Guide guide = guideBuilder.createGuide();
        guide.setShouldCheckLocation(true);
        guide.show(activity);
    }

    public void showGuideBelowView(Activity activity, View view) {
        GuideBuilder guideBuilder = new GuideBuilder();
        // Unlike the other three methods, this builder never calls setOverlayTarget, so it keeps
        // GuideBuilder's default.
        guideBuilder.setTargetView(view).setAlpha(150).setHighlightCorner(10).setHighlightPadding(-10).setOutsideTouchable(false).setAutoDismiss(false)
                .addComponent(new LoadingComponent4());
        Guide guide4 = guideBuilder.createGuide();
        guide4.setShouldCheckLocation(true);
        guide4.show(activity);
    }
}
