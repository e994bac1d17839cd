/*
 * Holds a group's int id, its name and an int groupAdmin value behind plain accessors; both ints
 * read 0 until set, and callers cannot tell that from an explicit 0.
 */
package garmevo.infogeonlib.POJO;

public class UserGroupBean {

    private int gid;
    private String groupName;
    private int groupAdmin;

    public int getGid() {
        return gid;
    }

    public void setGid(int gid) {
        this.gid = gid;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getGroupAdmin() {
        return groupAdmin;
    }

    public void setGroupAdmin(int groupAdmin) {
        this.groupAdmin = groupAdmin;
    }
}
