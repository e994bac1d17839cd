/*
 * Pairs an int sid with three text fields, one of them a raw json string that this class stores
 * without parsing or validating.
 */
package garmevo.infogeonlib.POJO;

public class ContentPendingJsonBean {

    /**
     * Defaults to 0 when never set, so an unset sid cannot be told from an explicit 0.
     */
    private int sid;
    private String entity_id;
    private String type;
    private String json;

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public String getEntity_id() {
        return entity_id;
    }

    public void setEntity_id(String entity_id) {
        this.entity_id = entity_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
