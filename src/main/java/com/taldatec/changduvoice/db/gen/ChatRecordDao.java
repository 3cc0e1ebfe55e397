/*
 * Maps ChatRecord messages to the CHAT_RECORD table for greenDAO, with the same structure as
 * AutoPayDao. Properties gives each of the 15 columns an ordinal, createTable builds the table,
 * and bindValues fills statement parameters 1 to 15 from an entity. The two readEntity methods
 * rebuild or refill an entity from a cursor starting at an offset. The key is a nullable Long in
 * an AUTOINCREMENT _id column: an entity with a null id gets its id from SQLite on insert, and
 * updateKeyAfterInsert writes that row id back into the entity. Booleans are stored as 1/0
 * integers.
 */
package com.taldatec.changduvoice.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.taldatec.changduvoice.db.ChatRecord;

/** 
 * DAO for table "CHAT_RECORD".
*/
public class ChatRecordDao extends AbstractDao<ChatRecord, Long> {

    public static final String TABLENAME = "CHAT_RECORD";

    /**
     * Properties of entity ChatRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only the id uses the boxed Long type, so it can be null before insert; it must stay at
         * ordinal 0 because readKey reads the key at offset + 0.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Primitive-typed properties (long, int, boolean) map to NOT NULL INTEGER columns, while
         * String properties map to nullable TEXT columns.
         */
        public final static Property MyUid = new Property(1, long.class, "myUid", false, "MY_UID");
        public final static Property FriendUid = new Property(2, long.class, "friendUid", false, "FRIEND_UID");
        public final static Property FriendNick = new Property(3, String.class, "friendNick", false, "FRIEND_NICK");
        public final static Property FriendHeadUrl = new Property(4, String.class, "friendHeadUrl", false, "FRIEND_HEAD_URL");
        public final static Property MineMsg = new Property(5, boolean.class, "mineMsg", false, "MINE_MSG");
        public final static Property MessageType = new Property(6, int.class, "messageType", false, "MESSAGE_TYPE");
        public final static Property Content = new Property(7, String.class, "content", false, "CONTENT");
        public final static Property Picture = new Property(8, String.class, "picture", false, "PICTURE");
        public final static Property LinkUrl = new Property(9, String.class, "linkUrl", false, "LINK_URL");
        public final static Property BookPic = new Property(10, String.class, "bookPic", false, "BOOK_PIC");
        public final static Property BookName = new Property(11, String.class, "bookName", false, "BOOK_NAME");
        public final static Property AuthorName = new Property(12, String.class, "authorName", false, "AUTHOR_NAME");
        public final static Property Ts = new Property(13, long.class, "ts", false, "TS");
        public final static Property Read = new Property(14, boolean.class, "read", false, "READ");
    }


    public ChatRecordDao(DaoConfig config) {
        super(config);
    }
    
    public ChatRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here fixes the layout the other methods rely on: the column with ordinal n
        // is read at cursor offset + n and bound at parameter n + 1. Adding or moving a column
        // means changing Properties, this statement, both bindValues overloads and both readEntity
        // methods together.
        db.execSQL("CREATE TABLE " + constraint + "\"CHAT_RECORD\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MY_UID\" INTEGER NOT NULL ," + // 1: myUid
                "\"FRIEND_UID\" INTEGER NOT NULL ," + // 2: friendUid
                "\"FRIEND_NICK\" TEXT ," + // 3: friendNick
                "\"FRIEND_HEAD_URL\" TEXT ," + // 4: friendHeadUrl
                "\"MINE_MSG\" INTEGER NOT NULL ," + // 5: mineMsg
                "\"MESSAGE_TYPE\" INTEGER NOT NULL ," + // 6: messageType
                "\"CONTENT\" TEXT ," + // 7: content
                "\"PICTURE\" TEXT ," + // 8: picture
                "\"LINK_URL\" TEXT ," + // 9: linkUrl
                "\"BOOK_PIC\" TEXT ," + // 10: bookPic
                "\"BOOK_NAME\" TEXT ," + // 11: bookName
                "\"AUTHOR_NAME\" TEXT ," + // 12: authorName
                "\"TS\" INTEGER NOT NULL ," + // 13: ts
                "\"READ\" INTEGER NOT NULL );"); // 14: read
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAT_RECORD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ChatRecord entity) {
        // clearBindings resets every parameter to NULL, so each null value skipped below is stored
        // as NULL instead of keeping the previous entity's value. With a null id, AUTOINCREMENT
        // then picks the key.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Parameter index is ordinal + 1: id (ordinal 0) binds to 1 and read (ordinal 14)
            // binds to 15.
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getMyUid());
        stmt.bindLong(3, entity.getFriendUid());

        String friendNick = entity.getFriendNick();
        if (friendNick != null) {
            stmt.bindString(4, friendNick);
        }

        String friendHeadUrl = entity.getFriendHeadUrl();
        if (friendHeadUrl != null) {
            stmt.bindString(5, friendHeadUrl);
        }
        // true becomes 1 and false 0 for the NOT NULL INTEGER column; read at parameter 15 follows
        // the same rule.
        stmt.bindLong(6, entity.getMineMsg() ? 1L: 0L);
        stmt.bindLong(7, entity.getMessageType());

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(8, content);
        }

        String picture = entity.getPicture();
        if (picture != null) {
            stmt.bindString(9, picture);
        }

        String linkUrl = entity.getLinkUrl();
        if (linkUrl != null) {
            stmt.bindString(10, linkUrl);
        }

        String bookPic = entity.getBookPic();
        if (bookPic != null) {
            stmt.bindString(11, bookPic);
        }

        String bookName = entity.getBookName();
        if (bookName != null) {
            stmt.bindString(12, bookName);
        }

        String authorName = entity.getAuthorName();
        if (authorName != null) {
            stmt.bindString(13, authorName);
        }
        stmt.bindLong(14, entity.getTs());
        stmt.bindLong(15, entity.getRead() ? 1L: 0L);
    }

    /**
     * Writes the same parameters as the DatabaseStatement overload but for a raw Android
     * SQLiteStatement; the two must change together so both paths store identical rows.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ChatRecord entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getMyUid());
        stmt.bindLong(3, entity.getFriendUid());

        String friendNick = entity.getFriendNick();
        if (friendNick != null) {
            stmt.bindString(4, friendNick);
        }

        String friendHeadUrl = entity.getFriendHeadUrl();
        if (friendHeadUrl != null) {
            stmt.bindString(5, friendHeadUrl);
        }
        stmt.bindLong(6, entity.getMineMsg() ? 1L: 0L);
        stmt.bindLong(7, entity.getMessageType());

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(8, content);
        }

        String picture = entity.getPicture();
        if (picture != null) {
            stmt.bindString(9, picture);
        }

        String linkUrl = entity.getLinkUrl();
        if (linkUrl != null) {
            stmt.bindString(10, linkUrl);
        }

        String bookPic = entity.getBookPic();
        if (bookPic != null) {
            stmt.bindString(11, bookPic);
        }

        String bookName = entity.getBookName();
        if (bookName != null) {
            stmt.bindString(12, bookName);
        }

        String authorName = entity.getAuthorName();
        if (authorName != null) {
            stmt.bindString(13, authorName);
        }
        stmt.bindLong(14, entity.getTs());
        stmt.bindLong(15, entity.getRead() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null when _id is NULL, otherwise the stored row id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ChatRecord readEntity(Cursor cursor, int offset) {
        // Builds a new entity from columns offset to offset + 14 in ordinal order, so the row's
        // columns may start at any position in the cursor. Nullable TEXT columns are checked with
        // isNull first so a NULL column yields null. Flag columns become true for any nonzero
        // value.
        ChatRecord entity = new ChatRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id,
            cursor.getLong(offset + 1), // myUid,
            cursor.getLong(offset + 2), // friendUid,
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // friendNick,
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // friendHeadUrl,
            cursor.getShort(offset + 5) != 0, // mineMsg,
            cursor.getInt(offset + 6), // messageType,
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // content,
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // picture,
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // linkUrl,
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // bookPic,
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // bookName,
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // authorName,
            cursor.getLong(offset + 13), // ts,
            cursor.getShort(offset + 14) != 0 // read
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ChatRecord entity, int offset) {
        // Fills an existing instance rather than allocating one, using the same offset-to-field
        // mapping as the constructor form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMyUid(cursor.getLong(offset + 1));
        entity.setFriendUid(cursor.getLong(offset + 2));
        entity.setFriendNick(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFriendHeadUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMineMsg(cursor.getShort(offset + 5) != 0);
        entity.setMessageType(cursor.getInt(offset + 6));
        entity.setContent(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPicture(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLinkUrl(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setBookPic(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setBookName(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setAuthorName(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setTs(cursor.getLong(offset + 13));
        entity.setRead(cursor.getShort(offset + 14) != 0);
     }
    
    @Override
    protected final Long updateKeyAfterInsert(ChatRecord entity, long rowId) {
        // Copies SQLite's row id into the entity so it has a key after insert. For example, with 7
        // as the highest _id ever used, inserting a null-id entity gives rowId 8, and getId() then
        // returns 8.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ChatRecord entity) {
        // Returns null both for a null entity and for an entity that has not been inserted yet.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ChatRecord entity) {
        // Unlike getKey this dereferences entity directly, so a null entity throws
        // NullPointerException; false means no id has been assigned yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
