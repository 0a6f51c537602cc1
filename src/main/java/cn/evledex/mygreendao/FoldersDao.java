/*
 * Maps Folders to the FOLDERS table for greenDAO. It creates and drops the table, binds an
 * entity's fields to statements by column position, and rebuilds entities from cursor columns that
 * start at an offset. The column order _id, ACCOUNT, FID, NAME is shared by Properties, the CREATE
 * statement, the bind indexes and the cursor offsets. Changing the order in one place means
 * changing it in all of them.
 */
package cn.evledex.mygreendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "FOLDERS".
 */
public class FoldersDao extends AbstractDao<Folders, Long> {

    public static final String TABLENAME = "FOLDERS";

    public static class Properties {
        /**
         * The arguments are ordinal, type, Java name, primary-key flag and column name; the
         * ordinal matches the cursor offset used in readEntity.
         */
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property Account = new Property(1, String.class, "account", false, "ACCOUNT");
        public static final Property Fid = new Property(2, int.class, "fid", false, "FID");
        public static final Property Name = new Property(3, String.class, "name", false, "NAME");
    }

    public FoldersDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // _id autoincrements, so an insert with a null id gets a fresh rowid. FID is NOT NULL,
        // matching the primitive int field, which can't hold null.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"FOLDERS\" ("
                + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"ACCOUNT\" TEXT,\"FID\" INTEGER NOT NULL ,\"NAME\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FOLDERS\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Folders entity) {
        // greenDAO reuses statements, so earlier bindings are cleared first and an unbound
        // parameter reads as NULL, not as the last entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // Bind positions start at 1: 1 is _id, 2 is ACCOUNT, 3 is FID and 4 is NAME. A null id
            // stays unbound, so SQLite assigns one.
            stmt.bindLong(1, id);
        }
        if (entity.getAccount() != null) {
            stmt.bindString(2, entity.getAccount());
        }
        stmt.bindLong(3, entity.getFid());
        if (entity.getName() != null) {
            stmt.bindString(4, entity.getName());
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Folders entity) {
        // Wraps the raw statement so both overloads share one binding path.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads _id at the given offset; a NULL column gives a null key.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public Folders readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns begin, for example 0 for a plain query. FID uses
        // getInt directly because the column can't be NULL.
        return new Folders(cursor.isNull(offset) ? null : cursor.getLong(offset),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.getInt(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    public void readEntity(Cursor cursor, Folders entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setAccount(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFid(cursor.getInt(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(Folders entity, long rowId) {
        // Copies the new rowid into the entity, so getId returns it after the insert.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Folders entity) {
        return entity == null ? null : entity.getId();
    }

    @Override
    public boolean hasKey(Folders entity) {
        // True only once an id is set, for example after an insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Stored entities can be changed and written back with update.
        return true;
    }
}
