/*
 * A mail folder as the drawer shows it. fid and name are fixed at construction, while the unread
 * count and the selected flag are set later and read by LeftMenuAdapter.
 */
package cn.evledex.maillauncher.model;

/**
 * A mail folder as the drawer shows it.
 */
public class FolderItem {
    private int fid;
    private String name;
    /**
     * Stays 0 until it is set, and LeftMenuAdapter then shows no count.
     */
    private int unreadCount;
    private boolean selected;

    public FolderItem(int fid, String name) {
        this.fid = fid;
        this.name = name;
    }

    public int getFid() {
        return fid;
    }

    public String getName() {
        return name;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
