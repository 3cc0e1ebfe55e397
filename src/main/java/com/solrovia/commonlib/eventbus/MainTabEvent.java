/*
 * Carries a tab index that outside the package is readable only through getTabIndex.
 */
package com.solrovia.commonlib.eventbus;

public class MainTabEvent {
	int tabIndex;

	public MainTabEvent(int tabIndex) {
		this.tabIndex = tabIndex;
	}

	public int getTabIndex() {
		return tabIndex;
	}
}
