/*
 * greenDAO entry point for a schema holding one table, FOLDERS. The constructor registers
 * FoldersDao so that its config enters daoConfigMap, and each newSession builds a DaoSession from
 * that map. DevOpenHelper creates the tables on a new database; on upgrade it drops and recreates
 * them, and the stored rows are lost.
 */
package cn.evledex.mygreendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of the app's database (schema version 1): creates its tables and opens sessions.
 */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    /**
     * true adds IF NOT EXISTS and tolerates an existing table; false fails when the table is
     * already there.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        FoldersDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        FoldersDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the platform database in greenDAO's Database interface.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Must happen before newSession, which reads FoldersDao's config out of daoConfigMap.
        registerDaoClass(FoldersDao.class);
    }

    @Override
    public DaoSession newSession() {
        // Session scope means that within one session, a row loaded twice comes back as the same
        // object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /** Drops every table on an upgrade and makes them anew. */
    public static class DevOpenHelper extends DatabaseOpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            createAllTables(db, false);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // IF EXISTS keeps a missing table from failing the drop. Every stored folder is lost,
            // whatever oldVersion was.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
