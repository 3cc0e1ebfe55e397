/*
 * Plays Animate items one at a time on a View. Callers enqueue with putAnimate and then call
 * startAnimate; next polls the queue head and starts it, and onDraw hands the canvas to the
 * current item and asks for another frame. clearAnimate stops the current item and empties the
 * queue, which ends the redraw loop. The queue and current item are changed under the instance
 * lock in the synchronized methods.
 */
package com.tormelin.animate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedList;
import java.util.Queue;

@SuppressLint("WrongCall")
public class AnimateView extends View{
	private Queue<Animate> mQueue = new LinkedList<Animate>();
	private Animate mCurrAnimate = null;
    
    public interface Animate{
    	void onDraw(Canvas canvas);
    	boolean disappear();
    	void startNow();
    	void stopNow();
    }
    
    public AnimateView(Context context) {
        this(context, null);
    }
    
    public AnimateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public boolean hasMore(){
    	return !mQueue.isEmpty();
    }
	
	@Override
	protected void onDraw(Canvas canvas) {
		if(mCurrAnimate != null){
			mCurrAnimate.onDraw(canvas);
			// Requests the next frame right away, so drawing repeats until mCurrAnimate becomes
			// null.
			invalidate();
		}
	}
	
	public synchronized void startAnimate(){
		nextAnimate();
		postInvalidate();
	}

	private Runnable nextAnimateTask = new Runnable() {
		@Override
		public void run() {
			nextAnimate();
		}
	};

	public synchronized void putAnimate(Animate animate){
		mQueue.offer(animate);
	}
    
	public synchronized Animate next(){
		Animate curr = mQueue.poll();
		if (null != curr) {
			curr.startNow();
		}
		return curr;
	}
    
	public synchronized boolean nextAnimate(){
		Animate last = mCurrAnimate;
		mCurrAnimate = next();
		// True means the queue was empty and nothing is playing now.
		return mCurrAnimate == null;
	}

	public boolean disappear() {
		if(mCurrAnimate != null)
			return mCurrAnimate.disappear();
		return true;
	}
	
	public synchronized void clearAnimate(){
		removeCallbacks(nextAnimateTask);
		if (mCurrAnimate != null) {
			mCurrAnimate.stopNow();
		}
		mCurrAnimate = null;
		mQueue.clear();
	}
}
