/*
 * Splits a URL's query string into a ContentValues map from parameter names to values, and looks
 * values up by name without regard to case.
 */
package com.tormelin.download;

import android.content.ContentValues;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.Map;

public class UrlChecker {
	
	private UrlChecker() {
		
	}
	
	public static final void checkUrl(String url) {
		ContentValues params = getParams(url);
		if(params!=null) {
			if(params.containsKey("bookid")) {
				String bookid = params.getAsString("bookid");
				
				if(!TextUtils.isEmpty(bookid)) {
					if("null".equals(bookid)) {
						
					}
				}
				
			}
			
			
		}
	}
	
	
	public static final ContentValues getParams(String url) {
		ContentValues params = null;
		if(!TextUtils.isEmpty(url)) {
			// Only the text between the first and second '?' is parsed: for a?b=1?c=2 the query is
			// b=1 and c is dropped.
			String[] urlParts = url.split("\\?");
			if(urlParts!=null&&urlParts.length>0) {
				String host = urlParts[0];
				if(urlParts.length>=2) {
					String query = urlParts[1];
					if(!TextUtils.isEmpty(query)) {
						String[] pairs = query.split("\\&");
						if(pairs!=null&&pairs.length>0) {
							
							for(int i=0;i<pairs.length;i++) {
								
								if(!TextUtils.isEmpty(pairs[i])) {
									
									if(pairs[i].indexOf("=")!=-1) {
										
										// A pair keeps only the text up to its second '=', so
										// a=b=c stores b, while x= splits into one part and stores
										// an empty string.
										String[] parm = pairs[i].split("=");
										if(parm!=null&&parm.length>0) {
											if(!TextUtils.isEmpty(parm[0])) {
												if(params==null) {
													params = new ContentValues();
												}
												
												// The first occurrence of a name wins:
												// bookid=12&bookid=9 keeps 12. Pairs without '=' or
												// with an empty name are skipped, and null is
												// returned when no pair is kept.
												if(!params.containsKey(parm[0])) {
													params.put(parm[0], parm.length>=2?parm[1]:"");
												}
											}
										}
									}
								}
								
							}
						}
					}
				}
			}
		}
		return params;
	}

	public static final String getValue(String key,ContentValues params) {
		String val = null;
		if(!TextUtils.isEmpty(key)) {
			if(params!=null&&params.size()>0) {
				Iterator<Map.Entry<String, Object>> it = params.valueSet().iterator();
				if(it!=null) {
					while(it.hasNext()) {
						Map.Entry<String, Object> entry = it.next();
						// Both sides are lower-cased, so BookId matches bookid. Null is returned
						// when the key is empty or nothing matches.
						if(entry!=null&&!TextUtils.isEmpty(entry.getKey())&&entry.getKey().toLowerCase().equals(key.toLowerCase())) {
							return entry.getValue().toString();
						}
					}
					
				}
			}
		}
		return val;
	}
	
	
}
