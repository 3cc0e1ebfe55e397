/*
 * Turns the comma-separated value of an action command into fields and named parameters on an
 * NdAction entity. peelOff looks the command name up in a lazily built table of Peeler instances
 * and hands the entity and raw value to the match, or to a fallback that splits at the first
 * comma. Each Peeler accepts only certain field counts and leaves the entity untouched for others;
 * most trim fields with URLEmender, and some URL-decode them first. splitParameters copies a URL's
 * query pairs onto the entity and is shared by several peelers.
 */
package com.tormelin.zone.ndaction;

import android.text.TextUtils;

import com.tormelin.common.URLEmender;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.util.file.FileUtil;
import com.tormelin.zone.ndaction.NdAction.Entity;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds no state apart from the shared peeler table, so all members are static.
 */
public class NdActionHelper {
	
	/**
	 * Parser for one command; it returns nothing, so its results reach callers only through the
	 * fields and parameters it writes into entity.
	 */
	public interface Peeler {
		void onTakeOut(Entity entity, String actionValue);
	}

	/**
	 * Maps command name to parser; stays null until the first getPeeler call fills it.
	 */
	private static Map<String, Peeler> peelerMap = null;

	/**
	 * Falls back to the undecoded text when URLDecoder rejects a malformed percent escape, so
	 * "50%" comes back unchanged as "50%".
	 */
	private static String decodeValue(String value) {
		try {
			return URLDecoder.decode(value);
		} catch (IllegalArgumentException e) {
			return value;
		}
	}
	
	/**
	 * Shared by the read, listen and comic commands. With three or more fields the second is
	 * always the chapter index and the third counts only if it carries a guid: prefix; with two
	 * fields the second is tested for that prefix and otherwise taken as the chapter index. E.g.
	 * "b.html,GUID:x9" sets url b.html and guid_bytes x9, since the prefix test ignores case.
	 */
	private static final Peeler readMetaPeeler = new Peeler() {

		@Override
		public void onTakeOut(Entity entity, String actionValue) {
			String[] tmps = TextUtils.split(actionValue, ",");
			if (tmps != null) {
				if (tmps.length >= 3) {
					entity.setUrl(URLEmender.withoutForeAftInterpunction(tmps[0]));
					entity.setChapterIndex(URLEmender.withoutForeAftInterpunction(tmps[1]));
					
					String guid = URLEmender.withoutForeAftInterpunction(tmps[2]);
					if (!TextUtils.isEmpty(guid) && guid.toLowerCase().startsWith("guid:")) {
						// Strips the five-character prefix from the original-case text, so only
						// the prefix's case is ignored and the rest keeps its case.
						guid = guid.substring("guid:".length());
						entity.setParameter("guid_bytes", guid);
					}
				} else if (tmps.length >= 2) {
					entity.setUrl(URLEmender.withoutForeAftInterpunction(tmps[0]));
					
					String guid = URLEmender.withoutForeAftInterpunction(tmps[1]);
					if (!TextUtils.isEmpty(guid) && guid.toLowerCase().startsWith("guid:")) {
						guid = guid.substring("guid:".length());
						entity.setParameter("guid_bytes", guid);
					} else {
						entity.setChapterIndex(guid);
					}
				} else if (tmps.length >= 1) {
					entity.setUrl(URLEmender.withoutForeAftInterpunction(tmps[0]));
				}
			}
		}
	};
	
	/**
	 * Fields are url, extension, save name and book id. The url is kept verbatim, while extension
	 * and name are decoded and trimmed, and the name also passes FileUtil.checkFileName. Exactly
	 * two fields match no branch and set nothing.
	 */
	private static final Peeler DownloadPeeler = new Peeler() {

		@Override
		public void onTakeOut(Entity entity, String actionValue) {
			String[] pvalue = TextUtils.split(actionValue, ",");
			if (pvalue != null && pvalue.length >= 4) {
				entity.setUrl(pvalue[0]);
				entity.setParameter("file_extension", URLEmender
						.withoutForeAftInterpunction(decodeValue(pvalue[1])));
				entity.setParameter("save_as_file_name", FileUtil
						.checkFileName(URLEmender.withoutForeAftInterpunction(decodeValue(pvalue[2]))));
				entity.setParameter("book_id", pvalue[3]);
			} else if (pvalue != null && pvalue.length >= 3) {
				entity.setUrl(pvalue[0]);
				entity.setParameter("file_extension", URLEmender
						.withoutForeAftInterpunction(decodeValue(pvalue[1])));
				entity.setParameter("save_as_file_name", FileUtil
						.checkFileName(URLEmender.withoutForeAftInterpunction(decodeValue(pvalue[2]))));
			} else if (pvalue != null && pvalue.length == 1) {
				entity.setUrl(pvalue[0]);
				entity.setParameter("file_extension", "0");
				entity.setParameter("save_as_file_name", Long.toString(System.currentTimeMillis()));
			}
		}
	};
	
	/**
	 * Only a value with no comma sets the share type; any comma leaves the entity unchanged.
	 */
	private static final Peeler SharePeeler = new Peeler() {
		
		@Override
		public void onTakeOut(Entity entity, String actionValue) {
			String[] pvalue = TextUtils.split(actionValue, ",");
			if (pvalue != null && pvalue.length == 1) {
				entity.setShareType(pvalue[0]);
			}
		}
	};
	
	/**
	 * Stores the whole value trimmed, without splitting on commas.
	 */
	private static final Peeler getHistoryPeeler = new Peeler() {
		
		@Override
		public void onTakeOut(Entity entity, String actionValue) {
			entity.setParameter("history_amount", URLEmender.withoutForeAftInterpunction(actionValue));
		}
	};
	
	/**
	 * Needs exactly two fields, name then download url; both are decoded and trimmed, and the name
	 * is cleaned for use as a file name.
	 */
	private static final Peeler installSoftPeeler = new Peeler() {
		
		@Override
		public void onTakeOut(Entity entity, String actionValue) {
			String[] pvalue = TextUtils.split(actionValue, ",");
			if (pvalue != null && pvalue.length == 2) {
				entity.setParameter("software_name", FileUtil
						.checkFileName(URLEmender.withoutForeAftInterpunction(decodeValue(pvalue[0]))));
				entity.setParameter("software_url",
						URLEmender.withoutForeAftInterpunction(decodeValue(pvalue[1])));
			}
		}
	};
	
	/**
	 * Fields are item id, name, price, pay url, book id and recharge message. Six or more set all
	 * of them, five drop the message, four also drop the book id, and fewer set nothing; fields
	 * past the sixth are ignored.
	 */
	private static final Peeler payPandaCoinPeeler = new Peeler() {
		
		@Override
		public void onTakeOut(Entity entity, String actionValue) {
			String[] pvalue = TextUtils.split(actionValue, ",");
			if (pvalue != null && pvalue.length >= 6) {
				entity.setParameter("book_itemid", URLEmender.withoutForeAftInterpunction(pvalue[0]));
				// A failed decode is only logged, and the name then goes on undecoded.
				try {
					pvalue[1] = URLDecoder.decode(pvalue[1]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				entity.setParameter("book_name", FileUtil
						.checkFileName(URLEmender.withoutForeAftInterpunction(pvalue[1])));
				entity.setParameter("book_price", URLEmender
						.withoutForeAftInterpunction(pvalue[2]));
				entity.setParameter("book_pay_url", URLEmender
						.withoutForeAftInterpunction(pvalue[3]));
				entity.setParameter("book_id", pvalue[4]);
				entity.setParameter("message_recharge_panda_coin", pvalue[5]);
			} else if (pvalue != null && pvalue.length >= 5) {
				entity.setParameter("book_itemid", URLEmender.withoutForeAftInterpunction(pvalue[0]));
				try {
					pvalue[1] = URLDecoder.decode(pvalue[1]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				entity.setParameter("book_name", FileUtil
						.checkFileName(URLEmender.withoutForeAftInterpunction(pvalue[1])));
				entity.setParameter("book_price", URLEmender
						.withoutForeAftInterpunction(pvalue[2]));
				entity.setParameter("book_pay_url", URLEmender
						.withoutForeAftInterpunction(pvalue[3]));
				entity.setParameter("book_id", pvalue[4]);
			} else if (pvalue != null && pvalue.length >= 4) {
				entity.setParameter("book_itemid", URLEmender.withoutForeAftInterpunction(pvalue[0]));
				try {
					pvalue[1] = URLDecoder.decode(pvalue[1]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				entity.setParameter("book_name", FileUtil
						.checkFileName(URLEmender.withoutForeAftInterpunction(pvalue[1])));
				entity.setParameter("book_price", URLEmender
						.withoutForeAftInterpunction(pvalue[2]));
				entity.setParameter("book_pay_url", URLEmender
						.withoutForeAftInterpunction(pvalue[3]));
			}
		}
	};
	
    /**
     * Decodes the whole value before trimming; unlike decodeValue, a malformed escape means the
     * message parameter is not set at all.
     */
    private static final Peeler rechargePandaCoinPeeler = new Peeler() {
		
		@Override
		public void onTakeOut(Entity entity, String actionValue) {
			String msg = actionValue;
			try {
				msg = URLEmender.withoutForeAftInterpunction(URLDecoder.decode(msg));
				entity.setParameter("message_recharge_panda_coin", msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Only the first comma field is kept, as the product id; an empty value sets nothing.
	 */
	private static final Peeler requestSMSCodePeeler = new Peeler() {

		@Override
		public void onTakeOut(Entity entity, String actionValue) {
			if (!TextUtils.isEmpty(actionValue)) {
				String[] pvalue = TextUtils.split(actionValue, ",");
				if (pvalue != null && pvalue.length >= 1) {
					entity.setParameter("rechargepandacoin_pid", URLEmender
							.withoutForeAftInterpunction(pvalue[0]));
				}
			}
		}
	};
	
	/**
	 * Accepts two or three fields: phone, content under the key conent, and an optional url that
	 * is stored untrimmed.
	 */
	private static final Peeler paySmsSendPeeler = new Peeler() {

		@Override
		public void onTakeOut(Entity entity, String actionValue) {
			String[] pvalue = TextUtils.split(actionValue, ",");
			if (pvalue != null && pvalue.length >= 2 && pvalue.length <= 3) {
				entity.setParameter("phone",URLEmender.withoutForeAftInterpunction(pvalue[0]));
				entity.setParameter("conent",URLEmender.withoutForeAftInterpunction(pvalue[1]));
				if (pvalue.length ==3) {
					entity.setUrl(pvalue[2]);
				}
			}
		}
	};
	
	/**
	 * Needs exactly three fields; the url goes into a parameter named url rather than into the
	 * entity's url.
	 */
	private static final Peeler ShareWeiXinPeeler = new Peeler() {
		
		@Override
		public void onTakeOut(Entity entity, String actionValue) {
			String[] pvalue = TextUtils.split(actionValue, ",");
			if (pvalue != null && pvalue.length == 3) {
				entity.setParameter("res_type",
						URLEmender.withoutForeAftInterpunction(pvalue[0]));
				entity.setParameter("book_id",
						URLEmender.withoutForeAftInterpunction(pvalue[1]));
				entity.setParameter("url",
						URLEmender.withoutForeAftInterpunction(pvalue[2]));
				
			}
		}
	};
	
	/**
	 * Used for any command without a table entry. Splits at the first comma only, so "c.html,2,x"
	 * gives url c.html and chapter index "2,x"; a comma at position 0 fails index > 0, and the
	 * whole value becomes the url. actionValue must not be null here.
	 */
	private static final Peeler defaultPeeler = new Peeler() {
		
		@Override
		public void onTakeOut(Entity entity, String actionValue) {
			int index = actionValue.indexOf(',');
			if (index > 0) {
				entity.setUrl(actionValue.substring(0, index));
				entity.setChapterIndex(URLEmender.withoutForeAftInterpunction(actionValue
						.substring(index + 1)));
			} else {
				entity.setUrl(actionValue);
			}
		}
	};
	
	/**
	 * Only the first field is used, decoded then trimmed, as the search keyword.
	 */
	private static final Peeler searchBookPeeler = new Peeler() {
		
		@Override
		public void onTakeOut(Entity entity, String actionValue) {
			String[] pvalue = TextUtils.split(actionValue, ",");
			if (pvalue != null && pvalue.length >= 1) {
				entity.setParameter("keyword",		URLEmender.withoutForeAftInterpunction(decodeValue(pvalue[0])));
			}
		}
	};
	
	/**
	 * 类型取自第二个值，缺省时取自 url 中第一个 acttype 参数
	 */
	private static final Peeler readuserdoPeeler = new Peeler() {
		
		@Override
		public void onTakeOut(Entity entity, String actionValue) {
			String[] pvalue = TextUtils.split(actionValue, ",");
			if (pvalue == null || pvalue.length < 1) {
				return;
			}

			entity.setParameter("readuserdo_url", URLEmender.withoutForeAftInterpunction(pvalue[0]));
			
			// Query pairs are copied before the type is chosen, so an explicit second field
			// overrides any query pair named readuserdo_type.
			splitParameters(entity, pvalue[0]);
			if (pvalue.length >= 2) {
				entity.setParameter("readuserdo_type", URLEmender
						.withoutForeAftInterpunction(pvalue[1]));
			} else {
				String url = entity.getParameter("readuserdo_url");
				if (TextUtils.isEmpty(url))
					return;
				
				// The split pattern is a regular expression, so the path and each query pair
				// become separate segments; e.g. "p?x=1&acttype=5" yields p, x=1 and acttype=5,
				// and sets the type to 5.
				String[] temp = TextUtils.split(url, "[?&]");
				if (temp == null || temp.length <= 0)
					return;
				
				for (String param : temp) {
					if (TextUtils.isEmpty(param))
						continue;
					
					if (param.startsWith("acttype")) {
						String[] p = TextUtils.split(param, "=");
						if (p != null && p.length >= 2) {
							entity.setParameter("readuserdo_type", p[1]);
						}
						// Stops at the first acttype segment even when it has no value, so later
						// ones are never read.
						return;
					}

				}
			}
		}
	};
	
	/**
	 * Sets the url to the NetWriter.urlSign result, but parses query parameters from the unsigned
	 * value.
	 */
	private static final Peeler readBytePeeler = new Peeler() {

		@Override
		public void onTakeOut(Entity entity, String actionValue) {
			if (!TextUtils.isEmpty(actionValue)) {
				entity.setUrl(NetWriter.urlSign(actionValue));
				splitParameters(entity,actionValue);
			}
		}
	};
	
	/**
	 * The trimmed value becomes the url and its query pairs become parameters; empty input sets
	 * nothing.
	 */
	private static final Peeler readAjaxPeeler = new Peeler() {

		@Override
		public void onTakeOut(Entity entity, String actionValue) {
			if (!TextUtils.isEmpty(actionValue)) {
				entity.setUrl(URLEmender
						.withoutForeAftInterpunction(actionValue));
				splitParameters(entity,actionValue);
			}
		}
	};

	/**
	 * Needs exactly two fields: a url whose query pairs are copied, and an untrimmed comment type.
	 */
	private static final Peeler readCommentPeeler = new Peeler() {
		
		@Override
		public void onTakeOut(Entity entity, String actionValue) {
			if (!TextUtils.isEmpty(actionValue)) {
				String[] fields = TextUtils.split(actionValue, ",");
				if (fields != null && fields.length == 2) {
					entity.setUrl(URLEmender.withoutForeAftInterpunction(fields[0]));
					splitParameters(entity,fields[0]);
					entity.setParameter("comment_type",fields[1]);
				}
			}
		}
	};

	
	/**
	 * Only the trimmed url is set; no query parameters are copied.
	 */
	private static final Peeler bookFeedbackPeeler = new Peeler() {

		@Override
		public void onTakeOut(Entity entity, String actionValue) {
			if (!TextUtils.isEmpty(actionValue)) {
				entity.setUrl(URLEmender
						.withoutForeAftInterpunction(actionValue));
			}
		}
	};

	/**
	 * Copies query pairs only; the entity's url is left as it was.
	 */
	private static final Peeler readUserMsgPeeler = new Peeler() {
		
		@Override
		public void onTakeOut(Entity entity, String actionValue) {
			if (!TextUtils.isEmpty(actionValue)) {
				splitParameters(entity,actionValue);
			}
		}
	};

	/**
	 * The lookup is an exact, case-sensitive match on command; unknown commands, null included, go
	 * to defaultPeeler.
	 */
	public static void peelOff(Entity entity, String command, String actionValue) {
		Peeler peeler = getPeeler().get(command);
		if (peeler == null) {
			peeler = defaultPeeler;
		}
		peeler.onTakeOut(entity, actionValue);
	}
	
	/**
	 * Builds the table once, on first use; the method is synchronized, so concurrent first calls
	 * cannot build it twice. Five command names share readMetaPeeler.
	 */
	private static synchronized Map<String, Peeler> getPeeler() {
		if (peelerMap == null) {
			synchronized (NdActionHelper.class) {
				if (peelerMap == null) {
					peelerMap = new HashMap<String, Peeler>();
					peelerMap.put("share", SharePeeler);
					peelerMap.put("download", DownloadPeeler);
					peelerMap.put("gethistory", getHistoryPeeler);
					peelerMap.put("installsoft", installSoftPeeler);
					peelerMap.put("paypandacoin", payPandaCoinPeeler);
					peelerMap.put("requestsmscode", requestSMSCodePeeler);
					peelerMap.put("paysmssend", paySmsSendPeeler);
					peelerMap.put("shareweixin", ShareWeiXinPeeler);
					peelerMap.put("readbyte", readBytePeeler);
					peelerMap.put("readcomment", readCommentPeeler);
					peelerMap.put("readusermessage", readUserMsgPeeler);
					peelerMap.put("readajax", readAjaxPeeler);
					peelerMap.put("readonline", readMetaPeeler);
					peelerMap.put("readbook", readMetaPeeler);
					peelerMap.put("listenonline", readMetaPeeler);
					peelerMap.put("listenbook", readMetaPeeler);        //有声书的播放类似阅读命令
					peelerMap.put("readcomic", readMetaPeeler);        //漫画播放类似阅读命令
					peelerMap.put("readuserdo", readuserdoPeeler);
					peelerMap.put("searchbook", searchBookPeeler);
					peelerMap.put("readfeedback", bookFeedbackPeeler);
				}
			}
		}
		return peelerMap;
	}
	
	/**
	 * 将非法字符去除
	 */
	public static String checkFileName(String filename) {
		// E.g. "a:b?.txt" becomes "ab.txt"; null or empty input is returned as it is.
		if (!TextUtils.isEmpty(filename)) {
			// \/:*?"<>|
			filename = filename.replaceAll("[\\\\/:\\*?\"<>|]", "");
		}
		return filename;
	}
	
	/**
	 * 在命令中加入参数
	 */
	public static HashMap<String,String> splitParameters(NdAction.Entity entity,String url) {
		HashMap<String,String> params = new HashMap<String,String>();
		if(TextUtils.isEmpty(url)||entity == null){
			return params;
		}
		int start = url.indexOf("?");
		int end = url.length();
		// Requires a '?' after at least one character and before the last one, so "?a=1", "page?"
		// and "page" all return with nothing set.
		if(start<=0||start>=end-1){
			return params;
		}
		
		String tmp = url.substring(start+1);
		String[] query = tmp.split("&");
		if(query==null){
			return params;
		}
		String[] kv = null;
		for(int i=0;i<query.length;i++){
			tmp = query[i];
			if(TextUtils.isEmpty(tmp)){
				continue;
			}
			
			// Pairs without a value, such as "k=", split to one element and are skipped; for
			// "k=a=b" only "a" is kept as the value.
			kv = tmp.split("=");
			if(kv!=null&&kv.length>=2&&!TextUtils.isEmpty(kv[0])){
				// ActionID is stored as pull_tag and formtype under its own name, both undecoded;
				// any other key is URL-decoded and kept with its original spelling. E.g.
				// "?actionid=7&q=a%20b" sets pull_tag 7 and q to "a b".
				if ("ActionID".equalsIgnoreCase(kv[0])) {
					entity.setParameter("pull_tag",kv[1]);
				} else if ("formtype".equalsIgnoreCase(kv[0])) {
			          entity.setParameter("formtype",kv[1]);
			    }else{
			    	try {
			    		entity.setParameter(kv[0],URLDecoder.decode(kv[1]));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return params;
	}
	
}
