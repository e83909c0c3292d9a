/*
 * Measures the display, takes the uniform scale that fits the design size inside it and multiplies
 * it by the extra scale, then works out how wide the blank margin is on each axis. For each axis
 * whose margin is positive, it adds two image strips to the activity, pinned to opposite edges.
 * The extra scale is read only inside addViewToFillBlank, so setScaleExtra must be called before
 * it to have any effect.
 */
package com.sydero.game;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The engine shows the design size scaled to fit the screen with its aspect kept, times the extra
 * scale, and centred. This covers the blank strips it leaves with views showing the given images.
 */
public class LTFillBlank {

	private final Activity activity;
	private final RectSize designSize;
	private final int leftImage;
	private final int rightImage;
	private final int bottomImage;
	private final int upImage;
	private float scaleExtra = 1.f;

	public LTFillBlank(Activity activity, RectSize designSize, int leftImage, int rightImage,
			int bottomImage, int upImage) {
		this.activity = activity;
		this.designSize = designSize;
		this.leftImage = leftImage;
		this.rightImage = rightImage;
		this.bottomImage = bottomImage;
		this.upImage = upImage;
	}

	public void setScaleExtra(float scaleExtra) {
		this.scaleExtra = scaleExtra;
	}

	public void addViewToFillBlank() {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The smaller ratio lets the whole design fit. For example, a 400x1000 screen with a
		// 768x1024 design gives min(0.521, 0.977) = 0.521, so the width fills and the height
		// becomes 533.
		float scale = Math.min((float) dm.widthPixels / designSize.width,
				(float) dm.heightPixels / designSize.height) * scaleExtra;
		// The casts truncate, so a margin under one pixel becomes 0 and adds no strip. A
		// scaleExtra above 1 can make a margin negative, and the checks below then skip it.
		int blankX = (int) ((dm.widthPixels - designSize.width * scale) / 2);
		int blankY = (int) ((dm.heightPixels - designSize.height * scale) / 2);
		if (blankX > 0) {
			addStrip(leftImage, blankX, LayoutParams.MATCH_PARENT, Gravity.LEFT);
			addStrip(rightImage, blankX, LayoutParams.MATCH_PARENT, Gravity.RIGHT);
		}
		if (blankY > 0) {
			addStrip(upImage, LayoutParams.MATCH_PARENT, blankY, Gravity.TOP);
			addStrip(bottomImage, LayoutParams.MATCH_PARENT, blankY, Gravity.BOTTOM);
		}
	}

	private void addStrip(int image, int width, int height, int gravity) {
		ImageView strip = new ImageView(activity);
		strip.setImageResource(image);
		// FIT_XY stretches the image to the strip's exact size and ignores its aspect.
		strip.setScaleType(ImageView.ScaleType.FIT_XY);
		// addContentView lays the strip over the views already there, so each call to
		// addViewToFillBlank adds another set of strips.
		activity.addContentView(strip, new FrameLayout.LayoutParams(width, height, gravity));
	}
}
