package com.tormelin.bookshelf;

/**
 * A bookshelf book's cover record: which cover it shows and what identifies its file.
 */
public class BookInfo {
	/** md5 of the lower-cased full path */
	public String nameMd5Code;
	/** 0 for the default cover, 2 for a chosen one */
	public int coverType;
	/** path or index of the chosen cover */
	public String coverIndex;
	/** path relative to the storage root */
	public String shortPath;
	public long fileSize;
	/** md5 of the file's content */
	public String contentMd5Code;
	public String lastModifyTime;
	public int uploadState;
	public String libRoot;
	public int delete_flag;
}
