/*
 * Builds Android view animations: a combined move-and-scale set between two rectangles, and
 * horizontal or vertical slides that take longer the farther they go. Every set it returns keeps
 * its final transform after it ends, and all three use the 300 ms base duration.
 */
package com.tormelin.bookread.ndb.util;

import android.graphics.Rect;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.tormelin.bookread.ndb.Constant;

/**
 * 动画工具类
 */

public class AnimationUtil {

	private AnimationUtil() {
		
	}
	
	public static final int ANIMATION_DURATION_2 = 700;
	
	public static final int ANIMATION_DURATION = 300;
	
	/**
	 * Moves from the source corner to the target corner while scaling about the view's top-left
	 * point. targetBounds needs a nonzero width and height because both scale factors divide by
	 * them.
	 */
	public static AnimationSet getAnimation(Rect sourceBounds, Rect targetBounds, boolean reverse) {
		AnimationSet animationSet = new AnimationSet(true);
		// Example: a source 100 wide and a target 400 wide give xScale 0.25, so the forward
		// animation scales x from 0.25 up to 1.
		float xScale = sourceBounds.width() * 1.0f / targetBounds.width();
		float yScale = sourceBounds.height() * 1.0f / targetBounds.height();
		
		int left = targetBounds.left;
		int top = targetBounds.top;
		float inXSize = 1;
		float inYSize = 1;
		float outXSize = xScale;
		float outYSize = yScale;
		// Reverse instead scales from 1 up to 1/xScale (4 in that example) and divides the target
		// corner by the same factors, so a target.left of 200 becomes 800.
		if (reverse) {
			inXSize = 1/xScale;
			inYSize = 1/yScale;
			outXSize = 1;
			outYSize = 1;
			left = (int) (left / xScale);
			top = (int) (top / yScale);
		}
		Animation transAnim = new TranslateAnimation(
				TranslateAnimation.ABSOLUTE, sourceBounds.left,
				TranslateAnimation.ABSOLUTE, left,
				TranslateAnimation.ABSOLUTE, sourceBounds.top,
				TranslateAnimation.ABSOLUTE, top);
		transAnim.setDuration(ANIMATION_DURATION);
		
		Animation scaleAnim = new ScaleAnimation(outXSize, inXSize, outYSize, inYSize,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		scaleAnim.setDuration(ANIMATION_DURATION);
		
		animationSet.addAnimation(transAnim);
		animationSet.addAnimation(scaleAnim);
		animationSet.setFillAfter(true);		
		return animationSet;
	} 
	
	public static Animation getHorizontalAnimation(int start, int end) {
		AnimationSet animationSet = new AnimationSet(false);
		Animation transAnim = new TranslateAnimation(
				TranslateAnimation.ABSOLUTE, start,
				TranslateAnimation.ABSOLUTE, end,
				TranslateAnimation.ABSOLUTE, 0,
				TranslateAnimation.ABSOLUTE, 0);
		// The duration grows with the distance relative to Constant.applicationWidth, using
		// integer math. Example: width 480 and a 240 px move give 300*240/480 = 150 ms, and a
		// zero-length move gives 0.
		transAnim.setDuration(ANIMATION_DURATION * Math.abs(end - start) / Constant.applicationWidth);
		animationSet.addAnimation(transAnim);
		animationSet.setFillAfter(true);
		return animationSet;
	}
	
	public static Animation getVerticalAnimation(int start, int end) {
		AnimationSet animationSet = new AnimationSet(false);
		Animation transAnim = new TranslateAnimation(
				TranslateAnimation.ABSOLUTE, 0,
				TranslateAnimation.ABSOLUTE, 0,
				TranslateAnimation.ABSOLUTE, start,
				TranslateAnimation.ABSOLUTE, end);
		// Uses the same width-based formula as the horizontal slide, applied to the vertical
		// distance.
		transAnim.setDuration(ANIMATION_DURATION * Math.abs(end - start) / Constant.applicationWidth);
		animationSet.addAnimation(transAnim);
		animationSet.setFillAfter(true);
		return animationSet;
	}
	
}
