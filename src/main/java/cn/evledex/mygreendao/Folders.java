/*
 * One row of the FOLDERS table: a nullable Long primary key, the owning account, the server folder
 * id fid and its name. FoldersDao uses the four-argument constructor when it reads a new row, and
 * the setters when it refills an existing entity.
 */
package cn.evledex.mygreendao;

/**
 * A mail folder of an account, as the folder cache stores it.
 */
public class Folders {
    /**
     * Null until the row is inserted; FoldersDao then sets it from the new rowid.
     */
    private Long id;
    private String account;
    private int fid;
    private String name;

    public Folders() {
    }

    public Folders(Long id, String account, int fid, String name) {
        this.id = id;
        this.account = account;
        this.fid = fid;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
