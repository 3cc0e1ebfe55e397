/*
 * Holds one DAO instance per entity type, built from per-session copies of the configs DaoMaster
 * collected. The constructor clones each config before giving it an identity scope, so sessions
 * sharing one DaoMaster keep separate caches. It then creates each DAO with this session and
 * registers it under its entity class for the base class's generic methods. clear empties all six
 * caches without touching the database.
 */
package com.taldatec.changduvoice.db.gen;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.taldatec.changduvoice.db.UserData;
import com.taldatec.changduvoice.db.VoiceProgress;
import com.taldatec.changduvoice.db.GenerallyDbObject;
import com.taldatec.changduvoice.db.DetailDbObject;
import com.taldatec.changduvoice.db.AutoPay;
import com.taldatec.changduvoice.db.ChatRecord;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig userDataDaoConfig;
    private final DaoConfig voiceProgressDaoConfig;
    private final DaoConfig generallyDbObjectDaoConfig;
    private final DaoConfig detailDbObjectDaoConfig;
    private final DaoConfig autoPayDaoConfig;
    private final DaoConfig chatRecordDaoConfig;

    private final UserDataDao userDataDao;
    private final VoiceProgressDao voiceProgressDao;
    private final GenerallyDbObjectDao generallyDbObjectDao;
    private final DetailDbObjectDao detailDbObjectDao;
    private final AutoPayDao autoPayDao;
    private final ChatRecordDao chatRecordDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope out of DaoMaster's shared map; a DAO class
        // missing from that map makes get return null and clone throw NullPointerException.
        userDataDaoConfig = daoConfigMap.get(UserDataDao.class).clone();
        userDataDaoConfig.initIdentityScope(type);

        voiceProgressDaoConfig = daoConfigMap.get(VoiceProgressDao.class).clone();
        voiceProgressDaoConfig.initIdentityScope(type);

        generallyDbObjectDaoConfig = daoConfigMap.get(GenerallyDbObjectDao.class).clone();
        generallyDbObjectDaoConfig.initIdentityScope(type);

        detailDbObjectDaoConfig = daoConfigMap.get(DetailDbObjectDao.class).clone();
        detailDbObjectDaoConfig.initIdentityScope(type);

        autoPayDaoConfig = daoConfigMap.get(AutoPayDao.class).clone();
        autoPayDaoConfig.initIdentityScope(type);

        chatRecordDaoConfig = daoConfigMap.get(ChatRecordDao.class).clone();
        chatRecordDaoConfig.initIdentityScope(type);

        // DAOs are created only after every config has its identity scope, so each DAO sees the
        // scope when it is constructed.
        userDataDao = new UserDataDao(userDataDaoConfig, this);
        voiceProgressDao = new VoiceProgressDao(voiceProgressDaoConfig, this);
        generallyDbObjectDao = new GenerallyDbObjectDao(generallyDbObjectDaoConfig, this);
        detailDbObjectDao = new DetailDbObjectDao(detailDbObjectDaoConfig, this);
        autoPayDao = new AutoPayDao(autoPayDaoConfig, this);
        chatRecordDao = new ChatRecordDao(chatRecordDaoConfig, this);

        // Registering by entity class lets the base session route generic calls such as
        // insert(entity) to the matching DAO.
        registerDao(UserData.class, userDataDao);
        registerDao(VoiceProgress.class, voiceProgressDao);
        registerDao(GenerallyDbObject.class, generallyDbObjectDao);
        registerDao(DetailDbObject.class, detailDbObjectDao);
        registerDao(AutoPay.class, autoPayDao);
        registerDao(ChatRecord.class, chatRecordDao);
    }
    
    public void clear() {
        // Drops cached entities only: stored rows stay, and objects already handed out keep their
        // values, but later loads build fresh instances.
        userDataDaoConfig.clearIdentityScope();
        voiceProgressDaoConfig.clearIdentityScope();
        generallyDbObjectDaoConfig.clearIdentityScope();
        detailDbObjectDaoConfig.clearIdentityScope();
        autoPayDaoConfig.clearIdentityScope();
        chatRecordDaoConfig.clearIdentityScope();
    }

    /**
     * Each getter returns the same DAO for the life of the session.
     */
    public UserDataDao getUserDataDao() {
        return userDataDao;
    }

    public VoiceProgressDao getVoiceProgressDao() {
        return voiceProgressDao;
    }

    public GenerallyDbObjectDao getGenerallyDbObjectDao() {
        return generallyDbObjectDao;
    }

    public DetailDbObjectDao getDetailDbObjectDao() {
        return detailDbObjectDao;
    }

    public AutoPayDao getAutoPayDao() {
        return autoPayDao;
    }

    public ChatRecordDao getChatRecordDao() {
        return chatRecordDao;
    }

}
