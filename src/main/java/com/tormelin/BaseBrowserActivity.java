package com.tormelin;

/**
 * Base of the screens that show a web page inside the reader library.
 */
public class BaseBrowserActivity extends BaseActivity {

	@Override
	public ActivityType getActivityType() {
		return ActivityType.info_browser;
	}
}
