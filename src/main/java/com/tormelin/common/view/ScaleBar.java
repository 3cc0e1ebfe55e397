/*
 * A horizontal slider that snaps a thumb to a fixed row of titled gears drawn as nodes on a
 * stretched track. After setGears, onMeasure derives the gear spacing and thumb radius from the
 * thumb drawable. onTouchEvent decides whether a press hit the thumb (drag) or another gear node
 * (tap), updates the current and last gear indices, and starts the two Scrollers. computeScroll
 * advances those Scrollers and settles the thumb index when the slide ends, and onDraw reads the
 * same state. A listener hears start, change and stop events, and no track, gear or thumb is drawn
 * until isValid holds.
 */
package com.tormelin.common.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.Scroller;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;
import com.tormelin.common.BitmapHelper;
import com.tormelin.util.Utils;

public class ScaleBar extends SuperView {


	/**
	 * Title text size, converted by Utils.spDimension in init; half of the converted value also
	 * becomes the horizontal inset mOutsidePadding.
	 */
	private final static int PX_TEXT_SIZE = 12;
	/**
	 * Vertical gap between a gear node's top and its title baseline; it is also counted into the
	 * measured height.
	 */
	private final static int EXCURSION_SCALE_TITLE = Utils.dipDimensionInteger(4);
	/**
	 * Grows every hit rectangle on each side, and is kept as a band below the thumb by subtracting
	 * it from mCanvasHeight after measuring.
	 */
	private final static int PADDING_THUMB = Utils.dipDimensionInteger(5);
	/**
	 * Length in milliseconds of both the thumb slide and the title lift animations.
	 */
	private final static int DURATION_SCROLL = 500;

	private ScaleEntity mScaleThumb;
	private ScaleGroud mScaleGroud;
	/**
	 * mThumbScroller drives the thumb's x while it slides to a gear; mGearTitleScroller drives the
	 * y of the newly highlighted title. drawGear and drawThumb read their current values.
	 */
	private Scroller mThumbScroller,
			mGearTitleScroller;
	private OnScaleGearChangeListener mScaleGearChangeListener;
	/**
	 * Masked action of the latest event handled by onTouchEvent; drawThumb uses it to choose the
	 * pressed or focused thumb image.
	 */
	private int mTouchEvent;
	private long mLastTouchTime;
	/**
	 * Set by an ACTION_DOWN that lands on a gear node other than the thumb's, so the following
	 * events are treated as a tap.
	 */
	private boolean mIsTouchInGear;
	/**
	 * Set by an ACTION_DOWN that lands on the thumb; while true, moves drag the thumb and the
	 * parent may not intercept.
	 */
	private boolean mIsTouchInThumb;

	private Gear[] mGears;
	/**
	 * Gear the thumb rests on; it changes only in setSelected and when the thumb scroller reaches
	 * its end in computeScroll.
	 */
	private int mCurrThumbIndex;
	/**
	 * Highlighted gear, which changes at once during a drag or tap; the thumb index catches up
	 * after the slide.
	 */
	private int mCurrGearIndex;
	/**
	 * Previously highlighted gear, whose title animates back down and from whose centre a
	 * tap-driven slide starts.
	 */
	private int mLastGearIndex;

	/**
	 * Pixels between neighbouring gear centres, set in onMeasure.
	 */
	private int mGearDistance;
	/**
	 * mCanvasHeight is the measured height minus PADDING_THUMB, and the thumb's bottom edge and
	 * all vertical positions are anchored to it.
	 */
	private int mCanvasHeight, mCanvasWidth;
	private int mOutsidePadding;
	private int mThumbRadius;
	private float mScaleTextSize;
	private ColorStateList mScaleColorState;
	private int mDefaultColor;
	private Paint mPaint;
	private Point mTouchPoint;

	public ScaleBar(Context context) {
		super(context);
		init(context);
	}

	public ScaleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public ScaleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * A null or empty array is ignored and the old gears stay. Layout is requested because the
	 * natural width and the gear spacing depend on the gear count.
	 */
	public void setGears(Gear... gears) {
		if (gears == null || gears.length <= 0) {
			return;
		}
		mGears = gears;
		requestLayout();
	}
	
	
	/**
	 * Moves the highlight and the thumb at once, with no animation and no listener call. Callers
	 * pass an index within the gear array.
	 */
	public void setSelected(int index) {
		mLastGearIndex = mCurrGearIndex;
		mCurrThumbIndex = index;
		mCurrGearIndex = mCurrThumbIndex;
		invalidate();
	}
	
	/**
	 * Returns null when no gears are set or the index is outside them, so listener callbacks may
	 * receive a null gear.
	 */
	public Gear getGear(int index) {
		if (mGears == null) {
			return null;
		}
		if (index < 0 || index >= mGears.length) {
			return null;
		}
		return mGears[index];
	}

	public void setOnScaleGearChangeListener(
			OnScaleGearChangeListener onScaleChangeListener) {
		this.mScaleGearChangeListener = onScaleChangeListener;
	}

	/**
	 * On a new press while the thumb is still sliding, false is returned, so the rest of that
	 * gesture never reaches this view. Otherwise a running title animation is stopped, which also
	 * clears both touch flags.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
			long currAnimatorTime = System.currentTimeMillis();

			if (isThumbAnimationRunning()) {
				return false;
			}
			mLastTouchTime = currAnimatorTime;
			abortThumbAnimation();
			abortScaleTitleAnimation();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mTouchEvent = event.getAction() & MotionEvent.ACTION_MASK;
		int currPressIndex;
		boolean isIntercept = false;
		if (mTouchEvent == MotionEvent.ACTION_DOWN) {
			setTouchPoint((int) event.getX(), (int) event.getY());
			// The gear nearest the touch x chooses the rectangle to test: the padded thumb
			// rectangle if that gear holds the thumb, otherwise that gear's padded node rectangle.
			currPressIndex = getCurrScaleIndex(mTouchPoint.x);
			Rect judgeRect = currPressIndex == mCurrThumbIndex ? getThumbRect(PADDING_THUMB)
					: getGearRect(currPressIndex, PADDING_THUMB);
			if (judgeRect.contains(mTouchPoint.x, mTouchPoint.y)) {
				if (currPressIndex == mCurrThumbIndex) {
					mIsTouchInThumb = true;
					// Stops a scrolling parent from taking over the horizontal drag; every up and
					// cancel gives this back.
					ViewParent parent = getParent();
					if (parent != null) {
						parent.requestDisallowInterceptTouchEvent(true);
					}
				} else {
					mIsTouchInGear = true;
				}
				// Reports the gear the thumb sits on at the press, not the pressed gear.
				if (mScaleGearChangeListener != null) {
					mScaleGearChangeListener.onStartTrackingTouch(this,
							mCurrThumbIndex, getGear(mCurrThumbIndex));
				}
				isIntercept = true;
				invalidate();
			}
		} else if (mTouchEvent == MotionEvent.ACTION_MOVE) {
			int currTouchX = (int) event.getX();

			if (mIsTouchInThumb) {
				setTouchPoint(currTouchX, (int) event.getY());
				currPressIndex = getCurrScaleIndex(mTouchPoint.x);
				// The highlight and the onScaleChanged callback change only when the nearest gear
				// differs, so they fire once per gear change and not once per move event.
				if (currPressIndex != mCurrGearIndex) {
					mLastGearIndex = mCurrGearIndex;
					mCurrGearIndex = currPressIndex;
					startScaleTitleAnimation();

					if (mScaleGearChangeListener != null) {
						mScaleGearChangeListener.onScaleChanged(this,
								currPressIndex, getGear(currPressIndex));
					}
				}
				isIntercept = true;
				invalidate();
			} else if (mIsTouchInGear) {
				int touchSlop = ViewConfiguration.get(getContext())
						.getScaledTouchSlop();
				// mTouchPoint still holds the press position here, because moves do not update it
				// for gear presses. Sliding past the touch slop turns the tap into nothing.
				if (Math.abs(mTouchPoint.x - currTouchX) > touchSlop) {
					mIsTouchInGear = false;
				}
				isIntercept = true;
			}
		} else if (mTouchEvent == MotionEvent.ACTION_UP) {
			int currTouchX = (int) event.getX();
			int currTouchY = (int) event.getY();
			currPressIndex = getCurrScaleIndex(currTouchX);
			if (mIsTouchInThumb) {
				mIsTouchInThumb = false;
				// The thumb slides to the gear nearest the release x. mCurrThumbIndex is updated
				// later by computeScroll, so comparing it with currPressIndex here tells whether
				// the gear changed during the drag.
				startThumbAnimation(currTouchX, currTouchY);
				if (mCurrThumbIndex != currPressIndex) {
					if (mScaleGearChangeListener != null) {
						mScaleGearChangeListener.onStopTrackingTouch(this,
								currPressIndex, getGear(currPressIndex));
					}
				}
				isIntercept = true;
				invalidate();
			} else if (mIsTouchInGear) {
				// Tests the press point against the node of the gear under the release point, so
				// the tap counts only if press and release resolve to the same gear. A tap on the
				// thumb's own gear does nothing.
				Rect judgeRect = getGearRect(currPressIndex, PADDING_THUMB);
				if (judgeRect.contains(mTouchPoint.x, mTouchPoint.y)) {
					if (currPressIndex != mCurrThumbIndex) {
						mIsTouchInGear = true;
						mLastGearIndex = mCurrGearIndex;
						mCurrGearIndex = currPressIndex;
						startScaleTitleAnimation();
						startThumbAnimation();
						if (mCurrThumbIndex != currPressIndex) {
							if (mScaleGearChangeListener != null) {
								mScaleGearChangeListener.onScaleChanged(this,
										currPressIndex,
										getGear(currPressIndex));
								mScaleGearChangeListener.onStopTrackingTouch(
										this, currPressIndex,
										getGear(currPressIndex));
							}
						}
					}
					isIntercept = true;
					invalidate();
				}
			}

			// Runs after every release, handled or not, giving interception back to the parent.
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(false);
			}
		} else if (mTouchEvent == MotionEvent.ACTION_CANCEL) {
			int currTouchX = (int) event.getX();
			int currTouchY = (int) event.getY();
			currPressIndex = getCurrScaleIndex(currTouchX);
			// A cancelled drag still snaps to the nearest gear, as a release does. A pending tap
			// is simply dropped.
			if (mIsTouchInThumb) {
				mIsTouchInThumb = false;
				startThumbAnimation(currTouchX, currTouchY);
				if (mCurrThumbIndex != currPressIndex) {
					if (mScaleGearChangeListener != null) {
						mScaleGearChangeListener.onStopTrackingTouch(this,
								currPressIndex, getGear(currPressIndex));
					}
				}
			} else if (mIsTouchInGear) {
				mIsTouchInGear = false;
				isIntercept = true;
				invalidate();
			}

			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(false);
			}
		}
		// Consumes the event if this view handled it; otherwise the base View decides.
		if (isIntercept || super.onTouchEvent(event)) {
			return true;
		}
		return false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Drawing order puts the track underneath, then the gear nodes and titles, then the thumb
		// on top.
		drawFundus(canvas);
		drawScales(canvas);
		drawThumb(canvas);
		drawAssistantLine(canvas);
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		if (mThumbScroller != null) {
			if (mThumbScroller.computeScrollOffset()) {
				// While sliding, mTouchPoint is the thumb's centre x, and drawThumb positions the
				// thumb from it.
				setTouchPoint(mThumbScroller.getCurrX(), mThumbScroller.getCurrY());
				if (mTouchPoint.x == mThumbScroller.getFinalX()
						&& mTouchPoint.y == mThumbScroller.getFinalY()) {
					// When the end point is reached, or the scroller reports finished, the resting
					// gear is derived from the final x.
					mCurrThumbIndex = getCurrScaleIndex(mTouchPoint.x);
					mThumbScroller.abortAnimation();
				} else if (mThumbScroller.isFinished()) {
					mCurrThumbIndex = getCurrScaleIndex(mTouchPoint.x);
				}
				invalidate();
			}
		}

		if (mGearTitleScroller != null) {
			if (mGearTitleScroller.computeScrollOffset()) {
				if (mGearTitleScroller.getCurrY() == mGearTitleScroller.getFinalY()
						&& mGearTitleScroller.getCurrX() == mGearTitleScroller
								.getFinalX()) {
					mGearTitleScroller.abortAnimation();
				}
				// The title scroller only drives redraws; drawGear reads its current y.
				invalidate();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mCanvasWidth = measureWidth(widthMeasureSpec);
		mCanvasHeight = measureHeight(heightMeasureSpec);
		setMeasuredDimension(mCanvasWidth, mCanvasHeight);
		// Done after setMeasuredDimension, so the reported height still includes the reserved
		// bottom band.
		mCanvasHeight -= PADDING_THUMB;
		if (isValid()) {
			int width = mCanvasWidth - mScaleThumb.width - (mOutsidePadding << 1);
			// For example, with a 600 px width, a 40 px thumb, an inset of 6 and 5 gears, the
			// spacing is (600 - 40 - 12) / 4 = 137. Math.max keeps a single gear from dividing by
			// zero.
			mGearDistance = width / Math.max(mGears.length - 1, 1);
			mThumbRadius = mScaleThumb.width >> 1;
		}
	}

	/**
	 * Ignores the spec and sums padding, thumb height, title gap, text size and PADDING_THUMB. The
	 * float sum is truncated to int by the compound assignment.
	 */
	private int measureHeight(int measureSpec) {
		int height = getPaddingTop() + getPaddingBottom();
		if (mGears != null && mScaleThumb != null && mScaleThumb.isValid()) {
			height += mScaleThumb.height + EXCURSION_SCALE_TITLE
					+ mScaleTextSize + PADDING_THUMB;
		}
		return height;
	}

	private int measureWidth(int measureSpec) {
		int specSize = MeasureSpec.getSize(measureSpec);
		int width = getPaddingLeft() + getPaddingRight();
		if (mGears != null && mScaleThumb != null && mScaleThumb.isValid()) {
			// The natural width is the thumb width times 2n - 1, with n at least 2. For example, 4
			// gears and a 40 px thumb give 7 × 40 = 280, which replaces the padding sum instead of
			// adding to it.
			int bitmapUnit = Math.max(mGears.length, 2) * 2 - 1;
			width = mScaleThumb.width * bitmapUnit;
		}

		// Only an unbounded width takes the natural width; a bounded one is filled, as the gear
		// titles need the room.
		if (MeasureSpec.getMode(measureSpec) == MeasureSpec.UNSPECIFIED) {
			return width;
		}
		return specSize;
	}

	private void init(Context context) {
		mScaleThumb = new ScaleEntity(R.drawable.changdu_scale_thumb_selector);
		mScaleGroud = new ScaleGroud(R.drawable.changdu_scale_line,
				R.drawable.changdu_scale_node_left, R.drawable.changdu_scale_node_middle, R.drawable.changdu_scale_node_right);
		mScaleTextSize = Utils.spDimension(PX_TEXT_SIZE);
		// The float is cast to int before the shift, so a text size of 24.6 gives 24 >> 1 = 12.
		mOutsidePadding = (int) mScaleTextSize >> 1;
		mScaleColorState = getColorStateList(0);
		mDefaultColor = getResources().getColor(R.color.common_black);

		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextSize(mScaleTextSize);

		mThumbScroller = new Scroller(context);
		mGearTitleScroller = new Scroller(context);

		mTouchPoint = new Point();
	}

	private void setTouchPoint(int touchX, int touchY) {
		mTouchPoint.x = touchX;
		mTouchPoint.y = touchY;
	}

	/**
	 * The left edge sits at the resting gear's slot, the bottom edge at mCanvasHeight, and the
	 * padding is added on every side.
	 */
	private Rect getThumbRect(int padding) {
		int rectX = mOutsidePadding + mGearDistance * mCurrThumbIndex;
		int rectY = mCanvasHeight - mScaleThumb.height;
		return new Rect(rectX - padding, rectY - padding, rectX
				+ mScaleThumb.width + padding, rectY + mScaleThumb.height + padding);
	}

	/**
	 * Centred horizontally on the gear's centre and sized from the end or middle node image for
	 * that index.
	 */
	private Rect getGearRect(int index, int padding) {
		int gearDrawablePosition = getGearDrawablePosition(index);
		int rectX = getGearLoca(index) - (mScaleGroud.nodes[gearDrawablePosition].width >> 1);
		int rectY = getGearTop(gearDrawablePosition);
		return new Rect(rectX - padding, rectY - padding, rectX
				+ mScaleGroud.nodes[gearDrawablePosition].width + padding, rectY
				+ mScaleGroud.nodes[gearDrawablePosition].height + padding);
	}

	/**
	 * Rounds x to the nearest gear centre, with x clamped to the canvas and index 0 returned when
	 * the view is invalid. With an inset of 6, a radius of 20 and a spacing of 137, the boundary
	 * is 6 + 20 + 68 = 94. So x = 300 gives (300 - 94) / 137 + 1 = 2, whose centre is 26 + 274 =
	 * 300.
	 */
	private int getCurrScaleIndex(int touchPointX) {
		int currScaleIndex = 0;
		if (isValid()) {
			if (touchPointX < 0) {
				touchPointX = 0;
			} else if (touchPointX > mCanvasWidth) {
				touchPointX = mCanvasWidth;
			}
			int boundary = mOutsidePadding + mThumbRadius
					+ (mGearDistance >> 1);
			if (touchPointX > (mCanvasWidth - boundary)) {
				currScaleIndex = mGears.length - 1;
			} else if (touchPointX > boundary && mGears.length > 1) {
				currScaleIndex = (touchPointX - boundary) / mGearDistance + 1;
			}
		}
		return currScaleIndex;
	}

	/**
	 * A resource id of 0 selects the default typeset colour list.
	 */
	private ColorStateList getColorStateList(int resId) {
		return getResources().getColorStateList(
				(resId == 0) ? R.color.changdu_setting_typeset_color : resId);
	}

	private void abortScaleTitleAnimation() {
		if (mGearTitleScroller != null) {
			// computeScrollOffset advances the scroller first, so isFinished reflects the current
			// time. Stopping the animation also ends any touch tracking.
			if (mGearTitleScroller.computeScrollOffset()) {
				if (!mGearTitleScroller.isFinished()) {
					mGearTitleScroller.abortAnimation();
					mIsTouchInThumb = mIsTouchInGear = false;
					ViewParent parent = getParent();
					if (parent != null) {
						parent.requestDisallowInterceptTouchEvent(false);
					}
				}
			}
		}
	}

	private void abortThumbAnimation() {
		if (isThumbAnimationRunning()) {
			mThumbScroller.abortAnimation();
			mIsTouchInThumb = mIsTouchInGear = false;

			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(false);
			}
		}
	}

	/**
	 * Used for taps: it slides horizontally from the last gear's centre by the spacing times the
	 * index difference. The start y is unused, because drawThumb fixes the thumb's y.
	 */
	private void startThumbAnimation() {
		if (mThumbScroller != null) {
			int dx = mGearDistance * (mCurrGearIndex - mLastGearIndex);
			int startX = getGearLoca(mLastGearIndex);
			int startY = getGearTop(getGearDrawablePosition(mLastGearIndex));
			mThumbScroller.startScroll(startX, startY, dx, 0, DURATION_SCROLL);
		}
	}

	/**
	 * Each call replaces the thumb Scroller. The offset is measured from the release x to the
	 * nearest gear centre, while the slide starts from the last tracked touch point.
	 */
	private void startThumbAnimation(int fromX, int fromY) {
		mThumbScroller = new Scroller(getContext());
		if (mThumbScroller != null) {
			int toX = getCurrScaleIndex(fromX);
			int destinationX = mOutsidePadding + mThumbRadius
					+ mGearDistance * toX;
			int dx = destinationX - fromX;
			mThumbScroller.startScroll(mTouchPoint.x, mTouchPoint.y, dx, 0, DURATION_SCROLL);
		}
	}

	private void startScaleTitleAnimation() {
		if (mGearTitleScroller != null) {
			int startY = getGearTop(getGearDrawablePosition(mCurrGearIndex))
					- EXCURSION_SCALE_TITLE;
			// Subtraction binds before the shift, so dy is (node height - thumb width) / 2. For
			// example, a 30 px node and a 40 px thumb give -5, a 5 px rise.
			int dy = mScaleGroud.nodes[getGearDrawablePosition(mCurrGearIndex)].height
					- mScaleThumb.width >> 1;
			mGearTitleScroller.startScroll(mTouchPoint.x, startY, 0, dy, DURATION_SCROLL);
		}
	}

	private void drawFundus(Canvas canvas) {
		if (canvas == null || !isValid()) {
			return;
		}

		canvas.save();

		int fundusLeft = mOutsidePadding + mThumbRadius;
		int fundusRight = mCanvasWidth - mThumbRadius - mOutsidePadding;
		// Addition binds before the shift, so the track's centre line falls at mCanvasHeight -
		// thumb height / 2, the thumb's own centre line. The track is stretched between the first
		// and last gear centres.
		int fundusTop = mCanvasHeight - (mScaleThumb.height + mScaleGroud.fundus.height >> 1);
		int fundusBottom = fundusTop + mScaleGroud.fundus.height;
		Rect src = new Rect(0, 0, mScaleGroud.fundus.width, mScaleGroud.fundus.height);
		Rect dst = new Rect(fundusLeft, fundusTop, fundusRight, fundusBottom);

		canvas.drawBitmap(mScaleGroud.fundus.getBitmap(), src, dst, mPaint);
		canvas.restore();
	}

	private void drawScales(Canvas canvas) {
		if (canvas == null || !isValid()) {
			return;
		}

		for (int i = 0, length = mGears.length; i < length; i++) {
			drawGear(canvas, i);
		}
	}

	private int getGearDrawablePosition(int index) {
		// A single gear counts as the left end because index 0 is tested first.
		return index == 0 ? ScaleGroud.POS_LEFT : (index == mGears.length - 1 ? ScaleGroud.POS_RIGHT : ScaleGroud.POS_MIDDLE);
	}

	private int getGearTop(int drawablePosition) {
		// Uses the same centring as the track, so each node sits on the thumb's centre line.
		return !isValid() ? 0 : (mCanvasHeight - (mScaleThumb.height + mScaleGroud.nodes[drawablePosition].height >> 1));
	}

	private int getGearLoca(int index) {
		// Equals the thumb's left edge at that slot plus mThumbRadius, which is the slot's centre
		// x.
		return mOutsidePadding + mThumbRadius + mGearDistance * index;
	}

	private void drawGear(Canvas canvas, int index) {
		if (canvas == null || index < 0 || index >= mGears.length) {
			return;
		}
		canvas.save();

		int gearDrawablePosition = getGearDrawablePosition(index);

		int gearLoca = getGearLoca(index);
		int paintY = getGearTop(gearDrawablePosition);

		canvas.drawBitmap(mScaleGroud.nodes[gearDrawablePosition].getBitmap(),
				gearLoca - (mScaleGroud.nodes[gearDrawablePosition].width >> 1), paintY,
				mPaint);

		boolean isChecked = false;
		paintY -= EXCURSION_SCALE_TITLE;

		int currColor = mScaleColorState.getDefaultColor();
		// During the lift, the new title rides the scroller's y in bold. The previous title starts
		// at the raised y and moves by the same amount in the opposite direction. Both use the
		// selected colour.
		if (isGearTitleAnimationRunning()) {
			int tempY = paintY - mGearTitleScroller.getCurrY();
			if (index == mCurrGearIndex) {
				isChecked = true;
				paintY = mGearTitleScroller.getCurrY();
				currColor = mScaleColorState.getColorForState(SELECTED_STATE_SET, mDefaultColor);
			} else if (index == mLastGearIndex) {
				currColor = mScaleColorState.getColorForState(SELECTED_STATE_SET, mDefaultColor);
				paintY = mCanvasHeight - mScaleThumb.width - EXCURSION_SCALE_TITLE;
				paintY += tempY;
			}
		} else {
			if (index == mCurrGearIndex) {
				isChecked = true;
				// At rest, only the selected title is raised to sit above the thumb's top, using
				// the thumb width as its height.
				paintY = mCanvasHeight - mScaleThumb.width - EXCURSION_SCALE_TITLE;
				currColor = mScaleColorState.getColorForState(SELECTED_STATE_SET, mDefaultColor);
			}
		}

		mPaint.setColor(currColor);
		mPaint.setFakeBoldText(isChecked);
		int halfTextWidth = (int) mPaint.measureText(mGears[index].title) >> 1;
		int moveToX = gearLoca - halfTextWidth;
		// Titles are centred on their gear; the first is kept from starting left of 0 and the last
		// from ending past the right edge.
		if (index == 0) {
			if (moveToX < 0) {
				moveToX = 0;
			}
		} else if (index == mGears.length - 1) {
			if (gearLoca + halfTextWidth > mCanvasWidth) {
				moveToX = mCanvasWidth - (halfTextWidth << 1);
			}
		}
		canvas.drawText(mGears[index].title, moveToX, paintY, mPaint);
		canvas.restore();
	}

	private void drawThumb(Canvas canvas) {
		if (canvas == null || !isValid()) {
			return;
		}
		canvas.save();
		Bitmap thumb;
		// While the thumb is held or sliding, the image depends on the last action: down gives
		// focused, move gives pressed, and anything else gives the empty state.
		if ((mIsTouchInThumb || isThumbAnimationRunning())
				&& mScaleThumb.drawable instanceof StateListDrawable) {
			StateListDrawable sld = ((StateListDrawable) mScaleThumb.drawable);
			if (mTouchEvent == MotionEvent.ACTION_DOWN) {
				thumb = BitmapHelper.getStateBitmap(sld,
						FOCUSED_STATE_SET, SELECTED_STATE_SET);
			} else if (mTouchEvent == MotionEvent.ACTION_MOVE) {
				thumb = BitmapHelper.getStateBitmap(sld, new int[] {
						android.R.attr.state_pressed }, SELECTED_STATE_SET);
			} else {
				thumb = BitmapHelper.getStateBitmap(sld, EMPTY_STATE_SET,
						EMPTY_STATE_SET);
			}
		} else {
			thumb = mScaleThumb.getBitmap();
		}

		int thumbLoca = mCanvasHeight - mScaleThumb.height;
		int thumbGear;
		// During a drag or a slide, the thumb's left edge is derived from mTouchPoint as its
		// centre. At rest it sits at the resting gear's slot, and both cases are clamped between
		// the first and last slots.
		if ((mIsTouchInThumb && mTouchEvent == MotionEvent.ACTION_MOVE)
				|| isThumbAnimationRunning()) {
			thumbGear = mTouchPoint.x - mThumbRadius;
		} else {
			thumbGear = mOutsidePadding + mGearDistance * mCurrThumbIndex;
		}
		int maxDistance = mCanvasWidth - mOutsidePadding - mScaleThumb.width;
		if (thumbGear < mOutsidePadding) {
			thumbGear = mOutsidePadding;
		} else if (thumbGear > maxDistance) {
			thumbGear = maxDistance;
		}
		canvas.drawBitmap(thumb, thumbGear, thumbLoca, mPaint);
		canvas.restore();
		drawAssistantThumb(canvas, thumbGear, thumbLoca);
	}

	private boolean isThumbAnimationRunning() {
		// computeScrollOffset advances the scroller as a side effect of this check.
		return (mThumbScroller != null && mThumbScroller.computeScrollOffset() && !mThumbScroller
				.isFinished());
	}

	private boolean isGearTitleAnimationRunning() {
		return (mGearTitleScroller != null && mGearTitleScroller.computeScrollOffset() && !mGearTitleScroller
				.isFinished());
	}

	/**
	 * Guards every layout and drawing calculation: gears must be present and the thumb, track and
	 * node images must all have loaded with a positive size.
	 */
	private boolean isValid() {
		return (mGears != null && mGears.length > 0) &&
				(mScaleThumb != null && mScaleThumb.isValid()) &&
				(mScaleGroud != null && mScaleGroud.isValid());
	}

	private void drawAssistantLine(Canvas canvas) {
	}

	private void drawAssistantThumb(Canvas canvas, int thumbGear, int thumbLoca) {
	}

	/**
	 * Loads a drawable through the application context. An id of 0 leaves the drawable null and
	 * the sizes at 0, which makes the entity invalid.
	 */
	public static class ScaleEntity {
		public ScaleEntity(int id) {
			this.id = id;
			if (this.id != 0) {
				this.drawable = ApplicationInit.baseContext.getResources()
						.getDrawable(id);
				width = this.drawable.getIntrinsicWidth();
				height = this.drawable.getIntrinsicHeight();
			}
		}

		public Bitmap getBitmap() {
			Bitmap bitmap = null;
			if (this.drawable != null) {
				if (this.drawable instanceof StateListDrawable) {
					StateListDrawable sld = (StateListDrawable) this.drawable;
					// Resets a state list to the empty state, so the resting image is rendered.
					sld.setState(ScaleBar.EMPTY_STATE_SET);
					bitmap = BitmapHelper.drawable2Bitmap(sld.getCurrent());
				} else {
					bitmap = BitmapHelper.drawable2Bitmap(drawable);
				}
			}
			return bitmap;
		}

		public boolean isValid() {
			return this.id != 0 && this.drawable != null && this.width > 0
					&& this.height > 0;
		}

		public int id;
		public Drawable drawable;
		public int width, height;
	}

	/**
	 * Holds the track image and the left, middle and right node images, indexed by the POS_
	 * constants.
	 */
	public static class ScaleGroud {
		public final static int POS_LEFT = 0;
		public final static int POS_MIDDLE = 1;
		public final static int POS_RIGHT = 2;

		public ScaleGroud(int fundusId, int leftNodeId, int middleNodeId,
				int rightNodeId) {
			this.fundus = new ScaleEntity(fundusId);
			this.nodes[POS_LEFT] = new ScaleEntity(leftNodeId);
			this.nodes[POS_MIDDLE] = new ScaleEntity(middleNodeId);
			this.nodes[POS_RIGHT] = new ScaleEntity(rightNodeId);
		}

		public boolean isValid() {
			return fundus != null && fundus.isValid() && nodes[POS_LEFT] != null
					&& nodes[POS_LEFT].isValid() && nodes[POS_MIDDLE] != null
					&& nodes[POS_MIDDLE].isValid() && nodes[POS_RIGHT] != null
					&& nodes[POS_RIGHT].isValid();
		}

		public ScaleEntity fundus;
		public ScaleEntity[] nodes = new ScaleEntity[3];
	}

	/**
	 * Holds a title drawn under the gear and a value v passed back through the listener.
	 */
	public static class Gear<V> {
		public Gear(String title, V v) {
			this.title = title;
			this.v = v;
		}

		public Gear(int titleId, V v) {
			this.title = ApplicationInit.baseContext.getString(titleId);
			this.v = v;
		}

		public boolean isValid() {
			return !TextUtils.isEmpty(title) && v != null;
		}

		public V v;
		public String title;
	}

	/**
	 * Within one gesture, onStartTrackingTouch comes on a hit press, onScaleChanged on each change
	 * of nearest gear or on a tap, and onStopTrackingTouch on a release that ends on a different
	 * gear.
	 */
	public interface OnScaleGearChangeListener {
		public void onScaleChanged(ScaleBar scaleBar, int currGearIndex, Gear gear);

		public void onStartTrackingTouch(ScaleBar scaleBar, int currGearIndex, Gear gear);

		public void onStopTrackingTouch(ScaleBar scaleBar, int currGearIndex, Gear gear);
	}
}
