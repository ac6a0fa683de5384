package com.lanvolin.squirrelaccountbook.myview.guideview;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the settings of a Guide. Every setter returns this builder.
 */
public class GuideBuilder {

	View targetView;
	int targetViewId;
	/** Mask darkness, 0-255. */
	int alpha;
	/** Corner radius of the hole, in dp. */
	int highlightCorner;
	/** Added around the target on each side, in dp; negative shrinks the hole. */
	int highlightPadding;
	/** true: the mask catches touches on the target too; false: they reach the target. */
	boolean overlayTarget;
	/** true: touches outside the hole reach the screen beneath; false: the mask catches them. */
	boolean outsideTouchable;
	/** true: a touch that reaches the screen beneath also closes the guide. */
	boolean autoDismiss;
	GuideListener guideListener;
	List<GuideComponent> components = new ArrayList<GuideComponent>();

	public interface GuideListener {
		void onShown();

		void onDismiss();
	}

	public GuideBuilder setTargetView(View targetView) {
		this.targetView = targetView;
		return this;
	}

	/**
	 * The view is looked up in the activity when the guide is shown.
	 */
	public GuideBuilder setTargetViewId(int targetViewId) {
		this.targetViewId = targetViewId;
		return this;
	}

	public GuideBuilder setAlpha(int alpha) {
		this.alpha = alpha;
		return this;
	}

	public GuideBuilder setHighlightCorner(int highlightCorner) {
		this.highlightCorner = highlightCorner;
		return this;
	}

	public GuideBuilder setHighlightPadding(int highlightPadding) {
		this.highlightPadding = highlightPadding;
		return this;
	}

	public GuideBuilder setOverlayTarget(boolean overlayTarget) {
		this.overlayTarget = overlayTarget;
		return this;
	}

	public GuideBuilder setOutsideTouchable(boolean outsideTouchable) {
		this.outsideTouchable = outsideTouchable;
		return this;
	}

	public GuideBuilder setAutoDismiss(boolean autoDismiss) {
		this.autoDismiss = autoDismiss;
		return this;
	}

	public GuideBuilder setGuideListener(GuideListener guideListener) {
		this.guideListener = guideListener;
		return this;
	}

	public GuideBuilder addComponent(GuideComponent component) {
		components.add(component);
		return this;
	}

	public Guide createGuide() {
		return new Guide(this);
	}
}
