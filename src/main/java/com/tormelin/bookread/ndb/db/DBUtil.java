/*
 * Keeps the reader's local library, download queue and subscription records in one SQLite database
 * named E-ZINE, plus a small preferences file for magazine name pairs. Each data method opens the
 * database through the given Context or the application's base context, runs one statement or
 * query, copies cursor columns by position into Book, BookDir, DownloadData or DownloadManagerData
 * objects, and closes the database on its normal path. The init methods have to run first: they
 * create T_BOOK, Download and SubscribeState and bring Download to schema version 3, and the
 * positional reads in the download methods depend on that column order. Text written into SQL
 * strings is mostly passed through check, while some methods bind arguments instead. Many methods
 * catch failures and report them as false, null, 0 or -1, while others let exceptions reach the
 * caller.
 */
package com.tormelin.bookread.ndb.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;
import com.tormelin.bookread.ndb.db.bean.BookDir;
import com.tormelin.bookread.ndb.db.bean.DownloadManagerData;
import com.tormelin.changdulib.parser.ndb.bean.Book;
import com.tormelin.changdulib.util.Utils;
import com.tormelin.download.DownloadData;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 数据库工具类
 */
public class DBUtil {
	/**
	 * 未下载状态
	 */
	public static final int DOWNLOAD_STATE_UNDOWNLOAD = -1 ;
	
	/**
	 * 下载状态
	 */
	public static final int DOWNLOAD_STATE_DOWNLOAD = 0 ;
	
	/**
	 * 暂停状态
	 */
	public static final int DOWNLOAD_STATE_PAUSE = 1 ;
	
	/**
	 * 下载完毕状态
	 */
	public static final int DOWNLOAD_STATE_END = 2 ;
	
	/**
	 * 等待状态
	 */
	public static final int DOWNLOAD_STATE_WAIT = 3 ;
	
	/**
	 * 电子杂志创建数据库表
	 */
	public static boolean initBookDB(Context context,SQLiteDatabase db)
	{
		// CREATE TABLE IF NOT EXISTS means calling this on every start leaves existing rows alone;
		// any SQL failure is printed and reported as false.
		try {
			/**期刊表
			 * 1.ID+ 2.杂志名称+ 3.杂志类型+ 4.期号+ 5.生成时间
			 * 6.描述+ 7.封面+ 8.生成路径+ 9.上级目录+ 10.阅读时间
			 * 11.文件大小12.页签描述+ 13.阅读页号+ 14.总页数
			 */				
			StringBuffer sb = new StringBuffer();
			sb.append("CREATE TABLE IF NOT EXISTS T_BOOK(");
			// ID is text, and insertOneBook fills it with the millisecond clock value, so sorting
			// by ID orders books by when they were added as long as the values have the same
			// number of digits.
			sb.append("ID VARCHAR(20) PRIMARY KEY,");
			sb.append("NAME VARCHAR(255),");
			sb.append("TYPE VARCHAR(10),");
			sb.append("EZINEORDER VARCHAR(15),");
			sb.append("DATE VARCHAR(20),");
			sb.append("DESC VARCHAR(255),");
			sb.append("FACE VARCHAR(255),");
			sb.append("FILEPATH VARCHAR(255),");
			sb.append("ROOTTAG VARCHAR(255),");
			// READTIME stays an empty string until registerBookToHistory sets it, and
			// getHistoryBook treats the empty string as never read.
			sb.append("READTIME VARCHAR(20),");
			sb.append("SIZE VARCHAR(20),");
			sb.append("PAGEDESC VARCHAR(20),");
			sb.append("READPAGE INTEGER,");
			sb.append("TOTALPAGE INTEGER);");
			
			db.execSQL(sb.toString());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	
	/**
	 * 对Download表的操作
	 * @param context
	 * @return
	 */	
	public static boolean initDownloadManagerDB(Context context,SQLiteDatabase db){
		try {
			// The eleven base columns plus the three added below give the fixed positions 0 to 13
			// that every Download reader uses: Path at 2, Size at 4, DownloadState at 5,
			// DownloadSize at 6, Name at 10, type_name at 11, bookID at 12 and mode at 13.
			String sql = "CREATE TABLE IF NOT EXISTS Download("+
			"Type INTEGER,"+
			"Id VARCHAR,"+
			"Path VARCHAR,"+
			"DownloadURL VARCHAR,"+
			"Size VARCHAR,"+
			"DownloadState VARCHAR,"+
			"DownloadSize VARCHAR,"+
			"PostFileName VARCHAR,"+
			"CreateTime VARCHAR,"+
			"LocalName VARCHAR,"+
			"Name VARCHAR" +
			");";
			db.execSQL(sql);
			// SQLite's user_version acts as a migration counter: each step runs only at its own
			// version and then bumps it, so a new database at version 0 runs all three ALTERs in
			// order and ends at 3, while one already at 3 skips them all. Reordering the steps or
			// dropping a version check would add a column twice and make the ALTER fail.
			if (db.getVersion() == 0) {
				db.execSQL("alter table Download add type_name VARCHAR");				
				db.setVersion(1);
			}
			
			if (db.getVersion() == 1) {
				db.execSQL("alter table Download add bookID VARCHAR");				
				db.setVersion(2);
			}
			
			if (db.getVersion() == 2) {
				db.execSQL("alter table Download add mode int");				
				db.setVersion(3);
			}
			return true;	
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}		
	}
	
	/**
	 * Process-wide flag with no reader or writer in this class besides its getter and setter; it
	 * starts as false in each new process.
	 */
	private static boolean newDownLoad = false;
	
	public static boolean isNewDownLoad() {
		return newDownLoad;
	}


	public static void setNewDownLoad(boolean newDownLoad) {
		DBUtil.newDownLoad = newDownLoad;
	}

	
	
	
	
	/**
	 * 对SubscribeState表的操作
	 * @param context
	 * @return
	 */	
	public static boolean initSubscribeManagerDB(Context context,SQLiteDatabase db){
		try {
			// Column order puts State at index 2, which getSubscribeState and
			// getSubscribeStateByName read by position. Unlike the other init methods, a failure
			// here is not printed, only reported as false.
			String sql = "CREATE TABLE IF NOT EXISTS SubscribeState (" +
					"MagazineName VARCHAR,"+
					"ZineID VARCHAR,"+
					"State int,"+
					"SubscribeTime long,"+
					"PosterFilePath VARCHAR," +
					"UserName VARCHAR" +
					");";
			db.execSQL(sql);
			return true;	
		} catch (Exception e) {
			return false;
		}		
	}
	
	/**
	 * 插入订阅信息
	 * @return 状态更改
	 */
	public static boolean insertSubscribeManagerData(Context context,String MagazineName, String ZineID, int state, long SubscribeTime, String PosterFilePath,String userName){
		boolean flag = false;
		SQLiteDatabase db = context.openOrCreateDatabase("E-ZINE", SQLiteDatabase.OPEN_READWRITE, null);
		try {
			// Text values pass through check so embedded quotes are doubled, ZineID is placed in
			// quotes as given, and state and SubscribeTime are written as bare numbers. Each call
			// adds a new row even when one for the same ZineID and user exists, so
			// subscribeMagazineIsInDB is the way to test for an existing record first.
			String sql = "insert into " + "SubscribeState"
			+ "(MagazineName,ZineID,State,SubscribeTime,PosterFilePath,UserName) values('" + check(MagazineName) + "','" + ZineID + "',"+state+ ","+SubscribeTime+",'"+check(PosterFilePath)+"','" + check(userName) + "');";
			db.execSQL(sql);
			flag = true;
		} catch (Exception e) {
		}
		// The database is closed after the try, so it closes whether or not the insert threw; the
		// result is false only when execSQL threw.
		db.close();
		return flag;
	}
	
	
	
	/**
	 * 更改订阅状态
	 * @return 状态更改
	 */
	public static boolean changeSubscribeState(Context context,int ZineID,int State, String UserName) {
		boolean flag = false;
		SQLiteDatabase db = context.openOrCreateDatabase("E-ZINE", SQLiteDatabase.OPEN_READWRITE, null);
		try {
			// The int ZineID is written inside quotes, matching the quoted text
			// insertSubscribeManagerData stores; an update that matches no row still returns true
			// because execSQL reports no row count.
			String sql = "UPDATE  SubscribeState SET State="+State+" WHERE ZineId='"+ZineID  +"' AND UserName='" + check(UserName) + "';";
			db.execSQL(sql);
			flag = true;
		} catch (Exception e) {
		} finally {
			db.close();
		}
		return flag;
	} 
	
	/**
	 * 得到订阅状态，不存在时返回0
	 * @return
	 */
	public static int getSubscribeState(Context context,int ZineID,String UserName) {
		int flag = 0;
		try {
			SQLiteDatabase db = context.openOrCreateDatabase("E-ZINE", SQLiteDatabase.OPEN_READWRITE, null);
			// Here ZineID is compared unquoted. The state comes from column 2 of the first
			// matching row; when no row matches, or any step throws, the initial 0 is returned, so
			// a stored state of 0 and a missing row look the same to callers.
			String sql = "select * from " + "SubscribeState" + " where ZineId="+ ZineID  +" and UserName ='" + check(UserName) + "';";
			Cursor c = db.rawQuery(sql, null);
			if (c.getCount() == 0) {
				c.close();
				db.close();
				return flag;
			}
			c.moveToFirst();
			flag = c.getInt(2);
			c.close();
			db.close();
		} catch (Exception e) {
		}
		return flag;
	}
	
	/**
	 * 判断订阅记录是否存在
	 * @return
	 */
	public static boolean subscribeMagazineIsInDB(Context context,int ZineID,String UserName) {
		boolean flag = false;
		try {
			SQLiteDatabase db = context.openOrCreateDatabase("E-ZINE", SQLiteDatabase.OPEN_READWRITE, null);
			String sql = "select * from " + "SubscribeState" + " where ZineId="+ ZineID  +" and UserName ='" + check(UserName) + "';";
			Cursor c = db.rawQuery(sql, null);
			// Only the row count matters; the cursor and database are closed before the result is
			// chosen, so neither normal return path leaves them open.
			boolean found = c.getCount() != 0;
			c.close();
			db.close();
			if (!found) {
				return flag;
			}else{
				flag = true;	
				return flag;
			}
		} catch (Exception e) {
			return flag;
		}
	}
	
	
	/**
	 *将杂志名称与id 键值对放入 shareprefer里面
	 * 
	 */
	public static void putMagazineNamePair(Context context,String key,String value){
		// Stores the pair in the private preferences file magazinenamepair, overwriting any value
		// already under this key; commit writes synchronously, so a following getMagazineName sees
		// the new value.
		SharedPreferences sp = context.getSharedPreferences("magazinenamepair", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	
	/**
	 *通过杂志名称得到订阅表id
	 * 
	 */	
	public static String getMagazineName(Context context,String key){
		SharedPreferences sp = context.getSharedPreferences("magazinenamepair", Context.MODE_PRIVATE);
		// Returns null when the key was never stored.
		String result = sp.getString(key, null);
		
		return result;
	}
	
	/**
	 *通过杂志名称得到订阅状态
	 * 
	 */	
	public static int getSubscribeStateByName(Context context,String MagazineName,String UserName) {
		
		// Unlike getSubscribeState this method has no try, so an open or query failure is thrown
		// to the caller; the state is column 2 of the first matching row, and 0 is returned when
		// none matches.
		SQLiteDatabase db = context.openOrCreateDatabase("E-ZINE", SQLiteDatabase.OPEN_READWRITE, null);
		String sql = "select * from " + "SubscribeState" + " where MagazineName='"+ check(MagazineName)  +"' and UserName='" + check(UserName) + "';";
		Cursor c = db.rawQuery(sql, null);
		if (c.getCount() == 0) {
			c.close();
			db.close();
			return 0;
		}
		c.moveToFirst();
		int flag = c.getInt(2);
		c.close();
		db.close();		
		return flag;
	}
	
	public static boolean insertDownloadData(Context context,DownloadData data) {
		if (data != null) {
			// New download rows start with Size "0", DownloadState "2" (the value of
			// DOWNLOAD_STATE_END), no PostFileName and CreateTime set to the current milliseconds
			// as text; a null data is refused with false and nothing is opened.
			return insertDownloadData(context, data.getType(), data.getId(), data
					.getPath(), data.getDownloadUrl(), "0",
					"2", null, (""
							+ System.currentTimeMillis()), data.getName(), data
							.getTypeName(), data.getBookId(),data.getMode());
		}
		return false;
	}
	
	
	/**
	 * 插入下载的数据 Download
	 * @return true表示 数据插入成功
	 */
	public static boolean insertDownloadData(Context context,int type,String id,String Path,String DownloadURL,String Size,String DownloadState,String PostFileName,String CreateTime,String Name,String type_name,String bookId,int mode) {
		boolean flag = false;
		SQLiteDatabase db = context.openOrCreateDatabase("E-ZINE", SQLiteDatabase.OPEN_READWRITE, null);
		try {
			// Every value is bound as a string. orEmpty turns null into an empty string, while
			// String.valueOf on a null String yields the four-character text null, so a null id or
			// DownloadURL is stored as that text. LocalName and DownloadSize are not listed and
			// stay NULL until updated.
			String sql = "insert into " + "Download"+"(Type,Id,Path,DownloadURL,Size,DownloadState,PostFileName,CreateTime,Name,type_name,bookID,mode) values(?,?,?,?,?,?,?,?,?,?,?,?);";
			db.execSQL(sql, new Object[] { String.valueOf(type), String.valueOf(id), orEmpty(Path),
					String.valueOf(DownloadURL), String.valueOf(Size), String.valueOf(DownloadState),
					orEmpty(PostFileName), String.valueOf(CreateTime), orEmpty(Name), orEmpty(type_name),
					orEmpty(bookId), String.valueOf(mode) });
			
			flag =  true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Closed after the try, so the database closes on success and on a caught failure alike.
		db.close();
		return flag;
	}
	
	/**
	 * 更改下载状态
	 * @return 更改状态成功true
	 */		
	public static boolean changeDownloadState(Context context,int Type, String Id, String DownloadState) {
		boolean flag = false;
		SQLiteDatabase db = context.openOrCreateDatabase("E-ZINE", SQLiteDatabase.OPEN_READWRITE, null);
		try {
			String sql = "update  " + "Download" 
			+" set DownloadState=? where Type=? and Id=?;";
			// Type is bound as text yet still matches the INTEGER column, because SQLite converts
			// a text operand to a number when comparing against a column with integer affinity. A
			// null Id becomes an empty string and then only matches rows stored with an empty Id.
			db.execSQL(sql, new Object[] { DownloadState, String.valueOf(Type), orEmpty(Id) });
			flag =  true;
		} catch (Exception e) {
		} finally {
			db.close();						
		}
		return flag;
	}
	
	/**
	 * 更改下载文件路径
	 * @param context
	 * @param Type
	 * @param Id
	 * @param path
	 * @return
	 */
	public static boolean changeDownloadFilePath(Context context,int Type, String Id,String path){
		boolean flag = false;
		SQLiteDatabase db = context.openOrCreateDatabase("E-ZINE", SQLiteDatabase.OPEN_READWRITE, null);
		try {
			// Built as literal SQL: path and Id are quote-escaped by check and Type is quoted,
			// which compares against the INTEGER column the same way a bound text value does.
			String sql = "update  " + "Download" 
			+" set Path='"+check(path)
			+"' where Type='"           + Type 
			+"' and " + "Id='"          + check(Id)
			+"';";
			db.execSQL(sql);
			flag =  true;
		} catch (Exception e) {
		} finally {
			db.close();						
		}
		return flag;
	}
	
	/**
	 * 更新Download 下载的大小
	 * @return true更新成功
	 */
	public static boolean updateDownloadSize(Context context,int type,String Id,String size){
		boolean flag = false;
		SQLiteDatabase db = context.openOrCreateDatabase("E-ZINE", SQLiteDatabase.OPEN_READWRITE, null);
		try {
			String sql = "update  " + "Download" 
			+" set DownloadSize=? where Type=? and Id=?;";			
			// String.valueOf turns a null size or Id into the text null rather than the empty
			// string changeDownloadState uses; success is reported even when no row has this Type
			// and Id.
			db.execSQL(sql, new Object[] { String.valueOf(size), String.valueOf(type), String.valueOf(Id) });
			flag =  true;
		} catch (Exception e) {
		} finally {
			db.close();						
		}
		return flag;
	}
	
	/**
	 * 更新Download 下载相关数据
	 * @return true更新成功
	 */
	public static boolean updateDownloadData(Context context,DownloadData downloadData){
		// Writes current size, total size and state together for the row keyed by Type and Id; a
		// null downloadData returns false without opening the database.
		if(downloadData != null){			
			SQLiteDatabase db = context.openOrCreateDatabase("E-ZINE",
					SQLiteDatabase.OPEN_READWRITE, null);
			try {
				ContentValues values = new ContentValues();
				values.put("DownloadSize", downloadData.getCurrentSize());
				values.put("Size", downloadData.getSize());
				// The state is stored as decimal text because readers parse column 5 with
				// Integer.parseInt and compare it against the text 2.
				values
						.put("DownloadState", Integer.toString(downloadData
								.getDownloadState()));
				// The row count from update is not checked, so true is returned once the values
				// are built, even if no row matched or the database was not open.
				if (db != null) {
					if (db.isOpen()) {
						db
								.update("Download", values,
										"Type=? and Id=?",
										new String[] {
												Integer
														.toString(downloadData
																.getType()),
												downloadData.getId() });
					}
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				// Closing is attempted only while the database is still open, and a failure while
				// closing is printed rather than thrown, so it cannot replace the value already
				// being returned.
				if(db != null){
					if(db.isOpen()){
						try{
						db.close();
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}
			}
		}
		return false;
	}
	
	
	/**
	 * 更新Download 下载的总大小
	 * @return true更新成功
	 */
	public static boolean updateTotalSize(Context context,int type,String Id,String size){
		boolean flag = false;
		SQLiteDatabase db = context.openOrCreateDatabase("E-ZINE", SQLiteDatabase.OPEN_READWRITE, null);
		try {
			String sql = "update  " + "Download" 
			+" set Size=? where Type=? and Id=?;";			
			db.execSQL(sql, new Object[] { String.valueOf(size), String.valueOf(type), String.valueOf(Id) });
			flag =  true;
		} catch (Exception e) {
		} finally{
			db.close();
		}
		return flag;
	}
	
	
	/**
	 * 得到Download中某期刊的下载状态
	 * @return 下载的状态,当没有该条记录时返回-1
	 */
	public static int getDownloadState(Context context,int type,String Id,String path) {
		// A row matches on Id or on Path, so a record is found by its file location even when the
		// caller's Id differs, and only the first match is used. No try surrounds this method, so
		// a non-numeric DownloadState throws NumberFormatException to the caller, while a NULL
		// state counts as 0.
		int flag = 0;
		SQLiteDatabase db = context.openOrCreateDatabase("E-ZINE", SQLiteDatabase.OPEN_READWRITE, null);
		
		String sql = "select * from " + "Download" 
		           + " where Type='"   + type
				   + "' and (Id='"+ check(Id) + "' Or Path = '" + check(path)+ "');";
		Cursor c = db.rawQuery(sql, null);		
		if (c != null) {
			if(c.moveToFirst()){
				String strState = c.getString(5);
				if(strState!= null)
					flag = Integer.parseInt(c.getString(5));
				else
					flag = 0 ;
	  			// When the stored state says finished but the file at Path no longer exists, the
	  			// stale row is deleted and DOWNLOAD_STATE_UNDOWNLOAD (-1) is returned, so callers
	  			// treat the book as not downloaded. The delete matches on Id only, not on Path.
	  			String filePath = c.getString(2);
	  			
	  			File file = new File(filePath);
	  			if(!file.exists() && flag==DOWNLOAD_STATE_END)
	  		    {
	  				String deleteSql = "Delete From Download " +
	  						"Where Type='"
						+ type + "' and Id='" + check(Id) + "';";
					db.execSQL(deleteSql);
					c.close();
					db.close();
					return DOWNLOAD_STATE_UNDOWNLOAD;
	  		    }
				c.close();
				db.close();
				return flag;
			}else{
				c.close();
				db.close();
				// The literal -1 equals DOWNLOAD_STATE_UNDOWNLOAD: no row of this type has this Id
				// or Path.
				return -1;
			}			
		}
		db.close();
		return DOWNLOAD_STATE_UNDOWNLOAD;
	}
	
	/**
	 * 得到下载期刊的存储路径
	 * @return 下载期刊的存储路径
	 */
	public static String getDownloadPath(Context context,int type,String Id) {
		
		// Returns the Path column (index 2) of the first row for this Type and Id, or null when
		// there is none or anything throws. The return value is read before the finally block
		// closes the database and then the cursor.
		SQLiteDatabase db = null;
		
		Cursor c = null;
		
		try {
			db = context.openOrCreateDatabase("E-ZINE",
					SQLiteDatabase.OPEN_READWRITE, null);
			
			String sql = "select * from " + "Download"
			               + " where Type='" + type + "'"
					       + " and Id='" + check(Id) + "';";
			 c = db.rawQuery(sql, null);
			if(c != null){
				if(c.moveToFirst()){
					return c.getString(2);
				}
				return null;
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}finally{
			if(db != null){
				if(db.isOpen()){
					try{
						db.close();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
			
			if(c!= null){
				if(!c.isClosed()){
					try{
						c.close();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
			
		}
	}
	
	/**
	 * 得到已下载杂志创建时间
	 * @return long 创建时间
	 */
	public static long getDownloadMagazineCreateTime(Context context,String magazineName,String magazineNumber) {
		// Reads the DownloadState table, not Download, looking up by magazine name and number, and
		// parses column 8 as a long. A NULL value gives 0 and no matching row gives -1; with no
		// try here, a query failure or a non-numeric value is thrown to the caller.
		SQLiteDatabase db = context.openOrCreateDatabase("E-ZINE", SQLiteDatabase.OPEN_READWRITE, null);
		String sql = "select * from " + "DownloadState" + " where MagazineName='"   + check(magazineName) +"' and MagazineNumber='"  + check(magazineNumber) + "';";
		Cursor c = db.rawQuery(sql, null);
		if (c != null) {
			if(c.moveToFirst()){
				String CreateTime = c.getString(8);
				c.close();
				db.close();
				if(CreateTime != null)
					return Long.parseLong(CreateTime);
				else 
					return 0;
			}else{
				c.close();
				db.close();
				return -1;
			}
		}		
		db.close();
		return -1;
	}
	
	public static boolean deleteDownloadDataByType(Context context,int Type) {
		// Removes every Download row of this Type, in any state; the result is false only if
		// execSQL threw, and the database is closed either way.
		boolean flag = false;
		SQLiteDatabase db = context.openOrCreateDatabase("E-ZINE", SQLiteDatabase.OPEN_READWRITE, null);
		try {
			String sql = "delete  " + "from Download " + "where Type='"            + Type
			           + "';";
			db.execSQL(sql);
			flag = true;
		} catch (Exception e) {
		}
		db.close();
		return flag;
	} 
	
	/**
	 * 得到下载杂志的信息
	 * @return 取得下载杂志的信息
	 */
	public static DownloadManagerData getDownloadManagerData(Context context,String MagazineName,String MagazineNumber) {
		// Maps the first DownloadState row for this name and number onto DownloadManagerData by
		// column positions 0 to 8. Size and CreateTime go straight to Long.parseLong, so a NULL or
		// non-numeric value there throws to the caller, while a NULL DownloadSize is simply left
		// unset.
		SQLiteDatabase db = context.openOrCreateDatabase("E-ZINE", SQLiteDatabase.OPEN_READWRITE, null);
		String sql = "select * from " + "DownloadState" 
		+ " where MagazineName='"+ check(MagazineName) 
		+ "' and MagazineNumber='"  + check(MagazineNumber)
		+ "';";
		Cursor c = db.rawQuery(sql, null);
		if (c != null) {
			if(c.moveToFirst()){
				DownloadManagerData dmd = new DownloadManagerData();
				dmd.setMagazineName(c.getString(0));
				dmd.setMagazineNumber(c.getString(1));
				dmd.setPath(c.getString(2));
				dmd.setDownloadURL(c.getString(3));
				dmd.setSize(Long.parseLong(c.getString(4)));
				dmd.setDownloadState(c.getString(5));
				String DownloadSize = c.getString(6);
				if(DownloadSize != null)
					dmd.setDownloadSize(Long.parseLong(c.getString(6)));
				dmd.setPostFileName(c.getString(7));
				dmd.setCreateTime(Long.parseLong(c.getString(8)));
				
				// Advancing the cursor has no effect on the result, since only the first row is
				// mapped and the cursor is closed next.
				c.moveToNext();		

				c.close();
				db.close();
				return dmd;
			}else{
				
				c.close();
				db.close();
				return null;
			}
			
		}
		db.close();
		return null;
	}
	
	/**
	 * 删除下载的杂志信息 记录
	 * @param context
	 * @param MagazineName
	 * @return
	 */
	public static boolean deleteDownloadManagerData(Context context,String MagazineName) {
		boolean flag = false;
		SQLiteDatabase db = context.openOrCreateDatabase("E-ZINE", SQLiteDatabase.OPEN_READWRITE, null);
		try {
			// The name is trimmed before matching, so passing " Name " deletes rows stored as
			// "Name"; a null name throws inside the try and is reported as false.
			String sql = "delete  " + "from DownloadState " 
			                            + "where MagazineName='"  + check(MagazineName.trim()) 
			                            + "';";
			db.execSQL(sql);
			flag = true;
		} catch (Exception e) {
		}
		db.close();
		return flag;
	} 
	
	/**
	 * 获得上次更新的时间	
	 */
	public static String getLastAutoUpdateTime(Context context)
	{
		Cursor cursor = null;
		// The time lives as the single value of T_CHANNEL.CHANNELID. The first call creates the
		// table and seeds one row with "0", later calls return the stored text, and on any failure
		// the initial "0" is returned.
		String lastTime = "0";
		SQLiteDatabase db = context.openOrCreateDatabase("E-ZINE", SQLiteDatabase.OPEN_READWRITE, null);
		try {
			db.execSQL("CREATE TABLE IF NOT EXISTS T_CHANNEL(CHANNELID VARCHAR(255));");
			cursor = db.rawQuery("SELECT CHANNELID FROM T_CHANNEL;", null);
			if(cursor == null || cursor.getCount() == 0)
			{
				db.execSQL("INSERT INTO T_CHANNEL(CHANNELID) VALUES(?);",
						new Object[] { "0" });
			}
			else
			{
				// From the cursor's starting position moveToNext lands on the first row, just as
				// moveToFirst would; with the one seeded row that is the only value.
				cursor.moveToNext();
				lastTime = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null && !cursor.isClosed()){
				try {
					cursor.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				
			}
			db.close();
		}
		return lastTime;
	}
	
	/**
	 * 更新数据库时间	
	 */
	public static void updateLastAutoUpdateTime(Context context,String lastTime)
	{	
		SQLiteDatabase db = context.openOrCreateDatabase("E-ZINE", SQLiteDatabase.OPEN_READWRITE, null);
		try {
			// The UPDATE has no WHERE, so it rewrites every row, and it changes nothing until
			// getLastAutoUpdateTime has created and seeded T_CHANNEL; before that the statement
			// fails because the table does not exist yet, and the error is only printed.
			db.execSQL("UPDATE T_CHANNEL SET CHANNELID=?",
					new Object[] { lastTime });
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			db.close();
		}
	}
	
	/**
	 * Adds a book row unless one with the same FILEPATH exists, in which case that row's ID is
	 * returned and nothing is written. synchronized makes the lookup and insert one step for
	 * concurrent callers of this method, so two threads adding the same file do not both insert.
	 * The new ID is the current time in milliseconds as text; null is returned for a null argument
	 * or any failure.
	 */
	public static synchronized String insertOneBook(Context context, Book ezine) {
		if (context == null || ezine == null) {
			return null;
		}
		long now = System.currentTimeMillis();
		SQLiteDatabase db = context.openOrCreateDatabase("E-ZINE",
				SQLiteDatabase.OPEN_READWRITE, null);
		try {
			//判断数据库中是否已经存在这本书籍
			String tempId = getBookId(db, ezine);
			if (tempId != null) {
				return tempId;
			}
			
			// The ID is set on the Book before the insert, so if the insert throws, the Book keeps
			// this ID even though null is returned.
			ezine.setId(String.valueOf(now));
			StringBuffer sb = new StringBuffer();
			sb.append("INSERT INTO T_BOOK(");
			sb.append("ID,");
			sb.append("NAME,");
			sb.append("TYPE,");
			sb.append("EZINEORDER,");
			sb.append("DATE,");
			sb.append("DESC,");
			sb.append("FACE,");
			sb.append("FILEPATH,");
			sb.append("ROOTTAG,");
			sb.append("READTIME,");
			sb.append("SIZE,");
			sb.append("PAGEDESC,");
			sb.append("READPAGE,");
			sb.append("TOTALPAGE)");
			sb.append(" VALUES('");
			sb.append(now + "',");
			sb.append(ezine.getName() == null ? "''," : "'"
					+ check(ezine.getName()) + "',");
			sb.append(ezine.getType() == null ? "''," : "'"
					+ check(ezine.getType()) + "',");
			sb.append(ezine.getEzineOrder() == null ? "''," : "'"
					+ check(ezine.getEzineOrder()) + "',");
			sb.append(ezine.getDate() == null ? "''," : "'"
					+ check(ezine.getDate()) + "',");
			sb.append(ezine.getDesc() == null ? "''," : "'"
					+ check(ezine.getDesc()) + "',");
			sb.append(ezine.getFace() == null ? "''," : "'"
					+ check(ezine.getFace()) + "',");
			sb.append(ezine.getFilePath() == null ? "''," : "'"
					+ check(ezine.getFilePath()) + "',");
			// A book without a root tag is filed under the localized string R.string.other, which
			// getRootCatg and getBookDirByRootName then treat like any other tag.
			sb.append(ezine.getRootTag() == null ? "'"
					+ context.getResources().getString(R.string.other) + "',"
					: "'" + check(ezine.getRootTag()) + "',");
			// READTIME starts as an empty string, which keeps a new book out of getHistoryBook
			// until registerBookToHistory stamps it.
			sb.append("'',");
			if(ezine.getSize() == null) {
				sb.append("'',");
			} else {
				// A non-null size is passed through Utils.getLong, with 0L as its second argument,
				// then Utils.parseLong, and the result is stored as quoted text.
				sb.append("'" + Utils.parseLong(Utils.getLong(ezine.getSize(),0L)) + "',");
			}
			// check turns a null page description into an empty string; READPAGE starts at 0 and
			// TOTALPAGE is written as the bare number from getTotalPage.
			sb.append("'" + check(ezine.getPageDesc()) + "',");
			sb.append("0,");						
			sb.append(ezine.getTotalPage() + ");");
			db.execSQL(sb.toString());			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			db.close();
		}
		return String.valueOf(now);
	}

	/**
	 * Rewrites stored file paths after a file or folder is renamed. The directory parts are cut at
	 * the last '/', so a path without any '/' makes substring throw before the try, and that
	 * exception reaches the caller.
	 */
	public static void renameBook(String oldPath, String newPath) {
		if (TextUtils.isEmpty(oldPath) || TextUtils.isEmpty(newPath)) {
			return;
		}
		
		int pos = oldPath.lastIndexOf('/');
		int newPos = newPath.lastIndexOf('/');
		String oldDir = oldPath.substring(0, pos);
		String newDir = newPath.substring(0, newPos);
		
		boolean isSameDir = oldDir.equals(newDir);
		
		SQLiteDatabase db = null;
		try {
			db = ApplicationInit.baseContext.openOrCreateDatabase("E-ZINE",
					SQLiteDatabase.OPEN_READWRITE, null);
			// Moving a single .ndb file within its own folder replaces the exact FILEPATH.
			// Otherwise oldPath is treated as a prefix: each FILEPATH starting with it keeps its
			// remainder from position oldPath.length()+1, since SQLite substr is 1-based. Example:
			// old /sd/a, new /sd/b, stored /sd/a/x.ndb; substr from 6 gives /x.ndb, and the new
			// value is /sd/b/x.ndb.
			String sql = (isSameDir && oldPath.toLowerCase(Locale.getDefault()).endsWith(".ndb")) ? 
					("update T_BOOK set filepath = '" + check(newPath) + "' where filepath = '" + check(oldPath) + "'") :
					("update T_BOOK set filepath = '" + check(newPath) + "'||substr(filepath, " + (oldPath.length() + 1) + ", length(filepath)) where filepath like '" + check(oldPath) + "%'");
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				try {
					db.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 更新书籍的路径
	 */
	public static void updateBookFilePath(String oldPath, String newPath) {
		if (TextUtils.isEmpty(oldPath) || TextUtils.isEmpty(newPath)) {
			return;
		}
		
		SQLiteDatabase db = null;
		try {
			db = ApplicationInit.baseContext.openOrCreateDatabase("E-ZINE",
					SQLiteDatabase.OPEN_READWRITE, null);
			
			// Exact match only, with both paths bound as arguments, so unlike renameBook no rows
			// that merely share a prefix change; failures are printed and swallowed.
			ContentValues cv = new ContentValues();
			cv.put("filepath", newPath);
			db.update("T_BOOK", cv, "filepath = ?", new String[] { oldPath });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				try {
					db.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 标记某期刊被阅读。
	 * @param id  期刊的ID
	 * @param readPage  阅读的页号
	 * @return
	 */
	public static boolean registerBookToHistory(Context context,String id,int readPage,String pageDesc)
	{				
		SQLiteDatabase db = null;
		try
		{
			db = context.openOrCreateDatabase("E-ZINE", SQLiteDatabase.OPEN_READWRITE, null);
			
			// Records the page, its description and the current milliseconds as READTIME, which
			// moves the book to the front of getHistoryBook. The id is appended without quotes, so
			// it has to be a plain number like the IDs insertOneBook creates; anything else makes
			// the statement invalid and false is returned.
			StringBuffer sb = new StringBuffer();
			sb.append("UPDATE T_BOOK");
			sb.append(" SET READPAGE=");
			sb.append(readPage);
			sb.append(",READTIME=");
			sb.append(System.currentTimeMillis());
			sb.append(",PAGEDESC='");
			sb.append(check(pageDesc) + "'");
			sb.append(" WHERE ID=");
			sb.append(id);
			
			db.execSQL(sb.toString());

			db.close();						
		}
		catch (Exception e) {
			e.printStackTrace();
			if(db != null){
				db.close();						
			}
			return false;						
		}
		return true;
	}
	
	/**
	 * 更新某期刊的分类。
	 * @param id  期刊的ID
	 * @param rootTag  类型
	 * @return
	 */
	public static boolean registerBookToHistory(Context context,String id, String rootTag) {
		
		SQLiteDatabase db = null;
		
		try {
			db = context.openOrCreateDatabase("E-ZINE",SQLiteDatabase.OPEN_READWRITE, null);

			// Overwrites ROOTTAG with this single value, replacing any space-separated tags the
			// row had; the id is appended unquoted, as in the overload above.
			StringBuffer sb = new StringBuffer();
			sb.append("UPDATE T_BOOK");
			sb.append(" SET ROOTTAG='");
			sb.append(check(rootTag));
			sb.append("' WHERE ID=");
			sb.append(id);

			db.execSQL(sb.toString());

			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (db != null) {
				db.close();
			}
			return false;
		}
		return true;
	}
	
	/**
	 * 获取历史记录。
	 * @param num 记录个数   当num<0时，返回读过的所有书籍
	 * @return
	 */
	public static List<Book> getHistoryBook(Context context,int num)
	{
		List<Book> list = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		try
		{
			db = context.openOrCreateDatabase("E-ZINE", SQLiteDatabase.OPEN_READWRITE, null);
			
			// Books with a non-empty READTIME, newest first: READTIME holds millisecond text, so
			// text order matches time order while the values keep the same digit count. LIMIT
			// takes num directly, so a num of 0 yields an empty list.
			StringBuffer sb = new StringBuffer();
			sb.append("SELECT ");
			sb.append("ID,NAME,TYPE,EZINEORDER,DATE,DESC,FACE,FILEPATH,ROOTTAG,READTIME,SIZE,READPAGE,TOTALPAGE,PAGEDESC ");
			sb.append("FROM T_BOOK WHERE READTIME<>'' ");
			sb.append("ORDER BY READTIME DESC ");
			sb.append("LIMIT " + num);
			c = db.rawQuery(sb.toString(), null);

			// The list is created only after the query succeeds, so null signals a failure and an
			// empty list means no book has been read. Exactly getCount rows are copied, each field
			// taken by its position in the SELECT list above.
			if (c != null) {
				int len = c.getCount();
				list = new ArrayList<Book>();
				c.moveToFirst();
				for (int i = 0; i < len; i++) {
					Book book = new Book();
					book.setId(c.getString(0));
					book.setName(c.getString(1));
					book.setType(c.getString(2));
					book.setEzineOrder(c.getString(3));
					book.setDate(c.getString(4));
					book.setDesc(c.getString(5));
					book.setFace(c.getString(6));
					book.setFilePath(c.getString(7));
					book.setRootTag(c.getString(8));
					book.setReadTime(c.getString(9));
					book.setSize(c.getString(10));
					book.setReadPage(c.getInt(11));
					book.setTotalPage(c.getInt(12));		
					book.setPageDesc(c.getString(13));
					list.add(book);
					c.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			if (c != null) {
				c.close();			
			}
			if (db != null) {
				db.close();				
			}
			c = null;
		}
		return list;
	}
	
	/**
	 * 删除历史记录。
	 * @param magazineName  要删除的杂志
	 * @param time          打开的时间
	 * @return
	 */
	public static boolean deleteHistoryBook(Context context,String magazineName,String time)
	{
		SQLiteDatabase db = null;
		try {
			db = context.openOrCreateDatabase("E-ZINE", SQLiteDatabase.OPEN_READWRITE, null);
			// Instead of deleting rows, this overwrites READTIME for every issue with this name;
			// passing an empty time makes them fail READTIME<>'' and drop out of getHistoryBook.
			// time is inserted as given, without check.
			db.execSQL("update T_BOOK set READTIME='"+time+"' where NAME='"+check(magazineName)+"';");
		}
		catch (Exception e) {
			if(db != null){
				db.close();				
			}
			return false;
		}
		db.close();
		return true;
	}
	
	/**
	 * 按ID倒序获取最近添加的书籍
	 * @return
	 */
	public static List<Book> getLatestDownBook(Context context,int num)
	{
		List<Book> list = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		try
		{
			db = context.openOrCreateDatabase("E-ZINE", SQLiteDatabase.OPEN_READWRITE, null);
			
			// Orders all books by ID, which insertOneBook takes from the clock, so the most recent
			// additions come first and num caps the count; getAllBook relies on this with a cap of
			// 1000.
			StringBuffer sb = new StringBuffer();
			sb.append("SELECT ");
			sb.append("ID,NAME,TYPE,EZINEORDER,DATE,DESC,FACE,FILEPATH,ROOTTAG,READTIME,SIZE,READPAGE,TOTALPAGE,PAGEDESC ");
			sb.append("FROM T_BOOK ");
			sb.append("ORDER BY ID DESC ");
			sb.append("LIMIT " + num);
			c = db.rawQuery(sb.toString(), null);

			// As in getHistoryBook, null signals a failure before the cursor existed, and each
			// field is read by its SELECT position.
			if (c != null) {
				int len = c.getCount();
				list = new ArrayList<Book>();
				c.moveToFirst();
				for (int i = 0; i < len; i++) {
					Book book = new Book();
					book.setId(c.getString(0));
					book.setName(c.getString(1));
					book.setType(c.getString(2));
					book.setEzineOrder(c.getString(3));
					book.setDate(c.getString(4));
					book.setDesc(c.getString(5));
					book.setFace(c.getString(6));
					book.setFilePath(c.getString(7));
					book.setRootTag(c.getString(8));
					book.setReadTime(c.getString(9));
					book.setSize(c.getString(10));
					book.setReadPage(c.getInt(11));
					book.setTotalPage(c.getInt(12));		
					book.setPageDesc(c.getString(13));
					list.add(book);
					c.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (c != null) {
				c.close();			
			}
			if (db != null) {
				db.close();			
			}
			c = null;
		}
		return list;
	}
	
	/**
	 * 获取所有书籍
	 * @param context
	 * @return
	 */
	public static List<Book> getAllBook(Context context){
		// Capped at 1000 rows, newest first, so a larger library is cut to its 1000 most recent
		// IDs.
		return getLatestDownBook(context, 1000);
	}		
	
	/**
	 * 删除某期刊
	 * @param id
	 * @return
	 */
	public static boolean deleteOneBook(Context context,long id){
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = context.openOrCreateDatabase("E-ZINE", SQLiteDatabase.OPEN_READWRITE, null);
			//删除公共封面
			c = db.rawQuery("SELECT FACE FROM T_BOOK WHERE ID="+id, null);
			if(c != null && c.getCount() > 0){
				c.moveToFirst();
				String path = c.getString(0);
				File file = new File(path);
				if(file.exists()){
					file.delete();
				}		
			}
			// id is a long here, so it is appended as a bare number.
			String sql = "DELETE FROM T_BOOK WHERE ID="+id;
			db.execSQL(sql);
			return true;
		}catch (Exception e) {
			e.printStackTrace();
			return false;
		}finally{
			if (c != null) {
				c.close();			
			}
			if (db != null) {
				db.close();				
			}
		}		
	}
	
	/**
	 * Looks up an existing book by exact FILEPATH on the caller's open database, which it leaves
	 * open; returns the first matching ID, or null when there is none.
	 */
	private static String getBookId(SQLiteDatabase db, Book book) {
		String id = null;
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT ID FROM T_BOOK WHERE FILEPATH=");
		
		sb.append("'");
		sb.append(check(book.getFilePath()) + "'");
		
		Cursor cursor = db.rawQuery(sb.toString(), null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			id = cursor.getString(0);
		}
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
		return id;
	}
	
	/**
	 * 获取所有期刊的大分类列表
	 * @return
	 */
	public static Map<String,String> getRootCatg(Context context)
	{
		// The map is used as a set, each key mapping to itself. Every ROOTTAG is split on single
		// spaces, so "news sport" adds both tags; a NULL ROOTTAG throws inside the loop, and the
		// map built so far is returned. null comes back only if the cursor itself is null.
		Map<String,String> map = new HashMap<String, String>();
		SQLiteDatabase db = null;
		Cursor c = null;
		try
		{
			db = context.openOrCreateDatabase("E-ZINE", SQLiteDatabase.OPEN_READWRITE, null);
			
			StringBuffer sb = new StringBuffer();
			sb.append("SELECT ");
			sb.append("ROOTTAG FROM T_BOOK");
			c = db.rawQuery(sb.toString(), null);
			if(c == null)
			{
				return null;
			}
			int len = c.getCount();
			c.moveToFirst();
			for(int i=0;i<len;i++)
			{
				String str = c.getString(0);
				// Consecutive spaces produce empty-string tags, which are added as keys too.
				String[] tags = str.split(" ");
				for(String tag : tags)
				{
					if(!map.containsKey(tag))
					{
						map.put(tag, tag);
					}
				}
				c.moveToNext();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (c != null) {
				c.close();				
			}
			if (db != null) {
				db.close();				
			}
		}
		return map;
	}
	
	/**
	 * Uses strict grouping, as described in the three-argument overload below.
	 */
	public static List<BookDir> getBookDirByRootName(Context context,String rootName)
	{
		return getBookDirByRootName(context, rootName, true);
	}
	
	/**
	 * 根据分类名获取该分类的名字和数量的目录列表
	 * @param rootName  分类名
	 * @return
	 */
	public static List<BookDir> getBookDirByRootName(Context context,String rootName,
			boolean strict)
	{
		List<BookDir> list = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		
		try
		{
			db = context.openOrCreateDatabase("E-ZINE", SQLiteDatabase.OPEN_READWRITE, null);
			
			StringBuffer sb = new StringBuffer();
			// Strict mode first picks the names having at least one issue whose ROOTTAG contains
			// rootName, then counts every issue of those names whatever its tag; the other mode
			// counts only the matching issues. Example: with rootName news and a name with three
			// issues of which one is tagged news, strict gives 3 and the other mode gives 1. LIKE
			// with % on both sides also matches inside longer tags.
			if(strict)
			{
				sb.append("SELECT ");
				sb.append("A.ID,A.NAME,A.FACE,COUNT(1) SIZE FROM T_BOOK A,");
				sb.append("(SELECT DISTINCT NAME FROM T_BOOK WHERE ROOTTAG LIKE '%");
				sb.append(check(rootName));
				sb.append("%') B ");
				sb.append("WHERE A.NAME=B.NAME GROUP BY A.NAME");		
			}
			else
			{
				sb.append("SELECT ");
				sb.append("ID,NAME,FACE,COUNT(1) SIZE ");
				sb.append("FROM T_BOOK WHERE ROOTTAG LIKE ");
				sb.append("'%" + check(rootName) + "%' ");
				sb.append("GROUP BY NAME");
			}
			c = db.rawQuery(sb.toString(), null);
			if(c != null)
			{
				int len = c.getCount();
				list = new ArrayList<BookDir>();
				c.moveToFirst();
				for(int i=0;i<len;i++)
				{
					// Only name, cover and count are read; the ID column is selected but skipped,
					// and the cover comes from whichever row SQLite picks for the group.
					BookDir dir = new BookDir();
					dir.setName(c.getString(1));
					dir.setFace(c.getString(2));
					dir.setTotal(c.getInt(3));
					list.add(dir);
					c.moveToNext();
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (c != null) {
				c.close();
			
			}
			if (db != null) {
				db.close();				
			}
			c = null;
		}
		return list;
	}
	
	/**
	 * 根据分类名和名字获取该分类下的所有书籍
	 * @param rootName 分类名
	 * @param name 名字
	 * @return
	 */
	public static List<Book> getBooksByTagAndName(Context context,String rootName,String name)
	{
		List<Book> list = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		try
		{
			db = context.openOrCreateDatabase("E-ZINE", SQLiteDatabase.OPEN_READWRITE, null);
			
			// All issues of one name whose ROOTTAG contains rootName, newest ID first; as with the
			// other list readers, null comes back only when the query failed.
			StringBuffer sb = new StringBuffer();
			sb.append("SELECT ");
			sb.append("ID,NAME,TYPE,EZINEORDER,DATE,DESC,FACE,FILEPATH,ROOTTAG,READTIME,SIZE,READPAGE,TOTALPAGE,PAGEDESC ");
			sb.append("FROM T_BOOK WHERE ");
			sb.append("ROOTTAG LIKE ");	
			sb.append("'%" +check(rootName) + "%' ");
			sb.append("AND ");
			sb.append("NAME=");
			sb.append("'" + check(name) + "' ");
			sb.append("ORDER BY ID DESC");
			c = db.rawQuery(sb.toString(), null);
			if(c != null)
			{
				int len = c.getCount();
				list = new ArrayList<Book>();
				c.moveToFirst();
				for(int i=0;i<len;i++)
				{
					Book book = new Book();
					book.setId(c.getString(0));
					book.setName(c.getString(1));
					book.setType(c.getString(2));
					book.setEzineOrder(c.getString(3));
					book.setDate(c.getString(4));
					book.setDesc(c.getString(5));
					book.setFace(c.getString(6));
					book.setFilePath(c.getString(7));
					book.setRootTag(c.getString(8));
					book.setReadTime(c.getString(9));
					book.setSize(c.getString(10));
					book.setReadPage(c.getInt(11));
					book.setTotalPage(c.getInt(12));		
					book.setPageDesc(c.getString(13));
					list.add(book);
					c.moveToNext();
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (c != null) {
				c.close();			
			}
			if (db != null) {
				db.close();				
			}
		}
		return list;
	}
	
	/**
	 * Same mapping and ID ordering as getBooksByTagAndName, but filtered by exact name only.
	 */
	public static List<Book> getBooksByName(Context context,String name)
	{
		List<Book> list = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		try
		{
			db = context.openOrCreateDatabase("E-ZINE", SQLiteDatabase.OPEN_READWRITE, null);
			
			StringBuffer sb = new StringBuffer();
			sb.append("SELECT ");
			sb.append("ID,NAME,TYPE,EZINEORDER,DATE,DESC,FACE,FILEPATH,ROOTTAG,READTIME,SIZE,READPAGE,TOTALPAGE,PAGEDESC ");
			sb.append("FROM T_BOOK WHERE ");
			sb.append("NAME=");
			sb.append("'" + check(name) + "' ");
			sb.append("ORDER BY ID DESC");
			c = db.rawQuery(sb.toString(), null);
			if (c != null) {
				int len = c.getCount();
				list = new ArrayList<Book>();
				c.moveToFirst();
				for (int i = 0; i < len; i++) {
					Book book = new Book();
					book.setId(c.getString(0));
					book.setName(c.getString(1));
					book.setType(c.getString(2));
					book.setEzineOrder(c.getString(3));
					book.setDate(c.getString(4));
					book.setDesc(c.getString(5));
					book.setFace(c.getString(6));
					book.setFilePath(c.getString(7));
					book.setRootTag(c.getString(8));
					book.setReadTime(c.getString(9));
					book.setSize(c.getString(10));
					book.setReadPage(c.getInt(11));
					book.setTotalPage(c.getInt(12));
					book.setPageDesc(c.getString(13));
					list.add(book);
					c.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			
			}
			if (db != null) {
				db.close();				
			}
		}
		return list;
	}
	
	/**
	 * Returns the first row with this ID, or null. id is quoted but not passed through check, so a
	 * quote inside it makes the statement invalid; the exception is caught and null is returned.
	 */
	public static Book getBookById(Context context,String id)
	{
		Book book = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = context.openOrCreateDatabase("E-ZINE", SQLiteDatabase.OPEN_READWRITE, null);

			StringBuffer sb = new StringBuffer();
			sb.append("SELECT ");
			sb.append("ID,NAME,TYPE,EZINEORDER,DATE,DESC,FACE,FILEPATH,ROOTTAG,READTIME,SIZE,READPAGE,TOTALPAGE,PAGEDESC ");
			sb.append("FROM T_BOOK WHERE ");
			sb.append("ID=");
			sb.append("'" + id + "' ");
			c = db.rawQuery(sb.toString(), null);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				book = new Book();
				book.setId(c.getString(0));
				book.setName(c.getString(1));
				book.setType(c.getString(2));
				book.setEzineOrder(c.getString(3));
				book.setDate(c.getString(4));
				book.setDesc(c.getString(5));
				book.setFace(c.getString(6));
				book.setFilePath(c.getString(7));
				book.setRootTag(c.getString(8));
				book.setReadTime(c.getString(9));
				book.setSize(c.getString(10));
				book.setReadPage(c.getInt(11));
				book.setTotalPage(c.getInt(12));
				book.setPageDesc(c.getString(13));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			
			}
			if (db != null) {
				db.close();				
			}
		}
		return book;		
	}
	
	/**
	 * 根据阅读完整路径得到Book
	 */
	public static Book getBookByPath(Context context, String path) {
		// Exact FILEPATH match returning the first row; no row and a failed query both give null.
		Book book = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = context.openOrCreateDatabase("E-ZINE", SQLiteDatabase.OPEN_READWRITE, null);
			
			StringBuffer sb = new StringBuffer();
			sb.append("SELECT ");
			sb.append("ID,NAME,TYPE,EZINEORDER,DATE,DESC,FACE,FILEPATH,ROOTTAG,READTIME,SIZE,READPAGE,TOTALPAGE,PAGEDESC ");
			sb.append("FROM T_BOOK WHERE ");
			sb.append("FILEPATH=");
			sb.append("'" + check(path) + "' ");
			c = db.rawQuery(sb.toString(), null);
			
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				book = new Book();
				book.setId(c.getString(0));
				book.setName(c.getString(1));
				book.setType(c.getString(2));
				book.setEzineOrder(c.getString(3));
				book.setDate(c.getString(4));
				book.setDesc(c.getString(5));
				book.setFace(c.getString(6));
				book.setFilePath(c.getString(7));
				book.setRootTag(c.getString(8));
				book.setReadTime(c.getString(9));
				book.setSize(c.getString(10));
				book.setReadPage(c.getInt(11));
				book.setTotalPage(c.getInt(12));
				book.setPageDesc(c.getString(13));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			
			if (db != null) {
				db.close();
			}
		}
		
		return book;
	}
	
	/**
	 * 获取所有期刊的（名字，数量，封面）列表
	 * @return
	 */
	public static List<BookDir> getAllBookCategory(Context context)
	{
		List<BookDir> list = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		try
		{
			db = context.openOrCreateDatabase("E-ZINE", SQLiteDatabase.OPEN_READWRITE, null);
			
			StringBuffer sb = new StringBuffer();
			// Groups every book whose FILEPATH does not start with nd: by name and counts its
			// issues; the cover is taken from whichever row SQLite picks for each group.
			sb.append("SELECT ");
			sb.append("ID,NAME,FACE,COUNT(1) SIZE ");
			sb.append("FROM T_BOOK where FILEPATH not like 'nd:%'");
			sb.append("GROUP BY NAME");
			c = db.rawQuery(sb.toString(), null);
			if(c != null)
			{
				int len = c.getCount();
				list = new ArrayList<BookDir>();
				c.moveToFirst();
				for(int i=0;i<len;i++)
				{
					BookDir dir = new BookDir();
					dir.setName(c.getString(1));
					dir.setFace(c.getString(2));
					dir.setTotal(c.getInt(3));
					list.add(dir);
					c.moveToNext();
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (c != null) {
				c.close();			
			}
			if (db != null) {
				db.close();			
			}
		}
		return list;
	}
	
	/**
	 * Default pattern yyyy-MM-dd HH:mm, minute precision, in the device's default time zone and
	 * locale.
	 */
	public static String getDateFromMills(long millis)
	{
		return getDateFromMills(millis, "yyyy-MM-dd HH:mm");
	}
	
	/**
	 *获得制定时间 制定格式的日期
	 */
	public static String getDateFromMills(long millis,String format)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(millis);
		// A new SimpleDateFormat is made on every call, so concurrent callers never share one
		// formatter instance.
		SimpleDateFormat d = new SimpleDateFormat(format, Locale.getDefault());
		return d.format(cal.getTime());
	}
	
	/**
	 * Used for bound arguments so that a null is stored as an empty string.
	 */
	private static String orEmpty(String str) {
		return str == null ? "" : str;
	}
	
	/**
	 * Prepares a value for placement inside single quotes in SQL text: null becomes an empty
	 * string and each ' is doubled, so it's becomes it''s. The surrounding quotes are added by the
	 * callers.
	 */
	public static String check(String str)
	{
		if(str == null)
		{
			return "";
		}
		if(str.indexOf("'") >= 0)
		{
			return str.replaceAll("'", "''");
		}
		else
		{
			return str;
		}
	}
	
	/**
	 * Standalone check of the date formatting: prints one fixed millisecond value in the default
	 * pattern, using the JVM's default time zone and locale.
	 */
	public static void main(String[] args)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(1179735069740L);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
		String date = df.format(cal.getTime());
		System.out.println(date);
	}
	
	/**
	 * 判断是否有正在下载的书籍
	 * @return
	 */
	public static boolean hasDownloading(){
		// getDownloadData already drops rows in state 2, so only unfinished rows are scanned; the
		// first with state 0 (DOWNLOAD_STATE_DOWNLOAD), 3 (DOWNLOAD_STATE_WAIT) or 4 returns true,
		// while paused rows in state 1 do not count.
		List<DownloadData> datas = getDownloadData(ApplicationInit.baseContext);
		if(datas != null && !datas.isEmpty()){
			Iterator<DownloadData> iterator = datas.iterator();
			while (iterator.hasNext()) {
				DownloadData dd = iterator.next();
				int state = dd.getDownloadState();
				if(state == DBUtil.DOWNLOAD_STATE_DOWNLOAD || state == DBUtil.DOWNLOAD_STATE_WAIT || state == 4){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * 删除某期刊
	 * 
	 * @param name
	 * @return
	 */
	public static boolean deleteBook(Context context, String name) {
		boolean flag = false;
		SQLiteDatabase db = context.openOrCreateDatabase("E-ZINE",
				SQLiteDatabase.OPEN_READWRITE, null);
		try {
			// Removes every issue whose name equals the trimmed name; a null name throws from trim
			// inside the try, so false is returned, and the database is closed after the try in
			// every case.
			String sql = "delete  " + "from T_BOOK " + "where NAME='"
					+ check(name.trim()) + "';";
			db.execSQL(sql);
			flag = true;
		} catch (Exception e) {
		}
		db.close();
		return flag;
	}
	
	/**
	 * Removes the rows whose FILEPATH equals the trimmed path; returns false only if the delete
	 * threw, including a null path failing at trim.
	 */
	public static boolean deleteBookByFilePath(Context context, String filepath) {
		boolean flag = false;
		SQLiteDatabase db = context.openOrCreateDatabase("E-ZINE",
				SQLiteDatabase.OPEN_READWRITE, null);
		try {
			String sql = "delete  " + "from T_BOOK " + "where FILEPATH='"
					+ check(filepath.trim()) + "';";
			db.execSQL(sql);
			flag = true;
		} catch (Exception e) {
		}
		db.close();
		return flag;

	}
	/*
	 * 待下载杂志数据
	 */
	public static ArrayList<DownloadData> getDownloadData(Context context) {
		SQLiteDatabase db = null;
		Cursor c = null;

		// Starts as an empty list, so callers get an empty list rather than null when the query
		// finds nothing or fails before any row is mapped.
		ArrayList<DownloadData> listDown = new ArrayList<DownloadData>(0);
		try {
			db = context.openOrCreateDatabase("E-ZINE",
					SQLiteDatabase.OPEN_READWRITE, null);
			String sql = "select * from " + "Download" + ";";
			c = db.rawQuery(sql, null);

			if (c != null) {
				if (c.moveToFirst()) {
					int length = c.getCount();
					listDown = new ArrayList<DownloadData>(length);
					for (int i = 0; i < length; i++) {
						// Rows whose state text is 2 (finished) are skipped, but the cursor still
						// advances, so the loop visits each of the getCount rows once. A NULL
						// state here throws, and the catch returns the list holding the rows
						// mapped so far.
						if (c.getString(5).equals("2")) { // 把下载完的去除
							c.moveToNext();
						} else {
							DownloadData dd = new DownloadData();
							dd.setType(c.getInt(0));// 类型
							dd.setTypeName(c.getString(11)); // 分类名字
							dd.setBookId(c.getString(12)); // bookId
							dd.setId(c.getString(1));
							dd.setDownloadUrl(c.getString(3));// 下载地址
							dd.setSize(c.getString(4));
							dd.setDownloadState(Integer.parseInt(c.getString(5)));// 状态
							dd.setName(c.getString(10));// 杂志名字
							dd.setCurrentSize(c.getString(6));// 当前下载大小
							dd.setPath(c.getString(2));
							dd.setMode(c.getInt(13));
							
							final long nowSize = Utils
									.getInt(dd.getCurrentSize()); // 下载大小
							final long totalSize = Utils
									.getInt(dd.getSize()); // 总大小
							
							// Progress is a whole percentage computed in long arithmetic: 512 of
							// 2048 gives 51200 / 2048 = 25. A total of 0 leaves progress unset,
							// which avoids dividing by zero.
							if (totalSize != 0) {
								dd.setProcess((int) ((nowSize * 100) / totalSize)); // 进度
							}

							listDown.add(dd);
							c.moveToNext();
						}
					}
					c.close();
					db.close();
					return listDown;
				} else {
					c.close();
					db.close();
					return listDown;
				}
			}
		} catch (Exception e) {
			if (db != null) {
				db.close();
			}
			e.printStackTrace();
		}
		return listDown;
	}
	/*
	 * 即时杂志数据
	 */
	public static DownloadData getDownloadData(Context context,int Type, String Id) {
		// No try wraps this method, so a failed query or a non-numeric DownloadState throws to the
		// caller. A matching row is mapped with the same positions and progress rule as the list
		// version, without skipping finished rows.
		SQLiteDatabase db = context.openOrCreateDatabase("E-ZINE", SQLiteDatabase.OPEN_READWRITE, null);
		String sql = "select * from " + "Download"
				+ " where Type='" + Type
				+ "' and Id='" + check(Id) + "';";
		Cursor c = db.rawQuery(sql, null);
		DownloadData dd = new DownloadData();
		if (c != null) {
			if(c.moveToFirst()){
				dd.setType(c.getInt(0));//类型
				dd.setTypeName(c.getString(11)); //分类名字
				dd.setBookId(c.getString(12));  //bookId
				dd.setId(c.getString(1));
				dd.setDownloadUrl(c.getString(3));//下载地址
				dd.setSize(c.getString(4));
				int temp = Integer.parseInt(c.getString(5));
				dd.setDownloadState(temp);//状态
				dd.setName(c.getString(10));//杂志名字
				dd.setCurrentSize(c.getString(6));//当前下载大小
				dd.setPath(c.getString(2));
				dd.setMode(c.getInt(13));
				
				final long nowSize = Utils.getInt(dd.getCurrentSize()); // 下载大小
				final long totalSize = Utils.getInt(dd.getSize()); // 总大小

				if (totalSize != 0) {
					dd.setProcess((int) ((nowSize * 100) / totalSize)); // 进度
		  		}
				
				String path = c.getString(2);
				
				File file = new File(path);
	  			// A finished row whose file no longer exists is deleted and null is returned, the
	  			// same cleanup getDownloadState does, so null means either no row or a stale row
	  			// just removed.
	  			if(!file.exists() && temp==DOWNLOAD_STATE_END)
	  		    {
	  				String deleteSql = "Delete From Download " +
	  						"Where Type='"
						+ Type + "' and Id='" + check(Id) + "';";
					db.execSQL(deleteSql);
					c.close();
					db.close();
					return null; // 相当于下载的文件已被删除
	  		    }		  			
	  				
				c.close();
				db.close();
				return dd;
			}else{
				c.close();
				db.close();
				return null;
			}
			
		}
		db.close();
		return null;
	}

	/*
	 * 按类型下载的所有完成杂志信息
	 */
	public static ArrayList<DownloadData> getDownloadAchieveDataByType(int Type,Context context) {
		// Lists the finished rows (state 2) of one type; unlike the list reader above it returns
		// null, not an empty list, when there are none. State, current size and progress are not
		// set on these objects.
		SQLiteDatabase db = context.openOrCreateDatabase("E-ZINE", SQLiteDatabase.OPEN_READWRITE, null);
		String sql = "select * from " + "Download" 
				+ " where Type='"+ Type 
				+ "' and DownloadState='" + "2"
				+ "';";
		Cursor c = db.rawQuery(sql, null);
        
		if (c != null) {
			if(c.moveToFirst()){
				int length = c.getCount();
				ArrayList<DownloadData> listDown = new ArrayList<DownloadData>();
		     	for (int i = 0; i < length ; i++) {
	    		    DownloadData dd = new DownloadData();
		     	    dd.setType(c.getInt(0));//类型
		     	    dd.setTypeName(c.getString(11)); //分类名字
		     	    dd.setBookId(c.getString(12));  //bookId
	    			dd.setId(c.getString(1));
	    			dd.setDownloadUrl(c.getString(3));//下载地址
	    			dd.setSize(c.getString(4));
	    			dd.setName(c.getString(10));//杂志名字
	    			dd.setPath(c.getString(2));
	    			dd.setMode(c.getInt(13));
	    			listDown.add(dd);
	    			c.moveToNext();
		     	}
				c.close();
				db.close();
				return listDown;
			}
			else{
				c.close();
				db.close();
				return null;
			}
		}		
		return null;
	}

	/*
	 * 按类型下载的所有完成杂志数目
	 */
	public static int getDownloadAchieveNumByType(int Type,Context context) {
		// Counts the finished rows of one type by fetching them and reading getCount; 0 means
		// none.
		SQLiteDatabase db = context.openOrCreateDatabase("E-ZINE", SQLiteDatabase.OPEN_READWRITE, null);
		String sql = "select * from " + "Download"
				+ " where Type='"             + Type
				+ "' and DownloadState='" + "2"
				+ "';";
		Cursor c = db.rawQuery(sql, null);
		
		if (c != null) {
			if(c.moveToFirst()){
				int length = c.getCount();
				c.close();
				db.close();
				return length;
			}
			else{
				c.close();
				db.close();
				return 0;
			}
		}	
	
		db.close();
		return 0;
	}
	/*
	 * 删除指定下载表中的数据信息
	 */
	public static boolean deleteDownloadData(Context context,
			int Type, String Id, String path) {
		boolean flag = false;
		SQLiteDatabase db = context.openOrCreateDatabase("E-ZINE",
				SQLiteDatabase.OPEN_READWRITE, null);
		try {
			// Matches on Id or Path within the type, the same condition getDownloadState uses to
			// find a row, so every row that method could report is removed; false only if the
			// delete threw.
			String sql = "delete  " 
					+ "from Download "
					+ "where Type='" + Type
					+ "' and (Id='" + check(Id) + "' Or Path = '"
					+ check(path) + "');";
			db.execSQL(sql);
			flag = true;
		} catch (Exception e) {
			
		}
		db.close();
		return flag;
	}
	
	/**
	 * 得到已下载杂志路径
	 * @return String 杂志路径
	 */
	public static String getDownloadMagazinePath(Context context,String magazineName,String magazineNumber) {
		// Returns column 2 (the third column) of the first DownloadState row for this name and
		// number, or null when there is none; query failures are thrown to the caller.
		SQLiteDatabase db = context.openOrCreateDatabase("E-ZINE", SQLiteDatabase.OPEN_READWRITE, null);
		String sql = "select * from " + "DownloadState" 
		+ " where MagazineName='"   + check(magazineName) 
		+ "' and MagazineNumber='"  + check(magazineNumber) 
		+ "';";
		Cursor c = db.rawQuery(sql, null);
		if (c != null) {
			if(c.moveToFirst()){
				String MagazineNumber = c.getString(2);
				c.close();
				db.close();
				return MagazineNumber;
			}else{
				c.close();
				db.close();
				return null;
			}
			
		}		
		db.close();
		return null;
	}
	
	/**
	 * 得到下载期刊的当前下载大小
	 * @return 当前下载大小,当没有该条记录时返回0
	 */
	public static long getDownloadCurrentSize(Context context,int Type,String Id) {
		
		SQLiteDatabase db = context.openOrCreateDatabase("E-ZINE", SQLiteDatabase.OPEN_READWRITE, null);
		// Type and Id are bound, so Id needs no escaping; DownloadSize at column 6 is parsed as a
		// long, NULL giving 0, and a non-numeric value throws NumberFormatException to the caller.
		String sql = "select * from " + "Download" + " where Type=? and Id=?;";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(Type), String.valueOf(Id) });
		if (c != null) {
			if(c.moveToFirst()){
				String CurrentSize = c.getString(6);
				c.close();
				db.close();
				return CurrentSize != null ? Long.parseLong(CurrentSize) : 0;
			}else{
				c.close();
				db.close();
				return 0;
			}			
		}
		db.close();
		return 0;
	}
	
	/**
	 * 得到下载期刊的总大小
	 * @return 总大小,当没有该条记录时返回0
	 */
	public static long getDownloadTotalSize(Context context,int Type,String Id) {
		
		SQLiteDatabase db = context.openOrCreateDatabase("E-ZINE", SQLiteDatabase.OPEN_READWRITE, null);
		// Same lookup as getDownloadCurrentSize but reads Size at column 4; since
		// insertDownloadData starts Size at "0", 0 is returned both for a new row and for no row
		// at all.
		String sql = "select * from " + "Download" + " where Type=? and Id=?;";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(Type), String.valueOf(Id) });
		if (c != null) {
			if(c.moveToFirst()){
				String Size = c.getString(4);
				c.close();
				db.close();
				return Size != null ? Long.parseLong(Size) : 0;
			}else{
				c.close();
				db.close();
				return 0;
			}			
		}
		db.close();
		return 0;
	}
	
}
