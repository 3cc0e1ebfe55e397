/*
 * Batch-downloads sale chapters through ResidualChapterAdvancer, which branches on this type for
 * page counts. Its QT query flags start off and turn on when a sum or pay URL is empty or lacks
 * "qt".
 */
package com.tormelin.zone.loder;

import android.text.TextUtils;

/**
 * 出售章节批量下载
 */
public class SaleChapterAdvancer extends ResidualChapterAdvancer {

	public SaleChapterAdvancer(String baseUrl, String basePayUrl) {
		super(baseUrl, basePayUrl);
		setQuerySumQT(false);
		setQueryPayQT(false);
	}

	@Override
	public void setBaseSumUrl(String baseSumUrl) {
		super.setBaseSumUrl(baseSumUrl);
		if (TextUtils.isEmpty(baseSumUrl) || !baseSumUrl.contains( "qt" )) {
			setQuerySumQT(true);
		}
	}
    
    @Override
    public void setBasePayUrl(String basePayUrl) {
    	super.setBasePayUrl(basePayUrl);
    	if (TextUtils.isEmpty(basePayUrl) || !basePayUrl.contains("qt")) {
    		setQueryPayQT(true);
    	}
    }
}
