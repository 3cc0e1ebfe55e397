/*
 * Maps UserData objects to and from rows of the USER_DATA table for greenDAO. The Properties
 * ordinals, the column list in createTable, the parameter indexes in both bindValues methods and
 * the cursor offsets in both readEntity methods all follow one fixed order of 32 columns. A change
 * to any column therefore has to be made in every one of these places, at the same position.
 * AbstractDao calls bindValues to fill a prepared statement when writing, and readEntity or
 * readKey with a cursor when reading. The text column KEY is the primary key, so each row's key
 * comes from the entity itself and not from the SQLite row id.
 */
package com.taldatec.changduvoice.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.taldatec.changduvoice.db.UserData;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "USER_DATA".
*/
public class UserDataDao extends AbstractDao<UserData, String> {

    /**
     * Table name used unquoted here; the SQL in createTable and dropTable quotes it.
     */
    public static final String TABLENAME = "USER_DATA";

    /**
     * Properties of entity UserData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property holds its ordinal, Java type, entity field name, primary-key flag and
         * column name. The ordinal is the column's position in createTable and its cursor offset
         * in readEntity, and ordinal plus one is its bind index. For example, Money has ordinal 5,
         * so it is bound at parameter 6 and read from offset + 5. Only Key passes true as the
         * primary-key flag.
         */
        public final static Property Key = new Property(0, String.class, "key", true, "KEY");
        public final static Property Account = new Property(1, String.class, "Account", false, "ACCOUNT");
        /**
         * Primitive int and long properties map to INTEGER NOT NULL columns, because a primitive
         * can never hold null.
         */
        public final static Property UserId = new Property(2, int.class, "UserId", false, "USER_ID");
        public final static Property NickName = new Property(3, String.class, "NickName", false, "NICK_NAME");
        public final static Property Sex = new Property(4, int.class, "Sex", false, "SEX");
        public final static Property Money = new Property(5, int.class, "Money", false, "MONEY");
        public final static Property GiftMoney = new Property(6, int.class, "GiftMoney", false, "GIFT_MONEY");
        /**
         * Boolean properties are stored as INTEGER NOT NULL holding 1 for true and 0 for false.
         */
        public final static Property SignIn = new Property(7, boolean.class, "SignIn", false, "SIGN_IN");
        public final static Property UserHeadImg = new Property(8, String.class, "UserHeadImg", false, "USER_HEAD_IMG");
        public final static Property PayUrl = new Property(9, String.class, "PayUrl", false, "PAY_URL");
        public final static Property VipLv = new Property(10, int.class, "VipLv", false, "VIP_LV");
        public final static Property Acc = new Property(11, int.class, "Acc", false, "ACC");
        public final static Property IsAutoAccount = new Property(12, boolean.class, "IsAutoAccount", false, "IS_AUTO_ACCOUNT");
        public final static Property UnReadComment = new Property(13, int.class, "UnReadComment", false, "UN_READ_COMMENT");
        public final static Property InfoUrl = new Property(14, String.class, "InfoUrl", false, "INFO_URL");
        public final static Property EMail = new Property(15, String.class, "EMail", false, "EMAIL");
        public final static Property ExpLv = new Property(16, int.class, "ExpLv", false, "EXP_LV");
        public final static Property Phone = new Property(17, String.class, "Phone", false, "PHONE");
        public final static Property ExpImg = new Property(18, String.class, "ExpImg", false, "EXP_IMG");
        public final static Property Province = new Property(19, String.class, "Province", false, "PROVINCE");
        public final static Property City = new Property(20, String.class, "City", false, "CITY");
        public final static Property Birthday = new Property(21, String.class, "Birthday", false, "BIRTHDAY");
        public final static Property ShowChat = new Property(22, boolean.class, "ShowChat", false, "SHOW_CHAT");
        public final static Property Country = new Property(23, String.class, "Country", false, "COUNTRY");
        public final static Property NewFans = new Property(24, int.class, "NewFans", false, "NEW_FANS");
        public final static Property ActivityUrl = new Property(25, String.class, "ActivityUrl", false, "ACTIVITY_URL");
        public final static Property ActivityImg = new Property(26, String.class, "ActivityImg", false, "ACTIVITY_IMG");
        public final static Property HasNewBook = new Property(27, boolean.class, "HasNewBook", false, "HAS_NEW_BOOK");
        /**
         * OrderTime is the only long property; it is written with bindLong and read with getLong,
         * so values beyond the int range survive a round trip.
         */
        public final static Property OrderTime = new Property(28, long.class, "OrderTime", false, "ORDER_TIME");
        public final static Property RechargeOption = new Property(29, int.class, "RechargeOption", false, "RECHARGE_OPTION");
        public final static Property IsVip = new Property(30, boolean.class, "IsVip", false, "IS_VIP");
        public final static Property Facebook = new Property(31, String.class, "Facebook", false, "FACEBOOK");
    };


    /**
     * Builds the DAO from a DaoConfig alone, with no session attached.
     */
    public UserDataDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Same as the one-argument constructor, but also ties the DAO to a DaoSession.
     */
    public UserDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement becomes CREATE TABLE IF NOT EXISTS, so calling it
        // on a database that already has the table does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // String fields become nullable TEXT and primitive fields become INTEGER NOT NULL. The
        // column order here must match the Properties ordinals, because bindValues and readEntity
        // address columns by position, not by name.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_DATA\" (" + //
                "\"KEY\" TEXT PRIMARY KEY NOT NULL ," + // 0: key
                "\"ACCOUNT\" TEXT," + // 1: Account
                "\"USER_ID\" INTEGER NOT NULL ," + // 2: UserId
                "\"NICK_NAME\" TEXT," + // 3: NickName
                "\"SEX\" INTEGER NOT NULL ," + // 4: Sex
                "\"MONEY\" INTEGER NOT NULL ," + // 5: Money
                "\"GIFT_MONEY\" INTEGER NOT NULL ," + // 6: GiftMoney
                "\"SIGN_IN\" INTEGER NOT NULL ," + // 7: SignIn
                "\"USER_HEAD_IMG\" TEXT," + // 8: UserHeadImg
                "\"PAY_URL\" TEXT," + // 9: PayUrl
                "\"VIP_LV\" INTEGER NOT NULL ," + // 10: VipLv
                "\"ACC\" INTEGER NOT NULL ," + // 11: Acc
                "\"IS_AUTO_ACCOUNT\" INTEGER NOT NULL ," + // 12: IsAutoAccount
                "\"UN_READ_COMMENT\" INTEGER NOT NULL ," + // 13: UnReadComment
                "\"INFO_URL\" TEXT," + // 14: InfoUrl
                "\"EMAIL\" TEXT," + // 15: EMail
                "\"EXP_LV\" INTEGER NOT NULL ," + // 16: ExpLv
                "\"PHONE\" TEXT," + // 17: Phone
                "\"EXP_IMG\" TEXT," + // 18: ExpImg
                "\"PROVINCE\" TEXT," + // 19: Province
                "\"CITY\" TEXT," + // 20: City
                "\"BIRTHDAY\" TEXT," + // 21: Birthday
                "\"SHOW_CHAT\" INTEGER NOT NULL ," + // 22: ShowChat
                "\"COUNTRY\" TEXT," + // 23: Country
                "\"NEW_FANS\" INTEGER NOT NULL ," + // 24: NewFans
                "\"ACTIVITY_URL\" TEXT," + // 25: ActivityUrl
                "\"ACTIVITY_IMG\" TEXT," + // 26: ActivityImg
                "\"HAS_NEW_BOOK\" INTEGER NOT NULL ," + // 27: HasNewBook
                "\"ORDER_TIME\" INTEGER NOT NULL ," + // 28: OrderTime
                "\"RECHARGE_OPTION\" INTEGER NOT NULL ," + // 29: RechargeOption
                "\"IS_VIP\" INTEGER NOT NULL ," + // 30: IsVip
                "\"FACEBOOK\" TEXT);"); // 31: Facebook
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQL error instead of
        // doing nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_DATA\"";
        db.execSQL(sql);
    }
    
    /**
     * Fills the statement's parameters from the entity. Parameter n carries the property with
     * ordinal n − 1, and the parameters run 1 to 32 in the same order as the columns in
     * createTable.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, UserData entity) {
        // Prepared statements are reused across entities, so bindings are cleared first. Without
        // this, a null string in the current entity would leave the previous entity's value bound
        // in its place instead of NULL.
        stmt.clearBindings();
 
        String key = entity.getKey();
        // A null key is simply not bound, so parameter 1 stays NULL. The NOT NULL primary key then
        // makes SQLite reject the row.
        if (key != null) {
            stmt.bindString(1, key);
        }
 
        String Account = entity.getAccount();
        if (Account != null) {
            stmt.bindString(2, Account);
        }
        // int values are widened to long for bindLong; SQLite stores them as INTEGER.
        stmt.bindLong(3, entity.getUserId());
 
        String NickName = entity.getNickName();
        if (NickName != null) {
            stmt.bindString(4, NickName);
        }
        stmt.bindLong(5, entity.getSex());
        stmt.bindLong(6, entity.getMoney());
        stmt.bindLong(7, entity.getGiftMoney());
        // Booleans are bound as 1L or 0L, matching the getShort(...) != 0 test in readEntity.
        stmt.bindLong(8, entity.getSignIn() ? 1L: 0L);
 
        String UserHeadImg = entity.getUserHeadImg();
        if (UserHeadImg != null) {
            stmt.bindString(9, UserHeadImg);
        }
 
        String PayUrl = entity.getPayUrl();
        if (PayUrl != null) {
            stmt.bindString(10, PayUrl);
        }
        stmt.bindLong(11, entity.getVipLv());
        stmt.bindLong(12, entity.getAcc());
        stmt.bindLong(13, entity.getIsAutoAccount() ? 1L: 0L);
        stmt.bindLong(14, entity.getUnReadComment());
 
        String InfoUrl = entity.getInfoUrl();
        if (InfoUrl != null) {
            stmt.bindString(15, InfoUrl);
        }
 
        String EMail = entity.getEMail();
        if (EMail != null) {
            stmt.bindString(16, EMail);
        }
        stmt.bindLong(17, entity.getExpLv());
 
        String Phone = entity.getPhone();
        if (Phone != null) {
            stmt.bindString(18, Phone);
        }
 
        String ExpImg = entity.getExpImg();
        if (ExpImg != null) {
            stmt.bindString(19, ExpImg);
        }
 
        String Province = entity.getProvince();
        if (Province != null) {
            stmt.bindString(20, Province);
        }
 
        String City = entity.getCity();
        if (City != null) {
            stmt.bindString(21, City);
        }
 
        String Birthday = entity.getBirthday();
        if (Birthday != null) {
            stmt.bindString(22, Birthday);
        }
        stmt.bindLong(23, entity.getShowChat() ? 1L: 0L);
 
        String Country = entity.getCountry();
        if (Country != null) {
            stmt.bindString(24, Country);
        }
        stmt.bindLong(25, entity.getNewFans());
 
        String ActivityUrl = entity.getActivityUrl();
        if (ActivityUrl != null) {
            stmt.bindString(26, ActivityUrl);
        }
 
        String ActivityImg = entity.getActivityImg();
        if (ActivityImg != null) {
            stmt.bindString(27, ActivityImg);
        }
        stmt.bindLong(28, entity.getHasNewBook() ? 1L: 0L);
        // OrderTime is already a long, so it is bound without widening.
        stmt.bindLong(29, entity.getOrderTime());
        stmt.bindLong(30, entity.getRechargeOption());
        stmt.bindLong(31, entity.getIsVip() ? 1L: 0L);
 
        String Facebook = entity.getFacebook();
        if (Facebook != null) {
            stmt.bindString(32, Facebook);
        }
    }

    /**
     * Does the same job as the DatabaseStatement overload, but on the platform SQLiteStatement.
     * Both overloads must bind the same values at the same indexes.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, UserData entity) {
        // Cleared for the same reason as in the other overload: a reused statement would otherwise
        // keep stale string values.
        stmt.clearBindings();
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(1, key);
        }
 
        String Account = entity.getAccount();
        if (Account != null) {
            stmt.bindString(2, Account);
        }
        stmt.bindLong(3, entity.getUserId());
 
        String NickName = entity.getNickName();
        if (NickName != null) {
            stmt.bindString(4, NickName);
        }
        stmt.bindLong(5, entity.getSex());
        stmt.bindLong(6, entity.getMoney());
        stmt.bindLong(7, entity.getGiftMoney());
        stmt.bindLong(8, entity.getSignIn() ? 1L: 0L);
 
        String UserHeadImg = entity.getUserHeadImg();
        if (UserHeadImg != null) {
            stmt.bindString(9, UserHeadImg);
        }
 
        String PayUrl = entity.getPayUrl();
        if (PayUrl != null) {
            stmt.bindString(10, PayUrl);
        }
        stmt.bindLong(11, entity.getVipLv());
        stmt.bindLong(12, entity.getAcc());
        stmt.bindLong(13, entity.getIsAutoAccount() ? 1L: 0L);
        stmt.bindLong(14, entity.getUnReadComment());
 
        String InfoUrl = entity.getInfoUrl();
        if (InfoUrl != null) {
            stmt.bindString(15, InfoUrl);
        }
 
        String EMail = entity.getEMail();
        if (EMail != null) {
            stmt.bindString(16, EMail);
        }
        stmt.bindLong(17, entity.getExpLv());
 
        String Phone = entity.getPhone();
        if (Phone != null) {
            stmt.bindString(18, Phone);
        }
 
        String ExpImg = entity.getExpImg();
        if (ExpImg != null) {
            stmt.bindString(19, ExpImg);
        }
 
        String Province = entity.getProvince();
        if (Province != null) {
            stmt.bindString(20, Province);
        }
 
        String City = entity.getCity();
        if (City != null) {
            stmt.bindString(21, City);
        }
 
        String Birthday = entity.getBirthday();
        if (Birthday != null) {
            stmt.bindString(22, Birthday);
        }
        stmt.bindLong(23, entity.getShowChat() ? 1L: 0L);
 
        String Country = entity.getCountry();
        if (Country != null) {
            stmt.bindString(24, Country);
        }
        stmt.bindLong(25, entity.getNewFans());
 
        String ActivityUrl = entity.getActivityUrl();
        if (ActivityUrl != null) {
            stmt.bindString(26, ActivityUrl);
        }
 
        String ActivityImg = entity.getActivityImg();
        if (ActivityImg != null) {
            stmt.bindString(27, ActivityImg);
        }
        stmt.bindLong(28, entity.getHasNewBook() ? 1L: 0L);
        stmt.bindLong(29, entity.getOrderTime());
        stmt.bindLong(30, entity.getRechargeOption());
        stmt.bindLong(31, entity.getIsVip() ? 1L: 0L);
 
        String Facebook = entity.getFacebook();
        if (Facebook != null) {
            stmt.bindString(32, Facebook);
        }
    }

    /**
     * offset is the index of this entity's first column in the cursor row, so the key sits at
     * offset + 0. A NULL column yields a null key rather than a string.
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /**
     * The text KEY column is not the SQLite row id, so rowId is ignored and the key the entity
     * already carries is returned.
     */
    @Override
    protected final String updateKeyAfterInsert(UserData entity, long rowId) {
        return entity.getKey();
    }
    
    /**
     * Unlike hasKey, this tolerates a null entity and returns null for it.
     */
    @Override
    public String getKey(UserData entity) {
        if(entity != null) {
            return entity.getKey();
        } else {
            return null;
        }
    }

    /**
     * Dereferences entity without a null check, so callers must pass a non-null entity.
     */
    @Override
    public boolean hasKey(UserData entity) {
        return entity.getKey() != null;
    }

    /**
     * Returning true allows loaded entities to be updated and refreshed in place through the
     * three-argument readEntity.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /**
     * Builds a new UserData from the 32 columns that start at offset in the current cursor row.
     * Nullable TEXT columns are checked with isNull so a NULL becomes a null string.
     */
    @Override
    public UserData readEntity(Cursor cursor, int offset) {
        // Arguments are passed positionally, so their order must match the UserData constructor's
        // parameter order as well as the column order.
        UserData entity = new UserData( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // key
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // Account
            cursor.getInt(offset + 2), // UserId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // NickName
            cursor.getInt(offset + 4), // Sex
            cursor.getInt(offset + 5), // Money
            cursor.getInt(offset + 6), // GiftMoney
            cursor.getShort(offset + 7) != 0, // SignIn
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // UserHeadImg
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // PayUrl
            cursor.getInt(offset + 10), // VipLv
            cursor.getInt(offset + 11), // Acc
            cursor.getShort(offset + 12) != 0, // IsAutoAccount
            cursor.getInt(offset + 13), // UnReadComment
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // InfoUrl
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // EMail
            cursor.getInt(offset + 16), // ExpLv
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // Phone
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // ExpImg
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // Province
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // City
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // Birthday
            cursor.getShort(offset + 22) != 0, // ShowChat
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // Country
            cursor.getInt(offset + 24), // NewFans
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // ActivityUrl
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // ActivityImg
            cursor.getShort(offset + 27) != 0, // HasNewBook
            cursor.getLong(offset + 28), // OrderTime
            cursor.getInt(offset + 29), // RechargeOption
            cursor.getShort(offset + 30) != 0, // IsVip
            cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31) // Facebook
        );
        // The caller receives a fresh object; no caching happens in this method.
        return entity;
    }
     
    /**
     * Overwrites every field of an existing entity from the cursor row, using the same offsets as
     * the constructing readEntity. Nothing of the entity's old state survives.
     */
    @Override
    public void readEntity(Cursor cursor, UserData entity, int offset) {
        entity.setKey(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setAccount(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserId(cursor.getInt(offset + 2));
        entity.setNickName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSex(cursor.getInt(offset + 4));
        entity.setMoney(cursor.getInt(offset + 5));
        entity.setGiftMoney(cursor.getInt(offset + 6));
        // A stored 1 reads back as true; any nonzero value reads as true and 0 reads as false.
        entity.setSignIn(cursor.getShort(offset + 7) != 0);
        entity.setUserHeadImg(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setPayUrl(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setVipLv(cursor.getInt(offset + 10));
        entity.setAcc(cursor.getInt(offset + 11));
        entity.setIsAutoAccount(cursor.getShort(offset + 12) != 0);
        entity.setUnReadComment(cursor.getInt(offset + 13));
        entity.setInfoUrl(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setEMail(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setExpLv(cursor.getInt(offset + 16));
        entity.setPhone(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setExpImg(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setProvince(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setCity(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setBirthday(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setShowChat(cursor.getShort(offset + 22) != 0);
        entity.setCountry(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setNewFans(cursor.getInt(offset + 24));
        entity.setActivityUrl(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setActivityImg(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setHasNewBook(cursor.getShort(offset + 27) != 0);
        // OrderTime is read with getLong so that values above the int range are not truncated.
        entity.setOrderTime(cursor.getLong(offset + 28));
        entity.setRechargeOption(cursor.getInt(offset + 29));
        entity.setIsVip(cursor.getShort(offset + 30) != 0);
        entity.setFacebook(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
     }
    
}
