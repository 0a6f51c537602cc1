package cn.evledex.maillauncher.account;

import cn.evledex.maillauncher.model.FolderItem;
import cn.evledex.maillauncher.utils.UserUtils;
import cn.evledex.mygreendao.Folders;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in account's mail folders, in the order the drawer shows them.
 */
public class FolderCache {

    public static final List<FolderItem> folderItems = new ArrayList<FolderItem>();

    /** Empties the list. */
    public static synchronized void init() {
        folderItems.clear();
    }

    public static synchronized void clearSelected() {
        for (FolderItem item : folderItems) {
            item.setSelected(false);
        }
    }

    /** Replaces the list with folders read from the database. */
    public static synchronized void setFolders(List<Folders> folders) {
        folderItems.clear();
        for (Folders folder : folders) {
            folderItems.add(new FolderItem(folder.getFid(), folder.getName()));
        }
    }

    /** The database row for a folder of the logged-in account; null when nobody is logged in. */
    public static Folders toFolders(FolderItem item) {
        String account = UserUtils.getLoginAccount();
        if (account == null) {
            return null;
        }
        return new Folders(null, account, item.getFid(), item.getName());
    }
}
