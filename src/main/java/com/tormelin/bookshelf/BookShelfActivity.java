package com.tormelin.bookshelf;

import com.tormelin.BaseActivity;

/**
 * The bookshelf screen's type; the screens that return to the shelf look for it on the stack.
 */
public class BookShelfActivity extends BaseActivity {

	@Override
	public ActivityType getActivityType() {
		return ActivityType.bookshelf;
	}
}
