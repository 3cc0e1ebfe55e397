/*
 * Tracks one touch gesture in static state. onTouch must be fed every event; it records the first
 * ACTION_DOWN, the latest event, and the largest x and y offsets since that down. The query
 * methods read this shared state to tell a click from a swipe, compute the swipe angle and map it
 * to a direction code. Because the state is static, all callers share a single gesture at a time.
 */
package com.tormelin.bookread.ndb.util;

import android.util.FloatMath;
import android.view.MotionEvent;

/**
 * 触摸反应工具类
 */
public class MotionUtil {
	
	public static final int TOUCH_MODE_NONE = 0;
	public static final int TOUCH_MODE_DOWN = 1;
	public static final int TOUCH_MODE_ZOOM = 2;
	
	public static final int MESSAGE_TEXT_SIZE = 3501;
	
	private static Action downAction = new Action();
	/** 
	 * 最后一次触摸事件的信息；离开后，也要保留着
	 */
	private static Action lastAction = new Action();
	
	/**
	 * Largest absolute offsets from the down point in this gesture; reset by each ACTION_DOWN and
	 * by reset().
	 */
	private static float maxXDistance;
	private static float maxYDistance;
	
	private static final int FLIP_MAX_Y_DISTANCE;
	private static final int DEGREE = 30;
	
	static {
		// tan(30°)*70 is about 40.4, truncated to 40: the most vertical drift a 70 px horizontal
		// flip may have.
		FLIP_MAX_Y_DISTANCE = (int) (Math.tan(DEGREE * Math.PI / 180) * 70);
	}
	
	public static void onTouch(MotionEvent event) {
		lastAction.update(event);

		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			downAction.update(event);
			maxXDistance = 0;
			maxYDistance = 0;
		} else if (action == MotionEvent.ACTION_MOVE 
				|| action == MotionEvent.ACTION_UP) {
			// 不是同一个手势事件，比如多个手指轮流离开屏幕
			if (!downAction.isSameMotion(lastAction)) {
				return;
			}
			maxXDistance = Math.max(maxXDistance, Math.abs(lastAction.x - downAction.x));
			maxYDistance = Math.max(maxYDistance, Math.abs(lastAction.y - downAction.y));
		}
	}

	/**
	 * 是否属于点击类型
	 * 
	 * @return
	 */
	public static boolean isClick() {
		if (lastAction.action != MotionEvent.ACTION_UP
				|| !downAction.isSameMotion(lastAction)) {
			return false;
		}
		// A click is an ACTION_UP of the same gesture that never strayed more than 20 px on either
		// axis.
		return maxXDistance <= 20 && maxYDistance <= 20;
	}

	/**
	 * 滑动的方向角度：0~360。上：60～120；左：150～210；右：330～360及0～30；下：240～300。
	 * 
	 * @return 角度
	 */
	public static float getDegree() {
		// 不是同一个手势事件，比如多个手指轮流离开屏幕
		if (!downAction.isSameMotion(lastAction)) {
			// getDirection maps this -1 to no direction.
			return -1.0f;
		}

		float x = lastAction.x - downAction.x;
		float y = lastAction.y - downAction.y;

		double degree;
		// A nearly flat move gets 0 or 180 directly. Otherwise atan gives -90..90, and the
		// quadrant fixes lift it into 0..360 in screen coordinates, where y grows downward.
		if (Math.abs(y) < 0.5) {
			degree = x >= 0 ? 0 : 180;
		} else {
			degree = (Math.atan(y / x) * 180) / Math.PI;
			// 第二，三象限，角度为正值
			if (y >= 0 && x < 0) { 
				degree += 180;
			} else if (y < 0 && x >= 0) {
				degree += 360;
			} else if (y < 0 && x < 0) {
				degree += 180;
			}
		}

		// Flipping turns screen angles into the documented ones. A move straight up (x 0, y -50)
		// gives atan -90, plus 360 is 270, and 360-270 = 90; a flat move right returns 360, not 0.
		degree = 360 - degree; // 逆反一下，向上为正值 

		if (degree < 0 || degree > 360) {
			throw new RuntimeException("invalid degree: " + degree);
		} 		
		return (float) degree;
	}
	
	/**
	 * 返回当前移动方向，为方向常量
	 * @return
	 */
	public static int getDirection() {
		return getDirection(getDegree());
	}

	/**
	 * 是否往指定的方向移动
	 * 
	 * @param direcion 方向常量
	 * @return
	 */
	public static boolean isDirection(int direcion) {
		// Clicks and moves from another gesture never count as any direction.
		if (!downAction.isSameMotion(lastAction) || isClick()) {
			return false;
		}
		return direcion == getDirection();
	}

	public static void reset() {
		downAction.reset();
		maxXDistance = 0;
		maxYDistance = 0;
	}

	/**
	 * A flip needs at least 70 px of horizontal travel, vertical drift under 40, and an end point
	 * still more than 70 px from the start.
	 */
	public static boolean flip() {
		return maxXDistance >= 70
				&& maxYDistance < FLIP_MAX_Y_DISTANCE
				&& lastAction.distance(downAction) > 70;
	}
	
	/**
	 * 将角度值转换成方向常量
	 * @param degree
	 * @return
	 */
	public static int getDirection(float degree) {
		// Each band spans 30 degrees either side of its axis, with the ends excluded, so exactly
		// 30, or anything from 30 to 60, returns -1.
		if (degree >= 0 && (degree < DEGREE || degree > 360 - DEGREE)) {
			return 17; // 右
		} else if (degree < 180 + DEGREE && degree > 180 - DEGREE) {
			return 66; // 左
		} else if (degree < 90 + DEGREE && degree > 90 - DEGREE) {
			return 33; // 上
		} else if (degree < 270 + DEGREE && degree > 270 - DEGREE) {
			return 130; // 下
		}
		return -1;
	}
	
	/**
	 * 两点间的距离
	 * @param event
	 * @return
	 */
	public static float spacing(MotionEvent event) {
	   // Needs at least two pointers and measures the distance between the first two.
	   float x = event.getX(0) - event.getX(1);
	   float y = event.getY(0) - event.getY(1);
	   return FloatMath.sqrt(x * x + y * y);
	}
	
	/**
	 * 触摸点
	 */
	private static class Action {
		int action;
		float x;
		float y;
		/** 多手指触摸时，有的手指离开，有的手指滑动的情况 */
		long downTime;
		
		void update(MotionEvent event) {
			action = event.getAction();
			x = event.getX();
			y = event.getY();
			downTime = event.getDownTime();
		}
		
		/** 
		 * 与另外一个触摸点的距离
		 * @param action
		 * @return
		 */
		float distance(Action action) {
			// Compared with itself it returns -1 instead of 0.
			if (action == this) {
				return -1.0f;
			}
			return (float) Math.sqrt((x - action.x) * (x - action.x) + (y - action.y)
					* (y - action.y)); 
		}
		
		/** 是否属于同一次触发手势事件 */
		boolean isSameMotion(Action action){
			// downTime must be nonzero and equal, and two ACTION_DOWN records do not count, so
			// right after a down no query sees a gesture yet.
			return downTime != 0 && downTime == action.downTime
					&& !(this.action == MotionEvent.ACTION_DOWN
							&& action.action == MotionEvent.ACTION_DOWN);
		}
		
		void reset() {
			// Zeroing downTime makes isSameMotion false until the next ACTION_DOWN.
			downTime = 0;
		}
	}
}
