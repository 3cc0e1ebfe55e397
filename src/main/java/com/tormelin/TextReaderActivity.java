package com.tormelin;

import android.os.Bundle;

import com.tormelin.common.data.DrawablePulloverFactory;
import com.tormelin.common.data.IDrawablePullover;

/**
 * Base of the text readers: holds the image loader their pages and pay dialogs pull pictures
 * with; the reader releases it when it closes.
 */
public abstract class TextReaderActivity extends SuperViewerActivity {

	protected IDrawablePullover mDrawablePullover;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the first reader sets up the process-wide loader; later calls keep it
		DrawablePulloverFactory.init(getApplicationContext());
		mDrawablePullover = DrawablePulloverFactory.createDrawablePullover();
	}
}
