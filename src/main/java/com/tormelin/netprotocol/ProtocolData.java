/*
 * Each response class is an inner class of ProtocolData that overrides parseBody to read its body
 * from a NetReader, field after field. Each nested record implements Record.read and is created
 * through a Factory handed to readList or readOptional. Responses and records are non-static inner
 * classes, so they need an enclosing ProtocolData; getInstance supplies that shared instance. The
 * read order in every parseBody and read is the wire order, so moving, adding or dropping a read
 * shifts every later field.
 */
package com.tormelin.netprotocol;

import com.tormelin.netprotocol.netreader.NetReader;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The reader's binary protocol: one class per response (built from the bytes the server sent or
 * a cached copy of them) and per record inside one. Header and cache span are read by
 * SuperByteNdData; each class reads its fields in the order declared (ints little-endian,
 * strings an int byte count then UTF-8). A list is an int count followed by that many records,
 * each an int length (counting its own 4 bytes) then the record's fields, so unread trailing
 * fields are skipped (NetReader.recordBegin/recordEnd); an optional record is a list of at most
 * one. Booleans are ints (1 = true); the ids in GetBuyChaptersInfoResponse and Response_8002_Book
 * are 64-bit.
 */
public class ProtocolData implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The shared enclosing instance for creating the inner response and record classes.
	 */
	private static ProtocolData instance;

	/**
	 * Synchronized, so two threads calling it first at the same time still get one instance.
	 */
	public static synchronized ProtocolData getInstance() {
		if (instance == null) {
			instance = new ProtocolData();
		}
		return instance;
	}

	/** A record that reads its own fields. */
	public interface Record {
		/**
		 * When the record comes from readList, this runs between recordBegin and recordEnd, so it
		 * starts at the record's first field.
		 */
		void read(NetReader reader);
	}

	/**
	 * Lets readList create a fresh element per entry, since a generic T cannot be constructed
	 * directly.
	 */
	private interface Factory<T extends Record> {
		T create();
	}

	/**
	 * For each of count entries it calls recordBegin, creates, reads and calls recordEnd. A count
	 * of zero or below skips the loop and returns an empty list, never null. For example, a count
	 * of 2 gives a list of two items in wire order.
	 */
	private static <T extends Record> ArrayList<T> readList(NetReader reader, Factory<T> factory) {
		ArrayList<T> list = new ArrayList<T>();
		int count = reader.readInt();
		for (int i = 0; i < count; i++) {
			reader.recordBegin();
			T item = factory.create();
			item.read(reader);
			reader.recordEnd();
			list.add(item);
		}
		return list;
	}

	/**
	 * A count of 0 gives null. A count of 3 still reads all three records and keeps only the
	 * first.
	 */
	private static <T extends Record> T readOptional(NetReader reader, Factory<T> factory) {
		ArrayList<T> list = readList(reader, factory);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Only exactly 1 is true; 0, 2 and -1 all give false.
	 */
	private static boolean readBoolean(NetReader reader) {
		return reader.readInt() == 1;
	}

	/**
	 * These factories keep no state, so one instance of each serves every list of forms and portal
	 * items.
	 */
	private final Factory<PortalForm> portalForms = new Factory<PortalForm>() {
		public PortalForm create() {
			return new PortalForm();
		}
	};

	private final Factory<PortalItem_BaseStyle> portalItems = new Factory<PortalItem_BaseStyle>() {
		public PortalItem_BaseStyle create() {
			return new PortalItem_BaseStyle();
		}
	};

	/** A response with no body of its own: only result and message count. */
	public class BaseResponse extends SuperByteNdData {
		public BaseResponse(byte[] netData) {
			super(netData);
		}

		/**
		 * Reads nothing past the header, so any bytes after it are left unread.
		 */
		@Override
		protected void parseBody(NetReader reader) {
		}
	}

	/**
	 * Parses exactly like BaseResponse; the class only gives the response its own type.
	 */
	public class PushMessageResponse extends BaseResponse {
		public PushMessageResponse(byte[] netData) {
			super(netData);
		}
	}

	public class BookBasicInfo extends SuperByteNdData {
		public String bookName;
		public String authorName;
		public String imgUrl;
		public String introduce;
		public String updatetime;
		public int chapterNum;

		public BookBasicInfo(byte[] netData) {
			super(netData);
		}

		@Override
		protected void parseBody(NetReader reader) {
			// Six fields in a fixed order: five strings, then chapterNum as an int.
			bookName = reader.readString();
			authorName = reader.readString();
			imgUrl = reader.readString();
			introduce = reader.readString();
			updatetime = reader.readString();
			chapterNum = reader.readInt();
		}
	}

	public class BuyFontResponse extends SuperByteNdData {
		public String downloadUrl;

		public BuyFontResponse(byte[] netData) {
			super(netData);
		}

		@Override
		protected void parseBody(NetReader reader) {
			downloadUrl = reader.readString();
		}
	}

	public class BuyFullBookResponse extends SuperByteNdData {
		public Response_8002_Book book;

		public BuyFullBookResponse(byte[] netData) {
			super(netData);
		}

		@Override
		protected void parseBody(NetReader reader) {
			// The book comes as a list of at most one record, so book is null when the server
			// sends a count of 0.
			book = readOptional(reader, new Factory<Response_8002_Book>() {
				public Response_8002_Book create() {
					return new Response_8002_Book();
				}
			});
		}
	}

	public class BuyResponse extends SuperByteNdData {
		public int type;
		public String downloadUrl;
		public String voiceDownloadUrl;
		public int money;
		public int giftMoney;
		public int need;
		public String imgUrl;
		public String linkUrl;

		public BuyResponse(byte[] netData) {
			super(netData);
		}

		@Override
		protected void parseBody(NetReader reader) {
			// All eight fields are read unconditionally, in this order, whatever type holds.
			type = reader.readInt();
			downloadUrl = reader.readString();
			voiceDownloadUrl = reader.readString();
			money = reader.readInt();
			giftMoney = reader.readInt();
			need = reader.readInt();
			imgUrl = reader.readString();
			linkUrl = reader.readString();
		}
	}

	public class FontInfo implements Record, Serializable {
		public int fontId;
		public String fontName;
		public String fontImg;
		public String downloadUrl;
		public int price;
		public boolean hasBuy;

		/**
		 * Read as a list element, so fields the server appends after hasBuy are skipped by
		 * recordEnd.
		 */
		public void read(NetReader reader) {
			fontId = reader.readInt();
			fontName = reader.readString();
			fontImg = reader.readString();
			downloadUrl = reader.readString();
			price = reader.readInt();
			// hasBuy arrives as an int and is true only for 1.
			hasBuy = readBoolean(reader);
		}
	}

	public class GetFontInfoResponse extends SuperByteNdData {
		public ArrayList<FontInfo> fonts;

		public GetFontInfoResponse(byte[] netData) {
			super(netData);
		}

		@Override
		protected void parseBody(NetReader reader) {
			// fonts is an empty list, never null, when the count is 0.
			fonts = readList(reader, new Factory<FontInfo>() {
				public FontInfo create() {
					return new FontInfo();
				}
			});
		}
	}

	/** The ids of the chapters of a book the user has bought. */
	public class GetBuyChaptersInfoResponse extends SuperByteNdData {
		/**
		 * These ids carry no length prefix of their own, so they are read straight after their
		 * count and not through readList.
		 */
		public ArrayList<Long> items;

		public GetBuyChaptersInfoResponse(byte[] netData) {
			super(netData);
		}

		@Override
		protected void parseBody(NetReader reader) {
			items = new ArrayList<Long>();
			// A count of 3 is followed by three 64-bit values read back to back; a count of 0 or
			// below gives an empty list.
			int count = reader.readInt();
			for (int i = 0; i < count; i++) {
				items.add(reader.readInt64());
			}
		}
	}

	public class PandaChapterInfoForBinary implements Record, Serializable {
		public String id;
		public String name;
		public String license;
		public String url;
		public String coin;
		public String itemid;
		public String coin_original;
		public String buymessagevalue;
		public String voice_url;
		public int voice_length;

		/**
		 * Nine strings and then one int. Coin amounts arrive as strings here, not ints.
		 */
		public void read(NetReader reader) {
			id = reader.readString();
			name = reader.readString();
			license = reader.readString();
			url = reader.readString();
			coin = reader.readString();
			itemid = reader.readString();
			coin_original = reader.readString();
			buymessagevalue = reader.readString();
			voice_url = reader.readString();
			voice_length = reader.readInt();
		}
	}

	/** One page of a book's chapter list. */
	public class GetChaptersResponse extends SuperByteNdData {
		public String md5;
		/** Seconds the cached page stays valid; 0 for no limit of its own. */
		public int expireTimeSpan;
		public Pagination pageinfo;
		public String bookLicense;
		public int bookStat;
		public String bookismulity;
		public String isfull;
		public int fullPrice;
		public String buymessageformat;
		public String caption;
		public String normalBaseUrl;
		public String vipBaseUrl;
		public String voiceBase;
		public int isdaoban;
		public String fromurl;
		public int coinimg;
		public ArrayList<PandaChapterInfoForBinary> pandanotes;

		public GetChaptersResponse(byte[] netData) {
			super(netData);
		}

		@Override
		protected void parseBody(NetReader reader) {
			md5 = reader.readString();
			expireTimeSpan = reader.readInt();
			// The page info is read inline, not as a record: it has no count or length before it,
			// so its four ints must be read exactly.
			pageinfo = new Pagination();
			pageinfo.recordNum = reader.readInt();
			pageinfo.pageSize = reader.readInt();
			pageinfo.pageIndex = reader.readInt();
			pageinfo.pageNum = reader.readInt();
			bookLicense = reader.readString();
			bookStat = reader.readInt();
			bookismulity = reader.readString();
			isfull = reader.readString();
			fullPrice = reader.readInt();
			buymessageformat = reader.readString();
			caption = reader.readString();
			normalBaseUrl = reader.readString();
			vipBaseUrl = reader.readString();
			voiceBase = reader.readString();
			isdaoban = reader.readInt();
			fromurl = reader.readString();
			coinimg = reader.readInt();
			// The chapter list comes last, after every fixed field above.
			pandanotes = readList(reader, new Factory<PandaChapterInfoForBinary>() {
				public PandaChapterInfoForBinary create() {
					return new PandaChapterInfoForBinary();
				}
			});
		}
	}

	public class GetUserInfoResponse extends SuperByteNdData {
		public int money;
		public int giftMoney;

		public GetUserInfoResponse(byte[] netData) {
			super(netData);
		}

		@Override
		protected void parseBody(NetReader reader) {
			// money and giftMoney are two ints in that order, with no count before them.
			money = reader.readInt();
			giftMoney = reader.readInt();
		}
	}

	/** One purchase choice of the chapter menu (a range of chapters, whole book, ...). */
	public class MulityWMLInfo implements Record, Serializable {
		public String name;
		public String value;
		public String href;
		public String discount;

		/**
		 * Four strings in wire order; discount is also text, not a number.
		 */
		public void read(NetReader reader) {
			name = reader.readString();
			value = reader.readString();
			href = reader.readString();
			discount = reader.readString();
		}
	}

	public class MultiBuyCheckItem implements Record, Serializable {
		public String message;
		public String href;
		/**
		 * needTips stays a raw int and does not pass through readBoolean.
		 */
		public int needTips;

		public void read(NetReader reader) {
			message = reader.readString();
			href = reader.readString();
			needTips = reader.readInt();
		}
	}

	public class MultiBuyCheckResponse extends SuperByteNdData {
		public MultiBuyCheckItem item;
		public int money;
		public int giftMoney;
		public int need;
		public String imgUrl;
		public String linkUrl;

		public MultiBuyCheckResponse(byte[] netData) {
			super(netData);
		}

		@Override
		protected void parseBody(NetReader reader) {
			// The optional item comes before the fixed fields. Its record length lets recordEnd
			// land on money even when the record holds more fields than are read.
			item = readOptional(reader, new Factory<MultiBuyCheckItem>() {
				public MultiBuyCheckItem create() {
					return new MultiBuyCheckItem();
				}
			});
			// These five fields are read whether or not item was present.
			money = reader.readInt();
			giftMoney = reader.readInt();
			need = reader.readInt();
			imgUrl = reader.readString();
			linkUrl = reader.readString();
		}
	}

	public class MultiBuyItem implements Record, Serializable {
		public String itemId;
		public String downloadUrl;

		public void read(NetReader reader) {
			itemId = reader.readString();
			downloadUrl = reader.readString();
		}
	}

	public class MultiBuyResponse extends SuperByteNdData {
		public int downloadCount;
		public ArrayList<MultiBuyItem> items;

		public MultiBuyResponse(byte[] netData) {
			super(netData);
		}

		@Override
		protected void parseBody(NetReader reader) {
			// downloadCount is a field of its own, read before the separate count that starts the
			// items list.
			downloadCount = reader.readInt();
			items = readList(reader, new Factory<MultiBuyItem>() {
				public MultiBuyItem create() {
					return new MultiBuyItem();
				}
			});
		}
	}

	/** An item of a portal form; its content is the style's and is skipped here. */
	public class PortalItem_BaseStyle implements Record, Serializable {
		/**
		 * Reads no fields, so recordEnd passes over each item's whole content; a form's
		 * dataItemList only gives how many items it had.
		 */
		public void read(NetReader reader) {
		}
	}

	public class PortalForm implements Record, Serializable {
		public ArrayList<PortalItem_BaseStyle> dataItemList;

		public void read(NetReader reader) {
			// A form is itself a list element holding a nested list, so each level has its own
			// count and record lengths.
			dataItemList = readList(reader, portalItems);
		}
	}

	/** The forms of the "heroes" block of a response. */
	public class HeroList implements Record, Serializable {
		public ArrayList<PortalForm> formList;

		public void read(NetReader reader) {
			// Same layout as PortalForm.read one level up: a count of forms, each read through
			// portalForms.
			formList = readList(reader, portalForms);
		}
	}

	/**
	 * heroList is null when the server sends no hero block, that is a count of 0.
	 */
	private HeroList readHeroList(NetReader reader) {
		return readOptional(reader, new Factory<HeroList>() {
			public HeroList create() {
				return new HeroList();
			}
		});
	}

	/** Sale state of a book: auto-pay state, the user's balance and the purchase choices. */
	public class Response_10111 extends SuperByteNdData {
		public int status;
		public int yBCount;
		public ArrayList<MulityWMLInfo> pandaMulityWMLInfoList;

		public Response_10111(byte[] netData) {
			super(netData);
		}

		@Override
		protected void parseBody(NetReader reader) {
			// Two ints come before the list of purchase choices.
			status = reader.readInt();
			yBCount = reader.readInt();
			pandaMulityWMLInfoList = readList(reader, new Factory<MulityWMLInfo>() {
				public MulityWMLInfo create() {
					return new MulityWMLInfo();
				}
			});
		}
	}

	public class Response_4000 extends SuperByteNdData {
		public ArrayList<PortalForm> formList;

		public Response_4000(byte[] netData) {
			super(netData);
		}

		@Override
		protected void parseBody(NetReader reader) {
			// The body is only the form list; no other field follows it.
			formList = readList(reader, portalForms);
		}
	}

	/** Answer to sending a gift: the tickets left, and forms to show. */
	public class Response_40006 extends SuperByteNdData {
		public int ticket;
		public ArrayList<PortalForm> formList;
		public HeroList heroList;

		public Response_40006(byte[] netData) {
			super(netData);
		}

		@Override
		protected void parseBody(NetReader reader) {
			// ticket, then the forms, then the optional heroes; each part starts right where the
			// previous one ended.
			ticket = reader.readInt();
			formList = readList(reader, portalForms);
			heroList = readHeroList(reader);
		}
	}

	public class BookGiftInfo implements Record, Serializable {
		public int id;
		public String name;
		public String imgSrc;
		public String bigImgSrc;
		public int coin;
		/** Tenths: 8 means 80% of coin. 0 for no discount. */
		public int discount;
		public int leftCount;
		public String msg;

		public void read(NetReader reader) {
			// The id is a 32-bit int here, while Response_8002_Book uses a 64-bit bookId.
			id = reader.readInt();
			name = reader.readString();
			imgSrc = reader.readString();
			bigImgSrc = reader.readString();
			coin = reader.readInt();
			discount = reader.readInt();
			leftCount = reader.readInt();
			msg = reader.readString();
		}
	}

	/** The gifts a book can be given and the user's coins. */
	public class Response_40018 extends SuperByteNdData {
		public int coin;
		public ArrayList<BookGiftInfo> gifts;

		public Response_40018(byte[] netData) {
			super(netData);
		}

		@Override
		protected void parseBody(NetReader reader) {
			// The coin count comes before the gift list, not inside it.
			coin = reader.readInt();
			gifts = readList(reader, new Factory<BookGiftInfo>() {
				public BookGiftInfo create() {
					return new BookGiftInfo();
				}
			});
		}
	}

	public class Response_40026_AdInfo implements Record, Serializable {
		public String jumpUrl;

		public void read(NetReader reader) {
			// Only jumpUrl is read; any further fields of the record are skipped by recordEnd.
			jumpUrl = reader.readString();
		}
	}

	public class Response_40038_PopInfo implements Record, Serializable {
		public String activityName;
		public String imgSrc;
		public String href;

		public void read(NetReader reader) {
			// Three strings in the order activityName, imgSrc, href.
			activityName = reader.readString();
			imgSrc = reader.readString();
			href = reader.readString();
		}
	}

	/** Answer to a readuserdo action. */
	public class Response_7001 extends SuperByteNdData {
		public int actionNewStatus;
		public String message;
		public ArrayList<PortalForm> formList;
		public HeroList heroList;

		public Response_7001(byte[] netData) {
			super(netData);
		}

		@Override
		protected void parseBody(NetReader reader) {
			// The status and message come first; the forms and the optional hero block follow, the
			// same as in Response_40006.
			actionNewStatus = reader.readInt();
			message = reader.readString();
			formList = readList(reader, portalForms);
			heroList = readHeroList(reader);
		}
	}

	public class Response_8001 extends SuperByteNdData {
		public ArrayList<PortalForm> formList;

		public Response_8001(byte[] netData) {
			super(netData);
		}

		@Override
		protected void parseBody(NetReader reader) {
			// Same body layout as Response_4000.
			formList = readList(reader, portalForms);
		}
	}

	public class Response_8002_Book implements Record, Serializable {
		public long bookId;
		public String bookName;
		public String authorName;
		public String imgUrl;
		public String introduce;
		public String readOnlineHref;
		public int chapterNum;
		public String authComment;

		public void read(NetReader reader) {
			// The book id is read as 64 bits, unlike the int ids of fonts and gifts.
			bookId = reader.readInt64();
			bookName = reader.readString();
			authorName = reader.readString();
			imgUrl = reader.readString();
			introduce = reader.readString();
			readOnlineHref = reader.readString();
			chapterNum = reader.readInt();
			authComment = reader.readString();
		}
	}

	/** Books recommended for a new shelf, and the campaign pop-ups. */
	public class Response_8002 extends SuperByteNdData {
		public ArrayList<Response_8002_Book> list;
		public ArrayList<Response_40038_PopInfo> popList;

		public Response_8002(byte[] netData) {
			super(netData);
		}

		@Override
		protected void parseBody(NetReader reader) {
			// Two lists back to back: the pop-up count is read right after the last book record
			// ends.
			list = readList(reader, new Factory<Response_8002_Book>() {
				public Response_8002_Book create() {
					return new Response_8002_Book();
				}
			});
			popList = readList(reader, new Factory<Response_40038_PopInfo>() {
				public Response_40038_PopInfo create() {
					return new Response_40038_PopInfo();
				}
			});
		}
	}

	public class Response_9002 extends SuperByteNdData {
		public ArrayList<PortalForm> formList;
		public ArrayList<PortalItem_BaseStyle> controls;

		public Response_9002(byte[] netData) {
			super(netData);
		}

		@Override
		protected void parseBody(NetReader reader) {
			// The forms come first, then a second list of portal items that reuses portalItems, so
			// those controls are skipped as well.
			formList = readList(reader, portalForms);
			controls = readList(reader, portalItems);
		}
	}
}
