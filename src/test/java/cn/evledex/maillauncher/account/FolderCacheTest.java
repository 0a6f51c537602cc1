/*
 * Saves folders for two accounts through the folder DAO and checks that one account's rows, handed
 * to FolderCache.setFolders, come back in the shared static FolderCache.folderItems list with
 * their ids and names. The save helper stores the account as logged in, calls FolderCache.init,
 * fills that same static list and inserts each item as a row. It must therefore run before the
 * query that reads the rows back.
 */
package cn.evledex.maillauncher.account;

import static org.junit.Assert.assertEquals;

import cn.evledex.maillauncher.MailLauncherApplication;
import cn.evledex.maillauncher.model.FolderItem;
import cn.evledex.maillauncher.utils.UserUtils;
import cn.evledex.mygreendao.Folders;
import cn.evledex.mygreendao.FoldersDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FolderCacheTest {

    private static void save(FoldersDao dao, String account, String... names) {
        UserUtils.saveLoginAccount(account);
        FolderCache.init();
        for (int i = 0; i < names.length; i++) {
            // Ids count from 1, so the second folder saved for user01 has fid 2.
            FolderCache.folderItems.add(new FolderItem(i + 1, names[i]));
        }
        for (FolderItem item : FolderCache.folderItems) {
            dao.insert(FolderCache.toFolders(item));
        }
    }

    @Test
    public void foldersSavedPerAccountAreReadBack() {
        FoldersDao dao = MailLauncherApplication.getInstance().daoSession.getFoldersDao();
        save(dao, "user01", "收件箱", "已发送");
        save(dao, "user02", "收件箱", "草稿箱", "项目");

        List<Folders> folders = dao.queryBuilder().where(FoldersDao.Properties.Account.eq("user01")).list();
        FolderCache.setFolders(folders);
        assertEquals(2, FolderCache.folderItems.size());
        assertEquals("收件箱", FolderCache.folderItems.get(0).getName());
        assertEquals(2, FolderCache.folderItems.get(1).getFid());
        assertEquals("已发送", FolderCache.folderItems.get(1).getName());
        // user02's three rows stay separate from user01's two.
        assertEquals(3, dao.queryBuilder().where(FoldersDao.Properties.Account.eq("user02")).count());
    }
}
