/*
 * Keeps one shared greenDAO session over three tables: download states, book records and voice
 * records. initDatabase must run first: it opens the writable database through CommonOpenHelper,
 * builds the session, then pauses any download left waiting or running. Every other method reaches
 * the tables through getDaoSession(), which is null until init succeeds. The exception that
 * follows is caught and logged, so reads return null and writes do nothing. insertDownloadRecord
 * ties the tables together: it adds a book row only when none exists, then a voice row keyed by
 * the download key.
 */
package com.solrovia.commonlib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.solrovia.commonlib.db.gen.DaoMaster;
import com.solrovia.commonlib.db.gen.DaoSession;
import com.solrovia.commonlib.db.gen.DownloadInfoDao;
import com.solrovia.commonlib.db.gen.VoiceDownloadRecordDao;
import com.solrovia.commonlib.db.voice.BookDownloadRecord;
import com.solrovia.commonlib.db.voice.VoiceDownloadRecord;
import com.solrovia.commonlib.utils.LogUtil;
import com.solrovia.commonlib.voice.VoiceData;
import com.taldatec.net.core.download.DownState;
import com.taldatec.net.core.download.DownloadInfo;

import java.util.List;

import org.greenrobot.greendao.query.Join;
import org.greenrobot.greendao.query.QueryBuilder;

public class CommonDbBusiness {
    //静态类的实例
    private static volatile CommonDbBusiness instance;
    private final String DB_TAG = "COMMON_DB_TAG";
    private final String DB_NAME = "COMMON_DB";

    private CommonDbBusiness() {
    }

    public static CommonDbBusiness getInstance() {
        if (instance == null) {
            synchronized (CommonDbBusiness.class) {
                if (instance == null) {
                    instance = new CommonDbBusiness();
                }
            }
        }
        return instance;
    }

    private DaoSession mDaoSession;
    private DaoMaster mDaoMaster;
    private DaoMaster.OpenHelper mHelper;
    private SQLiteDatabase db;

    public void initDatabase(Context context) {
        try {
            // When the stored schema version is older, opening through this helper runs its
            // onUpgrade migration before the database is returned.
            mHelper = new CommonOpenHelper(context, DB_NAME);
            db = mHelper.getWritableDatabase();
            mDaoMaster = new DaoMaster(db);
            mDaoSession = mDaoMaster.newSession();
            // Must come after the session is created, because it reads and writes through
            // getDaoSession().
            initDownloadDb();
        } catch (Throwable e) {
            LogUtil.e(DB_TAG + Log.getStackTraceString(e));
        }
    }

    /**
     * Stores every download in WAIT or DOWN back as PAUSE; FINISH and other states stay as they
     * are. A null list from a failed load is skipped, and nothing else touches the record.
     */
    private void initDownloadDb() {
        List<DownloadInfo> all = getAllDownloadInfos();
        if (all != null) {
            for (DownloadInfo info : all) {
                if (info.getState() == DownState.WAIT || info.getState() == DownState.DOWN) {
                    info.setState(DownState.PAUSE);
                    insertOrReplaceDownloadInfo(info);
                }
            }
        }
    }

    public DaoSession getDaoSession() {
        return mDaoSession;
    }

    /**
     * 增加或Replace下载信息
     *
     * @param info
     */
    public void insertOrReplaceDownloadInfo(DownloadInfo info) {
        try {
            getDaoSession().getDownloadInfoDao().insertOrReplace(info);
        } catch (Throwable e) {
            LogUtil.e(DB_TAG + Log.getStackTraceString(e));
        }
    }

    /**
     * Loads by primary key and returns null both when no row exists and when the load fails.
     */
    public DownloadInfo getDownloadInfo(String key) {
        try {
            return getDaoSession().getDownloadInfoDao().load(key);
        } catch (Throwable e) {
            LogUtil.e(DB_TAG + Log.getStackTraceString(e));
        }
        return null;
    }

    public List<DownloadInfo> getAllDownloadInfos() {
        try {
            return getDaoSession().getDownloadInfoDao().loadAll();
        } catch (Throwable e) {
            LogUtil.e(DB_TAG + Log.getStackTraceString(e));
        }
        return null;
    }

    public void insertBookDownloadRecord(BookDownloadRecord record) {
        try {
            getDaoSession().getBookDownloadRecordDao().insertOrReplace(record);
        } catch (Throwable e) {
            LogUtil.e(DB_TAG + Log.getStackTraceString(e));
        }
    }

    public BookDownloadRecord getBookDownloadRecord(String bookId) {
        try {
            return getDaoSession().getBookDownloadRecordDao().load(bookId);
        } catch (Throwable e) {
            LogUtil.e(DB_TAG + Log.getStackTraceString(e));
        }
        return null;
    }

    public List<BookDownloadRecord> getAllBookDownloadRecord() {
        try {
            return getDaoSession().getBookDownloadRecordDao().loadAll();
        } catch (Throwable e) {
            LogUtil.e(DB_TAG + Log.getStackTraceString(e));
        }
        return null;
    }

    public void insertVoiceDownloadRecord(VoiceDownloadRecord record) {
        try {
            getDaoSession().getVoiceDownloadRecordDao().insertOrReplace(record);
        } catch (Throwable e) {
            LogUtil.e(DB_TAG + Log.getStackTraceString(e));
        }
    }

    public VoiceDownloadRecord getVoiceDownloadRecord(String voiceId) {
        try {
            return getDaoSession().getVoiceDownloadRecordDao().load(voiceId);
        } catch (Throwable e) {
            LogUtil.e(DB_TAG + Log.getStackTraceString(e));
        }
        return null;
    }

    /**
     * 获取下载中的voice记录
     *
     * @return
     */
    public List<VoiceDownloadRecord> getVoiceDownloadingRecordList() {
        try {
            QueryBuilder<VoiceDownloadRecord> qb = getDaoSession().getVoiceDownloadRecordDao().queryBuilder();
            qb.orderAsc(VoiceDownloadRecordDao.Properties.CreateTime);
            Join<VoiceDownloadRecord, DownloadInfo> downloadInfoJoin = qb.join(DownloadInfo.class, DownloadInfoDao.Properties.Key);
            downloadInfoJoin.where(DownloadInfoDao.Properties.StateInt.notEq(DownState.FINISH.getState()));
            return qb.list();
        } catch (Throwable e) {
            LogUtil.e(DB_TAG + Log.getStackTraceString(e));
        }
        return null;
    }

    /**
     * 插入一条下载信息
     *
     * @param key
     * @param voiceData
     */
    public void insertDownloadRecord(String key, VoiceData voiceData) {
        if (TextUtils.isEmpty(key) || voiceData == null) {
            return;
        }
        BookDownloadRecord record = getBookDownloadRecord(voiceData.getBookId());
        if (record == null) {
            insertBookDownloadRecord(new BookDownloadRecord(voiceData.getBookId(), voiceData.getBookName(),
                    voiceData.getCover()));
        }
        int voiceIndex = 0;
        try {
            // A voice_index of "12" gives 12; a null or non-numeric value leaves 0, while the raw
            // string is still saved beside it.
            voiceIndex = Integer.parseInt(voiceData.getVoice_index());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The creation time is taken now, and this is the order getVoiceDownloadingRecordList
        // sorts by.
        insertVoiceDownloadRecord(new VoiceDownloadRecord(key, voiceData.getBookId(),
                voiceData.getVoice_url(), voiceData.getVoice_length(), voiceData.getVoice_size(),
                voiceData.getVoice_name(), voiceData.getVoice_id(), voiceData.getVoice_index(),
                voiceIndex, System.currentTimeMillis()));
    }

    public void deleteDownloadInfo(String key) {
        try {
            getDaoSession().getDownloadInfoDao().deleteByKey(key);
        } catch (Throwable e) {
            LogUtil.e(DB_TAG + Log.getStackTraceString(e));
        }
    }

    /**
     * Deletes only the voice row; the matching DownloadInfo and book row remain until deleted
     * separately.
     */
    public void deleteVoiceDownloadRecord(String key) {
        try {
            getDaoSession().getVoiceDownloadRecordDao().deleteByKey(key);
        } catch (Throwable e) {
            LogUtil.e(DB_TAG + Log.getStackTraceString(e));
        }
    }

    public void deleteBookDownloadRecord(String bookId) {
        try {
            getDaoSession().getBookDownloadRecordDao().deleteByKey(bookId);
        } catch (Throwable e) {
            LogUtil.e(DB_TAG + Log.getStackTraceString(e));
        }
    }
}
