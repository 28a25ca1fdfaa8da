/*
 * Maps TokenBean to the TOKEN_BEAN SQLite table for greenDAO. createTable and dropTable issue the
 * DDL that DaoMaster calls. bindValues writes a bean into an insert or update statement, and the
 * readKey and readEntity methods turn cursor rows back into beans. All of them rely on the same
 * column order, so adding or moving a field means changing each of them in step.
 */
package com.zenvotia.tokenpay.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TOKEN_BEAN". Written by hand as greenDAO's generator writes it (the generator
 * does not run in this build).
 */
public class TokenBeanDao extends AbstractDao<TokenBean, Long> {

    public static final String TABLENAME = "TOKEN_BEAN";

    /**
     * Properties of entity TokenBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The arguments are ordinal, Java type, field name, primary-key flag and column name. The
         * ordinal is the offset readEntity adds, and one less than the bind index.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Memopenid = new Property(1, String.class, "memopenid", false, "MEMOPENID");
        public final static Property Aid = new Property(2, String.class, "aid", false, "AID");
        public final static Property Keyindex = new Property(3, String.class, "keyindex", false, "KEYINDEX");
        public final static Property Keyversion = new Property(4, String.class, "keyversion", false, "KEYVERSION");
        public final static Property Token = new Property(5, String.class, "token", false, "TOKEN");
        public final static Property Time = new Property(6, String.class, "time", false, "TIME");
    }


    public TokenBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, creating an existing table does nothing instead of raising an SQL
        // error; DaoMaster's OpenHelper passes false because it runs on a new database.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"TOKEN_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MEMOPENID\" TEXT," + // 1: memopenid
                "\"AID\" TEXT," + // 2: aid
                "\"KEYINDEX\" TEXT," + // 3: keyindex
                "\"KEYVERSION\" TEXT," + // 4: keyversion
                "\"TOKEN\" TEXT," + // 5: token
                "\"TIME\" TEXT);"); // 6: time
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, DevOpenHelper can drop a table that may be missing without an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TOKEN_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TokenBean entity) {
        // Clearing first makes each skipped null field bind as SQL NULL, not as a value left over
        // from an earlier use of the statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind indexes start at 1, so ordinal n binds at n + 1; a null id stays unbound and
            // SQLite picks the row id.
            stmt.bindLong(1, id);
        }

        String memopenid = entity.getMemopenid();
        if (memopenid != null) {
            stmt.bindString(2, memopenid);
        }

        String aid = entity.getAid();
        if (aid != null) {
            stmt.bindString(3, aid);
        }

        String keyindex = entity.getKeyindex();
        if (keyindex != null) {
            stmt.bindString(4, keyindex);
        }

        String keyversion = entity.getKeyversion();
        if (keyversion != null) {
            stmt.bindString(5, keyversion);
        }

        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(6, token);
        }

        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(7, time);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TokenBean entity) {
        // Wraps the raw statement and delegates to the Database variant, so both kinds of
        // statement bind the same way.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from column offset, the first of this entity's columns in the cursor row,
        // or returns null if that column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TokenBean readEntity(Cursor cursor, int offset) {
        // Every column maps NULL to null rather than to 0 or an empty string, so a missing value
        // reads back as missing.
        TokenBean entity = new TokenBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // memopenid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // aid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // keyindex
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // keyversion
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // token
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // time
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TokenBean entity, int offset) {
        // Overwrites every field of an existing bean from the row, id included.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMemopenid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setKeyindex(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setKeyversion(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setToken(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTime(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    @Override
    protected final Long updateKeyAfterInsert(TokenBean entity, long rowId) {
        // The row id that SQLite returns becomes the bean's id; for example, a bean inserted with
        // a null id as the first row of a new table comes back with id 1.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TokenBean entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TokenBean entity) {
        // A bean whose id is still null counts as not yet stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update and refresh rows of this entity, not only insert and
        // read them.
        return true;
    }

}
