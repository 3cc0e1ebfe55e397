/*
 * Plays a decoded GIF Movie as a one-shot effect. It loops frames at full size and opacity for
 * 1000 ms after the first draw, then over the next 400 ms fades alpha to 0 while scaling up to 1.5
 * about the canvas center. When the fade reaches 0, or no movie could be decoded, it hides the
 * owning AnimateView and clears its queue, which calls stopNow on the current item.
 */
package com.tormelin.animate;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.View;

import com.tormelin.bookread.text.ChapterRewardPopupWindow;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifAnimate implements AnimateView.Animate{
    //Gif影片
    private Movie mMovie;
    //Gif影片开始的时间
    private long mMovieStart;
    //画笔
    private Paint paint;
    
    private final float SCALE = 1f;
    
    private final float END_SCALE = 1.5f;
	@SuppressWarnings("unused")
    private static final float RATIO = 1.0f;
    private static final boolean DECODE_STREAM = false;

    //动画开始的时间
	private long mStart = Long.MAX_VALUE;
    
    private final long DISPPEAR_DURATION = 400, PERFORM_DURATION = 1000;
    
	private AnimateView animateView;
    
	public GifAnimate(AnimateView animateView, InputStream is) {
		this.animateView = animateView;
    	paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    	if(is != null){
    		byte[] array = streamToBytes(is);
    		mMovie = Movie.decodeByteArray(array, 0, array.length);
    	}
    }
    
	/**
	 * Reads the stream to its end in 1 KB chunks; an IOException ends reading, and the bytes read
	 * so far are returned.
	 */
	private static byte[] streamToBytes(InputStream is) {
		ByteArrayOutputStream os = new ByteArrayOutputStream(1024);
		byte[] buffer = new byte[1024];
		int len;
		try {
			while ((len = is.read(buffer)) >= 0) {
				os.write(buffer, 0, len);
			}
		} catch (IOException e) {
		}
		return os.toByteArray();
	}
	
    /**
     * Maps elapsed ms to progress in [0,1]: 1 up to 1000 ms, then linear down to 0 at 1400 ms; for
     * example, 1200 ms gives 1 - 200/400 = 0.5.
     */
    public double getInterpolation(long duration) {
    	double input = (double)Math.max((duration - PERFORM_DURATION), 0)/(double)DISPPEAR_DURATION;
        double result = 1.0 - input;
        if (result < 0) 
        	result = 0;
        return result;
    }

	@Override
	public void onDraw(Canvas canvas) {
      //获取现在的时间
      long nowTime = SystemClock.uptimeMillis();
      // Timing starts at the first frame drawn, not at startNow; stopNow sets this back to 0 so a
      // reused item starts over.
      if (mMovieStart == 0) { // first time
          mMovieStart = nowTime;
      }

      if (mMovie != null) {
    	  int dur = mMovie.duration();
          // With a zero duration the modulo below would yield NaN, so 1000 ms is used instead.
          if (dur == 0) {
              dur = 1000;
          }
          long span = nowTime - mMovieStart;
        //获取进度
          double input = getInterpolation(span);
          // Wraps elapsed time into the movie length so the GIF loops; 2500 ms in a 1000 ms movie
          // gives frame time 500.
          double updateSpan = span * RATIO % dur;
          mMovie.setTime((int)updateSpan);
          int sc = canvas.save();
          PointF center = ChapterRewardPopupWindow.centerPoint(canvas.getWidth(), canvas.getHeight(), mMovie.width(), mMovie.height());
          PointF point = ChapterRewardPopupWindow.translateTrack(center, mMovie.width(), mMovie.height());
          //计算出屏幕居中需要的xy坐标
          
          Matrix matrix = new Matrix();
          // Goes from 1.5 at progress 0 to 1.0 at progress 1; at 0.5 the scale is 1.25 and the
          // alpha below is 127.
          float scale = (float)(input*(SCALE - END_SCALE) + END_SCALE);
          matrix.postScale(scale, scale, center.x, center.y);
          paint.setAlpha((int)(255*input));
            canvas.concat(matrix);
           mMovie.draw(canvas, point.x, point.y, paint);
           canvas.restoreToCount(sc);
            //动画结束后隐藏并清除
           if(input == 0){
        	   animateView.setVisibility(View.GONE);
        	   animateView.clearAnimate();
           }
      } else {
    	  animateView.setVisibility(View.GONE);
    	  animateView.clearAnimate();
      }
	}

	/* (non-Javadoc)
	 * @see com.tormelin.animate.AnimateView.Animate#startNow()
	 */
	@Override
	public void startNow() {
		mStart = SystemClock.uptimeMillis();
	}

	/* (non-Javadoc)
	 * @see com.tormelin.animate.AnimateView.Animate#stopNow()
	 */
	@Override
	public void stopNow() {
		mMovie = null;
		mMovieStart = 0;
		mStart = Long.MAX_VALUE;
	}

	/* (non-Javadoc)
	 * @see com.tormelin.animate.AnimateView.Animate#disappear()
	 */
	@Override
	public boolean disappear() {
		return true;
	}
}
