package com.tormelin.webbook.pojo;

import java.util.ArrayList;

/** The sites that have a web book: {code, msg, result: [source]}. */
public class WebSourceList {
	public int code;
	public String msg;
	public ArrayList<WebSource> result = new ArrayList<WebSource>();

	public class WebSource {
		public long id;
		public String bookid;
		public String siteid;
		public String name;
		public long mainchapterid;
		public String url;
		public String source;
		public String showsource;
		public int current;
	}
}
