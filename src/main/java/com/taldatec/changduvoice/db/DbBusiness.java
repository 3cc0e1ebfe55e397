/*
 * Single access point for the app's local SQLite store through greenDAO. initDatabase must run
 * first: it opens CDVoiceDB with AutoUpdateOpenHelper and creates the DaoSession that the data
 * methods fetch through getDaoSession. Those methods cover three kinds of data. The first is
 * key/value rows holding fastjson text (GenerallyDbObject for any Serializable, DetailDbObject for
 * DetailBean). The second is keyed records for user data, voice progress and auto-pay. The third
 * is chat records filtered by the user id in the stored UserData. Each data method catches
 * Throwable, logs it and returns null, false, 0 or nothing, so a missing session or failed query
 * shows up only as that fallback.
 */
package com.taldatec.changduvoice.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.solrovia.commonlib.utils.LogUtil;
import com.taldatec.changduvoice.db.gen.ChatRecordDao;
import com.taldatec.changduvoice.db.gen.DaoMaster;
import com.taldatec.changduvoice.db.gen.DaoSession;
import com.taldatec.changduvoice.detail.bean.DetailBean;

import java.io.Serializable;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class DbBusiness {

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private volatile static DbBusiness instance;

    private final String DB_TAG = "DB_TAG";
    private final String DB_NAME = "CDVoiceDB";
    /**
     * getUserData always loads the row with this key, so only UserData saved under it is treated
     * as the current user by the chat queries.
     */
    public final static String USER_DATA_KEY = "USER_DATA_KEY";

    private DaoMaster.OpenHelper mHelper;
    private SQLiteDatabase db;
    private DaoMaster mDaoMaster;                     //数据库管理者
    private DaoSession mDaoSession;                    //会话管理者

    /**
     * The outer check skips locking once the instance exists. The inner check stops two threads
     * that both passed the outer one from each creating an instance.
     */
    public static DbBusiness getInstance() {
        if (instance == null) {
            synchronized (DbBusiness.class) {
                if (instance == null) {
                    instance = new DbBusiness();
                }
            }
        }
        return instance;
    }

    private DbBusiness() {
    }

    /**
     * 初始化数据库
     *
     * @param context 上下文
     */
    public void initDatabase(Context context) {
        // Getting the writable database can run onUpgrade's migration. A failure here is only
        // logged and leaves mDaoSession null, so later calls hit a NullPointerException inside
        // their own catch blocks and return their fallback.
        try {
            mHelper = new AutoUpdateOpenHelper(context, DB_NAME);
            db = mHelper.getWritableDatabase();
            mDaoMaster = new DaoMaster(db);
            mDaoSession = mDaoMaster.newSession();
        } catch (Throwable throwable) {
            LogUtil.e(DB_TAG + Log.getStackTraceString(throwable));
        }

    }

    /**
     * Null until initDatabase has succeeded.
     */
    public DaoSession getDaoSession() {
        return mDaoSession;
    }

    /**
     * insertOrReplace overwrites any existing row with the same key.
     */
    public void insertOrReplaceUserData(UserData userData) {
        try {
            getDaoSession().getUserDataDao().insertOrReplace(userData);
        } catch (Throwable throwable) {
            LogUtil.e(DB_TAG + Log.getStackTraceString(throwable));
        }

    }

    /**
     * Returns null both when no user row exists and when the load fails.
     */
    public UserData getUserData() {
        try {
            return getDaoSession().getUserDataDao().load(USER_DATA_KEY);
        } catch (Throwable throwable) {
            LogUtil.e(DB_TAG + Log.getStackTraceString(throwable));
            return null;
        }
    }

    public void insertOrReplaceVoiceProgress(VoiceProgress progress) {
        try {
            getDaoSession().getVoiceProgressDao().insertOrReplace(progress);
        } catch (Throwable throwable) {
            LogUtil.e(DB_TAG + Log.getStackTraceString(throwable));
        }

    }

    public VoiceProgress getVoiceProgress(String key) {
        try {
            return getDaoSession().getVoiceProgressDao().load(key);
        } catch (Throwable throwable) {
            LogUtil.e(DB_TAG + Log.getStackTraceString(throwable));
            return null;
        }
    }

    /**
     * Serializes data to JSON with fastjson and stores it under key, replacing any earlier value.
     * true only means the write did not throw.
     */
    public <T extends Serializable> boolean insertObject(String key, T data) {
        try {
            GenerallyDbObject generallyDbObject = new GenerallyDbObject();
            generallyDbObject.setKey(key);
            generallyDbObject.setObjectJson(JSON.toJSONString(data));
            getDaoSession().getGenerallyDbObjectDao().insertOrReplace(generallyDbObject);
            return true;
        } catch (Throwable throwable) {
            LogUtil.e(DB_TAG + Log.getStackTraceString(throwable));
            return false;
        }
    }

    /**
     * Returns null both when no row exists for key and when loading or parsing fails, so a caller
     * cannot tell the two apart.
     */
    public <T extends Serializable> T getObject(String key, Class<T> mClass) {
        try {
            GenerallyDbObject generallyDbObject = getDaoSession().getGenerallyDbObjectDao().load(key);
            if (generallyDbObject != null) {
                return JSON.parseObject(generallyDbObject.getObjectJson(), mClass);
            } else {
                return null;
            }
        } catch (Throwable throwable) {
            LogUtil.e(DB_TAG + Log.getStackTraceString(throwable));
            return null;
        }
    }

    /**
     * Like getObject, but parses the stored JSON as a list of mClass, for values saved from a
     * list.
     */
    public <T extends Serializable> List<T> getArray(String key, Class<T> mClass) {
        try {
            GenerallyDbObject generallyDbObject = getDaoSession().getGenerallyDbObjectDao().load(key);
            if (generallyDbObject != null) {
                return JSON.parseArray(generallyDbObject.getObjectJson(), mClass);
            } else {
                return null;
            }
        } catch (Throwable throwable) {
            LogUtil.e(DB_TAG + Log.getStackTraceString(throwable));
            return null;
        }
    }

    /**
     * true only means no exception was thrown, not that a row with this key existed.
     */
    public boolean deleteObject(String key) {
        try {
            getDaoSession().getGenerallyDbObjectDao().deleteByKey(key);
            return true;
        } catch (Throwable throwable) {
            LogUtil.e(DB_TAG + Log.getStackTraceString(throwable));
            return false;
        }
    }

    public void insertOrReplaceAutoPay(AutoPay autoPay) {
        try {
            getDaoSession().getAutoPayDao().insertOrReplace(autoPay);
        } catch (Throwable throwable) {
            LogUtil.e(DB_TAG + Log.getStackTraceString(throwable));
        }

    }

    public AutoPay getAutoPay(String key) {
        try {
            return getDaoSession().getAutoPayDao().load(key);
        } catch (Throwable throwable) {
            LogUtil.e(DB_TAG + Log.getStackTraceString(throwable));
            return null;
        }
    }

    /**
     * A null bean is rejected before the database is touched.
     */
    public boolean insertDetailObject(String key, DetailBean data) {
        if (data == null) {
            return false;
        }
        try {
            DetailDbObject bookDetailDbObject = new DetailDbObject();
            bookDetailDbObject.setKey(key);
            bookDetailDbObject.setObjectJson(JSON.toJSONString(data));
            getDaoSession().getDetailDbObjectDao().insertOrReplace(bookDetailDbObject);
            return true;
        } catch (Throwable throwable) {
            LogUtil.e(DB_TAG + Log.getStackTraceString(throwable));
            return false;
        }
    }

    /**
     * Mirror of insertDetailObject: parses the stored JSON back into a DetailBean, or returns null
     * if no row exists or the read fails.
     */
    public DetailBean getDetailObject(String key) {
        try {
            DetailDbObject bookDetailDbObject = getDaoSession().getDetailDbObjectDao().load(key);
            if (bookDetailDbObject != null) {
                return JSON.parseObject(bookDetailDbObject.getObjectJson(), DetailBean.class);
            } else {
                return null;
            }
        } catch (Throwable throwable) {
            LogUtil.e(DB_TAG + Log.getStackTraceString(throwable));
            return null;
        }
    }

    /**
     * Unlike the other writers this uses plain insert, so it adds a row instead of replacing one.
     * Failures are only logged.
     */
    public void insertChatRecord(ChatRecord chatRecord) {
        try {
            getDaoSession().getChatRecordDao().insert(chatRecord);
        } catch (Throwable throwable) {
            LogUtil.e(DB_TAG + Log.getStackTraceString(throwable));
        }

    }

    /**
     * Returns the conversation between the stored user and friendUid, oldest first by Ts. null
     * means no stored user or a failed query, which differs from the empty list returned for a
     * friend with no messages.
     */
    public List<ChatRecord> getChatRecordList(long friendUid) {
        try {
            ChatRecordDao chatRecordDao = getDaoSession().getChatRecordDao();
            // The current user id always comes from the stored UserData row, so without one every
            // chat query below falls through to its null or 0 result.
            UserData userData = DbBusiness.getInstance().getUserData();
            if (userData != null) {
                return chatRecordDao
                        .queryBuilder()
                        .where(ChatRecordDao.Properties.MyUid.eq(userData.getUserId()))
                        .where(ChatRecordDao.Properties.FriendUid.eq(friendUid))
                        .orderAsc(ChatRecordDao.Properties.Ts)
                        .list();
            }
            return null;
        } catch (Throwable throwable) {
            LogUtil.e(DB_TAG + Log.getStackTraceString(throwable));
            return null;
        }
    }

    /**
     * Returns one record per friend of the current user, for a conversation list with the most
     * recent Ts first.
     */
    public List<ChatRecord> getFriendChatList() {
        try {
            ChatRecordDao chatRecordDao = getDaoSession().getChatRecordDao();
            UserData userData = DbBusiness.getInstance().getUserData();
            if (userData != null) {
                // GROUP BY is written inside the where text because QueryBuilder builds no
                // grouping clause. With user id 42 the text reads "<MyUid column> = 42 GROUP BY
                // <FriendUid column> HAVING MAX(<Ts column>) ...", and ORDER BY Ts DESC follows it,
                // giving one row per friend. The MAX makes SQLite take that row from the friend's
                // newest record.
                return chatRecordDao.queryBuilder().where(
                        new WhereCondition.StringCondition(
                                ChatRecordDao.Properties.MyUid.columnName
                                        + " = " + userData.getUserId() + " GROUP BY " + ChatRecordDao.Properties.FriendUid.columnName
                                        + " HAVING MAX(" + ChatRecordDao.Properties.Ts.columnName + ") IS NOT NULL"))
                        .orderDesc(ChatRecordDao.Properties.Ts).build().list();
            }
            return null;
        } catch (Throwable throwable) {
            LogUtil.e(DB_TAG + Log.getStackTraceString(throwable));
            return null;
        }
    }

    /**
     * Counts unread records in the conversation with friendUid. 0 is returned when none are
     * unread, when no user is stored and when the query fails.
     */
    public long getUnReadCount(long friendUid) {
        try {
            ChatRecordDao chatRecordDao = getDaoSession().getChatRecordDao();
            UserData userData = DbBusiness.getInstance().getUserData();
            if (userData != null) {
                return chatRecordDao.queryBuilder()
                        .where(
                                ChatRecordDao.Properties.MyUid.eq(userData.getUserId()),
                                ChatRecordDao.Properties.FriendUid.eq(friendUid),
                                ChatRecordDao.Properties.Read.eq(false)
                        ).count();

            }
            return 0;
        } catch (Throwable throwable) {
            LogUtil.e(DB_TAG + Log.getStackTraceString(throwable));
            return 0;
        }
    }

    /**
     * Same unread count, but across every friend of the current user.
     */
    public long getUnReadTotal() {
        try {
            ChatRecordDao chatRecordDao = getDaoSession().getChatRecordDao();
            UserData userData = DbBusiness.getInstance().getUserData();
            if (userData != null) {
                return chatRecordDao.queryBuilder()
                        .where(
                                ChatRecordDao.Properties.MyUid.eq(userData.getUserId()),
                                ChatRecordDao.Properties.Read.eq(false)
                        ).count();
            }
            return 0;
        } catch (Throwable throwable) {
            LogUtil.e(DB_TAG + Log.getStackTraceString(throwable));
            return 0;
        }
    }

    /**
     * Loads the unread records of one conversation and writes each back with read set to true, one
     * statement per record. With no unread rows the loop does nothing.
     */
    public void setRead(long friendUid) {

        try {
            ChatRecordDao chatRecordDao = getDaoSession().getChatRecordDao();
            UserData userData = DbBusiness.getInstance().getUserData();
            if (userData != null) {
                QueryBuilder<ChatRecord> builder = chatRecordDao.queryBuilder();
                List<ChatRecord> list =
                        builder
                                .where(
                                        ChatRecordDao.Properties.MyUid.eq(userData.getUserId()),
                                        ChatRecordDao.Properties.FriendUid.eq(friendUid),
                                        ChatRecordDao.Properties.Read.eq(false)
                                ).list();
                for (int i = 0; i < list.size(); i++) {
                    ChatRecord chatRecord = list.get(i);
                    chatRecord.setRead(true);
                    chatRecordDao.insertOrReplace(chatRecord);
                }
            }
        } catch (Throwable throwable) {
            LogUtil.e(DB_TAG + Log.getStackTraceString(throwable));
        }
    }


    /**
     * Loads every record between the current user and friendUid and deletes them one row at a
     * time. A failure partway leaves the rows before it already deleted.
     */
    public void deleteChat(long friendUid){
        try {
            ChatRecordDao chatRecordDao = getDaoSession().getChatRecordDao();
            UserData userData = DbBusiness.getInstance().getUserData();
            if (userData != null) {
                QueryBuilder<ChatRecord> builder = chatRecordDao.queryBuilder();
                List<ChatRecord> list =
                        builder
                                .where(
                                        ChatRecordDao.Properties.MyUid.eq(userData.getUserId()),
                                        ChatRecordDao.Properties.FriendUid.eq(friendUid)
                                ).list();
                for (int i = 0; i < list.size(); i++) {
                    ChatRecord chatRecord = list.get(i);
                    chatRecordDao.delete(chatRecord);
                }
            }
        } catch (Throwable throwable) {
            LogUtil.e(DB_TAG + Log.getStackTraceString(throwable));
        }
    }

}
