package com.solrovia.commonlib.db.voice;

import com.solrovia.commonlib.db.gen.BookDownloadRecordDao;
import com.solrovia.commonlib.db.gen.DaoSession;
import com.solrovia.commonlib.db.gen.VoiceDownloadRecordDao;
import com.taldatec.net.core.download.DownState;
import com.taldatec.net.core.download.DownloadInfo;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.OrderBy;
import org.greenrobot.greendao.annotation.ToMany;
import org.greenrobot.greendao.annotation.Transient;

import java.util.ArrayList;
import java.util.List;

/**
 * A book with downloaded voices (table "BOOK_DOWNLOAD_RECORD").
 */
@Entity
public class BookDownloadRecord {

    @Id
    private String id;
    private String bookName;
    private String cover;

    @ToMany(referencedJoinProperty = "bookId")
    @OrderBy("voiceIndexInt ASC")
    private List<VoiceDownloadRecord> voiceList;

    @Transient
    private boolean checked;

    /** Used to resolve relations */
    @Generated
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    @Generated
    private transient BookDownloadRecordDao myDao;

    @Generated
    public BookDownloadRecord() {
    }

    @Generated
    public BookDownloadRecord(String id, String bookName, String cover) {
        this.id = id;
        this.bookName = bookName;
        this.cover = cover;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBookName() {
        return this.bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getCover() {
        return this.cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * The voices of this book whose download has finished, in voice index order.
     */
    public List<VoiceDownloadRecord> getVoiceDownloadedList() {
        List<VoiceDownloadRecord> list = new ArrayList<VoiceDownloadRecord>();
        List<VoiceDownloadRecord> all = getVoiceList();
        if (all != null) {
            for (VoiceDownloadRecord voice : all) {
                DownloadInfo info = voice.getDownloadInfo();
                if (info != null && info.getState() == DownState.FINISH) {
                    list.add(voice);
                }
            }
        }
        return list;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    @Generated
    public List<VoiceDownloadRecord> getVoiceList() {
        if (voiceList == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            VoiceDownloadRecordDao targetDao = daoSession.getVoiceDownloadRecordDao();
            List<VoiceDownloadRecord> voiceListNew = targetDao._queryBookDownloadRecord_VoiceList(id);
            synchronized (this) {
                if (voiceList == null) {
                    voiceList = voiceListNew;
                }
            }
        }
        return voiceList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    @Generated
    public synchronized void resetVoiceList() {
        voiceList = null;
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
        myDao = daoSession != null ? daoSession.getBookDownloadRecordDao() : null;
    }
}
