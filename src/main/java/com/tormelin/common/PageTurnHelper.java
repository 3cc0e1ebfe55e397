package com.tormelin.common;

import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;
import com.tormelin.setting.SettingContent;
import com.tormelin.setting.SettingSchemeLoader;
import com.tormelin.util.Utils;

/**
 * The geometry of the page turn that PageTurnner draws. A page curls from its right edge: the
 * corner (bottom or top right) follows the finger, the fold is the perpendicular bisector of
 * finger and corner, and the fold's ends are two quadratic Bezier curves (one along the corner's
 * horizontal edge, one along its vertical edge). A touch in the middle third of the height turns
 * the page with a straight, vertical fold instead. Also here: the shadows of the turn, the matrix
 * that mirrors the page's back, and the book frame around the pages.
 */
public class PageTurnHelper {
	/** how far the finger must move before it counts as dragging a page */
	public static final int PAGGING_SLOP = Utils.dipDimensionInteger(10);

	/** one fold curve: from start, bent towards control, to end; vertex is its middle point */
	public static class Bezier {
		public PointF start = new PointF();
		public PointF control = new PointF();
		public PointF vertex = new PointF();
		public PointF end = new PointF();
	}

	private static GradientDrawable backShadowLR, backShadowRL;
	private static GradientDrawable folderShadowLR, folderShadowRL;
	private static GradientDrawable frontShadowVLR, frontShadowVRL, frontShadowHTB, frontShadowHBT;
	private static ColorMatrixColorFilter colorMatrixColorFilter;
	private static Integer coverLayer;

	// ---- touch and corner

	/**
	 * Puts the finger's point into touch. The turn is a straight one when the gesture began
	 * (at down, or here when down is null) in the middle third of the height; the finger's height
	 * does not matter then, and the point is kept at the bottom.
	 *
	 * @return whether the turn is a straight (horizontal) one
	 */
	public static boolean coordinateTouchMove(Shape shape, PointF touch, PointF down, float x, float y,
			boolean isTouching) {
		float startY = down != null ? down.y : y;
		boolean horizontal = startY > shape.height / 3f && startY < shape.height * 2 / 3f;
		touch.x = x;
		touch.y = horizontal ? shape.height - 1 : y;
		return horizontal;
	}

	public static void coordinateTouchMoveSlide(PointF touch, float x, float y) {
		touch.set(x, y);
	}

	public static void coordinateTouchMoveRolling(PointF touch, float x, float y) {
		touch.set(x, y);
	}

	/**
	 * The corner that curls: always at the right edge (the page turns like a book's), at the top
	 * when the gesture began in the upper third, else at the bottom.
	 */
	public static void calculateCorner(PointF corner, PointF down, PointF touch, Shape shape) {
		corner.x = shape.width;
		corner.y = down.y <= shape.height / 3f ? 0 : shape.height;
	}

	/** the screen corner nearest to the point (slide and rolling turns) */
	public static void calculateCornerSlide(PointF corner, PointF touch) {
		Shape screen = Shape.getShape();
		corner.x = touch.x <= screen.width / 2f ? 0 : screen.width;
		corner.y = touch.y <= screen.height / 2f ? 0 : screen.height;
	}

	/** whether the corner is the top right or the bottom left one */
	public static boolean isRightTopOrLeftBottom(Shape shape, PointF corner) {
		return (corner.x == 0 && corner.y == shape.height) || (corner.x == shape.width && corner.y == 0);
	}

	/** keeps the point off the corner's lines, which the fold is computed by dividing with */
	public static void checkIllegalPoint(PointF touch, PointF corner) {
		if (touch.x == corner.x) {
			touch.x += corner.x > 0 ? -0.1f : 0.1f;
		}
		if (touch.y == corner.y) {
			touch.y += corner.y > 0 ? -0.1f : 0.1f;
		}
	}

	/**
	 * Turning back, the previous page un-curls from the right: the finger at x shows the page's
	 * edge at x, so the curl's point lies as far left of the finger as the page's width is right
	 * of it.
	 */
	public static PointF excursion(Shape shape, PointF down, PointF touch) {
		return new PointF(2 * touch.x - shape.width, touch.y);
	}

	/** turning back by sliding, the previous page's right edge follows the finger */
	public static PointF excursionSlide(Shape shape, PointF down, PointF touch) {
		return new PointF(Math.max(0, Math.min(touch.x, shape.width)), touch.y);
	}

	/**
	 * How far (dx, dy) the finger's point must still go to finish the turn: turning on, until the
	 * page has curled off the left; turning back, until it lies flat.
	 */
	public static Point getDistancePoint(PointF touchUp, PointF corner, Shape shape, int dir) {
		int dy = (int) (corner.y > 0 ? shape.height - touchUp.y : 1 - touchUp.y);
		if (dir == PageTurnner.TURN_PREVIOUS) {
			return new Point((int) (shape.width - touchUp.x) + 1, dy);
		}
		return new Point(-(int) (shape.width + touchUp.x), dy);
	}

	/** the same for the slide: the page slides off the left, or in until flush */
	public static Point getDistancePointSlide(PointF touchUp, Shape shape, int dir) {
		if (dir == PageTurnner.TURN_PREVIOUS) {
			return new Point((int) (shape.width - touchUp.x) + 1, 0);
		}
		return new Point(-(int) (shape.width + touchUp.x), 0);
	}

	/** how far the point must go back when the turn is given up: the page returns to its place */
	public static Point getNoDistancePoint(PointF touchUp, PointF corner, Shape shape, int dir) {
		int dy = (int) (corner.y - touchUp.y);
		if (dir == PageTurnner.TURN_NO_PREVIOUS) {
			return new Point(-(int) touchUp.x, dy);
		}
		return new Point((int) (shape.width - touchUp.x), dy);
	}

	/** the angle, in degrees, of the direction (dx, dy) from the y axis */
	public static float getDegrees(float dx, float dy) {
		return (float) Math.toDegrees(Math.atan2(dx, dy));
	}

	/** where the line p1-p2 crosses the line p3-p4 */
	public static void calculateCross(PointF cross, PointF p1, PointF p2, PointF p3, PointF p4) {
		float d = (p1.x - p2.x) * (p3.y - p4.y) - (p1.y - p2.y) * (p3.x - p4.x);
		if (d == 0) {
			cross.set(p2.x, p2.y);
			return;
		}
		float a = p1.x * p2.y - p1.y * p2.x;
		float b = p3.x * p4.y - p3.y * p4.x;
		cross.x = (a * (p3.x - p4.x) - (p1.x - p2.x) * b) / d;
		cross.y = (a * (p3.y - p4.y) - (p1.y - p2.y) * b) / d;
	}

	// ---- areas

	/** the closed polygon through the points */
	public static Path drawPolygon(PointF... points) {
		Path path = new Path();
		path.moveTo(points[0].x, points[0].y);
		for (int i = 1; i < points.length; i++) {
			path.lineTo(points[i].x, points[i].y);
		}
		path.close();
		return path;
	}

	public static Path drawPolygonSlide(PointF p1, PointF p2, PointF p3, PointF p4) {
		return drawPolygon(p1, p2, p3, p4);
	}

	/** the curled part of the page: from the fold's curves to the finger and the corner */
	public static Path drawCurrentPagePolygon(Bezier horizontal, Bezier vertical, PointF touch, PointF corner) {
		Path path = new Path();
		path.moveTo(horizontal.start.x, horizontal.start.y);
		path.quadTo(horizontal.control.x, horizontal.control.y, horizontal.end.x, horizontal.end.y);
		path.lineTo(touch.x, touch.y);
		path.lineTo(vertical.end.x, vertical.end.y);
		path.quadTo(vertical.control.x, vertical.control.y, vertical.start.x, vertical.start.y);
		path.lineTo(corner.x, corner.y);
		path.close();
		return path;
	}

	// ---- the page's back

	/** a straight turn: the page's back mirrored so that its right edge lies at the finger */
	public static Matrix getCurrentBackAreaMatrix(Shape shape, PointF touchTop) {
		Matrix matrix = new Matrix();
		matrix.setScale(-1, 1);
		matrix.postTranslate(touchTop.x + shape.width, 0);
		return matrix;
	}

	/** a curl: the page mirrored on the fold line (through both control points) */
	public static Matrix getCurrentBackAreaMatrix(PointF corner, Bezier horizontal, Bezier vertical) {
		float dis = (float) Math.hypot(corner.x - horizontal.control.x, vertical.control.y - corner.y);
		float f8 = (corner.x - horizontal.control.x) / dis;
		float f9 = (vertical.control.y - corner.y) / dis;
		Matrix matrix = new Matrix();
		matrix.setValues(new float[] { 1 - 2 * f9 * f9, 2 * f8 * f9, 0, 2 * f8 * f9, 1 - 2 * f8 * f8, 0, 0, 0, 1 });
		matrix.preTranslate(-horizontal.control.x, -horizontal.control.y);
		matrix.postTranslate(horizontal.control.x, horizontal.control.y);
		return matrix;
	}

	/**
	 * The turn of the page bitmap before it is mirrored. Pages are drawn upright in either
	 * orientation, so there is none.
	 */
	public static Matrix getRotateMatrix(boolean isLandscape, int canvasWidth) {
		return new Matrix();
	}

	/** the page's back shows faded */
	public static synchronized ColorMatrixColorFilter getColorMatrixColorFilter() {
		if (colorMatrixColorFilter == null) {
			ColorMatrix cm = new ColorMatrix(new float[] { 0.55f, 0, 0, 0, 80.0f, 0, 0.55f, 0, 0, 80.0f, 0, 0, 0.55f, 0,
					80.0f, 0, 0, 0, 0.2f, 0 });
			colorMatrixColorFilter = new ColorMatrixColorFilter(cm);
		}
		return colorMatrixColorFilter;
	}

	/**
	 * The colour laid over the page's back: the scheme's back page colour.
	 *
	 * @param refresh read it again (after the reading colours changed)
	 */
	public static synchronized int getCoverLayer(boolean refresh) {
		if (refresh || coverLayer == null) {
			coverLayer = SettingSchemeLoader.getBackPageColor();
		}
		return coverLayer;
	}

	/** in the night colours the turn casts no shadows (they would only darken the dark page) */
	public static boolean isDayModeTitleLineColor() {
		return !SettingContent.getInstance().getDayMode();
	}

	public static boolean isLandscape() {
		return Shape.getShape().isLandscape;
	}

	// ---- shadows

	private static GradientDrawable shadow(GradientDrawable.Orientation orientation, int[] colors) {
		GradientDrawable drawable = new GradientDrawable(orientation, colors);
		drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		return drawable;
	}

	private static final int[] BACK_SHADOW_COLORS = { 0xff111111, 0x111111 };
	private static final int[] FOLDER_SHADOW_COLORS = { 0x333333, 0xb0333333 };
	private static final int[] FRONT_SHADOW_COLORS = { 0x80111111, 0x111111 };

	/** the shadow the curled page casts on the page beneath, dark at its left */
	public static synchronized GradientDrawable getBackShadowDrawableLR() {
		if (backShadowLR == null) {
			backShadowLR = shadow(GradientDrawable.Orientation.LEFT_RIGHT, BACK_SHADOW_COLORS);
		}
		return backShadowLR;
	}

	public static synchronized GradientDrawable getBackShadowDrawableRL() {
		if (backShadowRL == null) {
			backShadowRL = shadow(GradientDrawable.Orientation.RIGHT_LEFT, BACK_SHADOW_COLORS);
		}
		return backShadowRL;
	}

	/** the shading of the page's back towards the fold */
	public static synchronized GradientDrawable getFolderShadowDrawableLR() {
		if (folderShadowLR == null) {
			folderShadowLR = shadow(GradientDrawable.Orientation.LEFT_RIGHT, FOLDER_SHADOW_COLORS);
		}
		return folderShadowLR;
	}

	public static synchronized GradientDrawable getFolderShadowDrawableRL() {
		if (folderShadowRL == null) {
			folderShadowRL = shadow(GradientDrawable.Orientation.RIGHT_LEFT, FOLDER_SHADOW_COLORS);
		}
		return folderShadowRL;
	}

	/** the shadow the curl casts on the flat part of its own page */
	public static synchronized GradientDrawable getFrontShadowDrawableVLR() {
		if (frontShadowVLR == null) {
			frontShadowVLR = shadow(GradientDrawable.Orientation.LEFT_RIGHT, FRONT_SHADOW_COLORS);
		}
		return frontShadowVLR;
	}

	public static synchronized GradientDrawable getFrontShadowDrawableVRL() {
		if (frontShadowVRL == null) {
			frontShadowVRL = shadow(GradientDrawable.Orientation.RIGHT_LEFT, FRONT_SHADOW_COLORS);
		}
		return frontShadowVRL;
	}

	public static synchronized GradientDrawable getFrontShadowDrawableHTB() {
		if (frontShadowHTB == null) {
			frontShadowHTB = shadow(GradientDrawable.Orientation.TOP_BOTTOM, FRONT_SHADOW_COLORS);
		}
		return frontShadowHTB;
	}

	public static synchronized GradientDrawable getFrontShadowDrawableHBT() {
		if (frontShadowHBT == null) {
			frontShadowHBT = shadow(GradientDrawable.Orientation.BOTTOM_TOP, FRONT_SHADOW_COLORS);
		}
		return frontShadowHBT;
	}

	/** straight turn: the page beneath shades right of the fold */
	public static Rect getUndersideShadowRect(PointF touchBottom, PointF foldBottom, Shape shape) {
		int width = (int) ((shape.width - touchBottom.x) / 4) + 1;
		return new Rect((int) foldBottom.x, 0, (int) foldBottom.x + width, shape.height);
	}

	/** curl: the page beneath shades along the fold, before it is turned by the fold's angle */
	public static Rect getUndersideShadowRect(boolean isRtLb, Bezier horizontal, float diagonal, float touch2Corner) {
		int left, right;
		if (isRtLb) {
			left = (int) horizontal.start.x;
			right = (int) (horizontal.start.x + touch2Corner / 4);
		} else {
			left = (int) (horizontal.start.x - touch2Corner / 4);
			right = (int) horizontal.start.x;
		}
		return new Rect(left, (int) horizontal.start.y, right, (int) (horizontal.start.y + diagonal));
	}

	/** slide: the page beneath shades right of the sliding page's edge */
	public static Rect getUndersideShadowRectSlide(PointF touchBottom, Shape shape) {
		return new Rect((int) touchBottom.x, 0, (int) touchBottom.x + Utils.dipDimensionInteger(12), shape.height);
	}

	/** straight turn: the flat part of the page shades left of the finger, width shadow wide */
	public static Rect getCurrentHorizontalShadowRect(PointF touchBottom, PointF foldBottom, float width, Shape shape) {
		return new Rect((int) (touchBottom.x - width), 0, (int) touchBottom.x + 1, shape.height);
	}

	/** curl: the shadow along the horizontal curve, before it is turned */
	public static Rect getCurrentHorizontalShadowRect(boolean isRtLb, Bezier horizontal, float diagonal, float width) {
		int left, right;
		if (isRtLb) {
			left = (int) horizontal.control.x;
			right = (int) (horizontal.control.x + width);
		} else {
			left = (int) (horizontal.control.x - width);
			right = (int) horizontal.control.x + 1;
		}
		return new Rect(left, (int) (horizontal.control.y - diagonal), right, (int) horizontal.control.y);
	}

	/** curl: the shadow along the vertical curve, before it is turned */
	public static Rect getCurrentVerticalShadowRect(boolean isRtLb, Bezier vertical, float diagonal, float width,
			Shape shape) {
		int top, bottom;
		if (isRtLb) {
			top = (int) vertical.control.y;
			bottom = (int) (vertical.control.y + width);
		} else {
			top = (int) (vertical.control.y - width);
			bottom = (int) (vertical.control.y + 1);
		}
		float y = vertical.control.y < 0 ? vertical.control.y - shape.height : vertical.control.y;
		int hmg = (int) Math.hypot(vertical.control.x, y);
		if (hmg > diagonal) {
			return new Rect((int) (vertical.control.x - width) - hmg, top, (int) (vertical.control.x + diagonal) - hmg,
					bottom);
		}
		return new Rect((int) (vertical.control.x - diagonal), top, (int) vertical.control.x, bottom);
	}

	/** curl: the point, width out from the finger, where the two curve shadows meet */
	public static PointF getShadowVertexPoint(Bezier horizontal, PointF touch, boolean isRtLb, float width) {
		double degree;
		if (isRtLb) {
			degree = Math.PI / 4 - Math.atan2(horizontal.control.y - touch.y, touch.x - horizontal.control.x);
		} else {
			degree = Math.PI / 4 - Math.atan2(touch.y - horizontal.control.y, touch.x - horizontal.control.x);
		}
		double d1 = width * 1.414 * Math.cos(degree);
		double d2 = width * 1.414 * Math.sin(degree);
		float x = (float) (touch.x + d1);
		float y = (float) (isRtLb ? touch.y + d2 : touch.y - d2);
		return new PointF(x, y);
	}

	/** straight turn: the page's back shades towards the fold */
	public static Rect getCurrentBackShadowRect(PointF touchBottom, PointF foldBottom, Shape shape) {
		return new Rect((int) touchBottom.x, 0, (int) foldBottom.x + 1, shape.height);
	}

	/** curl: the page's back shades along the fold, before it is turned */
	public static Rect getCurrentBackShadowRect(boolean isRtLb, Bezier horizontal, Bezier vertical, float diagonal) {
		float f1 = Math.abs((horizontal.start.x + horizontal.control.x) / 2 - horizontal.control.x);
		float f2 = Math.abs((vertical.start.y + vertical.control.y) / 2 - vertical.control.y);
		float f3 = Math.min(f1, f2);
		int left, right;
		if (isRtLb) {
			left = (int) (horizontal.start.x - 1);
			right = (int) (horizontal.start.x + f3 + 1);
		} else {
			left = (int) (horizontal.start.x - f3 - 1);
			right = (int) (horizontal.start.x + 1);
		}
		return new Rect(left, (int) horizontal.start.y, right, (int) (horizontal.start.y + diagonal));
	}

	// ---- book frame

	private static Drawable frame(int id) {
		return ApplicationInit.baseContext.getResources().getDrawable(id);
	}

	private static Rect bookBoxRect;
	private static boolean bookBoxLandscape;

	/**
	 * The widths of the book frame's sides (left, top, right, bottom) around a page turned left
	 * and right; there is no frame around scrolled text.
	 */
	public static synchronized Rect getBookBoxRect() {
		if (SettingContent.getInstance().getPageturningMode() != 1) {
			return new Rect();
		}
		boolean landscape = isLandscape();
		if (bookBoxRect == null || bookBoxLandscape != landscape) {
			if (landscape) {
				bookBoxRect = new Rect(frame(R.drawable.changdu_bookbox_hori_left).getIntrinsicWidth(),
						frame(R.drawable.changdu_bookbox_hori_top).getIntrinsicHeight(),
						frame(R.drawable.changdu_bookbox_hori_right).getIntrinsicWidth(),
						frame(R.drawable.changdu_bookbox_hori_bottom).getIntrinsicHeight());
			} else {
				bookBoxRect = new Rect(frame(R.drawable.changdu_bookbox_left).getIntrinsicWidth(),
						frame(R.drawable.changdu_bookbox_top).getIntrinsicHeight(),
						frame(R.drawable.changdu_bookbox_right).getIntrinsicWidth(),
						frame(R.drawable.changdu_bookbox_bottom).getIntrinsicHeight());
			}
			bookBoxLandscape = landscape;
		}
		return new Rect(bookBoxRect);
	}

	/** where a page is drawn, given the frame's left side */
	public static int getBookBoxRectLeft(int left) {
		return left;
	}

	/** draws the book frame around a page of the size */
	public static void drawBookFrame(Canvas canvas, int width, int height) {
		Rect r = getBookBoxRect();
		if (r.left == 0 && r.top == 0 && r.right == 0 && r.bottom == 0) {
			return;
		}
		boolean landscape = isLandscape();
		drawFrameSide(canvas, landscape ? R.drawable.changdu_bookbox_hori_left : R.drawable.changdu_bookbox_left,
				0, 0, r.left, height);
		drawFrameSide(canvas, landscape ? R.drawable.changdu_bookbox_hori_right : R.drawable.changdu_bookbox_right,
				width - r.right, 0, width, height);
		drawFrameSide(canvas, landscape ? R.drawable.changdu_bookbox_hori_top : R.drawable.changdu_bookbox_top,
				r.left, 0, width - r.right, r.top);
		drawFrameSide(canvas, landscape ? R.drawable.changdu_bookbox_hori_bottom : R.drawable.changdu_bookbox_bottom,
				r.left, height - r.bottom, width - r.right, height);
	}

	private static void drawFrameSide(Canvas canvas, int id, int left, int top, int right, int bottom) {
		if (right > left && bottom > top) {
			Drawable d = frame(id);
			d.setBounds(left, top, right, bottom);
			d.draw(canvas);
		}
	}
}
