/*
 * A plain View subclass that adds nothing of its own; each of its three constructors passes its
 * arguments straight to the matching View constructor.
 */
package com.tormelin.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The base of the library's self-drawn views.
 */
public class SuperView extends View {
	public SuperView(Context context) {
		super(context);
	}

	public SuperView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SuperView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
