/*
 * Draws a square color palette, an optional title band above it and a horizontal strip below it
 * whose value runs from 0 to 1, and lets touches drag one or two sliders over them. Measurement
 * sets the palette size and the canvas center. Every drawing step and hit test then works in
 * coordinates relative to that center, with y growing downward. An ACTION_DOWN chooses the active
 * slider and whether the palette or the strip was hit; each later MOVE and UP clamps the touch,
 * recomputes the color or strip value and notifies the listener. Colors come from the slider
 * position through interpPickerColor, which reads the same color stops the palette shader uses.
 */
package com.tormelin.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.tormelin.util.Utils;

/**
 * Keeps two slider states side by side in two-element arrays indexed by INDEX_PICKER (0) and
 * INDEX_SELECTED (1): position, strip value, color and whether it was set from outside.
 * touchSelected chooses which one touches and the strip act on.
 */
public class ColorPickerView extends View {
	private static final String TAG = "ColorPickerView";	
	
	/**色盘宽度占控件宽度的比例*/
	private static final float WIDTH_PERCENT = 0.8f;	
	
	/**中心点Y方向的偏移*/
	private static final int EXCURSION_Y = 0;
	
	/**不在屏幕范围内的占位标识*/
	public static final float NONE_POINT = -99999.0f;

	/**标识拾色器*/
	private static final int INDEX_PICKER = 0;
	/**标识选中的*/
	private static final int INDEX_SELECTED = 1;
	/**标识透明条*/
	private static final int INDEX_RECTOR = 2;
	/**是否都没有的字符串标识值*/
	public static final String FLAG_NONE_POINT = Float.toString(NONE_POINT);
	
	/**选中的取色器*/
	public static final int PICKER_COLOR = 0;
	/**
	 * In single-slider modes setMode copies the mode into touchSelected, so PICKER_COLOR and
	 * PICKER_SECEND_COLOR also serve as the array index of the slider that is shown and moved.
	 */
	public static final int PICKER_SECEND_COLOR = 1;
	/**只需选择一种颜色*/
	public static final int MODE_SINGLE = 4;
	/**可以选择相互关联的两种颜色*/
	public static final int MODE_DOUBLE = 5;	
	
	/**色盘上半部分叠加的白色渐变、下半部分叠加的黑色渐变*/
	private static final int[] SPLICE_COLOR_WHITE = new int[] { 0xFFF0F0F0,0x00F0F0F0};
	/**
	 * Both overlays start at a 0xF0 gray. The white one fades from opaque to clear, while the
	 * black one stays opaque and darkens. SHADE_COLORS has seven stops with red at both ends,
	 * which gives six equal hue segments.
	 */
	private static final int[] SPLICE_COLOR_BLACK = new int[] { 0xFFF0F0F0,0xFF101010};
	/**色盘色值*/
	private static final int[] SHADE_COLORS = new int[] { 0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 
		0xFF0000FF, 0xFFFF00FF,0xFFFF0000};
	
	/**颜色选择实际宽高*/
	private int mWidth;
	/**
	 * Set in onMeasure. Only mWidth fixes halfBorder; mHeight only sets the vertical center.
	 */
	private int mHeight;	
	/**画布平移到中心的距离*/
	private int translateX = 0;	
	/**
	 * The canvas and touch points are shifted by these values so the palette center becomes the
	 * origin. EXCURSION_Y is 0, so this is plain half height.
	 */
	private int translateY = 0;
	/**色盘半边长*/
	private float halfBorder = 0.f;
	/**滑动块边框*/
	private float slidePickerBorder = 0.f;
	/**
	 * Fallback sizes used when a slider bitmap is missing. drawSlide treats them as half the side
	 * of the drawn square, and setShape as the full side.
	 */
	private float slideRectBorder = 0.f;
	/**颜色指定按钮条边框高度*/
	private float slideColor = 0.f;
	/**透明度选择按钮条边框高度*/
	private float transRectHeight;
	/**上边透明条和颜色选择盘的距离*/
	private float rectMarginTop;
	/**透明条距离顶部的距离*/
	private float rectPaddingTop;
	/**透明条距离底部的距离*/
	private float rectPaddingBottom;
	/**标题大小*/
	private float titleTextSize;
	/**透明百分比,只存百分比*/
	private float[] mRectPercent= new float[]{0,0};
	/**是否在拾色器内按下*/
	private boolean downInColorPicker = true;
	private boolean downInSecondColorPicker;
	/**是否在透明长方形内按下*/
	private boolean downInTransparent = false;	
	/**已经选中的长方形内的颜色值，根据拾取色值变化颜色*/
	private int[] mRectColors;	
	/**矩形显示的颜色，包括按下的颜色*/
	private int[] touchColor = new int[]{ 0xFF000000,0xFFFFFFFF };
	/**绘画图片的坐标*/
	private PointF[] pickerPoint= new PointF[]{ 
			new PointF(NONE_POINT,NONE_POINT),new PointF(NONE_POINT,NONE_POINT)}; 
	
	/**指色盘*/
	private Paint pickerPaint;	
	/**透明条渐变*/
	private Shader rectShader;	
	/**颜色块位置*/
	private RectF rect;	
	
	/**标示*/
	private String title;	
	/**颜色选择器*/
	private Bitmap[] colorPicker;
	/**
	 * Parallel to colorPicker: index 0 is the unselected slider, 1 the selected slider and 2 the
	 * strip slider. Entries stay null until a bitmap setter runs, so hit tests substitute
	 * setShape(null, ...).
	 */
	private Shape[] colorShape;
	/**
	 * Same three roles for the second slider. drawColorRect takes index 2 from here only while
	 * touchSelected is INDEX_SELECTED.
	 */
	private Bitmap[] secondColorPicker;
	private Shape[] secondColorShape;
	/**显示模式*/
	private int mode;
	/**当前选中的Picker*/
	private int touchSelected;	
	
	/**是否已经设置过选中点*/
	private boolean[] isColorInit = new boolean[]{false,false};	
	/**是否有效颜色*/
	private boolean isColorSuccess = false;
	/**临时画笔*/
	private Paint mTempPaint;	
	/**透明矩形片Paints*/
	private Paint mRectPaint;
	
	/**
	 * Called from pickUpColor on each MOVE and UP of a press that began on the palette or the
	 * strip. pickerIndex is touchSelected, and slidePoint is the stored position object itself,
	 * which later drags keep changing.
	 */
	public interface OnColorChangedListener {
		/***
		 * 选中的颜色值
		 * @param pickerIndex 更改的拾色器,选择取值范围,0,1
		 * @param pickerColor
		 * @param alpha	透明度
		 * @param slidePoint	当前选择的点
		 */
		void onColorChanged(int pickerIndex, int pickerColor,
				float alpha,PointF slidePoint);
	}	
	private OnColorChangedListener colorChangedListener;
	
	/***
	 * 设置两个拾色器选中的颜色信息*/
	public void setColor(int[] pickColor,float[] alphaPercent,PointF[] slidePoint){
		// Applies both sliders only when all three arrays hold exactly two entries; otherwise
		// nothing is changed here.
		if(pickColor != null && pickColor.length == 2 && alphaPercent != null && alphaPercent.length == 2
				&& slidePoint != null && slidePoint.length == 2){
			setColor(pickColor[0], alphaPercent[0], slidePoint[0]);
			setSecondColor(pickColor[1], alphaPercent[1], slidePoint[1]);
		}
		// isColorSuccess stops initData from recomputing colors. It is set only once measuring has
		// given halfBorder a value, because while halfBorder is 0 every point maps to plain white
		// or black.
		if(halfBorder > 0)
			isColorSuccess = true;
	}	
	/**
	 * The stored color is computed from slidePoint. A point with both coordinates equal to
	 * NONE_POINT leaves the slider marked unset, so initData later moves it to its default spot.
	 * slidePoint must not be null.
	 */
	public void setColor(int pickColor,float alphaPercent,PointF slidePoint){
		if(slidePoint.x != NONE_POINT || slidePoint.y != NONE_POINT)
			this.isColorInit[INDEX_PICKER] = true;
		this.mRectPercent[INDEX_PICKER] = alphaPercent;
		// The caller's PointF is stored as a reference, so later drags move that same object.
		this.pickerPoint[INDEX_PICKER] = slidePoint;
		this.touchColor[INDEX_PICKER] = interpPickerColor(SHADE_COLORS,slidePoint);/**转换颜色*/
	}	
	/**
	 * Same as setColor, but for the slider at index INDEX_SELECTED.
	 */
	public void setSecondColor(int pickColor,float alphaPercent,PointF slidePoint){
		if(slidePoint.x != NONE_POINT || slidePoint.y != NONE_POINT)
			this.isColorInit[INDEX_SELECTED] = true;
		this.mRectPercent[INDEX_SELECTED] = alphaPercent;
		this.pickerPoint[INDEX_SELECTED] = slidePoint;
		this.touchColor[INDEX_SELECTED] = interpPickerColor(SHADE_COLORS,slidePoint);/**转换颜色*/
	}
	public void setOnColorChangedListener(OnColorChangedListener listener){
		this.colorChangedListener = listener;
	}
	public void setTitle(String title){
		this.title = title;
	}	
	public void setTitle(int strId){
		String str = getResources().getString(strId);
		this.setTitle(str);
	}	
	/**
	 * @param mode PICKER_COLOR, PICKER_SECEND_COLOR or MODE_DOUBLE*/
	public void setMode(int mode){
		// With MODE_DOUBLE, touchSelected starts at 5, outside 0..1. drawColorRect and
		// getRectPoint guard against that index until the first ACTION_DOWN chooses 0 or 1.
		this.mode = mode;
		this.touchSelected = this.mode;
	}		
	/**
	 * 设置第一个拾色器的图片：未选中的色盘滑块、选中的色盘滑块、透明条滑块*/
	public void setColorPickerBitmapResource(int resId1,int resId2,int resId3){			
		// A failure is logged. Slots assigned before the failure keep their new bitmaps, and later
		// slots keep their old ones.
		try{
			colorPicker[0] = (BitmapFactory.decodeResource(this.getResources(), resId1));
			colorShape[0] = setShape(colorPicker[0],0);
			colorPicker[1] = (BitmapFactory.decodeResource(this.getResources(), resId2));
			colorShape[1] = setShape(colorPicker[1],1);
			colorPicker[2] = (BitmapFactory.decodeResource(this.getResources(), resId3));
			colorShape[2] = setShape(colorPicker[2],2);
		}catch(Exception e){
			Log.e(TAG, e.getMessage(), e);
		}		
	}
	public void setSecondColorPickerBitmapResource(int resId1,int resId2,int resId3){			
		try{
			secondColorPicker[0] = (BitmapFactory.decodeResource(this.getResources(), resId1));
			secondColorShape[0] = setShape(secondColorPicker[0],0);
			secondColorPicker[1] = (BitmapFactory.decodeResource(this.getResources(), resId2));
			secondColorShape[1] = setShape(secondColorPicker[1],1);
			secondColorPicker[2] = (BitmapFactory.decodeResource(this.getResources(), resId3));
			secondColorShape[2] = setShape(secondColorPicker[2],2);
		}catch(Exception e){
			Log.e(TAG, e.getMessage(), e);
		}		
	}
	/**
	 * Null or recycled bitmaps are accepted: the shape falls back to the default border, and
	 * drawSlide draws a white outline square instead.
	 */
	public void setColorPickerBitmap(Bitmap bitmap1,Bitmap bitmap2,Bitmap bitmap3){
		colorPicker[0] = bitmap1;
		colorShape[0] = setShape(colorPicker[0],0);
		colorPicker[1] = bitmap2;
		colorShape[1] = setShape(colorPicker[1],1);
		colorPicker[2] = bitmap3;
		colorShape[2] = setShape(colorPicker[2],2);
	}
	public void setSecondColorPickerBitmap(Bitmap bitmap1,Bitmap bitmap2,Bitmap bitmap3){
		secondColorPicker[0] = bitmap1;
		secondColorShape[0] = setShape(secondColorPicker[0],0);
		secondColorPicker[1] = bitmap2;
		secondColorShape[1] = setShape(secondColorPicker[1],1);
		secondColorPicker[2] = bitmap3;
		secondColorShape[2] = setShape(secondColorPicker[2],2);
	}	
	/**根据图片获取尺寸，图片无效时使用默认边长*/
	private Shape setShape(Bitmap bitmap,int index){
		// Example: a 24×30 bitmap gives width 24 and height 30. Without a usable bitmap, index 2
		// gets a square of slideRectBorder and the other indexes get slidePickerBorder.
		Shape shape = new Shape();
		if(bitmap != null && !bitmap.isRecycled()){
			shape.height = bitmap.getHeight();
			shape.width = bitmap.getWidth();
		}else{
			shape.height = index == INDEX_RECTOR ? this.slideRectBorder : this.slidePickerBorder;
			shape.width = shape.height;
		}
		return shape;
	}	

	@Override
	protected void onAttachedToWindow() {
	    Utils.setLayerType(this, View.LAYER_TYPE_SOFTWARE);
	    
	    super.onAttachedToWindow();
	}
	
	/**绘制，获取半径后，会根据半径设置中心位置*/
	@Override
	protected void onDraw(Canvas canvas) {		
		// All drawing that follows uses center-origin coordinates, matching pickerPoint and rect.
		canvas.translate(translateX, translateY);		

		drawTitle(canvas);

		drawPicker(canvas);
		// In double mode both sliders are drawn, each with its selected bitmap (index 1) only when
		// it is the active one. The second slider is drawn last, so it lies on top.
		if(this.mode == MODE_DOUBLE){
			int index = 1;
			if(touchSelected == INDEX_PICKER){
				index = 1;
			}else{
				index = 0;
			}
			drawSlide(canvas, colorPicker[index], slidePickerBorder, pickerPoint[INDEX_PICKER]);
			index = 1;
			if(touchSelected == INDEX_SELECTED){
				index = 1;
			}else{
				index = 0;
			}			
			drawSlide(canvas, secondColorPicker[index], slidePickerBorder, pickerPoint[INDEX_SELECTED]);
		}else if(this.mode == PICKER_COLOR){
			if(touchSelected == INDEX_PICKER){
				drawSlide(canvas, colorPicker[1], slidePickerBorder, pickerPoint[INDEX_PICKER]);
			}else{
				drawSlide(canvas, colorPicker[0], slidePickerBorder, pickerPoint[INDEX_PICKER]);
			}			
		}else if(this.mode == PICKER_SECEND_COLOR){
			int index = 0;
			if(touchSelected == INDEX_SELECTED){
				index = 1;
			}else{
				index = 0;
			}			
			drawSlide(canvas,secondColorPicker[index], slidePickerBorder, pickerPoint[INDEX_SELECTED]);
		}
		drawColorRect(canvas);
		super.onDraw(canvas);
	}	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();	
		// Only ACTION_DOWN decides the target. A press on its own moves nothing until MOVE or UP
		// arrives.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			// Hit tests need center-relative coordinates. pickUpColor receives raw view
			// coordinates and revisePoint shifts them.
			float touchX = x - translateX;
			float touchY = y - translateY;
			if(this.mode == MODE_DOUBLE){
				touchSelected = checkTouchSelected(touchX, touchY);
			}else{
				touchSelected = mode;
			}		
		    // If a press lands in both areas, pickUpColor gives the strip priority.
		    downInColorPicker = isInColorPicker(touchX, touchY);
		    downInTransparent = isInRect(touchX, touchY);
			break;
		}
		case MotionEvent.ACTION_UP:
			pickUpColor(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			pickUpColor(x, y);
			break;
		}	
		// Returning true for every action keeps the following MOVE and UP events coming to this
		// view.
		return true;
	}	
	private void pickUpColor(float x,float y){
		PointF point = new PointF();
		// When the press hit neither area, only a redraw happens.
		if(downInColorPicker || downInTransparent){
			revisePoint(pickerPoint, point, x, y);
		}
	    if(downInTransparent){
	    	// Example: on a 400px strip (halfBorder 200), a touch 100px right of center gives
	    	// (100+200)/400 = 0.75. The reported color is then 75% of the way from the picked
	    	// color to white.
	    	mRectPercent[touchSelected] = interpTransparent(point.x);
	    	if(colorChangedListener != null){
	    		colorChangedListener.onColorChanged(touchSelected,
	    				interpColor(mRectColors, mRectPercent[touchSelected]),
	    				mRectPercent[touchSelected],pickerPoint[touchSelected]);
	    	}	    	
	    }else if(downInColorPicker){
	    	touchColor[touchSelected] = interpPickerColor(SHADE_COLORS,pickerPoint[touchSelected]);/**转换颜色*/
	    	// With the value at 0, getRectPoint places the strip slider at rect.left, which shows
	    	// the pure picked color.
	    	mRectPercent[touchSelected] = 0.f;/**色盘变换颜色，需要先置空0*/
	    	if(colorChangedListener != null){
	    		colorChangedListener.onColorChanged(touchSelected,
	    				touchColor[touchSelected],
	    				0.f,pickerPoint[touchSelected]);
	    	}	    	
	    }
	    invalidate();
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width is measured first because measureHeight derives the palette height from mWidth.
		mWidth = measureWidth(widthMeasureSpec);
		mHeight = measureHeight(heightMeasureSpec);
		setMeasuredDimension(mWidth,mHeight);
		// initData runs on every measure, so the center, palette size, default points and strip
		// rectangle follow the new size.
		initData();
	}	
	private int measureHeight(int measureSpec){
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		// Stacks every vertical part. Example at density 1 and width 500:
		// 10+10+5+20+8+400+8+20+16+10 = 507, plus 0.5, truncates to 507.
		int result = (int) (rectPaddingBottom + slideColor + transRectHeight/2 + rectMarginTop + slidePickerBorder 
				+ mWidth * WIDTH_PERCENT + slidePickerBorder + rectMarginTop + titleTextSize + rectPaddingTop + 0.5f);
		// Under both AT_MOST and EXACTLY the sum is capped by the given size but never raised to
		// it.
		if(mode == MeasureSpec.AT_MOST){
    		result = result > size ? size : result;
    	}else if(mode == MeasureSpec.EXACTLY){
    		result = result > size ? size : result;
    	}
		return result;
	}	
	private int measureWidth(int measureSpec){
		// 500 pixels is used only for UNSPECIFIED; both other modes take the parent's size.
		int result = 500;
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		if(mode == MeasureSpec.AT_MOST){
    		result = size;
    	}else if(mode == MeasureSpec.EXACTLY){
    		result = size;
    	}
		return result;
	}	
	
	private void initData(){
		translateX = mWidth/2;
		translateY = mHeight/2 - EXCURSION_Y;
		// The palette side is 80% of the width: a width of 500 gives halfBorder 200, so the
		// palette spans -200..200 on both axes.
		halfBorder = mWidth * WIDTH_PERCENT/2;
		
		// A slider never set from outside gets a default position: the first at (h/2, h/2), right
		// of and below center, and the second mirrored at (-h/2, -h/2).
		if(!isColorInit[INDEX_PICKER]){
			pickerPoint[INDEX_PICKER].x = halfBorder/2;
			pickerPoint[INDEX_PICKER].y = halfBorder/2;			
			touchColor[INDEX_PICKER] = interpPickerColor(SHADE_COLORS,pickerPoint[INDEX_PICKER]);
		}else if(!isColorSuccess){
			touchColor[INDEX_PICKER] = interpPickerColor(SHADE_COLORS,pickerPoint[INDEX_PICKER]);
		}
		if(!isColorInit[INDEX_SELECTED]){
			pickerPoint[INDEX_SELECTED].x = -halfBorder/2;
			pickerPoint[INDEX_SELECTED].y = -halfBorder/2;
			touchColor[INDEX_SELECTED] = interpPickerColor(SHADE_COLORS,pickerPoint[INDEX_SELECTED]);
		}else if(!isColorSuccess){
			touchColor[INDEX_SELECTED] = interpPickerColor(SHADE_COLORS,pickerPoint[INDEX_SELECTED]);
		}
	
		// The shader's gradient ends depend on halfBorder, so it is rebuilt on every size change.
		if(pickerPaint != null)
			pickerPaint.setShader(getPickerShader());
		rect = new RectF();
		rect.left = -halfBorder;
		// The strip sits below the palette, separated by rectMarginTop plus half of the temporary
		// paint's stroke miter, and is transRectHeight tall.
		rect.top = halfBorder + mTempPaint.getStrokeMiter()*0.5f + rectMarginTop;
		rect.right = halfBorder;
		rect.bottom = rect.top + transRectHeight;
		invalidate();
	}
	
	/**
	 * 根据在color中移动的点，计算出实际在控件中的坐标
	 * 
	 * @param slidePoint 滑动条坐标
	 * @param point 滑块要显示的新坐标点
	 * @param x 当前监听器坐标
	 * @param y 当前监听器坐标*/
	private void revisePoint(PointF[] slidePoint,PointF point,float x,float y){
		x=x-translateX;
		y=y-translateY;
    	// point.y is always set to the strip's center line.
    	point.y = rect.top + (rect.bottom - rect.top)/2;//透明度
		// Strip drag: only point.x changes, clamped to rect.left..rect.right so that
		// interpTransparent stays within 0..1.
		if(downInTransparent){
			if(x <= rect.left ){
	    		x= rect.left;
	    	}else if(x >= rect.right){
	    		x= rect.right;
	    	}
	    	point.x = x;
		}else{
			float dRectWidth = (rect.right - rect.left);
			// Palette drag: point.x keeps the strip slider where the stored value puts it.
			point.x = dRectWidth*mRectPercent[touchSelected] - dRectWidth/2;
	
	    	// Clamping one pixel inside the edge keeps interpPickerColor's segment index at 5 or
	    	// below, so colors[left+1] stays within the seven stops. A point exactly at halfBorder
	    	// could give index 6.
	    	if(x <= -halfBorder){
	    		slidePoint[touchSelected].x= -halfBorder + 1;
	    	}else if(x >= halfBorder){
	    		slidePoint[touchSelected].x= halfBorder - 1;
	    	}else{
	    		slidePoint[touchSelected].x= x;
	    	}
	    	
	    	if(y <= -halfBorder){
	    		slidePoint[touchSelected].y = -halfBorder + 1;
	    	}else if(y >= halfBorder){ 
	    		slidePoint[touchSelected].y= halfBorder - 1;
	    	}else{
	    		slidePoint[touchSelected].y= y;
	    	}
		}
	}
	
	/**获取要显示的坐标X值*/
	private PointF getRectPoint(){
		PointF point = null;
		// Maps the active strip value to x: 0 gives rect.left, 0.5 the center and 1 rect.right. y
		// is the strip's center line.
		float dRectWidth = (rect.right - rect.left);
		float y =rect.bottom - (rect.bottom - rect.top)/2;
		// In double mode touchSelected can still be 5 before the first press. That index throws
		// here, and the first slider's value is used instead.
		try{
			point = new PointF(dRectWidth*mRectPercent[touchSelected] - dRectWidth/2, y);
		}catch(Exception e){
			e.printStackTrace();
			point = new PointF(dRectWidth*mRectPercent[INDEX_PICKER] - dRectWidth/2, y);
		}	
		return point;
	}
	/**画滑块，如果设置了滑块图片，以图片为主，
	 * 如果没有设置图片，画空心方块
	 * 
	 * @param canvas 画布
	 * @param slideBitmap 滑块形图像，可以传空，使用空心四边形代替
	 * @param border 滑块边长，在上面的bitmap为空时生效，如果不为空，border不生效
	 * @param slidePoint 需要绘制的滑块位置坐标*/
	private void drawSlide(Canvas canvas,Bitmap slideBitmap,float border,PointF slidePoint){
		// A missing point is drawn at the center and logged, rather than failing.
		if(slidePoint == null){
			slidePoint = new PointF(0f, 0f);
			Log.e(TAG, "## ** draw slide error, point is null. **");
		}
		if(slideBitmap != null && !slideBitmap.isRecycled()){
			int bitmapBorderX = slideBitmap.getWidth();
			int bitmapBorderY = slideBitmap.getHeight();
			// The bitmap is centered on the point.
			canvas.drawBitmap(slideBitmap, slidePoint.x - bitmapBorderX/2.0f
					, slidePoint.y - bitmapBorderY/2.0f, null);
		}else{
			// Without a bitmap, a white 3dp outline square with side 2*border is drawn around the
			// point.
			setTempPaint(Color.WHITE, dip(3.0f),
	    			null, Paint.Style.STROKE);
			canvas.drawRect(slidePoint.x - border, slidePoint.y - border, 
					slidePoint.x +border, slidePoint.y +border, mTempPaint);
		}
	}		
	/**绘制标题*/
	private void drawTitle(Canvas canvas){
		if(!TextUtils.isEmpty(title)){
			// The band spans the full width and ends rectMarginTop above the palette top. Its fill
			// fades from clear at the left edge to opaque at the center, and MIRROR fades it out
			// again toward the right.
			float rectMinX = -mWidth/2;
			float rectMinY = -halfBorder - rectMarginTop - titleTextSize;
			float rectMaxX = -rectMinX;
			float rectMaxY = rectMinY + titleTextSize;
			Shader lg = new LinearGradient(rectMinX, rectMinY, 0, rectMinY, 
					new int[]{0x0038424C, 0xFF38424C}, null,
					Shader.TileMode.MIRROR);
			setTempPaint(0xFF38424C, titleTextSize,lg,
	    			Paint.Style.FILL);
			// The background reaches 3dp above and 8dp below the text band.
			canvas.drawRect(rectMinX, rectMinY - dip(3.0f), rectMaxX, rectMaxY + dip(8.0f), mTempPaint);
			
			setTempPaint(0xFFACACAC, dip(0.0f), null, Paint.Style.FILL);			
			mTempPaint.setTextSize(titleTextSize);			
			// Shifting left by half the measured text width centers the title. The baseline sits
			// on the band's bottom edge.
			float newX = -mTempPaint.measureText(title)/2 ;	
			canvas.drawText(title,newX, rectMinY + titleTextSize,mTempPaint);
		}
	}

	/**绘制颜色选择器,同时绘制边框*/
	private void drawPicker(Canvas canvas){
		RectF selectedRect = null;
		// The square covers -halfBorder..halfBorder, the same range revisePoint clamps sliders
		// into.
		selectedRect = new RectF(-halfBorder, -halfBorder, 
				halfBorder, halfBorder);
		canvas.drawRect(selectedRect, pickerPaint);
		
		setTempPaint(0xFF8B8F92, dip(1.0f),null, Paint.Style.STROKE);
		// Moving the 1dp frame out by half its stroke puts the line just outside the fill instead
		// of over its edge.
		float min = -(halfBorder + (mTempPaint.getStrokeWidth()/2));
		float max = halfBorder + (mTempPaint.getStrokeWidth()/2);
		selectedRect = new RectF(min, min, 
				max, max);
		canvas.drawRect(selectedRect, mTempPaint);
		
		setTempPaint(0xFFCCD0D3, dip(5.0f), 
				null, Paint.Style.STROKE);
		// A wider, lighter frame is drawn next, centered a little further out.
		float slideMin = -(halfBorder + ((mTempPaint.getStrokeWidth()+1)/2));
		float slideMax = (halfBorder + ((mTempPaint.getStrokeWidth()+1)/2));		
		selectedRect = new RectF(slideMin, 
				slideMin, 
				slideMax, 
				slideMax);			
		canvas.drawRect(selectedRect, mTempPaint);
	}

	/**绘制透明条及其边框和滑块*/
	private void drawColorRect(Canvas canvas){
		// The strip's left color is refreshed from the active slider when the press began in the
		// palette. The length check covers touchSelected still holding a mode value such as 5.
		if(downInColorPicker || downInSecondColorPicker){
			if(touchSelected < touchColor.length)
				mRectColors[0] = touchColor[touchSelected];
			else
				mRectColors[0] = touchColor[0];
		}
		// The gradient runs from the picked color at rect.left to white at rect.right, the same
		// two stops pickUpColor interpolates with the strip value.
		rectShader =  new LinearGradient(rect.left, 0, rect.right, 0,   
				mRectColors,
				null, Shader.TileMode.MIRROR);   
		mRectPaint.setShader(rectShader);
		canvas.drawRect(rect.left , rect.top, rect.right,
				rect.bottom, mRectPaint); 
		
		setTempPaint(Color.TRANSPARENT, dip(6.0f),
				null, Paint.Style.FILL);
		// Half of the 6dp line width. Each line is pushed out by this amount so it frames the
		// strip from outside, and lengthened by twice it so the corners close.
		float width = mTempPaint.getStrokeWidth()/2;
		mTempPaint.setShader(new LinearGradient(rect.left - width*2, 
				rect.top - width*2, rect.left - width*4, rect.top - width*2, 
				0x00276282, 0xFF276282,
				Shader.TileMode.MIRROR));
		canvas.drawLine(rect.left - width, rect.top - width*2,
				rect.left - width, rect.bottom + width*2, mTempPaint);
		
		canvas.drawLine(rect.left - width*2, rect.top - width,
				rect.right + width*2, rect.top - width, mTempPaint);
		
		canvas.drawLine(rect.right + width, rect.top - width*2,
				rect.right + width, rect.bottom + width*2, mTempPaint);
		
		canvas.drawLine(rect.left - width*2, rect.bottom + width,
				rect.right + width*2, rect.bottom + width, mTempPaint);
		
		// The strip slider uses the second slider's bitmap only while that slider is active.
		drawSlide(canvas, touchSelected == INDEX_SELECTED? 
				secondColorPicker[INDEX_RECTOR]:colorPicker[INDEX_RECTOR], 
				slideRectBorder,
				getRectPoint());
	}
	
	/**初始化参数*/
	private void initView(){
		// Every size is converted to pixels once, in the constructor, before any measure.
		slidePickerBorder = dip(8.0f);
		slideRectBorder = dip(10.0f);
		slideColor = dip(10.0f);
		transRectHeight = dip(10.0f);
		rectMarginTop = dip(20.0f);
		rectPaddingTop = dip(10.0f);
		rectPaddingBottom = dip(10.0f);
		titleTextSize = this.sp(16.0f);
		
		pickerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		pickerPaint.setStyle(Paint.Style.FILL);
		mTempPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// touchSelected is still 0 here, so the strip gradient starts as black to white.
		mRectColors = new int[]{touchColor[touchSelected], 0xFFFFFFFF};
		mRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		colorPicker = new Bitmap[3];
		secondColorPicker = new Bitmap[3];
		colorShape = new Shape[3];
		secondColorShape = new Shape[3];
	}
	/***
	 * 获取色盘渐变：横向7种颜色变化值，上半部分叠加白色，下半部分叠加黑色
	 * @return */
	private Shader getPickerShader(){
		// Hue runs left to right across the palette width; MIRROR matters only outside the square.
		LinearGradient shaderRGB = new LinearGradient( - halfBorder, 0, halfBorder, 0,
                SHADE_COLORS, null, Shader.TileMode.MIRROR);
		LinearGradient shaderWhite = new LinearGradient(0, -halfBorder, 0, 0,
				SPLICE_COLOR_WHITE, null,Shader.TileMode.CLAMP);
		
		// SCREEN with the white overlay lightens the top half. Below center, CLAMP holds the
		// overlay at its clear end.
		ComposeShader shaderComp = new ComposeShader(shaderRGB,shaderWhite,PorterDuff.Mode.SCREEN);
		
		LinearGradient shaderBlack = new LinearGradient(0, 0, 0, halfBorder,
				SPLICE_COLOR_BLACK, null,Shader.TileMode.CLAMP);			
		// MULTIPLY with the black overlay darkens toward the bottom. Above center, the overlay is
		// clamped at its light gray first stop.
		shaderComp = new ComposeShader(shaderComp,shaderBlack,PorterDuff.Mode.MULTIPLY);
		return shaderComp;
	}	
	
	/***
	*判断手势点是否在透明条内,包括滑块尺寸*/
	private boolean isInRect(float x, float y) {
		// The hit area is a band centered on the strip's middle line, as tall as the active
		// slider's index-0 shape and reaching half its width past each end.
		boolean inRect = false;
		Shape shape = null;
		if(touchSelected == INDEX_SELECTED){
			shape = secondColorShape[INDEX_PICKER];
		}else{
			shape = colorShape[INDEX_PICKER];
		}
		if(shape == null)
			shape = setShape(null, INDEX_PICKER);
		float borderWidth = shape.width/2;
		float borderHeight = shape.height/2;
		float y1 = rect.bottom - (rect.bottom - rect.top)/2;
		if(x > rect.left - borderWidth && x < rect.right + borderWidth
				&& y > y1 - borderHeight && y < y1 + borderHeight){
			inRect = true;
		}
		return inRect;
    }	
	
	/**判断当前按下的点是否在滑块范围内*/
	private boolean isTouchPicker(PointF point,float touchX, float touchY,Shape shape,int index){
		float borderWidth;
		float borderHeight;
		// Without a shape, the default border is half the hit box. With a shape, 0.67 of each side
		// is used, so a 30px bitmap accepts touches within ±20.1px of its center.
		if(shape == null){
			borderWidth = index == INDEX_RECTOR ? this.slideRectBorder : this.slidePickerBorder;
			borderHeight = borderWidth;
		}else{
			borderWidth = (shape.width*0.67f);
			borderHeight = (shape.height*0.67f);
		}
		float [] center = new float[]{point.x,point.y};
		if(touchX >  center[0] - borderWidth && touchX < center[0]+ borderWidth
				&& touchY > center[1] - borderHeight && touchY < center[1]+ borderHeight){
			return true;
		}
		return false;
	}
	
	/**判断触摸的是哪个拾色器,都没有触摸到时保持当前选择*/
	private int checkTouchSelected(float touchX, float touchY){
		// Each shape is the one onDraw shows for that slider when touchSelected is 0 or 1: the
		// active slider's selected bitmap (index 1) and the other slider's unselected one (index
		// 0).
		Shape shape = this.colorShape[touchSelected == INDEX_SELECTED
		? INDEX_PICKER : INDEX_SELECTED];		
		// The second slider is tested first, so where the two overlap the second wins. A press on
		// neither keeps the current selection, or takes the first slider when none is chosen yet.
		Shape secondShape = this.secondColorShape[touchSelected == INDEX_SELECTED
		? INDEX_SELECTED : INDEX_PICKER];			
		/**优先判断第二个拾色器*/
		if(isTouchPicker(pickerPoint[INDEX_SELECTED], 
				touchX, touchY, secondShape, touchSelected == INDEX_SELECTED
				? INDEX_SELECTED : INDEX_PICKER)){
			return INDEX_SELECTED;
		}else if(isTouchPicker(pickerPoint[INDEX_PICKER], 
				touchX, touchY, shape, touchSelected == INDEX_SELECTED
				? INDEX_PICKER : INDEX_SELECTED)){
			return INDEX_PICKER;
		}
		return touchSelected == INDEX_SELECTED ? INDEX_SELECTED : INDEX_PICKER;
	}		
	
	/**
	 * Accepts touches on the palette square widened on every side by half of the active slider's
	 * selected-bitmap size.
	 */
	private boolean isInColorPicker(float x, float y) {
		boolean inCircle = false;
		Shape shape = null;
		if(touchSelected == INDEX_SELECTED){
			shape = secondColorShape[INDEX_SELECTED];
		}else{
			shape = colorShape[INDEX_SELECTED];
		}
		if(shape == null)
			shape = setShape(null, INDEX_SELECTED);
		float borderWidth = shape.width/2;
		float borderHeight = shape.height/2;
		if(x > -halfBorder - borderWidth && x < halfBorder + borderWidth
				&& y > -halfBorder - borderHeight && y < halfBorder + borderHeight){
			inCircle = true;
		}
		return inCircle;
    }
	
	/***
	 * 转换点为颜色值点 ,百分比值需要根据颜色信息获取到*/
	private int interpPickerColor(int[] colors,PointF slidePoint){
		
		int alphaColor = 0;

		float slideX = slidePoint.x + halfBorder;	
		float slideY = slidePoint.y;	
		float  defPoint;
		int whiteColor;
		// Within 5px of the top edge the color is plain white; within 5px of the bottom it is
		// plain black.
		if(slideY < -(halfBorder - 5)){
			alphaColor = 0xFFFFFFFF;
		}else if(slideY > halfBorder - 5){
			alphaColor = 0xFF000000;
		}else{
			// Example with halfBorder 200: defPoint is 400/6 ≈ 66.7. x = 100 gives slideX 300,
			// which is segment 4 (blue to magenta) at fraction 0.5, so red is 0 + round(0.5*255) =
			// 128 and the hue is 0xFF8000FF.
			defPoint = (halfBorder*2/(colors.length-1));
			int left = (int)(slideX/defPoint);
			float alpha = slideX % defPoint;
			alpha = alpha/defPoint;
			try{
				alphaColor = interpColor(new int[]{colors[left],colors[left+1]},alpha);	
			}catch(Exception e){
				e.printStackTrace();
				alphaColor = 0;
			}
			
			// Upper half: the weight runs from 0 at the top to 1 at center. The white overlay's
			// alpha at that weight sets how much of its 0xF0 gray replaces the hue, so near the
			// top the result approaches that gray.
			if(slideY < 0){
				alpha = (halfBorder + slideY) / halfBorder;
				whiteColor = interpColor(SPLICE_COLOR_WHITE, alpha);
				alpha = Color.alpha(whiteColor);
				alpha = alpha/255;
				alphaColor = Color.argb(0xFF,				
						superWhiteColor(Color.red(whiteColor), Color.red(alphaColor),alpha),
						superWhiteColor(Color.green(whiteColor), Color.green(alphaColor),alpha),
						superWhiteColor(Color.blue(whiteColor), Color.blue(alphaColor),alpha));	
			}else{
				// Lower half: the gray stop falls from 0xF0 at center to 0x10 at the bottom.
				// Example halfway down: 240 + round(0.5*(16-240)) = 128, so superBlackColor takes
				// 127 from each channel, clamped at 0.
				alpha = slideY / halfBorder;
				whiteColor = interpColor(SPLICE_COLOR_BLACK, alpha);
				alphaColor = Color.argb(0xFF,				
						superBlackColor(Color.red(whiteColor), Color.red(alphaColor)),
						superBlackColor(Color.green(whiteColor), Color.green(alphaColor)),
						superBlackColor(Color.blue(whiteColor), Color.blue(alphaColor)));			
			}
		}	
		return alphaColor;
	}
	private int interpColor(int colors[], float unit){ 
	        // Per-channel linear blend with alpha included: unit 0 gives colors[0] and 1 gives
	        // colors[1].
	        int a = ave(Color.alpha(colors[0]), Color.alpha(colors[1]), unit);            
	        int r = ave(Color.red(colors[0]), Color.red(colors[1]), unit);            
	        int g = ave(Color.green(colors[0]), Color.green(colors[1]), unit);            
	        int b = ave(Color.blue(colors[0]), Color.blue(colors[1]), unit);            
	        return Color.argb(a, r, g, b);        
	}
	/**根据中间值计算平均值*/
	private int ave(int s, int d, float p) {
		// Rounds the offset: s 0, d 255 and p 0.5 give 128.
		return s + Math.round(p * (d - s));
	}
	
	/**黑色处理，两种颜色s减d*/
	private int superBlackColor(int s, int d) {
		// Takes the darkness of s away from d and clamps at 0; an s of 255 leaves d unchanged.
		d = d - (255 - s);
		d = d < 0 ? 0 : d;
		return d;
	}	
	
	/**白色处理,两种颜色s,d根据百分比p计算值*/
	private int superWhiteColor(int s,int d,float p) {
		// Weighted mix: p 1 gives s and p 0 gives d; the cast truncates.
		return (int)(s * p + d * (1.00f - p));
	}	
	
	private void setTempPaint(int sColor,float sWidth,Shader sShader,Paint.Style sStyle){
		// One shared paint is reset before each use, so every drawing step sets all four
		// attributes rather than relying on the previous step.
		mTempPaint.setColor(sColor);
		mTempPaint.setShader(sShader);
		mTempPaint.setStrokeWidth(sWidth);
		mTempPaint.setStyle(sStyle);
	}	
	
	public ColorPickerView(Context context) {
		this(context, null, 0);
	}

	public ColorPickerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public ColorPickerView(Context context,AttributeSet attrs,int defStyle) {
		// Both shorter constructors end here, so initView runs once for each instance.
		super(context, attrs, defStyle);
		initView();
	}
	
	private float dip(float num){	
		// Converts density-independent pixels to pixels using the current display metrics.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				num, getResources().getDisplayMetrics());
	}
	
	private float sp(float num){	
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
			num, getResources().getDisplayMetrics());
	}		

	/**
	 * Slider size in pixels, used for hit testing.
	 */
	private class Shape{
		private float height;
		private float width;
	}	

	/**根据透明条上的X坐标计算百分比*/
	private float interpTransparent(float x) {
		float pointer = 0.0f;
		float barWidth = rect.right - rect.left;
		// Inverse of getRectPoint: rect.left gives 0, the center 0.5 and rect.right 1. For
		// example, x = -100 on a 400px strip gives 0.25.
		pointer = (x + barWidth/2) / barWidth;
		return pointer;
	}	
}
