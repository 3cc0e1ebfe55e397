/*
 * Wraps a keyword string, stored as given and returned unchanged by getKeyword.
 */
package com.solrovia.commonlib.eventbus;

public class SearchAssociativeEvent {
	private String mKeyword;
	
	
	public SearchAssociativeEvent(String keyword) {
		this.mKeyword = keyword;
	}


	public String getKeyword() {
		return mKeyword;
	}
	
	
}
