package com.solrovia.commonlib.db.voice;

import com.solrovia.commonlib.db.gen.BookDownloadRecordDao;
import com.solrovia.commonlib.db.gen.DaoSession;
import com.solrovia.commonlib.db.gen.DownloadInfoDao;
import com.solrovia.commonlib.db.gen.VoiceDownloadRecordDao;
import com.taldatec.net.core.download.DownloadInfo;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.ToOne;
import org.greenrobot.greendao.annotation.Transient;

/**
 * One downloaded voice of a book, keyed like its DownloadInfo (table "VOICE_DOWNLOAD_RECORD").
 */
@Entity
public class VoiceDownloadRecord {

    @Id
    private String key;
    private String bookId;
    private String voice_url;
    private int voice_length;
    private String voice_size;
    private String voice_name;
    private String voice_id;
    private String voice_index;
    private int voiceIndexInt;
    private long createTime;

    @ToOne(joinProperty = "key")
    private DownloadInfo downloadInfo;

    @ToOne(joinProperty = "bookId")
    private BookDownloadRecord bookDownloadRecord;

    @Transient
    private boolean checked;

    /** Used to resolve relations */
    @Generated
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    @Generated
    private transient VoiceDownloadRecordDao myDao;

    @Generated
    private transient String downloadInfo__resolvedKey;

    @Generated
    private transient String bookDownloadRecord__resolvedKey;

    @Generated
    public VoiceDownloadRecord() {
    }

    @Generated
    public VoiceDownloadRecord(String key, String bookId, String voice_url, int voice_length, String voice_size, String voice_name, String voice_id, String voice_index, int voiceIndexInt, long createTime) {
        this.key = key;
        this.bookId = bookId;
        this.voice_url = voice_url;
        this.voice_length = voice_length;
        this.voice_size = voice_size;
        this.voice_name = voice_name;
        this.voice_id = voice_id;
        this.voice_index = voice_index;
        this.voiceIndexInt = voiceIndexInt;
        this.createTime = createTime;
    }

    public String getKey() {
        return this.key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getBookId() {
        return this.bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getVoice_url() {
        return this.voice_url;
    }

    public void setVoice_url(String voice_url) {
        this.voice_url = voice_url;
    }

    public int getVoice_length() {
        return this.voice_length;
    }

    public void setVoice_length(int voice_length) {
        this.voice_length = voice_length;
    }

    public String getVoice_size() {
        return this.voice_size;
    }

    public void setVoice_size(String voice_size) {
        this.voice_size = voice_size;
    }

    public String getVoice_name() {
        return this.voice_name;
    }

    public void setVoice_name(String voice_name) {
        this.voice_name = voice_name;
    }

    public String getVoice_id() {
        return this.voice_id;
    }

    public void setVoice_id(String voice_id) {
        this.voice_id = voice_id;
    }

    public String getVoice_index() {
        return this.voice_index;
    }

    public void setVoice_index(String voice_index) {
        this.voice_index = voice_index;
    }

    public int getVoiceIndexInt() {
        return this.voiceIndexInt;
    }

    public void setVoiceIndexInt(int voiceIndexInt) {
        this.voiceIndexInt = voiceIndexInt;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /** To-one relationship, resolved on first access. */
    @Generated
    public DownloadInfo getDownloadInfo() {
        String __key = this.key;
        if (downloadInfo__resolvedKey == null || downloadInfo__resolvedKey != __key) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DownloadInfoDao targetDao = daoSession.getDownloadInfoDao();
            DownloadInfo downloadInfoNew = targetDao.load(__key);
            synchronized (this) {
                downloadInfo = downloadInfoNew;
                downloadInfo__resolvedKey = __key;
            }
        }
        return downloadInfo;
    }

    /** called by internal mechanisms, do not call yourself. */
    @Generated
    public void setDownloadInfo(DownloadInfo downloadInfo) {
        synchronized (this) {
            this.downloadInfo = downloadInfo;
            key = downloadInfo == null ? null : downloadInfo.getKey();
            downloadInfo__resolvedKey = key;
        }
    }

    /** To-one relationship, resolved on first access. */
    @Generated
    public BookDownloadRecord getBookDownloadRecord() {
        String __key = this.bookId;
        if (bookDownloadRecord__resolvedKey == null || bookDownloadRecord__resolvedKey != __key) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            BookDownloadRecordDao targetDao = daoSession.getBookDownloadRecordDao();
            BookDownloadRecord bookDownloadRecordNew = targetDao.load(__key);
            synchronized (this) {
                bookDownloadRecord = bookDownloadRecordNew;
                bookDownloadRecord__resolvedKey = __key;
            }
        }
        return bookDownloadRecord;
    }

    /** called by internal mechanisms, do not call yourself. */
    @Generated
    public void setBookDownloadRecord(BookDownloadRecord bookDownloadRecord) {
        synchronized (this) {
            this.bookDownloadRecord = bookDownloadRecord;
            bookId = bookDownloadRecord == null ? null : bookDownloadRecord.getId();
            bookDownloadRecord__resolvedKey = bookId;
        }
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    @Generated
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /** called by internal mechanisms, do not call yourself. */
    @Generated
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getVoiceDownloadRecordDao() : null;
    }
}
