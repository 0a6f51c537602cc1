/*
 * Builds this session's FoldersDao from a copy of the master's config, with its own identity
 * scope, and registers it for Folders entities.
 */
package cn.evledex.mygreendao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * The DAOs of one database session.
 */
public class DaoSession extends AbstractDaoSession {

    private final FoldersDao foldersDao;

    public DaoSession(Database db, IdentityScopeType type,
            Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // The config is cloned so this session's identity scope isn't shared with other sessions
        // of the same master. It throws if FoldersDao was never registered.
        DaoConfig foldersDaoConfig = daoConfigMap.get(FoldersDao.class).clone();
        foldersDaoConfig.initIdentityScope(type);
        foldersDao = new FoldersDao(foldersDaoConfig, this);
        // Registration lets session-level calls, such as insert(entity), find the DAO by entity
        // class.
        registerDao(Folders.class, foldersDao);
    }

    public FoldersDao getFoldersDao() {
        return foldersDao;
    }
}
