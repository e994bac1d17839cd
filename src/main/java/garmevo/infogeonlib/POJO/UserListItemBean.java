/*
 * Serializable holder of three Strings with plain accessors, so instances fit Serializable APIs
 * such as Bundle.putSerializable; since no serialVersionUID is declared, one is computed from the
 * class shape.
 */
package garmevo.infogeonlib.POJO;

import java.io.Serializable;

public class UserListItemBean implements Serializable {

    private String uid;
    private String name;
    private String email;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
