/*
 * Keeps the app's local SQLite store for downloads, magazine subscriptions, the local book shelf
 * and an auto-update marker, all through one static SQLiteDatabase that every instance shares.
 * Constructing an EZineDB opens or creates the database and replaces that shared handle, so an
 * instance must exist before any method runs, including the static getDownloadAchieveNumByType.
 * The init methods create the T_BOOK, Download and SubscribeState tables, and must run before the
 * methods that read or write them. Most methods build SQL by concatenation, pass caller text
 * through check, and read "select *" rows by column position, so the order of the CREATE and ALTER
 * columns is what those readers depend on.
 */
package com.tormelin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;
import com.tormelin.bookread.ndb.db.bean.BookDir;
import com.tormelin.bookread.ndb.db.bean.DownloadManagerData;
import com.tormelin.changdulib.parser.ndb.NDBUtil;
import com.tormelin.changdulib.parser.ndb.bean.Book;
import com.tormelin.changdulib.util.Utils;
import com.tormelin.changdulib.util.storage.StorageUtils;
import com.tormelin.download.DownloadData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EZineDB 
{
    /**
     * Passed to openOrCreateDatabase, so changing the prefix or the name makes the app open a
     * different database file and lose sight of the existing rows.
     */
    public static final String DATABASE_NAME = DatabaseConfig.prefix + "E-ZINE";
    
    // 数据库操作的实例，保存为静态对象，以便其他对象使用
	private static SQLiteDatabase db = null;
    
    // 下载状态
    public static final int DOWNLOAD_STATE_UNDOWNLOAD = -1; // 未下载
    /**
     * The DownloadState column stores these states as decimal text, so DOWNLOAD_STATE_END is
     * written as "2". getDownloadData compares against that literal, and the readers turn the text
     * back into an int with Integer.parseInt.
     */
    public static final int DOWNLOAD_STATE_DOWNLOAD = 0; // 下载中
    public static final int DOWNLOAD_STATE_PAUSE = 1; // 暂停
    public static final int DOWNLOAD_STATE_END = 2; // 结束
    public static final int DOWNLOAD_STATE_WAIT = 3; // 等待

    /**
     * A static flag that is shared across all instances. In this class it is only read and written
     * through isNewDownLoad and setNewDownLoad.
     */
    private static boolean newDownLoad = false;

    /***************************************************************************
     * EZineDB构造方法,在该方法中打开已有的数据库,如果该数据库不存在则创建新的数据库
     **************************************************************************/

    public EZineDB()
    {
    	try
    	{
    		
    		// If this call throws, the exception is printed and db keeps whatever it held before,
    		// which is null on the very first construction. Any method called after that runs
    		// against that value.
    		db = ApplicationInit.baseContext.openOrCreateDatabase(DATABASE_NAME,Context.MODE_PRIVATE, null);
    	}
    	catch (Exception e)
    	{
			e.printStackTrace();
		}
    }

    /**
     * Each book row is keyed by ID, which insertOneBook fills with a millisecond timestamp in text
     * form. An empty READTIME marks a book that has never been read.
     */
    public final static String BOOK_TABLE = "T_BOOK"; // 本地书库概要表

    /**
	 * 初始化本地书籍库
	 * 
	 * @return
	 */
    public boolean initBookDB()
    {
        // Returns false only when the CREATE statement throws. Because of IF NOT EXISTS, calling
        // this again does nothing to an existing table, including one with different columns. The
        // book readers name their columns in each SELECT, so their indexes follow that list and
        // not this order.
        boolean bl = true;
        try
        {
        	StringBuffer create = new StringBuffer();
        	create.append("CREATE TABLE IF NOT EXISTS ").append(BOOK_TABLE).append("(");
        	create.append("ID VARCHAR(20) PRIMARY KEY,");
        	create.append("NAME VARCHAR(255),");
        	create.append("TYPE VARCHAR(10),");
        	create.append("EZINEORDER VARCHAR(15),");
        	create.append("DATE VARCHAR(20),");
        	create.append("DESC VARCHAR(255),");
        	create.append("FACE VARCHAR(255),");
        	create.append("FILEPATH VARCHAR(255),");
        	create.append("ROOTTAG VARCHAR(255),");
        	create.append("READTIME VARCHAR(20),");
        	create.append("SIZE VARCHAR(20),");
        	create.append("PAGEDESC VARCHAR(20),");
        	create.append("READPAGE INTEGER,");
        	create.append("TOTALPAGE INTEGER);");
            db.execSQL(create.toString());
        }
        catch (Exception e)
        {
        	e.printStackTrace();
            bl = false;
        }
        return bl;
    }
    
    /**
     * Returns false when the CREATE or any of the upgrade steps throws. If a step fails, the
     * version stays at its last successful value and that step is tried again on the next call.
     */
    public boolean initDownloadManagerDB()
    {
        boolean bl = true;
        try
        {
            // The base columns sit at these positions: Type 0, Id 1, Path 2, DownloadURL 3, Size
            // 4, DownloadState 5, DownloadSize 6, PostFileName 7, CreateTime 8, LocalName 9 and
            // Name 10. The upgrades below append type_name at 11, bookID at 12 and mode at 13, and
            // every "select *" reader in this class uses these numbers.
            db.execSQL("CREATE TABLE IF NOT EXISTS Download(Type INTEGER,Id VARCHAR,Path VARCHAR,DownloadURL VARCHAR,Size VARCHAR,DownloadState VARCHAR,DownloadSize VARCHAR,PostFileName VARCHAR,CreateTime VARCHAR,LocalName VARCHAR,Name VARCHAR);");
            // 按数据库版本逐步升级Download表的字段
            if(db.getVersion() == 0){
                // The three checks run one after another rather than as else-if branches. A new
                // database starts at version 0, passes through all three steps and ends at version
                // 3, while one already at version 2 only gains the mode column. The version
                // belongs to the whole database file, and this is the only method that sets it
                // here.
                db.execSQL("alter table Download add type_name VARCHAR");
                db.setVersion(1);
            }
            if(db.getVersion() == 1){
                db.execSQL("alter table Download add bookID VARCHAR");
                db.setVersion(2);
            }
            if(db.getVersion() == 2){
                db.execSQL("alter table Download add mode int");
                db.setVersion(3);
            }
        }
        catch (Exception e)
        {
        	e.printStackTrace();
            bl = false;
        }
        return bl;
    }
    /**
     * Unlike the other init methods, this one does not print a failure; it only reports it as
     * false. The columns sit at MagazineName 0, ZineID 1, State 2, SubscribeTime 3, PosterFilePath
     * 4 and UserName 5, and the readers below take State with getInt(2).
     */
    public boolean initSubscribeManagerDB()
    {
        boolean bl = true;
        try
        {
            db.execSQL("CREATE TABLE IF NOT EXISTS SubscribeState (MagazineName VARCHAR,ZineID VARCHAR,State int,SubscribeTime long,PosterFilePath VARCHAR,UserName VARCHAR);");

        }
        catch (Exception e)
        {
            bl = false;
        }
        return bl;
    }

    /**
     * Text values are quoted after check, while state and createTime are written as bare numbers.
     * Nothing rejects a duplicate, so calling this twice for the same magazine and user adds a
     * second row, and the lookups below read only the first row that matches.
     */
    public boolean insertSubscribeManagerData(String magazineName, String magazineNumber, int state, long createTime, String postFileName,String userName) {
        boolean bl = true;
        try {
            db.execSQL("insert into SubscribeState(MagazineName,ZineID,State,SubscribeTime,PosterFilePath,UserName) values('" + check(magazineName) + "','" + check(magazineNumber) + "'," + state + "," + createTime + ",'" + check(postFileName) + "','" + check(userName) + "');");
        } catch (Exception e) {
            bl = false;
        }
        return bl;
    }

    /**
     * SQLite matches column names without regard to case, so ZineId here refers to the ZineID
     * column, and the int id is compared as quoted text. The method returns true even when no row
     * matches, because execSQL reports no row count.
     */
    public boolean changeSubscribeState(int id, int state,String userName) {
        boolean bl = true;
        try {
            db.execSQL("UPDATE  SubscribeState SET State=" + state + " WHERE ZineId='" + id + "' AND UserName='"+check(userName)+"';");
        } catch (Exception e) {
            bl = false;
        }

        return bl;
    }

    /**
     * Returns the State of the first row that matches the id and the user. It returns 0 when no
     * row matches or the query throws, so a stored state of 0 looks the same as having no record.
     */
    public int getSubscribeState(int id, String userName) {
        int magazineState = 0;

        Cursor cursor = null;
        try
        {
            cursor = db.rawQuery("select * from SubscribeState where ZineId=" + id+" and UserName ='"+check(userName) + "';", null);
            if (cursor.getCount() == 0) {
                cursor.close();
                return 0;
            }

            cursor.moveToFirst();
            magazineState = cursor.getInt(2);
        }
        catch (Exception e) {
            magazineState = 0;
        }
        finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return magazineState;
    }

    /**
     * 用户是否订阅此杂志
     * @param id
     * @return
     */
    public boolean subscribeMagazineIsInDB(int id, String userName) {
        // True once at least one SubscribeState row exists for this id and user, whatever its
        // State is. A query error gives false.
        boolean contains = false;
        Cursor cursor = null;
        try
        {
            cursor = db.rawQuery("select * from SubscribeState where ZineId=" + id+" and UserName ='" + check(userName) + "';", null);
            if (cursor.getCount() == 0)
            {
                contains = false;
            }
            else
                contains =  true;
        }
        catch(Exception e){
            contains = false;
        }
        finally {
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }
        return contains;
    }
    /**
     * This variant has no try block, so a query failure is thrown to the caller instead of
     * becoming 0. It matches on magazine name instead of id and returns the first row's State, or
     * 0 when no row matches.
     */
    public int getSubscribeStateByName(String magazineName, String userName) {
        int magazineState = 0;
        Cursor cursor = db.rawQuery("select * from SubscribeState where MagazineName='" + check(magazineName)+"' and UserName='"+check(userName) + "';", null);
        if (cursor.getCount() == 0) {
            cursor.close();
            return 0;
        }
        cursor.moveToFirst();
        magazineState = cursor.getInt(2);
        cursor.close();
        return magazineState;
    }

    /**
     * Records dp as already finished: Size is "0", the state is DOWNLOAD_STATE_END written as "2",
     * and the creation time is the current time. The null poster file name becomes an empty string
     * through check. DownloadSize is not in this insert, so it stays NULL, which
     * getDownloadCurrentSize reads as 0. A null dp returns false without touching the database.
     */
    public boolean insertDownloadData(DownloadData dp) {
        if (dp != null)
            return insertDownloadData(dp.getType(), dp.getId(), dp.getPath(), dp.getDownloadUrl(), "0", "" + DOWNLOAD_STATE_END, null, System.currentTimeMillis() + "", dp.getName(),dp.getTypeName(),dp.getBookId(),dp.getMode());
        return false;
    }

    /**
     * Every value is written inside quotes, including the numbers type and mode; check turns a
     * null into an empty string. LocalName is never written. No constraint makes Type and Id
     * unique, so a second insert for the same pair leaves two rows, and the single-row lookups
     * below read only the first.
     */
    public boolean insertDownloadData(int type, String id, String path, String downloadURL, String size, String downloadState, String postFileName, String createTime, String name,String typeName,String bookId,int mode) {
        boolean bl = true;
        try {
            db.execSQL("insert into Download(Type,Id,Path,DownloadURL,Size,DownloadState,PostFileName,CreateTime,Name,type_name,bookID,mode) values('" + type + "','" + check(id) + "','" + check(path) + "','" + check(downloadURL) + "','" + check(size) + "','" + check(downloadState) + "','" + check(postFileName) + "','" + check(createTime) + "','" + check(name) + "','"+check(typeName)+"','"+check(bookId)+"','"+mode+"');");
        } catch (Exception e) {
            e.printStackTrace();
            bl = false;
        }
        return bl;
    }

    /**
     * Reads the first matching DownloadState row by position, from 0 to 8. Size and CreateTime go
     * through Long.parseLong outside any try block, so NULL or non-numeric text is thrown to the
     * caller. A NULL download size is skipped and left unset. With no matching row, the method
     * returns null.
     */
    public DownloadManagerData getDownloadManagerData(String magazineName, String magazineNumber) {
        DownloadManagerData downData = null;

        Cursor cursor = db.rawQuery("select * from DownloadState where MagazineName='" + check(magazineName) + "' and MagazineNumber='" + check(magazineNumber) + "';", null);
        if (cursor != null) {
            if (!cursor.moveToFirst()) {
                cursor.close();
                return null;
            }
            downData = new DownloadManagerData();
            downData.setMagazineName(cursor.getString(0));
            downData.setMagazineNumber(cursor.getString(1));
            downData.setPath(cursor.getString(2));

            downData.setDownloadURL(cursor.getString(3));
            downData.setSize(Long.parseLong(cursor.getString(4)));
            downData.setDownloadState(cursor.getString(5));
            if (cursor.getString(6) != null) {
                downData.setDownloadSize(Long.parseLong(cursor.getString(6)));
            }
            downData.setPostFileName(cursor.getString(7));
            downData.setCreateTime(Long.parseLong(cursor.getString(8)));

            cursor.moveToNext();
            cursor.close();
        }
        return downData;
    }

	/**
	 * Builds one DownloadData for each finished row of the given type, mapping columns by their
	 * Download table positions. It returns null, not an empty list, when nothing matches, so
	 * callers have to test for null. The download state and the progress are not set on these
	 * objects.
	 */
	public ArrayList<DownloadData> getDownloadAchieveDataByType(int type) {
		ArrayList<DownloadData> downloadDatas = null;
		// DOWNLOAD_STATE_END is concatenated into the text, so the query compares DownloadState
		// with '2', and Type is compared as quoted text.
		Cursor cursor = db.rawQuery("select * from Download where Type='" + type +  "' and DownloadState='"+DOWNLOAD_STATE_END + "';",null);
		if (cursor != null) {
			if (!cursor.moveToFirst()) {
				cursor.close();
				return null;
			}
			int size = cursor.getCount();
			downloadDatas = new ArrayList<DownloadData>();
			for (int i = 0; i < size; i++) {
				DownloadData dp = new DownloadData();
				dp.setType(cursor.getInt(0));
				dp.setTypeName(cursor.getString(11));
				dp.setBookId(cursor.getString(12));
				dp.setId(cursor.getString(1));
				dp.setDownloadUrl(cursor.getString(3));
				dp.setSize(cursor.getString(4));
				dp.setName(cursor.getString(10));
				dp.setPath(cursor.getString(2));
				dp.setMode(cursor.getInt(13));

				downloadDatas.add(dp);
				cursor.moveToNext();
			}
		} else {
			return null;
		}
		cursor.close();
		return downloadDatas;
	}
	
	/**
	 * The static counterpart of getDownloadAchieveDataByType: it returns the number of finished
	 * rows of a type, or 0 when there are none. It reads the shared db, so a constructor must
	 * already have run.
	 */
	public static int getDownloadAchieveNumByType(int type) {
		int number=0;
		Cursor cursor = db.rawQuery("select * from Download where Type='" + type +  "' and DownloadState='"+DOWNLOAD_STATE_END + "';",null);
		if (cursor != null) {
			if (!cursor.moveToFirst()) {
				cursor.close();
				return 0;
			}
			number = cursor.getCount();
		} else {
			return 0;
		}
		cursor.close();
		return number;
	}
    /**
     * 得到所有下载数据（不包括已完成的）
     * @return
     */
        public ArrayList<DownloadData> getDownloadData() {
            // Starts with an empty list so that every early return still gives a non-null list. An
            // exception is printed and whatever list exists at that moment is returned.
            ArrayList<DownloadData> downloadDatas = new ArrayList<DownloadData>(0);
            try {
                Cursor cursor = db.rawQuery("select * from Download;", null);
                if (cursor != null) {
                    if (!cursor.moveToFirst()) {
                        cursor.close();
                        return downloadDatas;
                    }
                    int size = cursor.getCount();
                    downloadDatas = new ArrayList<DownloadData>(size);
                    DownloadData dp;
                    for (int i = 0; i < size; i++) {
                        // Finished rows are skipped by comparing the stored state text with "2",
                        // the value of DOWNLOAD_STATE_END. Paused, waiting and active rows are
                        // kept.
                        if(cursor.getString(5).equals("2")){
                            cursor.moveToNext();
                            continue;
                        }
                        dp = new DownloadData();
                        dp.setType(cursor.getInt(0));
                        dp.setTypeName(cursor.getString(11));
                        dp.setBookId(cursor.getString(12));
                        dp.setId(cursor.getString(1));
                        dp.setDownloadUrl(cursor.getString(3));
                        dp.setSize(cursor.getString(4));
                        dp.setDownloadState(Integer.parseInt(cursor.getString(5)));
                        dp.setName(cursor.getString(10));
                        dp.setCurrentSize(cursor.getString(6));
                        dp.setPath(cursor.getString(2));
                        dp.setMode(cursor.getInt(13));


                        long currentSize = Utils.getInt(dp.getCurrentSize());
                        long totalSize = Utils.getInt(dp.getSize());
                        if (totalSize != 0) {
                            // Percent done, computed in long so currentSize * 100 cannot overflow int:
                            // 512 of 2048 gives 25. When the total size is 0, progress is left
                            // unset.
                            dp.setProcess((int) (currentSize * 100 / totalSize));
                        }

                        downloadDatas.add(dp);

                        cursor.moveToNext();
                    }
                } else {
                    return downloadDatas;
                }

                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return downloadDatas;

    }

    /**
     * 按类型和Id取得下载数据
     * @param _Id
     * @return
     */
      public DownloadData getDownloadData(int type,String _Id) {
        // Looks up one download by type and Id and fills it with the same column mapping and
        // progress rule as the list version. It returns null when no row matches.
        DownloadData dp = new DownloadData();
        Cursor cursor = db.rawQuery("select * from Download where Type='" + type + "' and Id='" + check(_Id) + "';", null);
        if (cursor != null) {
            if (!cursor.moveToFirst()) {
                cursor.close();
                return null;
            }
            dp.setType(cursor.getInt(0));
            dp.setTypeName(cursor.getString(11));
            dp.setBookId(cursor.getString(12));
            dp.setId(cursor.getString(1));
            dp.setDownloadUrl(cursor.getString(3));
            dp.setSize(cursor.getString(4));
            int state = Integer.parseInt(cursor.getString(5));
            dp.setDownloadState(state);
            dp.setName(cursor.getString(10));
            dp.setCurrentSize(cursor.getString(6));
            dp.setPath(cursor.getString(2));
            dp.setMode(cursor.getInt(13));

            long currentSize = Utils.getInt(dp.getCurrentSize());
            long totalSize = Utils.getInt(dp.getSize());
            if (totalSize != 0) {
                dp.setProcess((int) (currentSize * 100 / totalSize));
            }

            // 状态为已完成但文件不存在时，删除该记录
            String path = cursor.getString(2);
            // The file check applies only to finished rows, so a row still in progress keeps its
            // record even when no file exists yet. The delete uses Type and Id, and null is
            // returned so the caller sees the download as absent.
            File f = new File(path);
            if(!f.exists() && state == DOWNLOAD_STATE_END){
                db.execSQL("Delete From Download Where Type='" + type + "' and Id='" + check(_Id) + "';");
                cursor.close();
                return null;
            }

        } else {
            return null;
        }
        cursor.close();
        return dp;
    }
    public static boolean isNewDownLoad() {
        return newDownLoad;
    }

    public static void setNewDownLoad(boolean newDownLoad) {
        EZineDB.newDownLoad = newDownLoad;
    }

    /**
     * downloadState should be the decimal text of one of the DOWNLOAD_STATE_ values, because the
     * readers parse it with Integer.parseInt and getDownloadData compares it with "2". The method
     * returns true even when no row matches.
     */
    public boolean changeDownloadState(int type,String id, String downloadState) {
        boolean bl = true;
        try {
            db.execSQL("update  Download set DownloadState='" + check(downloadState) + "' where Type='" + type + "' and Id='" + check(id) + "';");
        } catch (Exception e) {
            bl = false;
        }

        return bl;
    }

    /**
     * Only the Path column changes, and it returns true even when no row with this type and Id
     * exists.
     */
    public boolean changeDownloadFilePath(int type,String id, String path) {
        boolean bl = true;
        try {
            db.execSQL("update  Download set Path='" + check(path) + "' where Type='" + type + "' and Id='" + check(id) + "';");
        } catch (Exception e) {
            bl = false;
        }
        return bl;
    }

    /**
     * Writes DownloadSize, the column that getDownloadData reads back as the current size at
     * position 6 and uses to compute progress.
     */
    public boolean updateDownloadSize(int type,String id, String downloadSize) {
        boolean bl = true;
        try {
            db.execSQL("update  Download set DownloadSize='" + check(downloadSize) + "' where Type='" + type + "' and Id='" + check(id) + "';");
        } catch (Exception e) {
            bl = false;
        }
        return bl;
    }

    /**
     * Writes the current size, the total size and the state in one update, matched on Type and Id
     * through bound arguments rather than check. It returns true whenever downloadData is non-null
     * and nothing throws, even when db is closed and nothing is written. It returns false for null
     * input or after an exception.
     */
    public boolean updateDownloadData(DownloadData downloadData){
        try{
            if (downloadData != null)
            {
                ContentValues initialValues = new ContentValues();
                initialValues.put("DownloadSize",downloadData.getCurrentSize()); //更新下载
                initialValues.put("Size", downloadData.getSize());
                // The state is stored as decimal text, like every other writer, so the comparison
                // with "2" in getDownloadData still holds.
                initialValues.put("DownloadState",Integer.toString(downloadData.getDownloadState()));
                if (db !=null && db.isOpen()) {
                    db.update(
                            "Download",
                            initialValues,
                            "Type=? and Id=?",
                            new String[] { Integer.toString(downloadData.getType()), downloadData.getId()});
                }
                return true;
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Sets only the Size column, which the progress calculation divides by and
     * getDownloadTotalSize parses.
     */
    public boolean updateTotalSize(int type,String id, String size) {
        boolean bl = true;
        try {
            db.execSQL("update  Download set Size='" + check(size) + "' where Type='" + type + "' and Id='" + check(id) + "';");
        } catch (Exception e) {
            bl = false;
        }
        return bl;
    }

    /**
     * 得到 DownLoad 状态。
     *
     * @param _Id
     * @return
     */
    public int getDownloadState(int type, String _Id, String libFileName) {
        // A row matches when either its Id equals _Id or its Path equals libFileName, so a file
        // can be found under a different Id. Only the first matching row counts. When nothing
        // matches, the method returns -1, the same value as DOWNLOAD_STATE_UNDOWNLOAD.
        Cursor cursor = db.rawQuery("select * from Download where Type='" + type + "' and ("
                + "Id='" + check(_Id) + "' Or Path = '" + check(libFileName) + "');", null);
        if (cursor != null) {
            if (!cursor.moveToFirst()) {
                cursor.close();
                return -1;
            }
            String stateText = cursor.getString(5);
            // A NULL state reads as 0, which equals DOWNLOAD_STATE_DOWNLOAD.
            int state = stateText != null ? Integer.parseInt(stateText) : 0;

            // 状态为已完成但文件不存在时，删除该记录
            String path = cursor.getString(2);
            File f = new File(path);
            if(!f.exists() && state == DOWNLOAD_STATE_END){
                // The delete uses Type and Id only, so it removes the row it found only when that
                // row matched by Id and not by Path. In both cases the method returns -1.
                db.execSQL("Delete From Download Where Type='" + type + "' and Id='" + check(_Id) + "';");
                cursor.close();
                return -1;
            }

            cursor.close();
            return state;

        } else {
            return -1;
        }
    }

    /**
     * 取得下载路径及文件名
     *
     * @param _Id
     * @return
     */
    public String getDownloadPath(int type, String _Id) {
        // Returns the Path column of the first row for this type and Id, or null when there is
        // none. A query error is printed and gives null.
        String magazinePath = null;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from Download where Type='" + type + "' and Id='" + check(_Id) + "';", null);
            if (cursor != null) {
                if (!cursor.moveToFirst()) {
                    cursor.close();
                    return null;
                }
                magazinePath = cursor.getString(2);
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return magazinePath;
    }

	/**
	 * Returns -1 when no row matches, 0 when CreateTime is NULL, and otherwise the stored text
	 * parsed as a long. A value that is not numeric throws to the caller.
	 */
	public long getDownloadMagazineCreateTime(String magazineName,String magazineNumber) {
		long magazineCreateTime = 0;
		Cursor cursor = db.rawQuery("select * from DownloadState where MagazineName='" + check(magazineName) + "' and MagazineNumber='" + check(magazineNumber) + "';", null);
		if (cursor != null) {
			if (!cursor.moveToFirst()) {
				cursor.close();
				return -1;
			}		
			String createTimeText = cursor.getString(8);
			magazineCreateTime = createTimeText != null ? Long.parseLong(createTimeText) : 0 ;
		} else {
			return -1;
		}
		cursor.close();
		return magazineCreateTime;
	}

    /**
     * 删除下载类型
     *
     * @return
     */
    public boolean deleteDownloadData(int type, String id, String libFileName) {
        // Uses the same Id-or-Path rule as getDownloadState, so a call can delete several rows at
        // once.
        boolean bl = true;
        try {
            db.execSQL("delete  from Download where Type='" + type + "' and (" + "Id='" + check(id) + "' Or Path = '" + check(libFileName) + "');");
        } catch (Exception e) {
            bl = false;
        }
        return bl;
    }

    public boolean deleteDownloadDataByType(int type) {
        boolean bl = true;
        try {
            // Removes every row of the type, finished downloads included.
            db.execSQL("delete  from Download where Type='" + type + "';");
        } catch (Exception e) {
            bl = false;
        }
        return bl;
    }

	/**
	 * The name is trimmed before the match. A null name throws inside the try block and ends as
	 * false.
	 */
	public boolean deleteDownloadManagerData(String magazineName) {
		boolean bl = true;
		try {
			db.execSQL("delete  from DownloadState where MagazineName='" + check(magazineName.trim()) + "';");
		} catch (Exception e) {
			bl = false;
		}
		return bl;
	}

	/**
	 * Removes every row that has this NAME, and several book rows can share one name. The face
	 * images of those rows are left on disk, unlike deleteOneBook.
	 */
	public boolean deleteBook(String bookName){
		boolean bl = true;
		try{
			db.execSQL("delete  from " + BOOK_TABLE + " where NAME='" + check(bookName.trim()) + "';");
		}catch(Exception e){
			bl = false;
		}
		return bl;
	}

    /**
     * Matches the trimmed path exactly. A null path throws inside the try block and returns false.
     */
    public boolean deleteBookByFilePath(String bookfilepath){
        boolean bl = true;
        try{
            db.execSQL("delete  from " + BOOK_TABLE + " where FILEPATH='" + check(bookfilepath.trim()) + "';");
        }catch(Exception e){
            bl = false;
        }
        return bl;
    }

	/**
	 * Reads DownloadSize at position 6 of the first row. It returns 0 when no row exists or the
	 * value is NULL. Text that is not numeric throws, because there is no try block.
	 */
	public long getDownloadCurrentSize(int type, String _Id) {
		Cursor cursor = db.rawQuery("select * from Download where Type='" + type + "' and Id='" + check(_Id) + "';", null);
		if (cursor != null) {
			if (!cursor.moveToFirst()) {
				cursor.close();
				return 0;
			}
	
			String currentSizeText = cursor.getString(6);	
			cursor.close();
			return currentSizeText != null ? Long.parseLong(currentSizeText) : 0 ;
	
		} else {
			return 0;
		}
	}
	
	/**
	 * Reads Size at position 4, with the same 0 results as getDownloadCurrentSize when no row
	 * exists or the value is NULL.
	 */
	public long getDownloadTotalSize(int type, String _Id) {
		Cursor cursor = db.rawQuery("select * from Download where Type='" + type + "' and Id='" + check(_Id) + "';", null);
		if (cursor != null) {
			if (!cursor.moveToFirst()) {
				cursor.close();
				return 0;
			}
	
			String totalSizeText = cursor.getString(4);
			cursor.close();
			return totalSizeText != null ? Long.parseLong(totalSizeText) : 0;
	
		} else {
			return 0;
		}
	}

	/**
	 * 取得下载路径及文件名
	 * 
	 * @param magazineName
	 * @param magazineNumber
	 * @return
	 */
	public String getDownloadMagazinePath(String magazineName,String magazineNumber) {
		// Returns the path at position 2 of the first matching DownloadState row, or null when no
		// row matches.
		Cursor cursor = db.rawQuery("select * from DownloadState where MagazineName='" + check(magazineName) + "' and MagazineNumber='" + check(magazineNumber) + "';", null);
		if (cursor != null) {
			if (!cursor.moveToFirst()) {
				cursor.close();
				return null;
			}
			String magazinePath = cursor.getString(2);
			cursor.close();
			return magazinePath;
		} else {
			return null;
		}
	}

	//自动下载频道字段名
	private final static String CHANNEL_TABLE = "T_CHANNEL";

	/**
	 * Creates the one-column table on first use and seeds it with a "0" row when it is empty, in
	 * which case it returns "0". Otherwise it returns the first row's CHANNELID. It has to run
	 * before updateLastAutoUpdateTime, which needs the table and its row to exist.
	 */
	public String getLastAutoUpdateTime() {
		String id = "0";
		Cursor cursor = null;
		try {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + CHANNEL_TABLE + "(CHANNELID VARCHAR(255));");
			cursor = db.rawQuery("SELECT CHANNELID FROM " + CHANNEL_TABLE + ";", null);
			if (cursor == null || cursor.getCount() == 0) {
				cursor.close();
				db.execSQL("INSERT INTO " + CHANNEL_TABLE + "(CHANNELID) VALUES(?);", new Object[] {"0"});
			}else{
	            // The cursor starts before the first row, so one moveToNext lands on the first
	            // row.
	            cursor.moveToNext();
	            id=cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return id;
	}
	
	/**
	 * The UPDATE has no WHERE clause, so it overwrites every row. getLastAutoUpdateTime seeds
	 * exactly one row, so in practice this replaces that single value. If the table is empty,
	 * nothing is stored, and if it is missing, the error is printed.
	 */
	public void updateLastAutoUpdateTime(String id) {
		try {
			db.execSQL("UPDATE " + CHANNEL_TABLE + " SET CHANNELID=?", new Object[] {id});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 插入一本书
	 * @param book 要插入的书籍
	 * @return success?book id:null
	 */
	public synchronized String insertOneBook(Book book) {
		// The timestamp is taken first and serves as the row ID, the name of the face image file
		// and the return value. A book whose FILEPATH is already stored returns the existing ID
		// without inserting. Because the method is synchronized, the check and the insert on one
		// instance are not interleaved.
		long id = System.currentTimeMillis();
		if(book == null)
			return null;
		try {
			String bookId = getBookId(db, book);
			if (bookId != null) { // 书已经储存在数据库中
				return bookId;
			}
			// The order matters. setId must come before saveFaceForBook because the JPEG is named
			// after the ID, and saveFaceForBook must run before the INSERT is built because it
			// sets the face path that goes into FACE.
			book.setId(String.valueOf(id));
    		// 保存Face到本地
    		saveFaceForBook(book);
			StringBuffer save = new StringBuffer();
			save.append("INSERT INTO ").append(BOOK_TABLE).append("(");
			save.append("ID,");
			save.append("NAME,");
			save.append("TYPE,");
			save.append("EZINEORDER,");
			save.append("DATE,");
			save.append("DESC,");
			save.append("FACE,");
			save.append("FILEPATH,");
			save.append("ROOTTAG,");
			save.append("READTIME,");
			save.append("SIZE,");
			save.append("PAGEDESC,");
			save.append("READPAGE,");
			save.append("TOTALPAGE)");
			save.append(" VALUES('");
			save.append(id + "',");
			save.append(book.getName()==null?"'',":"'" + check(book.getName()) + "',");
			save.append(book.getType()==null?"'',":"'" + check(book.getType()) + "',");
			save.append(book.getEzineOrder()==null?"'',":"'" + check(book.getEzineOrder()) + "',");
			save.append(book.getDate()==null?"'',":"'" + check(book.getDate()) + "',");
			save.append(book.getDesc()==null?"'',":"'" + check(book.getDesc()) + "',");
			save.append(book.getFace()==null?"'',":"'" + check(book.getFace()) + "',");
			save.append(book.getFilePath()==null?"'',":"'" + check(book.getFilePath()) + "',");
			// A book without a root tag is stored under the localized "other" string, so it shows
			// up as that category in getRootCatg.
			save.append(book.getRootTag()==null?"'" + ApplicationInit.baseContext.getResources().getString(R.string.other) + "',":"'" + check(book.getRootTag()) + "',");
			// READTIME is stored empty, which keeps a new book out of getHistoryBook until
			// registerBookToHistory stamps it.
			save.append("'',");
			save.append(book.getSize()==null?"'',":"'" + Utils.parseLong(Utils.getLong(book.getSize(), 0L)) + "',");
			save.append("'" + check(String.valueOf(book.getPageDesc())) + "',");
			// READPAGE starts at 0 and TOTALPAGE comes from the book.
			save.append("0,");
			save.append(book.getTotalPage() + ");");
			db.execSQL(save.toString());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return String.valueOf(id);
	}
	
	/**
	 * Empty paths return without changes.
	 */
	public void renameBook(String oldPath, String newPath) {
		if(TextUtils.isEmpty(oldPath) || TextUtils.isEmpty(newPath))
			return;
		// Cutting at the last slash leaves the directory part of each path. pathEquals is true
		// when only the final name changed, as in "/s/a.ndb" to "/s/b.ndb".
		int index = oldPath.lastIndexOf('/');
		int index2 = newPath.lastIndexOf('/');
		String oldDirPath = oldPath.substring(0, index);
		String newDirPath = newPath.substring(0, index2);
		boolean pathEquals = oldDirPath.equals(newDirPath);
		try {
			// A .ndb file renamed within its own directory updates only its own row. Anything else
			// is treated as a folder rename: every row whose filepath starts with oldPath gets
			// newPath followed by the rest of filepath after oldPath.
			if (pathEquals && oldPath.toLowerCase().endsWith(".ndb")) {// book改名
				String sql = "update " + BOOK_TABLE + " set filepath = '"
						+ check(newPath) + "' where filepath = '" + check(oldPath) + "'";
				db.execSQL(sql);
			} else {// folder改名
				// SQLite's substr counts from 1, so oldPath.length() + 1 starts just past the old
				// prefix. For example, with oldPath "/s/old" (length 6) and newPath "/s/new", the
				// row "/s/old/a.ndb" keeps "/a.ndb" from position 7 and becomes "/s/new/a.ndb".
				String sql = "update " + BOOK_TABLE + " set filepath = '" + check(newPath) + "'||substr(filepath, "
						+ (oldPath.length() + 1) + ", length(filepath)) where filepath like '" + check(oldPath) + "%'";
				db.execSQL(sql);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 修改书籍filepath
	 * 
	 * @param oldPath
	 * @param newPath
	 */
	public void updateBookFilePath(String oldPath, String newPath) {
		// Replaces only an exact FILEPATH match, using bound arguments. It has no folder-prefix
		// handling, unlike renameBook.
		if(TextUtils.isEmpty(oldPath) || TextUtils.isEmpty(newPath))
			return;
		try {
			ContentValues initialValues = new ContentValues();
			initialValues.put("filepath", newPath);
			db.update(BOOK_TABLE, initialValues, "filepath = ?", new String[] { oldPath });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存Face到本地
	 * @param book 要保存封面的书籍
	 * @return 是否成功
	 */
	private boolean saveFaceForBook(Book book) {
		// Sets the book's FACE before insertOneBook stores it.
		try {
			String filePath = book.getFilePath();
			// 判断是否为本地文件,否则不处理
			if (Utils.getInteger(filePath, -1) != -1)
				return true;
			NDBUtil ndb = NDBUtil.getInstance(filePath);
			if (ndb == null)
				return false;
			// NDB type 1 reuses the cover path that the file already provides, so no JPEG is
			// written.
			if(ndb.getNDBType() == 1){
				book.setFace(ndb.getNdbType1File().getCoverPath());
				return true;
			}
			// A 60 by 80 cover is requested. Without it, the method returns false and the book is
			// stored with whatever face it already had.
			BitmapDrawable cover = (BitmapDrawable) ndb.getCoverDrawable(60, 80); // 封面用于本地显示
			if (cover == null)
				return false;
			String dic = StorageUtils.getAbsolutePathIgnoreExist("/magazine/face/");
			File faceDir = new File(dic);
			if (!faceDir.exists()) {
				faceDir.mkdirs();
			}
			// The file name comes from the book ID, so each inserted book gets its own JPEG. An
			// existing file with that name is overwritten.
			String url = dic + book.getId() + ".JPG";

			File faceFile = new File(url);
			if (!faceFile.exists()) {
				faceFile.createNewFile();
			}
			OutputStream outStream = new FileOutputStream(faceFile);
			// 设置jpg图片的百分比例
			cover.getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			outStream.flush();
			outStream.close();
			// FACE points to the written JPEG. The bitmap is recycled afterwards, so the drawable
			// cannot be drawn again, and a garbage collection is requested.
			book.setFace(url);
			if (cover.getBitmap() != null) {
				if (!cover.getBitmap().isRecycled()) {
					cover.getBitmap().recycle();
				}
				System.gc();
			}
			return true;
		} catch (Exception e) {
			// Any exception gives false. insertOneBook ignores this result and inserts the book
			// anyway.
			return false;
		}
	}

	/**
	 * 记录读取的页号和时间
	 * @param id
	 * @param readPage
	 * @param pageDesc
	 * @return
	 */
	public boolean registerBookToHistory(String id, int readPage, String pageDesc ) {
		// Stamps READTIME with the current milliseconds, which moves the book to the top of
		// getHistoryBook. READTIME is text, so the ordering there is by string, which matches time
		// order while the timestamps have the same number of digits. The method returns true even
		// when no row has this ID.
		try {
			StringBuffer update = new StringBuffer();
			update.append("UPDATE ").append(BOOK_TABLE);
			update.append(" SET READPAGE=").append(readPage).append(",");
			update.append("READTIME=").append(System.currentTimeMillis()).append(",");
			update.append("PAGEDESC='").append(check(pageDesc)).append("'");
			update.append(" WHERE ID='").append(check(id)).append("'");
			db.execSQL(update.toString());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * 修正book的roottag
	 * @param id
	 * @param rootTag
	 * @return
	 */
	public boolean registerBookToHistory(String id, String rootTag) {
		// This overload changes only ROOTTAG and leaves READTIME and the reading position alone.
		try {
			StringBuffer update = new StringBuffer();
			update.append("UPDATE ").append(BOOK_TABLE);
			update.append(" SET ROOTTAG='").append(check(rootTag)).append("'");
			update.append(" WHERE ID='").append(check(id)).append("'");
			db.execSQL(update.toString());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * 读取历史记录
	 * @param size
	 * @return
	 */
	public List<Book> getHistoryBook(int size){
		// Returns at most size books, most recently read first. The indexes follow the SELECT
		// list, so PAGEDESC is read at 13 and not at its table position. It returns null when the
		// query throws before the list is created, and otherwise the books gathered so far.
		Cursor cursor = null;
		List<Book> books = null;
		try {
			StringBuffer buff = new StringBuffer();
        	buff.append("SELECT ");
        	buff.append("ID,NAME,TYPE,EZINEORDER,DATE,DESC,FACE,FILEPATH,ROOTTAG,READTIME,SIZE,READPAGE,TOTALPAGE,PAGEDESC ");
        	// Rows with an empty READTIME are left out, so never-read books and those cleared by
        	// deleteHistoryBook with an empty time do not appear.
        	buff.append("FROM ").append(BOOK_TABLE).append(" WHERE READTIME<>'' ORDER BY READTIME DESC LIMIT ").append(size);
        	cursor = db.rawQuery(buff.toString(), null);
        	if (cursor == null)
        		return null;
        	int count = cursor.getCount();
        	books = new ArrayList<Book>();
        	cursor.moveToFirst();
        	for (int i = 0; i < count; i++) {
        		Book book = new Book();
        		book.setId(cursor.getString(0));
        		book.setName(cursor.getString(1));
        		book.setType(cursor.getString(2));
        		book.setEzineOrder(cursor.getString(3));
        		book.setDate(cursor.getString(4));
        		book.setDesc(cursor.getString(5));
        		book.setFace(cursor.getString(6));
        		book.setFilePath(cursor.getString(7));
        		book.setRootTag(cursor.getString(8));
        		book.setReadTime(cursor.getString(9));
        		book.setSize(cursor.getString(10));
        		book.setReadPage(cursor.getInt(11));
        		book.setTotalPage(cursor.getInt(12));
        		book.setPageDesc(cursor.getString(13));
        		books.add(book);
        		cursor.moveToNext();
        	}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return books;
	}
	
	/**
	 * 按书名更新阅读时间,用于从历史记录中删除书籍
	 *
	 * @return
	 */
	public boolean deleteHistoryBook(String bookName,String time) {
		// Every row with this name gets READTIME set to time. Passing an empty string takes them
		// out of getHistoryBook, and any other value changes their place in its ordering.
		boolean bl = true;
		try {
			 db.execSQL("update " + BOOK_TABLE + " set READTIME='"+check(time)+"' where NAME='" + check(bookName) + "';");
		} catch (Exception e) {
			bl = false;
		}
		return bl;
	}

	/**
	 * 最新下载
	 * @param size
	 * @return
	 */
	public List<Book> getLatestDownBook(int size){
		// IDs are millisecond timestamps from insertOneBook, so sorting them in descending order
		// lists the latest inserted books first, while their digit counts match. Like
		// getHistoryBook, it returns partial results after an error.
		Cursor cursor = null;
		List<Book> books = null;
		try {
			StringBuffer buff = new StringBuffer();
        	buff.append("SELECT ");
        	buff.append("ID,NAME,TYPE,EZINEORDER,DATE,DESC,FACE,FILEPATH,ROOTTAG,READTIME,SIZE,READPAGE,TOTALPAGE,PAGEDESC ");
        	buff.append("FROM ").append(BOOK_TABLE).append(" ORDER BY ID DESC LIMIT ").append(size);
        	cursor = db.rawQuery(buff.toString(), null);
        	if (cursor == null)
        		return null;
        	int count = cursor.getCount();
        	books = new ArrayList<Book>();
        	cursor.moveToFirst();
        	for (int i = 0; i < count; i++) {
        		Book book = new Book();
        		book.setId(cursor.getString(0));
        		book.setName(cursor.getString(1));
        		book.setType(cursor.getString(2));
        		book.setEzineOrder(cursor.getString(3));
        		book.setDate(cursor.getString(4));
        		book.setDesc(cursor.getString(5));
        		book.setFace(cursor.getString(6));
        		book.setFilePath(cursor.getString(7));
        		book.setRootTag(cursor.getString(8));
        		book.setReadTime(cursor.getString(9));
        		book.setSize(cursor.getString(10));
        		book.setReadPage(cursor.getInt(11));
        		book.setTotalPage(cursor.getInt(12));
        		book.setPageDesc(cursor.getString(13));
        		books.add(book);
        		cursor.moveToNext();
        	}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return books;
	}

	/**
	 * 取得书库中的所有书
	 * @return
	 */
	public List<Book> getAllBook(){
		// The limit of 1000 caps the result, so a shelf with more rows is cut to the 1000 newest.
		return getLatestDownBook(1000);
	}
	

	/**
	 * 移除一本书籍的信息
	 *
	 * @return
	 */
	public boolean deleteOneBook(long id) {
		// Deletes the face image file before the row. The row is deleted whether or not a face was
		// found, and the method returns true when nothing throws, even when no row had this ID.
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT FACE FROM " + BOOK_TABLE + " WHERE ID=" + id, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				String face = cursor.getString(0);
				File file = new File(face);
				if (file.exists())
					file.delete();
			}
			String sql = "DELETE FROM "+ BOOK_TABLE + " WHERE ID=" + id;
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return true;
	}
	
	/**
	 * The db parameter shadows the static field. The method returns the ID of the first row whose
	 * FILEPATH equals the book's path, or null, and insertOneBook relies on it to avoid inserting
	 * the same path twice.
	 */
	private String getBookId(SQLiteDatabase db, Book book) {
		String bookId = null;
		StringBuffer qry = new StringBuffer();
		qry.append("SELECT ID FROM ").append(BOOK_TABLE).append(" WHERE FILEPATH='").append(check(book.getFilePath()) + "'");
		Cursor cursor = db.rawQuery(qry.toString(), null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			bookId = cursor.getString(0);
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return bookId;// 储存在数据库中返回书籍id
	}
	
	/**
	 * 取得书库中一级分类,即所有类别
	 * @return  Map<String,String>
	 * 			key:类别名称
	 */
	public Map<String, String> getRootCatg(){
		// ROOTTAG is split on spaces, so a value like "A B" adds the two categories A and B. Each
		// key maps to itself and duplicates collapse. The method returns null only when the query
		// gives no cursor, and otherwise the map built so far, even after an error.
		Map<String, String> catgs = new HashMap<String, String>();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT ROOTTAG FROM " + BOOK_TABLE, null);
			if (cursor == null)// 异常情况
				return null;
			int count = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < count; i++) {
				String rootTags = cursor.getString(0);
				String rootTag[] = rootTags.split(" ");
				for(String tag:rootTag)
					if(!catgs.containsKey(tag))
						catgs.put(tag, tag);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return catgs;
	}
	
	/**
	 * Defaults to the joined search, which counts every row sharing a name.
	 */
	public List<BookDir> getBookDirByRootName(String RootTag) {
		return getBookDirByRootName(RootTag,true);
	}

	/**
	 * 根据类别检索书籍文件夹,即只返回NAME相同的一个(记录本身是一本书或是NDT中的一个或多个目录)
	 * 
	 * @param RootTag
	 * @return
	 */
	public List<BookDir> getBookDirByRootName(String RootTag, boolean searchNd) {
		// With searchNd, it finds the names that have at least one row tagged with RootTag and
		// then counts all rows with each of those names, whatever their tags. Without it, only the
		// tagged rows are counted. For example, if name X has three rows and only one is tagged
		// "news", it yields X with 3 or X with 1. FACE comes from one row of each group, and ID is
		// not copied into BookDir.
		Cursor cursor = null;
		ArrayList<BookDir> bookDirs = null;
		try {
			StringBuffer buff = new StringBuffer();
			if (searchNd) {
				buff.append("SELECT ");
				buff.append("A.ID,A.NAME,A.FACE,COUNT(1) SIZE FROM ").append(BOOK_TABLE).append(" A,");
				// LIKE '%tag%' matches any substring of the tag, so "new" also matches "news".
				// SQLite's LIKE ignores case for ASCII letters.
				buff.append("(SELECT DISTINCT NAME FROM ").append(BOOK_TABLE).append(" WHERE ROOTTAG LIKE '%");
				buff.append(check(RootTag)).append("%') B ");
				buff.append("WHERE A.NAME=B.NAME GROUP BY A.NAME");
			} else {
				buff.append("SELECT ");
				buff.append("ID,NAME,FACE,COUNT(1) SIZE ");
				buff.append("FROM ").append(BOOK_TABLE);
				buff.append(" WHERE ROOTTAG LIKE ");
				buff.append("'%" + check(RootTag) + "%' ");
				buff.append("GROUP BY NAME");
			}
			cursor = db.rawQuery(buff.toString(), null);
			if (cursor == null)
				return null;
			int count = cursor.getCount();
			bookDirs = new ArrayList<BookDir>();
			cursor.moveToFirst();
			for (int i = 0; i < count; i++) {
				BookDir bd = new BookDir();
				bd.setName(cursor.getString(1));
				bd.setFace(cursor.getString(2));
				bd.setTotal(cursor.getInt(3));
				bookDirs.add(bd);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return bookDirs;
	}
	
	/**
	 * 查询更多分类中符合条件的书Name下书籍
	 * 
	 * @param RootTag
	 * @param name
	 * @return
	 */
	public List<Book> getBooksByTagAndName(String RootTag,String name){
		// Returns the rows that have this exact name and whose ROOTTAG contains the tag as a
		// substring, newest ID first, with the same column mapping and error handling as
		// getHistoryBook.
		Cursor cursor = null;
		ArrayList<Book> books = null;
		try {
			StringBuffer buff = new StringBuffer();
        	buff.append("SELECT ");
        	buff.append("ID,NAME,TYPE,EZINEORDER,DATE,DESC,FACE,FILEPATH,ROOTTAG,READTIME,SIZE,READPAGE,TOTALPAGE,PAGEDESC ");
        	buff.append("FROM ").append(BOOK_TABLE).append(" WHERE ROOTTAG LIKE ");
        	buff.append("'%" + check(RootTag) + "%' AND ").append("NAME=").append("'"+check(name)+"' ");
        	buff.append("ORDER BY ID DESC");
        	cursor = db.rawQuery(buff.toString(), null);
        	if (cursor == null)
        		return null;
        	int count = cursor.getCount();
        	books = new ArrayList<Book>();
        	cursor.moveToFirst();
        	for (int i = 0; i < count; i++) {
        		Book book = new Book();
        		book.setId(cursor.getString(0));
        		book.setName(cursor.getString(1));
        		book.setType(cursor.getString(2));
        		book.setEzineOrder(cursor.getString(3));
        		book.setDate(cursor.getString(4));
        		book.setDesc(cursor.getString(5));
        		book.setFace(cursor.getString(6));
        		book.setFilePath(cursor.getString(7));
        		book.setRootTag(cursor.getString(8));
        		book.setReadTime(cursor.getString(9));
        		book.setSize(cursor.getString(10));
        		book.setReadPage(cursor.getInt(11));
        		book.setTotalPage(cursor.getInt(12));
        		book.setPageDesc(cursor.getString(13));
        		books.add(book);
        		cursor.moveToNext();
        	}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return books;
	}
	
	/**
	 * 根据Name检索Book,即按这来检索这本书下的所有目录下的文件(NDT)或是这一本书(NDB)
	 * 
	 * @param name
	 * @return
	 */
	public List<Book> getBooksByName(String name){
		// Returns every row with this exact name, newest ID first, with no tag filter. It gives an
		// empty list when no row matches and null only when no cursor is produced.
		Cursor cursor = null;
		ArrayList<Book> books = null;
		try {
			StringBuffer buff = new StringBuffer();
        	buff.append("SELECT ");
        	buff.append("ID,NAME,TYPE,EZINEORDER,DATE,DESC,FACE,FILEPATH,ROOTTAG,READTIME,SIZE,READPAGE,TOTALPAGE,PAGEDESC ");
        	buff.append("FROM ").append(BOOK_TABLE).append(" WHERE ");
        	buff.append("NAME=").append("'"+check(name)+"' ");
        	buff.append("ORDER BY ID DESC");
        	cursor = db.rawQuery(buff.toString(), null);
        	if (cursor == null)
        		return null;
        	int count = cursor.getCount();
        	books = new ArrayList<Book>();
        	cursor.moveToFirst();
        	for (int i = 0; i < count; i++) {
        		Book book = new Book();
        		book.setId(cursor.getString(0));
        		book.setName(cursor.getString(1));
        		book.setType(cursor.getString(2));
        		book.setEzineOrder(cursor.getString(3));
        		book.setDate(cursor.getString(4));
        		book.setDesc(cursor.getString(5));
        		book.setFace(cursor.getString(6));
        		book.setFilePath(cursor.getString(7));
        		book.setRootTag(cursor.getString(8));
        		book.setReadTime(cursor.getString(9));
        		book.setSize(cursor.getString(10));
        		book.setReadPage(cursor.getInt(11));
        		book.setTotalPage(cursor.getInt(12));
        		book.setPageDesc(cursor.getString(13));
        		books.add(book);
        		cursor.moveToNext();
        	}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return books;
	}

	/**
	 * 根据book_id检索Book
	 * 
	 * @param bookid
	 * @return
	 */
	public Book getBookById(String bookid){
		// Returns null when no row has this ID. If the query throws, the error is printed and null
		// is also returned, because book has not been created yet.
		Cursor cursor = null;
		Book book = null;
		try {
			StringBuffer buff = new StringBuffer();
        	buff.append("SELECT ");
        	buff.append("ID,NAME,TYPE,EZINEORDER,DATE,DESC,FACE,FILEPATH,ROOTTAG,READTIME,SIZE,READPAGE,TOTALPAGE,PAGEDESC ");
        	buff.append("FROM ").append(BOOK_TABLE).append(" WHERE ");
        	buff.append("ID=").append("'"+check(bookid)+"' ");
        	cursor = db.rawQuery(buff.toString(), null);
        	if (cursor != null && cursor.getCount() > 0) {
	        	cursor.moveToFirst();
	        	book = new Book();
	    		book.setId(cursor.getString(0));
	    		book.setName(cursor.getString(1));
	    		book.setType(cursor.getString(2));
	    		book.setEzineOrder(cursor.getString(3));
	    		book.setDate(cursor.getString(4));
	    		book.setDesc(cursor.getString(5));
	    		book.setFace(cursor.getString(6));
	    		book.setFilePath(cursor.getString(7));
	    		book.setRootTag(cursor.getString(8));
	    		book.setReadTime(cursor.getString(9));
	    		book.setSize(cursor.getString(10));
	    		book.setReadPage(cursor.getInt(11));
	    		book.setTotalPage(cursor.getInt(12));
	    		book.setPageDesc(cursor.getString(13));
			} else 
				return null;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return book;
	}
	
	/**
	 * 根据book_path检索Book
	 * 
	 * @param bookpath
	 * @return
	 */
	public Book getBookByPath(String bookpath) {
		// Returns the first row whose FILEPATH equals bookpath, or null when there is none. It
		// uses the same comparison as getBookId, so a book found here is one that insertOneBook
		// would not insert again.
		Cursor cursor = null;
		Book book = null;
		try {
			StringBuffer buff = new StringBuffer();
			buff.append("SELECT ");
			buff.append("ID,NAME,TYPE,EZINEORDER,DATE,DESC,FACE,FILEPATH,ROOTTAG,READTIME,SIZE,READPAGE,TOTALPAGE,PAGEDESC ");
			buff.append("FROM ").append(BOOK_TABLE).append(" WHERE ");
			buff.append("FILEPATH=").append("'" + check(bookpath) + "' ");
			cursor = db.rawQuery(buff.toString(), null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				book = new Book();
				book.setId(cursor.getString(0));
				book.setName(cursor.getString(1));
				book.setType(cursor.getString(2));
				book.setEzineOrder(cursor.getString(3));
				book.setDate(cursor.getString(4));
				book.setDesc(cursor.getString(5));
				book.setFace(cursor.getString(6));
				book.setFilePath(cursor.getString(7));
				book.setRootTag(cursor.getString(8));
				book.setReadTime(cursor.getString(9));
				book.setSize(cursor.getString(10));
				book.setReadPage(cursor.getInt(11));
				book.setTotalPage(cursor.getInt(12));
				book.setPageDesc(cursor.getString(13));
			} else
				return null;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return book;
	}

	/**
	 * 取得所有分类
	 * @return
	 */
	public List<BookDir> getAllBookCategory(){
		// Groups the rows by NAME, leaving out those whose FILEPATH starts with "nd:", and gives
		// each name its row count and one face. It returns null when the query fails before the
		// list is created.
		Cursor cursor = null;
		ArrayList<BookDir> bookDirs = null;
		try {
			StringBuffer buff = new StringBuffer();
			buff.append("SELECT ");
			buff.append("ID,NAME,FACE,COUNT(1) SIZE ");
			buff.append("FROM ").append(BOOK_TABLE).append(" where FILEPATH not like 'nd:%'");
			buff.append("GROUP BY NAME");
			cursor = db.rawQuery(buff.toString(), null);
			if(cursor!=null){
				int count = cursor.getCount();
				bookDirs = new ArrayList<BookDir>();
				cursor.moveToFirst();
				for (int i = 0; i < count; i++) {
					BookDir bd = new BookDir();
					bd.setName(cursor.getString(1));
					bd.setFace(cursor.getString(2));
					bd.setTotal(cursor.getInt(3));
					bookDirs.add(bd);
					cursor.moveToNext();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return bookDirs;
	}

	/**
	 * Returns an empty string for null and doubles every single quote, so O'Neil becomes O''Neil,
	 * which SQLite reads back as O'Neil inside a quoted literal. The caller text concatenated into
	 * SQL in this class goes through this method.
	 */
	public String check(String str)
	{
		if(str == null)
		{
			return "";
		}
		if (str.indexOf("'") >= 0)
		{
			return str.replaceAll("'", "''");
		}
		return str;
	}
	
	// 判断是否有下载任务
	public boolean hasDownloading() {
		// getDownloadData already leaves out finished rows. A download counts as active when its
		// state is 0 (DOWNLOAD_STATE_DOWNLOAD), 3 (DOWNLOAD_STATE_WAIT) or 4, so paused downloads
		// do not count.
		List<DownloadData> list = getDownloadData();
		if (list == null || list.isEmpty()) {
			return false;
		}
		for (DownloadData item : list) {
			if (item.getDownloadState() == DOWNLOAD_STATE_DOWNLOAD
					|| item.getDownloadState() == DOWNLOAD_STATE_WAIT
					|| item.getDownloadState() == 4) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Closes the shared static handle, which affects every instance. Later calls on any instance
	 * work against a closed database until a new constructor opens it again.
	 */
	public void close(){
		if(db!=null && db.isOpen()){
			try {
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
