package com.tormelin.bookshelf;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

/**
 * A book cover shown in a list; it wraps the cover's bitmap drawable, which its owner recycles
 * when the list goes away.
 */
public class CoverDrawable extends DrawableWrapper {

	public CoverDrawable(Drawable cover) {
		super(cover);
	}
}
