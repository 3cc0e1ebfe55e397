package com.tormelin.animate;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

/**
 * Wraps another drawable and, when an Animation is bound, applies that animation's current
 * transformation before drawing it.
 */
public class AnimateDrawable extends ProxyDrawable implements AnimateView.Animate{ 
    private Animation mAnimation;
    private Transformation mTransformation = new Transformation();
 
    public AnimateDrawable(Drawable proxy) {
    	super(proxy);
    }
    
    public AnimateDrawable(Drawable drawable, Animation anim) {
    	super(drawable);
    	mAnimation = anim;
    }
 
    /**
     * Returns the animation bound to this drawable.
     * 
     * @return The bound animation, or null if none is bound.
     */
    public Animation getAnimation() {
    	return mAnimation;
    }

    public void setAnimation(Animation anim) {
        mAnimation = anim;
    }

    /**
     * Indicates whether the animation bound to this drawable has been started
     * at least one time.
     * 
     * @return True if the animation has been started, false otherwise.
     */
    public boolean hasStarted() {
        // With no animation bound this reports false.
        return mAnimation != null && mAnimation.hasStarted();
    }

    /**
     * Indicates whether the animation bound to this drawable has ended.
     * 
     * @return True if the animation has ended, false otherwise.
     */
    public boolean hasEnded() {
        // With no animation bound this reports true, so an unbound drawable counts as finished.
        return mAnimation == null || mAnimation.hasEnded();
    }
 
    @Override
    public void draw(Canvas canvas) {
    	Drawable proxy = getProxy();
        if (proxy != null) {
	        // Save and restore so the animation matrix applies only to the wrapped drawable and
	        // not to later drawing on the same canvas.
	        int sc = canvas.save();
	        if (mAnimation != null) {
	            // The transformation is sampled at the current animation time on every draw, so
	            // the animation advances only while something keeps redrawing.
	            mAnimation.getTransformation(
	                    AnimationUtils.currentAnimationTimeMillis(),
	                    mTransformation);	
	            canvas.concat(mTransformation.getMatrix());
	        }
	        proxy.draw(canvas);
	        canvas.restoreToCount(sc);
        }
    }
    
	/* (non-Javadoc)
	 * @see com.tormelin.animate.AnimateView.Animate#onDraw(android.graphics.Canvas)
	 */
	@Override
	public void onDraw(Canvas canvas) {
		draw(canvas);
	}

	/* (non-Javadoc)
	 * @see com.tormelin.animate.AnimateView.Animate#startNow()
	 */
	@Override
	public void startNow() {
		// Does nothing when no animation is bound; the one-argument constructor leaves it null.
		if (mAnimation != null) {
			mAnimation.startNow();
		}
	}

	/* (non-Javadoc)
	 * @see com.tormelin.animate.AnimateView.Animate#stopNow()
	 */
	@Override
	public void stopNow() {
		if (mAnimation != null) {
			mAnimation.cancel();
		}
	}
	
	/* (non-Javadoc)
	 * @see com.tormelin.animate.AnimateView.Animate#disappear()
	 */
	@Override
	public boolean disappear() {
		// Always false for this type.
		return false;
	}
}
