/*
 * Keeps one shared RGB_565 page-background bitmap at portrait size and paints it from the
 * settings: a solid colour, or an image decoded from the assets or a file that is tiled or
 * stretched, plus book-edge strips on both sides when page-turning mode 1 with right-side control
 * is on. init must run first with the activity and screen size. It records that activity's hash so
 * that only the same activity's destroy recycles the bitmaps and drops the singleton.
 * getCachedBitmap derives a second bitmap from the background: either the area between the edge
 * strips or a copy turned for landscape. init discards that copy so it is rebuilt from the freshly
 * painted background, and the drawBackground overloads and drawPageOnBackground paint onto or from
 * the same shared bitmap.
 */
package com.tormelin.bookread.text;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;
import com.tormelin.bookread.text.textpanel.PageBitmap;
import com.tormelin.common.BitmapHelper;
import com.tormelin.common.PageTurnHelper;
import com.tormelin.setting.SettingContent;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class TextDrawBackgroundManager
{
    /**
     * Hash of the activity that last called init, starting at 0; destroy acts only when its
     * activity's hash matches this value.
     */
    private int                    creatorHashCode = 0;
    /**
     * Path that backGroundImg was decoded from; getBackgroundSrc returns the decoded bitmap again
     * while the setting still names this path.
     */
    private String                 lastImgPath;

    /**
     * Portrait dimensions, because init stores the shorter side as the width; the landscape
     * branches of getCachedBitmap swap them in place, and they stay swapped until the next init.
     */
    private int                    screenWidth, screenHeight;
    private SettingContent         settingContent;
    /**
     * The composed full-screen page background; backGroundImg below is the decoded source image
     * that gets tiled or stretched into it.
     */
    private Bitmap                 background;
    private Bitmap				   backGroundImg;

    private Bitmap                 mRightBoxBitmap;
    /**
     * Built on the first getBackground call around whatever background holds then, and returned as
     * is afterwards.
     */
    private BitmapDrawable         backgroundDrawable;
    /**
     * Derived from background by getCachedBitmap; recycled by init and destroy so that it is
     * derived again.
     */
    private Bitmap                 cachedBitmap;

    private static volatile TextDrawBackgroundManager instance;

    /**
     * Double-checked locking on the volatile field means concurrent first calls create one
     * instance; destroy clears the field, so a later call builds a fresh manager.
     */
    public static TextDrawBackgroundManager getInstance()
    {
        if (null == instance)
        {
            synchronized (TextDrawBackgroundManager.class)
            {
                if (null == instance)
                {
                    instance = new TextDrawBackgroundManager();
                }
            }
        }
        return instance;
    }
    
    private TextDrawBackgroundManager()
    {
        this.settingContent = SettingContent.getInstance();
    }
    
    public void release(Activity activity)
    {
    }
    
    /**
     * A destroy from any activity other than the last initialiser is ignored, so one screen
     * closing cannot recycle bitmaps that another screen is still drawing.
     */
    public void destroy(Activity activity)
    {
        if (activity.hashCode() == creatorHashCode)
        {
            release(activity);

            if (!BitmapHelper.isBitmapInvalid(mRightBoxBitmap))
            {
                mRightBoxBitmap.recycle();
                mRightBoxBitmap = null;
            }
            if (!BitmapHelper.isBitmapInvalid(backGroundImg))
            {
                backGroundImg.recycle();
                backGroundImg = null;
            }
            if (!BitmapHelper.isBitmapInvalid(background))
            {
                background.recycle();
                background = null;
            }
            if (!BitmapHelper.isBitmapInvalid(cachedBitmap))
            {
                cachedBitmap.recycle();
                cachedBitmap = null;
            }

            // After this, getInstance builds a new manager with no bitmaps and a creator hash of
            // 0, so init must run again before drawing.
            instance = null;
        }
    }
    /**
     * The size is normalised to portrait: for example, 1920x1080 gives screenWidth 1080,
     * screenHeight 1920 and landscape true, and the bitmap is always painted upright in portrait.
     */
    public void init(Activity activity,int width,int height)
    {
        boolean landscape = false;
       
        if( width>height)
        {
            landscape = true;
            screenWidth=height;
            screenHeight =width;
        }else{
            screenWidth=width;
            screenHeight =height;
        }
        creatorHashCode = activity.hashCode();
        // In portrait a valid existing bitmap is kept whatever its size; in landscape it is
        // replaced when it is shorter than the long side.
        if (BitmapHelper.isBitmapInvalid(background) 
            || (landscape && background.getHeight() < screenHeight)
            )
        {
            BitmapHelper.recycle(background);

            // On OutOfMemoryError a garbage collection is requested and the allocation is tried
            // once more; if both attempts throw, init returns early only when the field is null.
            try
            {
                background = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.RGB_565);
            }
            catch (OutOfMemoryError e)
            {
                System.gc();
                e.printStackTrace();

                try
                {
                    background = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.RGB_565);
                }
                catch (OutOfMemoryError re)
                {
                    re.printStackTrace();
                }
            }

            if (background == null)
            {
                return;
            }

            // White stays visible wherever no image is drawn, for example when the background
            // image fails to decode.
            background.eraseColor(Color.WHITE);
        }

        // All painting below uses portrait coordinates on the shared bitmap.
        Canvas canvas = new Canvas(background);
        if (settingContent.getBackgroundType() == 2)
        {
            // 纯色
            background.eraseColor(settingContent.getBackgroundColor());
        }
        else
        {
            // 背景图片
            backGroundImg = getBackgroundSrc(activity);
            if(!BitmapHelper.isBitmapInvalid(backGroundImg)){
                drawBackground(activity,canvas, backGroundImg,screenWidth,screenHeight,null);
            }
        }
        
        // The strips are painted into background itself, so every copy that getCachedBitmap
        // derives already contains them.
        if (settingContent.getPageturningMode()==1)
        {
            if(settingContent.isReadRightSideControl()){
            drawLeft(canvas,activity,landscape);
            drawRight(canvas,activity,landscape);
            }
        }
        
        // Dropping the derived copy makes the next getCachedBitmap rebuild it from the background
        // that was just repainted.
        if (!BitmapHelper.isBitmapInvalid(cachedBitmap))
        {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
    }
    
    /**
     * 默认切换到竖屏缓存位图
     */
    public Bitmap getCachedBitmap()
    {
        return getCachedBitmap(false);
    }

    /**
     * 切换横竖屏时，重新绘制界面
     */
    public Bitmap getCachedBitmap(boolean rotate)
    {
        //翻页动画
        if (settingContent.getPageturningMode()== 0)
        {
            // In mode 0 and portrait, the shared background itself is returned; if it is invalid,
            // a new unpainted bitmap at the display's pixel size replaces it.
            if (!PageTurnHelper.isLandscape())
            {
                if (BitmapHelper.isBitmapInvalid(background))
                {
                    background = Bitmap.createBitmap(
                            ApplicationInit.baseContext.getResources()
                                    .getDisplayMetrics().widthPixels,
                            ApplicationInit.baseContext.getResources()
                                    .getDisplayMetrics().heightPixels,
                            Bitmap.Config.RGB_565);
                }
                return background;
            }
            // Landscape in mode 0 builds a turned copy once. With a 1080x1920 background, the
            // rotation of 270 degrees about (540,540) maps the portrait corner (1080,0) to (0,0)
            // and (0,1920) to (1920,1080), so the copy fills a 1920x1080 bitmap.
            if (BitmapHelper.isBitmapInvalid(cachedBitmap))
            {
                   synchronized (this)
                    {
                        int temp =screenWidth;
                        screenWidth = screenHeight;
                        screenHeight = temp;
                        cachedBitmap = Bitmap.createBitmap(screenWidth,screenHeight, Bitmap.Config.RGB_565);
                        Canvas canvas =new Canvas(cachedBitmap);
                        canvas.rotate(270.0f, background.getWidth()/2,background.getWidth()/2);
                        canvas.drawBitmap(background, 0, 0, null);
                    }
            }
            return cachedBitmap;
        }

        // In the other modes the copy is the crop between the book-edge strips. For example, with
        // a left offset of 40 and a book-box right value of 40, a 1080-wide screen gives a
        // 1000-wide crop that starts at x=40.
        if (BitmapHelper.isBitmapInvalid(cachedBitmap))
        {
            synchronized (this)
            {
                try
                {
                    // Passing rotate as true forces the portrait crop even while the device is in
                    // landscape.
                    if (!PageTurnHelper.isLandscape() || rotate)
                    {
                        if(SettingContent.getInstance().isReadRightSideControl()){ 
                        // Without a background, a blank bitmap of the crop size is returned
                        // instead of a crop.
                        if (background == null)
                        {
                            cachedBitmap = Bitmap.createBitmap(screenWidth-PageTurnHelper.getBookBoxRect().right-PageTurnHelper.getBookBoxRectLeft(PageTurnHelper.getBookBoxRect().left),
                                    screenHeight, Bitmap.Config.RGB_565);
                        }
                        else
                        {
                        	// If the crop region lies outside the bitmap, Bitmap.createBitmap
                        	// throws; the exception is printed and cachedBitmap stays null, which
                        	// sends control to the fallback below.
                        	try 
                        	{
                            	cachedBitmap = Bitmap.createBitmap(background,PageTurnHelper.getBookBoxRectLeft(PageTurnHelper.getBookBoxRect().left),0,
                                    screenWidth-PageTurnHelper.getBookBoxRect().right-PageTurnHelper.getBookBoxRectLeft(PageTurnHelper.getBookBoxRect().left), screenHeight);
							} catch (Exception e) {
								e.printStackTrace();
							}
                         
                        }
                        }else{
                            if (background == null)
                            {
                                cachedBitmap = Bitmap.createBitmap(screenWidth-PageTurnHelper.getBookBoxRectLeft(PageTurnHelper.getBookBoxRect().left),
                                        screenHeight, Bitmap.Config.RGB_565);
                            }
                            else
                            {
                                cachedBitmap = Bitmap.createBitmap(background,PageTurnHelper.getBookBoxRectLeft(PageTurnHelper.getBookBoxRect().left),0,
                                        screenWidth-PageTurnHelper.getBookBoxRectLeft(PageTurnHelper.getBookBoxRect().left), screenHeight);
                            }
                        }
                    }
                    else
                    {
                        // The whole background is first turned into a temporary landscape bitmap
                        // and then cropped. The temporary bitmap is recycled unless createBitmap
                        // returned the same object, which it can do when the crop covers the whole
                        // source.
                        int temp =screenWidth;
                        screenWidth = screenHeight;
                        screenHeight = temp;
                        Bitmap bitmap = Bitmap.createBitmap(screenWidth,screenHeight, Bitmap.Config.RGB_565);
                        Canvas canvas =new Canvas(bitmap);
                        canvas.rotate(270.0f, background.getWidth()/2,background.getWidth()/2);
                        canvas.drawBitmap(background, 0, 0, null);
                        if(SettingContent.getInstance().isReadRightSideControl()){
                            cachedBitmap = Bitmap.createBitmap(bitmap,PageTurnHelper.getBookBoxRectLeft(PageTurnHelper.getBookBoxRect().left),0,
                                    screenWidth-PageTurnHelper.getBookBoxRect().right-PageTurnHelper.getBookBoxRectLeft(PageTurnHelper.getBookBoxRect().left), screenHeight);
                        }else{
                            cachedBitmap = Bitmap.createBitmap(bitmap,PageTurnHelper.getBookBoxRectLeft(PageTurnHelper.getBookBoxRect().left),0,
                                    screenWidth-PageTurnHelper.getBookBoxRectLeft(PageTurnHelper.getBookBoxRect().left), screenHeight);
                        }
                        if (!BitmapHelper.isBitmapInvalid(bitmap)&& bitmap != cachedBitmap)
                        {
                            bitmap.recycle();
                        }
                    }
                }
                catch (IllegalArgumentException e)
                {
                    e.printStackTrace();
                }
            }
        }

        // Fallback for every path that left cachedBitmap null: turn, then crop, using whatever
        // screenWidth and screenHeight currently hold. A NullPointerException, for example from a
        // null background, is caught, and null is then returned.
        if( cachedBitmap == null){
            Bitmap bitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.RGB_565);
            try
            {
                Canvas canvas =new Canvas(bitmap);
                canvas.rotate(270.0f, background.getWidth()/2,background.getWidth()/2);
                canvas.drawBitmap(background, 0, 0, null);

                if(SettingContent.getInstance().isReadRightSideControl()){ 
                    cachedBitmap = Bitmap.createBitmap(bitmap,PageTurnHelper.getBookBoxRectLeft(PageTurnHelper.getBookBoxRect().left),0,
                            screenWidth-PageTurnHelper.getBookBoxRect().right-PageTurnHelper.getBookBoxRectLeft(PageTurnHelper.getBookBoxRect().left), screenHeight);
                }else{
                    cachedBitmap = Bitmap.createBitmap(bitmap,PageTurnHelper.getBookBoxRectLeft(PageTurnHelper.getBookBoxRect().left),0,
                            screenWidth-PageTurnHelper.getBookBoxRectLeft(PageTurnHelper.getBookBoxRect().left), screenHeight);
                }


            }catch(NullPointerException e){
                System.gc();
                e.printStackTrace();
            }
            // The temporary bitmap is recycled even when the crop failed, because cachedBitmap
            // then differs from it.
            if (bitmap != cachedBitmap)
            {
                bitmap.recycle();
            }
        }
        return cachedBitmap;
    }
    
    /**
     * The left strip is decoded on every call and stretched over the full canvas height at x=0. In
     * landscape the canvas is rotated 90 degrees about (w/2,w/2) and the rectangle's bottom is set
     * to the canvas width, so that the strip spans the rotated edge.
     */
    private void drawLeft(Canvas canvas, Activity activity,boolean islandscape)
    {      
        Bitmap bitmap  = null;
        if(islandscape){
           bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.changdu_bookbox_hori_left);
        }else{
           bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.changdu_bookbox_left);
        }
        canvas.save();
        RectF rf = new RectF(0,0, bitmap.getWidth(), canvas.getHeight());
        if(islandscape){
           canvas.rotate(90f, canvas.getWidth()/2, canvas.getWidth()/2);
           rf.bottom = canvas.getWidth();
        }
        canvas.drawBitmap(bitmap, null, rf, null);
        canvas.restore();
    }

    private void drawRight(Canvas canvas, Activity activity,boolean islandscape)
    {

        // The right strip is decoded once and kept until destroy recycles it.
        if (BitmapHelper.isBitmapInvalid(mRightBoxBitmap))
        {
            mRightBoxBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.changdu_bookbox_right);
        }
        
        canvas.save();

        // In portrait the strip keeps its own width against the right edge; in landscape the same
        // rectangle is rebuilt in rotated coordinates from the canvas height.
        RectF rf = new RectF(canvas.getWidth()-mRightBoxBitmap.getWidth(),0, canvas.getWidth(), canvas.getHeight());
        if(islandscape){
            canvas.rotate(90f, canvas.getWidth()/2, canvas.getWidth()/2);
            rf.left = canvas.getHeight()-mRightBoxBitmap.getWidth();
            rf.right = canvas.getHeight();
            rf.bottom = canvas.getWidth();
        }
        canvas.drawBitmap(mRightBoxBitmap, null, rf, null);
        canvas.restore();
       
    }
    
    /**
     * Tiles are counted with rounding up: a width of 1080 with 256-pixel tiles gives 1080/256 = 4
     * remainder 56, so 5 columns, and the last column is clipped by the canvas. The one path that
     * hasShadowBackground matches is stretched over the whole canvas instead.
     */
    public void drawBackground(final Context context, final Canvas canvas, Bitmap bitmap,int width,int height,Paint paint) 
    {
		if(canvas == null || bitmap == null){
			return;
		}
		if(hasShadowBackground()){ 
		    canvas.drawBitmap(bitmap, null , new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), paint);
		    return;
		}

		//平铺功能
		int bitmapW = bitmap.getWidth();
		int bitmapH = bitmap.getHeight();
		int w = width;
		int h = height;

		int nX = (w % bitmapW == 0 ? w / bitmapW : w / bitmapW + 1);
		int nY = (h % bitmapH == 0 ? h / bitmapH : h / bitmapH + 1);

		for (int y = 0; y < nY; y++) 
		{
			for (int x = 0; x < nX; x++) 
		    {
				//带坐标原点坐标系
				canvas.drawBitmap(bitmap, (float)(x * bitmapW), (float)(y * bitmapH), paint);
			}
		}
	}

    /**
     * Custom paths are read as files and all others as assets. The previous image is recycled only
     * after the stream opens, so a missing file keeps the old image; any Throwable, including a
     * null path, is printed and the current image is returned.
     */
    public Bitmap getBackgroundSrc(Context context)
	{
		String imgPath = settingContent.getBackgroundImagePath();
		// 原有背景没变，且未被回收
		if (null != lastImgPath && lastImgPath.equals(imgPath) && null != backGroundImg && !backGroundImg.isRecycled())
		{
			return backGroundImg;
		}
		InputStream  backGroundImgInputStream = null;
		try
		{
			if (imgPath.contains("/smiley_image/Custom/"))
			{
				File file = new File(imgPath);
				backGroundImgInputStream = new FileInputStream(file);
			}
			else
			{
				backGroundImgInputStream = context.getAssets().open(imgPath);
			}
			
			if(!BitmapHelper.isBitmapInvalid(backGroundImg))
			{
				backGroundImg.recycle();
				backGroundImg = null;
			}
			
			// decodeStream returns null for undecodable data, so the image then becomes null while
			// lastImgPath still records the path.
			backGroundImg = BitmapFactory.decodeStream(backGroundImgInputStream);
			lastImgPath = imgPath;
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (backGroundImgInputStream != null)
			{
				try
				{
					backGroundImgInputStream.close();
				}
				catch (Throwable e)
				{
					e.printStackTrace();
				}
			}
		}
		return backGroundImg;
	}

    /**
     * A canvas wider than it is tall is treated as landscape and receives the same 270-degree turn
     * as the cached copy.
     */
    public void drawBackground(Canvas canvas)
    {
        if (!BitmapHelper.isBitmapInvalid(background))
        {
            if(canvas.getWidth()>canvas.getHeight()){
                canvas.save();
                canvas.rotate(270.0f, background.getWidth()/2,background.getWidth()/2);
                canvas.drawBitmap(background, 0, 0, null);
                canvas.restore();
            }else{
               canvas.drawBitmap(background, 0, 0, null);
            }
        }
    }
    /**
     * The landscape rect is converted to portrait source coordinates. On a 1920x1080 canvas, rect
     * (100,200,300,500) becomes (1080-500, 100, 580+300, 300) = (580,100,880,300), which the
     * rotation maps back onto the original rect.
     */
    public void drawBackground(Canvas canvas,Rect rect)
    {
        if (!BitmapHelper.isBitmapInvalid(background))
        {
            if(canvas.getWidth()>canvas.getHeight()){
                canvas.save();
                Rect mRect = new Rect(canvas.getHeight()-rect.bottom,rect.left,canvas.getHeight()-rect.bottom + rect.height() ,rect.right);
                canvas.rotate(270.0f, background.getWidth()/2,background.getWidth()/2);
                canvas.drawBitmap(background, mRect, mRect, null);
                canvas.restore();
            }else{
                canvas.drawBitmap(background, rect, rect, null);
            }
        }
    }
    
    /**
     * The drawable is created once; later calls return it even if background has since been
     * replaced.
     */
    public BitmapDrawable getBackground()
    {
        if (null == backgroundDrawable)
        {
            backgroundDrawable = new BitmapDrawable(background);
        }
        return backgroundDrawable;
    }
    
    public Bitmap getBackgroundBitmap()
    {
        return background;
    }
    
    /**
     * The page is drawn into the shared background itself, so the bitmaps derived later contain
     * the text; in mode 1 it is offset to the book box's left and top.
     */
    public void drawPageOnBackground(PageBitmap mPageBitmap, Paint paint,boolean islandscape){
        if(mPageBitmap==null)return;
         Canvas canvas = new Canvas(background);
         canvas.save();
         if(islandscape){
             canvas.rotate(90F, background.getWidth()/2, background.getWidth()/2);
         }
         if (settingContent.getPageturningMode()== 1)
         {
             mPageBitmap.drawHPage(canvas,PageTurnHelper.getBookBoxRectLeft(PageTurnHelper.getBookBoxRect().left), PageTurnHelper.getBookBoxRect().top, paint);
         }else{
             mPageBitmap.drawPage(canvas, 0, paint);
         }
         canvas.restore();
    }

    /**
     * True only for this exact asset path, which makes drawBackground stretch the image instead of
     * tiling it.
     */
    public boolean hasShadowBackground() {
        if("TextBackImage/1/image.jpg".equals(settingContent.getBackgroundImagePath())){
            return true;
        }else{
            return false;
        }        
	}

}
