/*
 * Holds one instance of each download DAO for a single database session. The constructor copies
 * each DAO's config from the map DaoMaster builds and gives the copy an identity scope of the
 * requested type. It then builds the DAO on that copy and registers it under its entity class, so
 * generic session calls can find it. clear() empties those per-session caches.
 */
package com.solrovia.commonlib.db.gen;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.solrovia.commonlib.db.voice.BookDownloadRecord;
import com.taldatec.net.core.download.DownloadInfo;
import com.solrovia.commonlib.db.voice.VoiceDownloadRecord;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig bookDownloadRecordDaoConfig;
    private final DaoConfig downloadInfoDaoConfig;
    private final DaoConfig voiceDownloadRecordDaoConfig;

    private final BookDownloadRecordDao bookDownloadRecordDao;
    private final DownloadInfoDao downloadInfoDao;
    private final VoiceDownloadRecordDao voiceDownloadRecordDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config is cloned so this session gets its own identity scope while the map's configs
        // stay shared across sessions. A DAO class missing from the map makes get return null, and
        // the clone call then fails.
        bookDownloadRecordDaoConfig = daoConfigMap.get(BookDownloadRecordDao.class).clone();
        bookDownloadRecordDaoConfig.initIdentityScope(type);

        downloadInfoDaoConfig = daoConfigMap.get(DownloadInfoDao.class).clone();
        downloadInfoDaoConfig.initIdentityScope(type);

        voiceDownloadRecordDaoConfig = daoConfigMap.get(VoiceDownloadRecordDao.class).clone();
        voiceDownloadRecordDaoConfig.initIdentityScope(type);

        bookDownloadRecordDao = new BookDownloadRecordDao(bookDownloadRecordDaoConfig, this);
        downloadInfoDao = new DownloadInfoDao(downloadInfoDaoConfig, this);
        voiceDownloadRecordDao = new VoiceDownloadRecordDao(voiceDownloadRecordDaoConfig, this);

        // Maps each entity class to its DAO for the base session's generic insert, load and delete
        // calls.
        registerDao(BookDownloadRecord.class, bookDownloadRecordDao);
        registerDao(DownloadInfo.class, downloadInfoDao);
        registerDao(VoiceDownloadRecord.class, voiceDownloadRecordDao);
    }
    
    /**
     * Drops only the cached entities and leaves database rows untouched, so later loads build
     * fresh objects.
     */
    public void clear() {
        bookDownloadRecordDaoConfig.clearIdentityScope();
        downloadInfoDaoConfig.clearIdentityScope();
        voiceDownloadRecordDaoConfig.clearIdentityScope();
    }

    public BookDownloadRecordDao getBookDownloadRecordDao() {
        return bookDownloadRecordDao;
    }

    public DownloadInfoDao getDownloadInfoDao() {
        return downloadInfoDao;
    }

    public VoiceDownloadRecordDao getVoiceDownloadRecordDao() {
        return voiceDownloadRecordDao;
    }

}
